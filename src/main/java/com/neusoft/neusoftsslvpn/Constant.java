/*
 * Shared numeric settings: an activity result code and a traffic-stats poll interval.
 */
package com.neusoft.neusoftsslvpn;

public class Constant {
	public final static int ACTIVITY_RESULT_CODE = 70;
	public final static int TRAFFIC_STATS_POLL_INTERVAL = 1;
}
