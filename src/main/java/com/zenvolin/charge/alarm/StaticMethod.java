package com.zenvolin.charge.alarm;

import android.app.ActivityManager;
import android.content.Context;

public class StaticMethod {

	/**
	 * True when a service of the given class name is among the running services.
	 */
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClassName.equals(service.service.getClassName()))
				return true;
		}
		return false;
	}
}
