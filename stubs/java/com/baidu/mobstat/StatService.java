package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the analytics service's SDK, which no package registry serves: it records page
 * visits nowhere and only lets the activities that report them run.
 */
public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
