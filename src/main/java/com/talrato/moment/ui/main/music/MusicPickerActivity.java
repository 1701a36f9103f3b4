/*
 * Lists music for the user to import; MusicPage starts it with request code 1240. setupViews wires
 * the title bar and list clicks, shows the loading overlay and starts LoadMusicTask to fill the
 * list.
 */
package com.talrato.moment.ui.main.music;

import android.app.Activity;
import android.widget.ListView;

import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragmentActivity;
import com.talrato.moment.widget.TalratoTitleBar;
import com.talrato.moment.widget.LoadingOverlay;

public class MusicPickerActivity extends TalratoFragmentActivity {
    public static final String TAG = MusicPickerActivity.class.getSimpleName();

    @Override public void onBackPressed() {
        // A cancelled result is ignored by MusicPage, which only handles RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override protected final void setupViews() {
        setContentView(R.layout.music_picker_page);

        TalratoTitleBar titleBar = (TalratoTitleBar) findViewById(R.id.music_picker_titlebar);
        titleBar.setPreviousButtonClickListener(new PickerBackListener(this));

        ListView listView = (ListView)findViewById(R.id.music_picker_listview);
        listView.setOnItemClickListener(new PickerItemClickListener(this));

        // The overlay is shown before the task starts so the empty list is covered while it loads.
        LoadingOverlay.show(this);
        new LoadMusicTask(this, this, listView).execute();
    }
}
