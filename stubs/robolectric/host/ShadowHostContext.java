package host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.neusoft.neusoftsslvpn.service.VpnService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowVpnService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in for what Android's activity manager does with the app's VPN service and
 * Robolectric only records: install() creates the real service and hands its binder to the
 * app's bindService; a startService for it then runs its onStartCommand on the main thread, as
 * Android does. The user's VPN consent is given: VpnService.prepare answers null.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowHostContext extends ShadowContextImpl {
	private static Service service;
	private static int startId;

	/** Call before MainActivity starts. */
	public static VpnService install() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowVpnService.setPrepareResult(null);
		VpnService vpn = Robolectric.setupService(VpnService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnService.class),
				vpn.onBind(null));
		service = vpn;
		return vpn;
	}

	@Implementation
	@Override
	protected ComponentName startService(final Intent intent) {
		ComponentName name = super.startService(intent);
		final Service started = service;
		if (started != null && intent.getComponent() != null
				&& intent.getComponent().getClassName().equals(started.getClass().getName())) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					started.onStartCommand(intent, 0, ++startId);
				}
			});
		}
		return name;
	}
}
