/*
 * Sends the system power and boot broadcasts and checks their effects on the stored flags and on
 * starting and stopping BatteryTrackingService. getNextStartedService and getNextStoppedService
 * hand out the recorded intents one at a time, so each check sees only what happened since the
 * previous one.
 */
package com.zenvolin.charge.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PowerConnectionReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefClass pref = new PrefClass(app);

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        // Null when no service start is left to consume.
        Intent service = shadowOf(app).getNextStartedService();
        return service == null ? null : service.getComponent().getClassName();
    }

    @Test
    public void plugInClearsTheStopAndStartsTheTrackerUnlessRunning() {
        pref.setIsAlarmStopped(true);
        // Plugging in marks the phone as charging and clears the charge alarm's stop flag, so the
        // alarm can sound again during this charge.
        send(Intent.ACTION_POWER_CONNECTED);
        assertTrue(pref.getIsCharging());
        assertFalse(pref.getIsAlarmStopped());
        assertEquals(BatteryTrackingService.class.getName(), started());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BatteryTrackingService.class);
        // Once ActivityManager lists the service as running, a second plug-in starts nothing.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        send(Intent.ACTION_POWER_CONNECTED);
        assertNull(started());
    }

    @Test
    public void unplugStopsTheTrackerOnlyWhenTheLowAlarmIsOff() {
        pref.setIsAlarmDisabled(true);
        pref.setIsLowAlarmDisabled(false);
        pref.setIsLowAlarmStopped(true);
        // Unplugging clears the low alarm's stop flag; with the low alarm on, the tracker keeps
        // running to watch the level.
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertFalse(pref.getIsLowAlarmStopped());
        assertNull(shadowOf(app).getNextStoppedService());

        pref.setIsAlarmDisabled(false);
        pref.setIsLowAlarmDisabled(true);
        // With the low alarm off, nothing needs tracking after an unplug, so the service is
        // stopped.
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(BatteryTrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootResumesTrackingForTheLowAlarmOrACharger() {
        // Unplugged, with the low alarm off by default, boot starts nothing.
        BatteryTrackingServiceTest.battery(50, 0);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertNull(started());
        pref.setIsLowAlarmDisabled(false);
        // The quick-boot actions are handled like boot completion, and an enabled low alarm alone
        // is enough to resume tracking.
        send("android.intent.action.QUICKBOOT_POWERON");
        assertEquals(BatteryTrackingService.class.getName(), started());

        pref.setIsLowAlarmDisabled(true);
        // With the low alarm off again, any plugged charger, even a wireless one, is enough.
        BatteryTrackingServiceTest.battery(50, BatteryManager.BATTERY_PLUGGED_WIRELESS);
        send("com.htc.intent.action.QUICKBOOT_POWERON");
        assertEquals(BatteryTrackingService.class.getName(), started());
    }
}
