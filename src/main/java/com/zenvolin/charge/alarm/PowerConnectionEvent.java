/*
 * Passes charger plug and unplug changes from one shared instance to at most one registered
 * listener. PowerConnectionReceiver calls chargerConnected, and whoever last called
 * setPowerConnectionListener receives onChargerConnected.
 */
package com.zenvolin.charge.alarm;

public class PowerConnectionEvent {
	private static PowerConnectionEvent mPowerConnectionEvent;
	/**
	 * Holds one listener only: a new one replaces the old, and null stops delivery.
	 */
	private PowerConnectionListener powerConnectionListener;

	
	private PowerConnectionEvent() {
	}

	public static PowerConnectionEvent getInstance() {
		if (mPowerConnectionEvent == null) {
			mPowerConnectionEvent = new PowerConnectionEvent();
		}
		return mPowerConnectionEvent;
	}
	public void setPowerConnectionListener(PowerConnectionListener listener){
		powerConnectionListener = listener;
	}
	
	/**
	 * Does nothing when no listener is set, so changes reported before registration are dropped.
	 */
	public void chargerConnected(boolean connected) {
		if (powerConnectionListener != null)
			powerConnectionListener.onChargerConnected(connected);

	}
	
	public interface PowerConnectionListener{
		public void onChargerConnected(boolean connected);
	}


}
