/*
 * Wraps one private SharedPreferences file with typed getters and setters for alarm settings and
 * charging flags. Each public pair maps to one string key through the private type-specific
 * helpers. Every write goes through apply, so later reads in the same process see it at once while
 * the disk write happens in the background. Getters return fixed defaults when a key is absent,
 * and separate PrefClass instances read and write the same stored values.
 */
package com.zenvolin.charge.alarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class PrefClass {

	/**
	 * File name given to getSharedPreferences; changing it starts from empty storage, with every
	 * getter on its default.
	 */
	private static final String PREFERENCES = "Preferences";

	private SharedPreferences mPref;

	/**
	 * Each constant's text is the stored key, so renaming a value strands data saved under the old
	 * text and the getters fall back to defaults.
	 */
	private static final String IS_ALARM_DISABLED = "isAlarmDisabled";
	private static final String SPEED_PER_PERCENT = "speedPerPercent";
	private static final String BATTERY_PERCENTAGE = "batteryPercentage";
	private static final String ALARM_VOLUME = "alarmVolume";
	private static final String CHARGING_LEVEL = "chargingLevel";
	private static final String RINGTONE_TYPE = "ringToneType";
	private static final String RINGTONE_TYPE_NEW = "ringToneTypeNew";
	private static final String RINGTONE_TITLE = "ringToneTitle";
	private static final String IS_ALARM_STOPPED = "isAlarmStopped";
	private static final String IS_FIRST_START = "isFirstStart";
	private static final String IS_CHARGING = "isCharging";
	private static final String IS_PRO = "IsProVersion";
	private static final String IS_ACTIVITY_ACTIVE = "isActivityActive";
	private static final String SHOW_SILENT_DIALOG = "ShowSilentDialog";
	private static final String IS_LOW_ALARM_DISABLED = "LOW_ALARM_ENABLED";
	private static final String LOW_ALARM_LEVEL = "LOW_ALARM_LEVEL";
	private static final String IS_LOW_ALARM_STOPPED = "IS_LOW_ALARM_STOPPED";
	private static final String IS_LOW_ALARM_LOOP = "IS_LOW_ALARM_LOOP";
	private static final String IS_ALARM_LOOP = "IS_ALARM_LOOP";
	private static final String LOW_ALARM_VOLUME = "LOW_ALARM_VOLUME";
	private static final String LOW_RINGTONE_TYPE_NEW = "LOW_RINGTONE_TYPE_NEW";
	private static final String LOW_RINGTONE_TITLE = "LOW_RINGTONE_TITLE";
	private static final String IS_UPDATED = "IS_UPDATED";

	public PrefClass(Context context) {
		// MODE_PRIVATE limits the file to this app.
		mPref = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * Reading a key that was stored with another type throws ClassCastException, so each key must
	 * keep a single type.
	 */
	private boolean getBoolean(String key, boolean defaultValue) {
		return mPref.getBoolean(key, defaultValue);
	}

	private void setBoolean(String key, boolean value) {
		// apply queues the disk write and returns at once, unlike commit, which writes
		// synchronously and reports success.
		mPref.edit().putBoolean(key, value).apply();
	}

	private String getString(String key, String defaultValue) {
		return mPref.getString(key, defaultValue);
	}

	private void setString(String key, String value) {
		// putString with null removes the key, so the next getString returns the caller's default.
		mPref.edit().putString(key, value).apply();
	}

	private long getLong(String key, long defaultValue) {
		return mPref.getLong(key, defaultValue);
	}

	private void setLong(String key, long value) {
		mPref.edit().putLong(key, value).apply();
	}

	private float getFloat(String key, float defaultValue) {
		return mPref.getFloat(key, defaultValue);
	}

	private void setFloat(String key, float value) {
		mPref.edit().putFloat(key, value).apply();
	}

	private int getInt(String key, int defaultValue) {
		return mPref.getInt(key, defaultValue);
	}

	private void setInt(String key, int value) {
		mPref.edit().putInt(key, value).apply();
	}

	public void setIsAlarmDisabled(boolean isAlarmDisabled) {
		setBoolean(IS_ALARM_DISABLED, isAlarmDisabled);
	}

	public boolean getIsAlarmDisabled() {
		return getBoolean(IS_ALARM_DISABLED, false);
	}

	/**
	 * The value is in milliseconds per percent and reads 0 when unset.
	 */
	public void setSpeedPerPercent(long milliseconds) {
		setLong(SPEED_PER_PERCENT, milliseconds);
	}

	public long getSpeedPerPercent() {
		return getLong(SPEED_PER_PERCENT, 0);
	}

	public void setFullAlarmVolume(int volume) {
		setInt(ALARM_VOLUME, volume);
	}

	/**
	 * Defaults to 10 until a volume is saved.
	 */
	public int getFullAlarmVolume() {
		return getInt(ALARM_VOLUME, 10);
	}

	public void setAlarmLevel(int value) {
		setInt(CHARGING_LEVEL, value);
	}

	public int getAlarmLevel() {
		// Defaults to 100 when no level has been saved.
		return getInt(CHARGING_LEVEL, 100);
	}

	/**
	 * A null value removes the stored tone, so the getter falls back to a raw resource URI
	 * that embeds this package name, so that default stops resolving if the package is renamed.
	 */
	public void setRingToneType(Uri value) {
		setString(RINGTONE_TYPE_NEW, value == null ? null : value.toString());
	}

	public Uri getRingtoneType() {
		// An absent key yields the default text, and storing null removes the key, so parse always
		// receives a string.
		return Uri
				.parse(getString(RINGTONE_TYPE_NEW,
						"android.resource://com.zenvolin.charge.alarm/raw/defaultringtone"));
	}

	public void setRingToneTitle(String value) {
		setString(RINGTONE_TITLE, value);
	}

	public String getRingToneTitle() {
		// Title and tone are stored under separate keys, so setting one leaves the other
		// unchanged.
		return getString(RINGTONE_TITLE, "Default alarm sound");
	}

	public void setIsAlarmStopped(boolean value) {
		setBoolean(IS_ALARM_STOPPED, value);
	}

	public boolean getIsAlarmStopped() {
		return getBoolean(IS_ALARM_STOPPED, false);
	}

	public void setIsFirstStart(boolean value) {
		setBoolean(IS_FIRST_START, value);
	}

	public boolean getIsFirstStart() {
		// Defaults to true, so a fresh install reads as a first start until setIsFirstStart(false)
		// is called.
		return getBoolean(IS_FIRST_START, true);
	}

	public void setBatteryPercentage(int value) {
		setInt(BATTERY_PERCENTAGE, value);
	}

	public int getBatteryPercentage() {
		// Defaults to 0 before any percentage has been saved.
		return getInt(BATTERY_PERCENTAGE, 0);
	}

	public void setIsCharging(boolean value) {
		setBoolean(IS_CHARGING, value);
	}

	public boolean getIsCharging() {
		return getBoolean(IS_CHARGING, false);
	}

	public String getProPref() {
		// Returns the four-letter text "null" when unset, never a Java null, since storing null
		// removes the key.
		return getString(IS_PRO, "null");
	}

	public void setProPref(String value) {
		setString(IS_PRO, value);
	}

	public void setShowSilentDialog(boolean value) {
		setBoolean(SHOW_SILENT_DIALOG, value);
	}

	public boolean getShowSilentDialog() {
		// Defaults to true until it is explicitly set to false.
		return getBoolean(SHOW_SILENT_DIALOG, true);
	}

	public void setIsLowAlarmDisabled(boolean value) {
		setBoolean(IS_LOW_ALARM_DISABLED, value);
	}

	/**
	 * The key "LOW_ALARM_ENABLED" holds the disabled flag. It defaults to true, so the
	 * low alarm counts as disabled until it is set to false.
	 */
	public boolean getIsLowAlarmDisabled() {
		return getBoolean(IS_LOW_ALARM_DISABLED, true);
	}

	public void setLowAlarmLevel(int value) {
		setInt(LOW_ALARM_LEVEL, value);
	}

	public int getLowAlarmLevel() {
		// Defaults to 20 when unset.
		return getInt(LOW_ALARM_LEVEL, 20);
	}

	public void setIsLowAlarmStopped(boolean value) {
		setBoolean(IS_LOW_ALARM_STOPPED, value);
	}

	public boolean getIsLowAlarmStopped() {
		return getBoolean(IS_LOW_ALARM_STOPPED, false);
	}

	public void setIsLowAlarmLoop(boolean value) {
		setBoolean(IS_LOW_ALARM_LOOP, value);
	}

	public boolean getIsLowAlarmLoop() {
		return getBoolean(IS_LOW_ALARM_LOOP, false);
	}

	public void setIsAlarmLoop(boolean value) {
		setBoolean(IS_ALARM_LOOP, value);
	}

	/**
	 * The loop defaults differ: the full alarm loops (true) until changed, and the low alarm does
	 * not (false).
	 */
	public boolean getIsAlarmLoop() {
		return getBoolean(IS_ALARM_LOOP, true);
	}

	public void setLowAlarmVolume(int value) {
		setInt(LOW_ALARM_VOLUME, value);
	}

	public int getLowAlarmVolume() {
		// Uses its own key with a default of 10, independent of getFullAlarmVolume.
		return getInt(LOW_ALARM_VOLUME, 10);
	}

	/**
	 * Same null rule as setRingToneType, with its own raw-resource default.
	 */
	public void setLowRingToneType(Uri value) {
		setString(LOW_RINGTONE_TYPE_NEW, value == null ? null : value.toString());
	}

	public Uri getLowRingtoneType() {
		return Uri
				.parse(getString(LOW_RINGTONE_TYPE_NEW,
						"android.resource://com.zenvolin.charge.alarm/raw/lowalarmdefault"));
	}

	public void setLowRingToneTitle(String value) {
		setString(LOW_RINGTONE_TITLE, value);
	}

	public String getLowRingToneTitle() {
		// Shares the default title text with getRingToneTitle, so both show the same label until
		// each is set.
		return getString(LOW_RINGTONE_TITLE, "Default alarm sound");
	}

	public void setIsUpdated(boolean value) {
		setBoolean(IS_UPDATED, value);
	}

	public boolean getIsUpdated() {
		// Defaults to true when the key has never been written.
		return getBoolean(IS_UPDATED, true);
	}

}
