/*
 * Drives SettingsActivity through its rows, bars, dialogs and tone picker. It checks what the
 * screen stores in PrefClass, the state of its views and which activities or services it starts.
 * Taps go to a control's parent row, bar moves end with a release, and the real picker is run with
 * its result fed back, so each test follows the steps a user takes.
 */
package com.zenvolin.charge.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.finalweek10.android.musicpicker.ringtone.MusicPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefClass pref = new PrefClass(app);

    /**
     * setup() carries the activity from create through resume, so its views show the stored
     * values.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps the row that holds the view, as a user taps a setting. */
    private static void tapRow(SettingsActivity a, int id) {
        ((View) a.findViewById(id).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(SettingsActivity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /** Moves a bar as a drag does: the label follows at once, the release comes last. */
    private static void drag(SettingsActivity a, int id, int progress) {
        SeekBar bar = a.findViewById(id);
        // Changing the progress updates the label through the bar's listener, as a drag does; the
        // release call that follows is what saves the value.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the tone picker from its row, taps the entry at position and hands its result back. */
    private static void pick(SettingsActivity a, int row, int position) {
        tapRow(a, row);
        // Robolectric records the request instead of launching it, so the picker is built here
        // from that same intent.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class, request.intent).setup().get();
        // The picker's list is the first child of its content view; as the tests below rely on,
        // position 0 is the default entry and position 1 the silent one.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, position, 0);
        // Hands the picker's result back together with the original request, as the system would.
        shadowOf(a).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensShowingTheStoredValues() {
        // Stored before opening, so the screen starts from these values.
        pref.setFullAlarmVolume(7);
        pref.setAlarmLevel(80);
        pref.setLowAlarmLevel(15);
        pref.setRingToneTitle("Bell");
        pref.setIsAlarmDisabled(true);
        pref.setIsAlarmLoop(false);
        pref.setIsLowAlarmLoop(true);
        SettingsActivity a = open();

        // The charge tone shows its stored title, while the low tone, never set, shows the default
        // title.
        assertEquals("Bell", text(a, R.id.toneTypeText));
        assertEquals("Default alarm sound", text(a, R.id.lowToneTypeText));
        assertEquals("7", text(a, R.id.volumeSeekBarText));
        assertEquals(7, ((SeekBar) a.findViewById(R.id.volumeSeekBar)).getProgress());
        assertEquals("80", text(a, R.id.alarmLevelSeekBarText));
        // The charge level bar is offset by 50: level 80 sits at progress 30, and drag 40 further
        // down turns into level 90.
        assertEquals(30, ((SeekBar) a.findViewById(R.id.alarmLevelSeekbar)).getProgress());
        // The low level bar has no offset, so progress 15 is level 15.
        assertEquals(15, ((SeekBar) a.findViewById(R.id.lowAlarmLevelSeekbar)).getProgress());
        assertFalse(checked(a, R.id.alarmSwitch));
        // With the charge alarm disabled, its volume bar is disabled too.
        assertFalse(a.findViewById(R.id.volumeSeekBar).isEnabled());
        // The low alarm switch is off because the low alarm starts disabled, as the one-tap
        // enabling test below shows.
        assertFalse(checked(a, R.id.lowAlarmSwitch));
        assertFalse(checked(a, R.id.alarmLoopSwitch));
        assertTrue(checked(a, R.id.lowAlarmLoopSwitch));
    }

    @Test
    public void turningTheChargeAlarmOffAsksFirst() {
        SettingsActivity a = open();
        // Turning the charge alarm off waits for the dialog, so nothing is saved yet.
        tapRow(a, R.id.alarmSwitch);
        assertFalse(pref.getIsAlarmDisabled());
        // Confirming disables the alarm, unchecks the switch and disables the level bar.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pref.getIsAlarmDisabled());
        assertFalse(checked(a, R.id.alarmSwitch));
        assertFalse(a.findViewById(R.id.alarmLevelSeekbar).isEnabled());

        // Turning the alarm back on needs no confirmation.
        tapRow(a, R.id.alarmSwitch);
        assertFalse(pref.getIsAlarmDisabled());
        assertTrue(a.findViewById(R.id.alarmLevelSeekbar).isEnabled());

        tapRow(a, R.id.alarmSwitch);
        // Declining leaves the alarm on and the switch checked.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(checked(a, R.id.alarmSwitch));
        assertFalse(pref.getIsAlarmDisabled());
        assertTrue(a.findViewById(R.id.alarmLevelSeekbar).isEnabled());

        tapRow(a, R.id.alarmSwitch);
        // Dismissing the dialog without pressing a button behaves like declining.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(checked(a, R.id.alarmSwitch));
        assertFalse(pref.getIsAlarmDisabled());
        assertTrue(a.findViewById(R.id.alarmLevelSeekbar).isEnabled());
    }

    @Test
    public void turningTheLowAlarmOnStartsTheTracker() {
        SettingsActivity a = open();
        // Turning the low alarm on starts the tracker at once, so the low level is watched even
        // without a charger.
        tapRow(a, R.id.lowAlarmSwitch);
        assertFalse(pref.getIsLowAlarmDisabled());
        assertTrue(a.findViewById(R.id.lowAlarmLevelSeekbar).isEnabled());
        assertEquals(BatteryTrackingService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Turning the low alarm off asks for nothing.
        tapRow(a, R.id.lowAlarmSwitch);
        assertTrue(pref.getIsLowAlarmDisabled());
        assertFalse(checked(a, R.id.lowAlarmSwitch));
        assertFalse(a.findViewById(R.id.lowAlarmLevelSeekbar).isEnabled());
    }

    @Test
    public void loopRowsToggleTheirFlags() {
        pref.setIsLowAlarmDisabled(false);
        SettingsActivity a = open();
        // The charge loop starts on and the low loop off, so one tap on each flips them.
        tapRow(a, R.id.alarmLoopSwitch);
        tapRow(a, R.id.lowAlarmLoopSwitch);
        assertFalse(pref.getIsAlarmLoop());
        assertFalse(checked(a, R.id.alarmLoopSwitch));
        assertTrue(pref.getIsLowAlarmLoop());
        assertTrue(checked(a, R.id.lowAlarmLoopSwitch));
    }

    @Test
    public void volumeBarLabelFollowsAndIsSavedOnRelease() {
        SettingsActivity a = open();
        SeekBar bar = a.findViewById(R.id.volumeSeekBar);
        // setProgress alone updates the label; the stored volume keeps its default of 10 until the
        // release.
        bar.setProgress(4);
        assertEquals("4", text(a, R.id.volumeSeekBarText));
        assertEquals(10, pref.getFullAlarmVolume());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(4, pref.getFullAlarmVolume());
    }

    @Test
    public void chargeLevelBarSavesTheLevelAndShowsTheEstimateWhileCharging() {
        // Charging at 60 percent with 120000 ms per percent; the stop flag is set so the test can
        // show that a new level clears it.
        pref.setIsCharging(true);
        pref.setBatteryPercentage(60);
        pref.setSpeedPerPercent(120000);
        pref.setIsAlarmStopped(true);
        SettingsActivity a = open();
        drag(a, R.id.alarmLevelSeekbar, 40);

        assertEquals("90", text(a, R.id.alarmLevelSeekBarText));
        // Progress 40 + 50 gives level 90, which is stored, and the stop flag is cleared so the
        // alarm can sound at the new level.
        assertEquals(90, pref.getAlarmLevel());
        assertFalse(pref.getIsAlarmStopped());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BatteryTrackingService.notifyID);
        // The notification is reposted for the new level: 30 percent at 120000 ms each is one
        // hour.
        assertEquals("Estimated charging time: 1Hr 0min", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void lowLevelBarSavesTheLevel() {
        pref.setIsLowAlarmStopped(true);
        SettingsActivity a = open();
        // The label and the stored level follow the bar directly, and the low alarm's stop flag is
        // cleared.
        drag(a, R.id.lowAlarmLevelSeekbar, 15);
        assertEquals("15", text(a, R.id.lowAlarmLevelSeekBarText));
        assertEquals(15, pref.getLowAlarmLevel());
        assertFalse(pref.getIsLowAlarmStopped());
    }

    @Test
    public void aPickedToneIsSavedWithItsTitle() {
        // With the permission already granted, tapping the row opens the picker without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingsActivity a = open();
        tapRow(a, R.id.toneTypeText);
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MusicPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        Uri bell = Uri.parse("content://media/internal/audio/media/7");
        // Both the Uri and the title carried in the extra are stored.
        shadowOf(a).receiveResult(request.intent, SettingsActivity.RESULT_OK,
                new Intent().setData(bell).putExtra("extra_selected_title", "Bell"));

        assertEquals("Bell", text(a, R.id.toneTypeText));
        assertEquals(bell, pref.getRingtoneType());
        assertEquals("Bell", pref.getRingToneTitle());
    }

    @Test
    public void pickingDefaultKeepsTheBundledTone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pref.setRingToneType(Uri.parse("content://media/internal/audio/media/7"));
        pref.setLowRingToneType(Uri.parse("content://media/internal/audio/media/8"));
        SettingsActivity a = open();
        // Position 0 picks the default entry for each tone.
        pick(a, R.id.toneTypeText, 0);
        pick(a, R.id.lowToneTypeText, 0);

        assertEquals("Default alarm sound", text(a, R.id.toneTypeText));
        assertEquals("Default alarm sound", text(a, R.id.lowToneTypeText));
        // Choosing the default stores the app's own bundled raw tones, replacing the earlier media
        // Uris.
        assertEquals("android.resource://com.zenvolin.charge.alarm/raw/defaultringtone", pref.getRingtoneType().toString());
        assertEquals("android.resource://com.zenvolin.charge.alarm/raw/lowalarmdefault", pref.getLowRingtoneType().toString());
    }

    @Test
    public void refusedStoragePermissionIsExplained() {
        SettingsActivity a = open();
        // Without the permission, tapping the row asks for it instead of opening the picker.
        tapRow(a, R.id.lowToneTypeText);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // A denial arriving with the request's code shows a dialog with the permission_not_granted
        // text.
        a.onRequestPermissionsResult(58, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Dialog explained = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_not_granted),
                ((TextView) explained.findViewById(android.R.id.message)).getText().toString());

        // Granted later, the picker asked for first, the low alarm's, opens.
        a.onRequestPermissionsResult(58, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The picker then starts with the same code, 58, that the request used.
        assertEquals(58, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void pickingSilentWarnsUntilToldNotTo() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingsActivity a = open();
        // Position 1 is the silent entry, and picking it shows a warning in an AlertDialog.
        pick(a, R.id.toneTypeText, 1);
        assertEquals("Silent", text(a, R.id.toneTypeText));
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof AlertDialog);
        ((CheckBox) warning.findViewById(R.id.doNotShowCheckBox)).setChecked(true);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(pref.getShowSilentDialog());

        pick(a, R.id.lowToneTypeText, 1);
        assertEquals("Silent", pref.getLowRingToneTitle());
        // The second silent pick shows no new warning: the latest dialog is neither the old
        // warning nor an AlertDialog.
        assertNotSame(warning, ShadowDialog.getLatestDialog());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void adShowsForFreeUsersOnly() {
        // The ad is visible by default; once the pro flag is "true", a newly opened screen hides
        // it.
        assertEquals(View.VISIBLE, open().findViewById(R.id.ad_view).getVisibility());
        pref.setProPref("true");
        assertEquals(View.GONE, open().findViewById(R.id.ad_view).getVisibility());
    }

    @Test
    public void upClosesTheScreen() {
        SettingsActivity a = open();
        // The home (up) item finishes the screen.
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }
}
