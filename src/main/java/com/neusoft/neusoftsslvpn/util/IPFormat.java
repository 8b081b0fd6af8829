package com.neusoft.neusoftsslvpn.util;

public class IPFormat {
	public String mIp;
	public int len;

	public IPFormat(String ip, String mask) {
		mIp = ip;
		long netmask = getInt(mask) + 0x100000000L;
		int len = 0;
		while ((netmask & 1) == 0) {
			len++;
			netmask >>= 1;
		}

		// check for overflow netmasks
		if (netmask != 0x1ffffffffL >> len)
			this.len = 32;
		else
			this.len = 32 - len;
	}

	@Override
	public String toString() {
		return String.format("%s/%d", mIp, len);
	}

	public boolean normalise() {
		long ip = getInt(mIp);
		long newip = ip & (0xffffffffL << (32 - len));
		if (newip != ip) {
			mIp = String.format("%d.%d.%d.%d", (newip & 0xff000000) >> 24, (newip & 0xff0000) >> 16, (newip & 0xff00) >> 8, newip & 0xff);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fewer than four parts throws an exception, and octet ranges are not checked.
	 */
	public static long getInt(String ipaddr) {
		String[] ipt = ipaddr.split("\\.");

		long ip = 0;
		ip += Long.parseLong(ipt[0]) << 24;
		ip += Integer.parseInt(ipt[1]) << 16;
		ip += Integer.parseInt(ipt[2]) << 8;
		ip += Integer.parseInt(ipt[3]);

		return ip;
	}

	public long getInt() {
		return getInt(mIp);
	}
}
