/*
 * Reacts to power and boot broadcasts by updating stored charging flags, starting or stopping
 * BatteryTrackingService, and passing the change on. On plug-in it marks charging, resets the full
 * alarm's stopped flag and makes sure the service runs. It then sends an app broadcast and
 * notifies the PowerConnectionEvent listener. Unplug does the same for the low alarm's stopped
 * flag. After boot it reads the last battery intent to decide whether tracking should resume.
 */
package com.zenvolin.charge.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PowerConnectionReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		PrefClass prefClass=new PrefClass(context);
		PowerConnectionEvent powerEvent = PowerConnectionEvent.getInstance();
		Intent batteryService = new Intent(context,BatteryTrackingService.class);
		// Each action is tested in its own if, but a broadcast carries one action, so at most one
		// branch runs.
		if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
			
			prefClass.setIsCharging(true);			
			prefClass.setIsAlarmStopped(false);

			// The running check skips startService when the tracker is already up.
			if(!StaticMethod.isServiceRunning(context, BatteryTrackingService.class.getName()))
				context.startService(batteryService);
			
			Intent connected=new Intent();
			connected.setAction("com.zenvolin.charge.alarm.connected");
			context.sendBroadcast(connected);
			
			
			if(powerEvent!=null)
				powerEvent.chargerConnected(true);
			
		}
		
		if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
			
			prefClass.setIsCharging(false);
			prefClass.setIsLowAlarmStopped(false);
			// After unplug the tracker keeps running unless the low alarm is disabled.
			if(prefClass.getIsLowAlarmDisabled()){
				// The tracker is stopped only when the low alarm is disabled; otherwise it keeps
				// watching the battery while unplugged.
				context.stopService(batteryService);
			}
			Intent disconnected=new Intent();
			disconnected.setAction("com.zenvolin.charge.alarm.disconnected");
			context.sendBroadcast(disconnected);
			
			if(powerEvent!=null)
				powerEvent.chargerConnected(false);
			
		}
		if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)|| (intent.getAction().equals("android.intent.action.QUICKBOOT_POWERON"))|| (intent.getAction().equals("com.htc.intent.action.QUICKBOOT_POWERON"))) {

			// Any exception in this block is caught and ignored, and the service is then simply
			// not started.
			try {
				IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED returns the
	            // last battery intent without subscribing to later ones.
	            Intent batteryStatus = context.registerReceiver(null, ifilter);
		
			// The value is -1 when the extra is absent and 0 on battery power, and neither matches
			// the three plugged types tested below.
			int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	           
	           // After boot, resume tracking if the low alarm is on or the device is plugged in
	           if((!prefClass.getIsLowAlarmDisabled()) || (chargePlug == BatteryManager.BATTERY_PLUGGED_AC
	                     || chargePlug == BatteryManager.BATTERY_PLUGGED_USB
	                     || chargePlug==BatteryManager.BATTERY_PLUGGED_WIRELESS)) {

	         		if(!StaticMethod.isServiceRunning(context, BatteryTrackingService.class.getName()))
		    			context.startService(batteryService);
	        	  }
	         
	            } catch (Exception e) {
	            }
	        }
		}
}
