// Stand-in for the music picker library's MusicPickerActivity: a plain list of "Default", "Silent",
// the device's alarm sounds and its audio files; a tap returns the entry, back cancels.
package com.finalweek10.android.musicpicker.ringtone;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MusicPickerActivity extends Activity implements AdapterView.OnItemClickListener {

    private final List<String> titles = new ArrayList<>();
    private final List<Uri> uris = new ArrayList<>();

    public static Intent createRingtonePickerIntent(Context context) {
        return new Intent(context, MusicPickerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "Default" returns no URI; "Silent" returns one that plays nothing.
        add("Default", null);
        add("Silent", Uri.parse("silent:"));
        RingtoneManager ringtones = new RingtoneManager(this);
        ringtones.setType(RingtoneManager.TYPE_ALARM);
        Cursor alarms = ringtones.getCursor();
        for (int i = 0; alarms != null && alarms.moveToPosition(i); i++)
            add(alarms.getString(RingtoneManager.TITLE_COLUMN_INDEX), ringtones.getRingtoneUri(i));
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor audio = getContentResolver().query(media,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE}, null, null, null);
        while (audio != null && audio.moveToNext())
            add(audio.getString(1), ContentUris.withAppendedId(media, audio.getLong(0)));
        if (audio != null)
            audio.close();

        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, titles));
        Uri current = getIntent().getParcelableExtra("extra_ringtone_uri");
        if (current != null && current.equals(getIntent().getParcelableExtra("extra_default_ringtone_uri")))
            current = null;
        if (uris.indexOf(current) >= 0)
            list.setItemChecked(uris.indexOf(current), true);
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    private void add(String title, Uri uri) {
        titles.add(title);
        uris.add(uri);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().setData(uris.get(position)).putExtra("extra_selected_title", titles.get(position)));
        finish();
    }
}
