/*
 * Settings screen for the full-battery and low-battery charge alarms. Each alarm has an enable
 * switch, a loop switch, a volume seek bar, a level seek bar and a tone picker. init reads every
 * value from PrefClass into the views, and the click handlers and seek bar listeners write changes
 * back to the same PrefClass instance. Picking a tone first checks the storage permission, which
 * may be requested. It then opens MusicPickerActivity with a per-alarm request code and stores the
 * returned URI and title in onActivityResult. Ads are loaded only when the pro preference is not
 * the string "true".
 */
package com.zenvolin.charge.alarm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.finalweek10.android.musicpicker.ringtone.MusicPickerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Labels showing the stored tone titles of the full and low alarms; onActivityResult updates
     * them after a pick.
     */
    private TextView toneTypeText, lowToneTypeText;
    private PrefClass mPref;
    /**
     * Set by showProgressDialog just before the picker is launched; onActivityResult dismisses it
     * and resets it to null so a second result does not dismiss it twice.
     */
    private ProgressDialog progressDialog = null;
    final int RQS_RINGTONEPICKER = 5;

    /**
     * Request codes for the two tone pickers; openMusicPicker also compares against ringtone_id to
     * decide which alarm's tone and default sound to use.
     */
    private final int ringtone_id = 57;
    private final int low_ringtone_id = 58;
    /**
     * Remembers which picker request code was clicked last, so the permission callback and the
     * silent-tone dialog can relaunch the picker for the same alarm.
     */
    private int ringtone_id_tampung;

    private static final int READ_EXTERNAL_STORAGE_PERMISSION_REQUEST = 58;

    private Switch alarmLoopSwitch;
    private Switch lowAlarmLoopSwitch;
    private NotificationManager mNotificationManager;

    private TextView volumeSeekBarText, lowVolumeSeekBarText;
    private TextView alarmLevelSeekBarText, lowAlarmLevelSeekBarText;
    /**
     * Updated live by the level seek bar listeners and written to preferences only when the touch
     * ends.
     */
    private int alarmLevel, lowAlarmLevel;
    private Switch alarmSwitch, lowAlarmSwitch;
    private LinearLayout alarmLayout, lowAlarmLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // init must run first because it creates mPref, which initMonetization reads.
        init();

        initMonetization();
    }

    private void initMonetization() {
        final AdView mAdView = findViewById(R.id.ad_view);
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // The ad stays invisible until onAdLoaded fires, so no empty ad frame is shown while the
        // request is in flight.
        mAdView.setVisibility(View.INVISIBLE);
        // Any stored value other than exactly "true" is treated as non-pro and gets an ad request.
        if (!mPref.getProPref().equals("true")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // GONE, unlike INVISIBLE, also frees the layout space the ad would take.
            mAdView.setVisibility(View.GONE);
        }

    }


    /**
     * This method will initialize all the views
     */
    private void init() {
        // Every other method depends on mPref, so it must be created before any view is bound.
        mPref = new PrefClass(this);

        toneTypeText = findViewById(R.id.toneTypeText);
        toneTypeText.setText(mPref.getRingToneTitle());
        lowToneTypeText = findViewById(R.id.lowToneTypeText);
        lowToneTypeText.setText(mPref.getLowRingToneTitle());

        SeekBar volumeSeekBar = findViewById(R.id.volumeSeekBar);
        volumeSeekBarText = findViewById(R.id.volumeSeekBarText);
        SeekBar volumeLowSeekBar = findViewById(R.id.lowVolumeSeekBar);
        lowVolumeSeekBarText = findViewById(R.id.lowVolumeSeekBarText);
        SeekBar alarmLevelSeekBar = findViewById(R.id.alarmLevelSeekbar);
        alarmLevelSeekBarText = findViewById(R.id.alarmLevelSeekBarText);
        SeekBar lowAlarmLevelSeekBar = findViewById(R.id.lowAlarmLevelSeekbar);
        lowAlarmLevelSeekBarText = findViewById(R.id.lowAlarmLevelSeekBarText);

        alarmSwitch = findViewById(R.id.alarmSwitch);
        lowAlarmSwitch = findViewById(R.id.lowAlarmSwitch);
        alarmLoopSwitch = findViewById(R.id.alarmLoopSwitch);
        lowAlarmLoopSwitch = findViewById(R.id.lowAlarmLoopSwitch);

        // Progress is set before the listener is attached, so loading the stored value does not
        // fire onProgressChanged; the label text is therefore set by hand.
        int volume = mPref.getFullAlarmVolume();
        volumeSeekBar.setProgress(volume);
        volumeSeekBar.setOnSeekBarChangeListener(new VolumeSeekBarListener());
        volumeSeekBarText.setText(String.valueOf(volume));

        int lowVolume = mPref.getLowAlarmVolume();
        volumeLowSeekBar.setProgress(lowVolume);
        volumeLowSeekBar.setOnSeekBarChangeListener(new LowVolumeSeekBarListener());
        lowVolumeSeekBarText.setText(String.valueOf(lowVolume));

        alarmLevel = mPref.getAlarmLevel();
        // The full-alarm bar counts from 50, so stored level 90 becomes progress 40;
        // AlarmLevelSeekBarListener adds the 50 back.
        alarmLevelSeekBar.setProgress(alarmLevel - 50);
        alarmLevelSeekBar.setOnSeekBarChangeListener(new AlarmLevelSeekBarListener());
        alarmLevelSeekBarText.setText(String.valueOf(alarmLevel));

        lowAlarmLevel = mPref.getLowAlarmLevel();
        // The low-alarm bar has no offset: progress equals the stored level.
        lowAlarmLevelSeekBar.setProgress(lowAlarmLevel);
        lowAlarmLevelSeekBar.setOnSeekBarChangeListener(new LowAlarmLevelSeekBarListener());
        lowAlarmLevelSeekBarText.setText(String.valueOf(lowAlarmLevel));

        // The switches show the inverse of the stored "disabled" flags, and each alarm's settings
        // layout is enabled only while its switch is on.
        alarmSwitch.setChecked(!mPref.getIsAlarmDisabled());
        alarmLayout = findViewById(R.id.alarmLayout);
        enableDisableView(alarmLayout, alarmSwitch.isChecked());
        lowAlarmSwitch.setChecked(!mPref.getIsLowAlarmDisabled());
        lowAlarmLayout = findViewById(R.id.lowAlarmLayout);
        enableDisableView(lowAlarmLayout, lowAlarmSwitch.isChecked());


        // If the low alarm is enabled, the tracking service is started when the activity opens and
        // the service is not already running.
        if (!mPref.getIsLowAlarmDisabled() && !StaticMethod.isServiceRunning(SettingsActivity.this, BatteryTrackingService.class.getName())) {
            Intent serviceIntent = new Intent(SettingsActivity.this, BatteryTrackingService.class);
            startService(serviceIntent);
        }

        alarmLoopSwitch.setChecked(mPref.getIsAlarmLoop());
        lowAlarmLoopSwitch.setChecked(mPref.getIsLowAlarmLoop());

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Handler for the full-alarm switch. If the switch reads checked, it is forced off and a
     * confirmation dialog is shown, and the disabled flag is written only by that dialog.
     * Otherwise the switch is forced on and the flag is cleared at once.
     */
    public void alarmSwitchClicked(View v) {
        if (alarmSwitch.isChecked()) {
            alarmSwitch.setChecked(false);
            disableAlarmDialog();
            enableDisableView(alarmLayout, false);
        } else {
            alarmSwitch.setChecked(true);
            // isChecked is true here, so this stores false for the disabled flag.
            mPref.setIsAlarmDisabled(!alarmSwitch.isChecked());
            enableDisableView(alarmLayout, true);
        }
    }

    /**
     * Unlike the full alarm, the low alarm toggles without confirmation. Turning it on also starts
     * BatteryTrackingService unless it is already running.
     */
    public void lowAlarmSwitchClicked(View v) {
        if (lowAlarmSwitch.isChecked()) {
            lowAlarmSwitch.setChecked(false);
            mPref.setIsLowAlarmDisabled(true);
            enableDisableView(lowAlarmLayout, false);
        } else {
            lowAlarmSwitch.setChecked(true);
            mPref.setIsLowAlarmDisabled(false);
            enableDisableView(lowAlarmLayout, true);
            if (!StaticMethod.isServiceRunning(SettingsActivity.this, BatteryTrackingService.class.getName())) {
                Intent serviceIntent = new Intent(SettingsActivity.this, BatteryTrackingService.class);
                startService(serviceIntent);
            }
        }
    }

    /**
     * "Disable" persists the disabled flag and cancels the service's notification by its id.
     * "Cancel" and a cancel through back or an outside tap both restore the switch, the flag and
     * the layout to enabled.
     */
    private void disableAlarmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Disable alarm?");
        builder.setMessage(R.string.disable_alarm_string);

        builder.setPositiveButton("Disable", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mPref.setIsAlarmDisabled(true);
                Toast.makeText(SettingsActivity.this, "Alarm has been disabled", Toast.LENGTH_SHORT).show();
                // Any exception thrown while cancelling the notification is swallowed, so the
                // dialog still closes normally.
                try {
                    mNotificationManager.cancel(BatteryTrackingService.notifyID);
                } catch (Exception ex) {
                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                alarmSwitch.setChecked(true);
                mPref.setIsAlarmDisabled(false);
                enableDisableView(alarmLayout, true);
            }
        });

        // Needed in addition to the negative button, because dismissing by back or an outside tap
        // does not invoke the button listener.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                alarmSwitch.setChecked(true);
                mPref.setIsAlarmDisabled(false);
                enableDisableView(alarmLayout, true);
            }
        });


        AlertDialog disableAlarmAlert = builder.create();
        disableAlarmAlert.show();
    }


    /**
     * Loop switches flip their own state and persist the new value immediately; the two switches
     * are independent.
     */
    public void lowAlarmLoopClicked(View v) {
        if (lowAlarmLoopSwitch.isChecked()) {
            lowAlarmLoopSwitch.setChecked(false);
            mPref.setIsLowAlarmLoop(false);
        } else {
            lowAlarmLoopSwitch.setChecked(true);
            mPref.setIsLowAlarmLoop(true);
        }
    }

    public void alarmLoopClicked(View v) {
        if (alarmLoopSwitch.isChecked()) {
            alarmLoopSwitch.setChecked(false);
            mPref.setIsAlarmLoop(false);
        } else {
            alarmLoopSwitch.setChecked(true);
            mPref.setIsAlarmLoop(true);
        }
    }

    /**
     * As we are using Toolbar, We have to handle option selected menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen. The event is still passed to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void toneTypeClicked(View view) {

        // Stored before the permission check so that onRequestPermissionsResult can resume with
        // the right alarm if permission has to be requested first.
        ringtone_id_tampung = ringtone_id;
        if (ContextCompat.checkSelfPermission(SettingsActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showProgressDialog();
            startActivityForResult(openMusicPicker(ringtone_id), ringtone_id);
        } else {
            requestReadExternalStoragePermission();
        }
    }

    public void lowToneTypeClicked(View view) {

        // Same flow as toneTypeClicked, but for the low alarm's request code.
        ringtone_id_tampung = low_ringtone_id;
        if (ContextCompat.checkSelfPermission(SettingsActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            showProgressDialog();
            startActivityForResult(openMusicPicker(low_ringtone_id), low_ringtone_id);
        } else {
            requestReadExternalStoragePermission();
        }
    }

    /**
     * Builds the picker intent. The id selects which alarm's current tone is preselected and which
     * bundled raw resource is offered as the default. Preview uses the notification stream, plus
     * notification audio attributes on Lollipop and later.
     */
    private Intent openMusicPicker(int id) {
        Intent pick = MusicPickerActivity.createRingtonePickerIntent(SettingsActivity.this);
        pick.putExtra("extra_preview_stream_type", AudioManager.STREAM_NOTIFICATION);
        pick.putExtra("extra_ringtone_uri", id == ringtone_id ? mPref.getRingtoneType() : mPref.getLowRingtoneType());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes aa = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            pick.putExtra("extra_preview_audio_attributes", aa);
        }
        pick.putExtra("extra_default_ringtone_uri", id == ringtone_id ? Uri.parse("android.resource://com.zenvolin.charge.alarm/raw/defaultringtone") : Uri.parse("android.resource://com.zenvolin.charge.alarm/raw/lowalarmdefault"));

        return pick;
    }

    // Helper to call ActivityCompat.requestPermissions()
    // which for backward compatibily with platforms < 23 and >=23 calls onRequestPermissionsResult() directly
    // This method namely handle the backward compatibility

    public static void _requestReadExternalStoragePermission(Activity instance) {
        // READ_EXTERNAL_STORAGE can only be requested on Jelly Bean and later. On older releases
        // no request is made, so no permission callback arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityCompat.requestPermissions(instance, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_PERMISSION_REQUEST);
        }
    }

    public void requestReadExternalStoragePermission() {

        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(SettingsActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // Alert user that this permission is important, and it's request will be asked further to grant it
            final AlertDialog accessStorageExplanation = new AlertDialog.Builder(this).create();
            accessStorageExplanation.setTitle(R.string.read_external_storage_title);
            accessStorageExplanation.setMessage(getString(R.string.read_external_storage_message));
            // "Yes" makes the actual permission request. "No" only closes the explanation, so the
            // picker opens only on a later click.
            accessStorageExplanation.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            accessStorageExplanation.dismiss();
                            _requestReadExternalStoragePermission(SettingsActivity.this);
                        }
                    });
            accessStorageExplanation.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            accessStorageExplanation.dismiss();
                        }
                    });
            accessStorageExplanation.show();
        } else {
            // Request the permission directly. The result will be received in onRequestPermissionResult() callback method.
            _requestReadExternalStoragePermission(SettingsActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {

        // Only this activity's storage request is handled. Other request codes fall through
        // without effect.
        if (requestCode == READ_EXTERNAL_STORAGE_PERMISSION_REQUEST) {
            // The result must be a single READ_EXTERNAL_STORAGE grant. On success the picker
            // reopens for whichever alarm ringtone_id_tampung recorded.
            if (permissions.length == 1 && permissions[0].equals(android.Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showProgressDialog();
                startActivityForResult(openMusicPicker(ringtone_id_tampung), ringtone_id_tampung);
            } else {
                // Permission denied: show a dialog explaining that the permission is needed.
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(R.string.permission_not_granted_title);
                dialog.setMessage(getString(R.string.permission_not_granted));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dg, int which) {
                                dialog.dismiss();

                            }
                        });
                dialog.show();
            }
        }
    }

    private void showProgressDialog() {
        // Indeterminate and cancelable, so back can dismiss it; otherwise onActivityResult
        // dismisses it when the picker returns.
        progressDialog = ProgressDialog.show(SettingsActivity.this, getString(R.string.loading), getString(R.string.please_wait), true, true);
    }

    /**
     * Shown after a tone titled "Silent" is chosen. "Choose" reopens the picker for the last
     * clicked alarm, and the checkbox controls whether this dialog is shown again.
     */
    private void showSilentAlert() {
        final AlertDialog alert = new AlertDialog.Builder(SettingsActivity.this).create();
        LayoutInflater inflater = getLayoutInflater();
        View checkBoxLayout = inflater.inflate(R.layout.dialog_do_not_show, null);
        CheckBox dontShowAgain = checkBoxLayout.findViewById(R.id.doNotShowCheckBox);
        alert.setView(checkBoxLayout);
        alert.setTitle(R.string.silent_alert_title);
        alert.setMessage(getString(R.string.silent_alert_message));
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.choose),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();
                        startActivityForResult(openMusicPicker(ringtone_id_tampung), ringtone_id_tampung);

                    }
                });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alert.dismiss();

                    }
                });
        alert.show();
        // A checked box stores false for the show-silent-dialog preference and an unchecked box
        // stores true, so the user can change their mind before closing.
        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    mPref.setShowSilentDialog(false);
                } else {
                    mPref.setShowSilentDialog(true);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches work the same way and differ only in which label and which preferences
        // they update.
        if (requestCode == ringtone_id) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            // A result other than RESULT_OK (for example, the user backed out) leaves the stored
            // tone unchanged.
            if (resultCode == RESULT_OK) {
                String toneTitle = getString(R.string.default_alarm_sound);
                // A null URI keeps the default-sound title from resources and is still stored as
                // the tone. A non-null URI takes its title from the picker's
                // "extra_selected_title" extra.
                Uri mUri = data.getData();
                if (mUri != null) {
                    toneTitle = data.getStringExtra("extra_selected_title");
                }
                toneTypeText.setText(toneTitle);
                mPref.setRingToneType(mUri);
                mPref.setRingToneTitle(toneTitle);
                // Detected only by the literal title "Silent", and only while the user has not
                // opted out of the warning.
                if (toneTitle.equals("Silent") && mPref.getShowSilentDialog()) {
                    showSilentAlert();
                }
            }
        } else if (requestCode == low_ringtone_id) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            if (resultCode == RESULT_OK) {
                String toneTitle = getString(R.string.default_alarm_sound);
                Uri mUri = data.getData();
                if (mUri != null) {
                    toneTitle = data.getStringExtra("extra_selected_title");
                }
                lowToneTypeText.setText(toneTitle);
                mPref.setLowRingToneType(mUri);
                mPref.setLowRingToneTitle(toneTitle);
                // Same silent-tone check as the full alarm, sharing the one show-silent-dialog
                // preference.
                if (toneTitle.equals("Silent") && mPref.getShowSilentDialog()) {
                    showSilentAlert();
                }
            }
        }
    }

    /**
     * Recursively applies the enabled state to the view and every descendant, so all controls
     * inside an alarm's layout follow its switch.
     */
    private void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Caches the progress on each change for the live label and saves it only in
     * onStopTrackingTouch. A progress change with no touch ending is therefore shown but not
     * stored.
     */
    private class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        private int volume;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            volume = progress;
            volumeSeekBarText.setText(String.valueOf(volume));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mPref.setFullAlarmVolume(volume);
        }
    }

    private class LowVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Holds the latest progress between onProgressChanged and the save when the touch is
         * released.
         */
        private int lowVolume;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            lowVolume = progress;
            lowVolumeSeekBarText.setText(String.valueOf(lowVolume));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mPref.setLowAlarmVolume(lowVolume);
        }
    }

    private class AlarmLevelSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Adds the 50 offset back, so progress 35 shows and stores 85.
            alarmLevel = progress + 50;
            alarmLevelSeekBarText.setText(String.valueOf(alarmLevel));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the new level is announced, stored, and the alarm's stopped flag is
            // cleared.
            Toast.makeText(SettingsActivity.this, "Full battery alarm is set on " + alarmLevel + "%", Toast.LENGTH_SHORT).show();
            mPref.setAlarmLevel(alarmLevel);
            mPref.setIsAlarmStopped(false);
            // While the device is charging, the service's notification is rebuilt from the updated
            // preferences.
            if (mPref.getIsCharging()) {
                BatteryTrackingService.showNotification(SettingsActivity.this, mPref);
            }
        }
    }

    private class LowAlarmLevelSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // No offset here: progress 15 is stored as level 15.
            lowAlarmLevel = progress;
            lowAlarmLevelSeekBarText.setText(String.valueOf(lowAlarmLevel));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Toast.makeText(SettingsActivity.this, "Low battery alarm is set on " + lowAlarmLevel + "%", Toast.LENGTH_SHORT).show();
            mPref.setLowAlarmLevel(lowAlarmLevel);
            // Clears the low alarm's stopped flag together with storing the new level, matching
            // the full-alarm listener but without refreshing the notification.
            mPref.setIsLowAlarmStopped(false);
        }
    }

}
