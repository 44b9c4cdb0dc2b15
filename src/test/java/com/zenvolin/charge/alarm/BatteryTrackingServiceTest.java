/*
 * Drives BatteryTrackingService under Robolectric by sending sticky battery broadcasts and idling
 * the main looper. It then checks what the service stored in PrefClass, the notification it posted
 * under notifyID and the MediaPlayers it started. Every player created is recorded, so a test can
 * count those still playing or see that no new one was made.
 */
package com.zenvolin.charge.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryTrackingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefClass pref = new PrefClass(app);
    private final List<MediaPlayer> sounding = new ArrayList<>();

    @Before
    public void describeTheTones() {
        // ShadowMediaPlayer only prepares data sources it has media info for. Registering both
        // default tones (1000 ms long, no preparation delay) lets play() start them at once, while
        // any other Uri, such as "silent:" below, makes play() fail.
        for (Uri tone : new Uri[]{pref.getRingtoneType(), pref.getLowRingtoneType()})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Every constructed player is added to sounding in creation order, released ones included.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounding.add(player));
    }

    /** The battery's sticky broadcast, as the system sends it on each change. */
    static void battery(int percentage, int plugged) {
        // The broadcast is sticky, so a service created afterwards still receives the last state
        // when it registers, as startTracker relies on; EXTRA_SCALE 100 makes the level the
        // percentage itself.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percentage).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        // Delivery happens on the main looper, so idling it lets the assertions after each call
        // see the handled broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void startTracker() {
        // create() registers the service's receiver; startCommand(0, 1) passes no flags and start
        // id 1.
        Robolectric.buildService(BatteryTrackingService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int playing() {
        int count = 0;
        for (MediaPlayer player : sounding)
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED)
                count++;
        return count;
    }

    private String notificationText() {
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BatteryTrackingService.notifyID);
        // Null when nothing is posted under notifyID or the notification was cancelled.
        return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void storesThePercentageAndTheSpeedBetweenTwoRises() {
        // Trace: 50 only sets the baseline. 51, after 60 s, is the first rise, so it only records
        // the time and the speed keeps its default 0. 53, after another 180 s, gives 180000 ms / 2
        // percent = 90000.
        battery(50, BatteryManager.BATTERY_PLUGGED_AC);
        startTracker();
        assertEquals(50, pref.getBatteryPercentage());
        SystemClock.sleep(60000);
        battery(51, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(0, pref.getSpeedPerPercent());
        SystemClock.sleep(180000);
        battery(53, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(53, pref.getBatteryPercentage());
        assertEquals(90000, pref.getSpeedPerPercent());

        // A new charge measures from its own first rise, not across the unplugged time.
        battery(50, 0);
        // Unplugging reset the rise time, so the rise after 600 s counts again as a first rise;
        // without that reset the service would store 600000.
        SystemClock.sleep(600000);
        battery(51, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(90000, pref.getSpeedPerPercent());
    }

    @Test
    public void notificationTellsTheEstimateTheLevelAndTheEnd() {
        pref.setAlarmLevel(90);
        pref.setSpeedPerPercent(120000);
        startTracker();
        battery(60, BatteryManager.BATTERY_PLUGGED_USB);
        // 30 percent still to go at 120000 ms each is exactly one hour.
        assertEquals("Estimated charging time: 1Hr 0min", notificationText());
        battery(90, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("Charging is complete", notificationText());
        battery(95, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("Alarm is set on 90%", notificationText());
        // Once unplugged, the service cancels the notification instead of updating it.
        battery(95, 0);
        assertNull(notificationText());
    }

    @Test
    public void chargeAlarmSoundsOnceAtItsLevel() {
        pref.setAlarmLevel(80);
        pref.setFullAlarmVolume(5);
        startTracker();
        battery(79, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(0, playing());
        // 79 stays below level 80; reaching 80 sounds the alarm and sets the stop flag, so later
        // updates do not restart it.
        battery(80, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(1, playing());
        assertTrue(pref.getIsAlarmStopped());
        // The first created player is the alarm, since nothing played before it; looping is the
        // default, and volume 5 becomes 0.5.
        MediaPlayer alarm = sounding.get(0);
        assertTrue(alarm.isLooping());
        assertEquals(0.5f, shadowOf(alarm).getLeftVolume(), 0);
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(alarm).getTheAudioStreamType());
        battery(81, BatteryManager.BATTERY_PLUGGED_AC);
        // No second player is even created at 81.
        assertEquals(1, sounding.size());
    }

    @Test
    public void disabledChargeAlarmStaysSilent() {
        pref.setIsAlarmDisabled(true);
        startTracker();
        battery(100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(0, playing());
        assertNull(notificationText());
    }

    @Test
    public void lowAlarmSoundsOnceAtItsLevelWhenUnplugged() {
        pref.setIsLowAlarmDisabled(false);
        pref.setLowAlarmVolume(3);
        startTracker();
        // While plugged in, the low alarm is skipped even at 15; once unplugged, 21 stays above
        // the low level and 20 reaches it.
        battery(15, BatteryManager.BATTERY_PLUGGED_AC);
        battery(21, 0);
        assertEquals(0, playing());
        battery(20, 0);
        assertEquals(1, playing());
        // The low alarm plays once by default, and volume 3 becomes 3 / 10f.
        assertFalse(sounding.get(0).isLooping());
        assertEquals(0.3f, shadowOf(sounding.get(0)).getLeftVolume(), 0.001);
        battery(19, 0);
        assertEquals(1, sounding.size());
    }

    @Test
    public void plugInAndUnplugStopTheSoundingAlarm() {
        pref.setIsLowAlarmDisabled(false);
        startTracker();
        battery(20, 0);
        assertEquals(1, playing());
        // After the plug-in broadcast is handled, the low alarm no longer plays.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, playing());

        // Charging at 100 sounds the charge alarm, and the unplug broadcast then releases it.
        battery(100, BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(1, playing());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, playing());
    }

    @Test
    public void silentToneSoundsNothing() {
        // No media info exists for this Uri, so play() fails and returns null; the stop flag is
        // still set, because it is set before play() is tried.
        pref.setRingToneType(Uri.parse("silent:"));
        startTracker();
        battery(100, BatteryManager.BATTERY_PLUGGED_AC);
        assertTrue(pref.getIsAlarmStopped());
        assertEquals(0, playing());
    }
}
