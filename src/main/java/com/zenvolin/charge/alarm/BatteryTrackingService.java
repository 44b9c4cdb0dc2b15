/*
 * Runs as a background service that listens for battery change broadcasts and for the app's
 * connected and disconnected broadcasts. Each battery intent goes through batteryChanged, which
 * saves the percentage and estimates milliseconds per percent from rises while plugged in. It then
 * posts or cancels the charging notification and starts the charge or low battery alarm once its
 * level is reached. The two MediaPlayer fields hold the playing alarms, which the broadcasts and
 * onDestroy release.
 */
package com.zenvolin.charge.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

/**
 * Tracks the battery while it runs: stores the percentage and the charging speed, shows the
 * charging notification and sounds the charge and low battery alarms.
 */
public class BatteryTrackingService extends Service {

    /**
     * The same ID is used to post the charging notification and to cancel it, so each post
     * replaces the last one.
     */
    public static final int notifyID = 1;

    private PrefClass mPref;
    private MediaPlayer alarmPlayer, lowAlarmPlayer;
    /**
     * Percentage from the previous battery intent, -1 until the first one arrives, so that first
     * intent is never taken as a rise.
     */
    private int lastPercentage = -1;
    // When the percentage last rose while charging, 0 before the first rise of a charge.
    private long lastRiseTime;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                batteryChanged(intent);
            } else if ("com.zenvolin.charge.alarm.disconnected".equals(intent.getAction())) {
                alarmPlayer = stop(alarmPlayer);
            } else {
                // Only the connected broadcast reaches here, since the filter holds just three
                // actions, so plugging in silences the low battery alarm.
                lowAlarmPlayer = stop(lowAlarmPlayer);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPref = new PrefClass(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.zenvolin.charge.alarm.connected");
        filter.addAction("com.zenvolin.charge.alarm.disconnected");
        // The sticky battery intent is delivered at once, so the state is known from the start.
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        alarmPlayer = stop(alarmPlayer);
        lowAlarmPlayer = stop(lowAlarmPlayer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void batteryChanged(Intent intent) {
        // The level is scaled to 0-100 with integer division, so level 45 of scale 50 gives 90.
        int percentage = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        mPref.setBatteryPercentage(percentage);

        if (!charging) {
            // Unplugging clears the rise time, so the first rise of the next charge only starts
            // timing and no speed spans time off the charger.
            lastRiseTime = 0;
        } else if (lastPercentage >= 0 && percentage > lastPercentage) {
            // With rises to 51 at 100000 ms and then to 53 at 220000 ms, (220000 - 100000) / 2
            // stores 60000 ms per percent.
            long now = SystemClock.elapsedRealtime();
            // Milliseconds per percent, from one rise to the next.
            if (lastRiseTime != 0)
                mPref.setSpeedPerPercent((now - lastRiseTime) / (percentage - lastPercentage));
            lastRiseTime = now;
        }
        lastPercentage = percentage;

        // When unplugged, or when the charge alarm is disabled, the notification is cancelled
        // instead.
        if (charging && !mPref.getIsAlarmDisabled()) {
            showNotification(this, mPref);
            if (!mPref.getIsAlarmStopped() && percentage >= mPref.getAlarmLevel()) {
                // The stopped flag is set before playing, so later intents at or above the level
                // do not start the alarm again while the flag stays set.
                mPref.setIsAlarmStopped(true);
                stop(alarmPlayer);
                alarmPlayer = play(mPref.getRingtoneType(), mPref.getFullAlarmVolume(), mPref.getIsAlarmLoop());
            }
        } else {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyID);
        }

        // Works like the charge alarm, but only while unplugged and at or below the low level,
        // latched by its own stopped flag.
        if (!charging && !mPref.getIsLowAlarmDisabled() && !mPref.getIsLowAlarmStopped()
                && percentage <= mPref.getLowAlarmLevel()) {
            mPref.setIsLowAlarmStopped(true);
            stop(lowAlarmPlayer);
            lowAlarmPlayer = play(mPref.getLowRingtoneType(), mPref.getLowAlarmVolume(), mPref.getIsLowAlarmLoop());
        }
    }

    /**
     * Plays the tone on the alarm stream at volume / 10. A tone that cannot be played, such as
     * the picker's silent one, plays nothing and returns null.
     */
    private MediaPlayer play(Uri tone, int volume, boolean loop) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(this, tone);
            player.setLooping(loop);
            // Float division keeps the fraction: volume 7 gives 0.7, where 7 / 10 in ints would be
            // 0.
            player.setVolume(volume / 10f, volume / 10f);
            player.prepare();
            player.start();
            return player;
        } catch (Exception e) {
            player.release();
            return null;
        }
    }

    private static MediaPlayer stop(MediaPlayer player) {
        if (player != null)
            player.release();
        // Returns null so callers can release a player and clear its field in one assignment.
        return null;
    }

    /**
     * Posts the charging notification under notifyID, for the service and for SettingsActivity
     * when a new level is saved.
     */
    static void showNotification(Context context, PrefClass mPref) {
        // Remaining percent times milliseconds per percent, in seconds: level 90, battery 80 and
        // 60000 ms per percent give 600 s, which is 10 min, shown as 0Hr 10min.
        int timeLeft = (int) ((mPref.getAlarmLevel() - mPref.getBatteryPercentage()) * mPref.getSpeedPerPercent() / 1000L);
        timeLeft /= 60;
        int hr = timeLeft / 60;
        int min = timeLeft - (hr * 60);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context).setSmallIcon(R.drawable.notification_logo4).setOnlyAlertOnce(true)
                .setContentTitle(context.getString(R.string.app_name));

        Intent goToMainActivityIntent = new Intent(context, MainActivity.class);
        // These flags bring an existing MainActivity to the front rather than stacking a new one.
        goToMainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        PendingIntent i = PendingIntent.getActivity(context, 1234, goToMainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(i);

        // Below the level the notification is ongoing and shows the estimate. Above the level it
        // can be dismissed and names the alarm level. At exactly the level it reports that
        // charging is complete.
        if (mPref.getBatteryPercentage() < mPref.getAlarmLevel()) {
            mBuilder.setOngoing(true);
            mBuilder.setContentText("Estimated charging time: " + hr + "Hr " + min + "min");
        } else if (mPref.getBatteryPercentage() > mPref.getAlarmLevel()) {
            mBuilder.setOngoing(false);
            mBuilder.setContentText("Alarm is set on " + mPref.getAlarmLevel() + "%");
        } else {
            mBuilder.setOngoing(false);
            mBuilder.setContentText("Charging is complete");
        }

        Notification notif = mBuilder.build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyID, notif);
    }
}
