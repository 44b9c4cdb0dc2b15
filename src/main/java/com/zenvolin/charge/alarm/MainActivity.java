/*
 * Shows the battery percentage and whether a charger is plugged in. On each resume it registers
 * itself as the listener of the shared PowerConnectionEvent, reads the sticky battery broadcast
 * and renders the status text. While the screen is resumed, plug changes arrive through
 * onChargerConnected, and onPause drops the listener so a paused screen is not updated.
 */
package com.zenvolin.charge.alarm;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity implements PowerConnectionEvent.PowerConnectionListener {

    private TextView statusText;
    /**
     * Refreshed only in onResume, so plug events in between reuse this value; it stays "unknown"
     * if no battery broadcast has been sent yet.
     */
    private String percentage = "unknown";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusText = findViewById(R.id.statusText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerConnectionEvent.getInstance().setPowerConnectionListener(this);
        // A null receiver just returns the last sticky battery intent, as in PowerConnectionReceiver.
        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean charging = false;
        if (batteryStatus != null) {
            // Converts the level to a percent with integer division; for example, level 57 of
            // scale 100 gives "57%".
            percentage = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%";
            charging = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
        // Reuses the listener callback, so the first render and later plug events format the text
        // the same way.
        onChargerConnected(charging);
    }

    @Override
    protected void onPause() {
        PowerConnectionEvent.getInstance().setPowerConnectionListener(null);
        super.onPause();
    }

    @Override
    public void onChargerConnected(boolean charging) {
        // Only the charging part comes from the argument; the percentage is the one stored at the
        // last resume.
        statusText.setText("Battery: " + percentage + "\n" + (charging ? "Charging" : "Not charging"));
    }

    public void settingsClicked(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }
}
