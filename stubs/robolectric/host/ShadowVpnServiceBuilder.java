package host;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Host stand-in: the builder's String overloads parse with InetAddress.parseNumericAddress, which
 * the JDK lacks, so they hand over to the InetAddress overloads. This host has no tun device:
 * establish() gives none.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
	@RealObject
	private VpnService.Builder builder;

	private static InetAddress parse(String address) {
		try {
			return InetAddress.getByName(address);
		} catch (UnknownHostException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Implementation
	protected VpnService.Builder addAddress(String address, int prefixLength) {
		return builder.addAddress(parse(address), prefixLength);
	}

	@Implementation
	protected VpnService.Builder addRoute(String address, int prefixLength) {
		return builder.addRoute(parse(address), prefixLength);
	}

	@Implementation
	protected VpnService.Builder addDnsServer(String address) {
		return builder.addDnsServer(parse(address));
	}

	@Implementation
	protected ParcelFileDescriptor establish() {
		return null;
	}
}
