/*
 * Checks MainActivity's status line against the sticky battery broadcast sent by
 * BatteryTrackingServiceTest.battery. It also checks how the line updates on power broadcasts
 * while the activity is resumed, and what the settings button opens.
 */
package com.zenvolin.charge.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String status(MainActivity a) {
        return ((TextView) a.findViewById(R.id.statusText)).getText().toString();
    }

    /**
     * Idling the main looper delivers the broadcast before the next assertion runs.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensShowingTheBatteryState() {
        // Sent before the activity exists; onResume reads it back as the sticky battery intent.
        BatteryTrackingServiceTest.battery(57, BatteryManager.BATTERY_PLUGGED_USB);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Battery: 57%\nCharging", status(a));
    }

    @Test
    public void plugInUpdatesTheStateWhileInFront() {
        BatteryTrackingServiceTest.battery(57, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Battery: 57%\nNot charging", status(controller.get()));
        // While resumed, the plug-in broadcast reaches the activity's listener and only the
        // charging part changes; the percentage stays 57.
        send(Intent.ACTION_POWER_CONNECTED);
        assertEquals("Battery: 57%\nCharging", status(controller.get()));

        // Once paused, the activity has dropped its listener, so the unplug leaves the old text in
        // place.
        controller.pause();
        send(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals("Battery: 57%\nCharging", status(controller.get()));
    }

    @Test
    public void settingsButtonOpensTheSettings() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) a.findViewById(R.id.statusText).getParent()).getChildAt(1).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
