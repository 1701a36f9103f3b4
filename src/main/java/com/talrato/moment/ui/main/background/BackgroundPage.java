/*
 * Resolves the page's starting background from the parent MainPage's project selection, falling
 * back to a configured default id and broadcasting that default, then keeps both lists scrolled to
 * the current choice. A new custom image passes through three activity results in order: a camera
 * capture or a gallery pick is copied into a new image file, that file goes to the crop screen,
 * and the crop result is sent to Unity, stored as a custom background and selected. The receiver
 * is registered in onStart and unregistered in onStop, so its broadcasts arrive only while the
 * page is started.
 */
package com.talrato.moment.ui.main.background;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.BaseListAdapter;
import com.talrato.moment.base.ErrorLogger;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.comp.TwoWayListView;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.resource.Background;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.BitmapUtils;
import com.talrato.moment.util.FileUtil;
import com.talrato.moment.util.ScreenUtil;
import com.google.common.io.ByteStreams;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab page with two lists: TALRATO backgrounds and custom backgrounds. It tracks the current choice,
 * limits how many distinct custom backgrounds can be used, and broadcasts every change as
 * "com.talrato.moment.BackgroundChanged".
 */
public class BackgroundPage extends TabContentView
{
    public static final String TAG = BackgroundPage.class.getSimpleName();

    private TwoWayListView listView;
    private TwoWayListView customListView;

    // the toggle button for rolling of the backgrounds
    private ToggleButton rollingToggle;

    // currently selected background
    Background background;

    // shows the number of available custom backgrounds
    TextView availableCountView;

    /**
     * Remaining number of new custom backgrounds that may still be used. It starts at the
     * available_backgrounds resource and only goes down, in selectBackground, once per distinct
     * path picked while recording.
     */
    int availableCount;

    // whether custom backgrounds are still available
    boolean hasAvailable = true;

    // custom backgrounds already counted against the available ones
    final List<String> customBackgrounds = new ArrayList<String>();

    // output file of the camera capture
    private Uri imageUri;

    /**
     * A single receiver instance, so onStart registers and onStop unregisters the same object for
     * the custom background size and clear video clips broadcasts.
     */
    private final BroadcastReceiver receiver = new BackgroundReceiver(this);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        availableCount = getResources().getInteger(R.integer.available_backgrounds);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState)
    {
        inflateContent(R.layout.background_page, container);

        listView = (TwoWayListView)findView(R.id.background_listview);
        customListView = (TwoWayListView)findView(R.id.background_custom_listview);

        availableCountView = (TextView)findView(R.id.background_textview_available_count);

        rollingToggle = (ToggleButton)findView(R.id.background_page_togglebutton_rolling);
        // The toggle starts from the stored rolling flag; onResume reads the flag again and
        // selectBackground unchecks the toggle on every applied change.
        rollingToggle.setChecked(Talrato.dataManager.backgrounds.isRollingEnabled());
        rollingToggle.setOnCheckedChangeListener(new RollingCheckedListener(this));

        // The selection's data is a numeric id for TALRATO and a file path for CUSTOM. parseInt
        // throws NumberFormatException if a TALRATO selection holds a non-numeric value.
        BackgroundSelection background = ((MainPage)getParentFragment()).getProject();
        // A null from either lookup, such as an unknown id or path, sends control to the default
        // fallback below.
        this.background = (background.source == Background.Source.TALRATO)
                ? Talrato.dataManager.backgrounds.getTalratoBackground(Integer.parseInt(background.data))
                : Talrato.dataManager.backgrounds.getCustomBackground(background.data);

        // The found background takes the selection's source, so selectCurrent searches the list
        // that matches how it was chosen.
        if(this.background != null) this.background.source = background.source;
        else {
            // fall back to the default TALRATO background
            int defaultBackgroundId = getResources().getInteger(R.integer.default_background);
            this.background = Talrato.dataManager.backgrounds.getTalratoBackground(defaultBackgroundId);

            // The fallback is announced in the same source and data shape that selectBackground
            // uses, with the id written as a string.
            Intent intent = new Intent("com.talrato.moment.BackgroundChanged")
                    .putExtra("source", Background.Source.TALRATO).putExtra("data", String.valueOf(defaultBackgroundId));

            AppContext.getInstance().sendBroadcast(intent);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        boolean rollingEnabled = Talrato.dataManager.backgrounds.isRollingEnabled();

        // Reading the flag on each resume keeps the toggle in line with the stored state if it
        // changed after onCreateContent.
        rollingToggle.setChecked(rollingEnabled);

        BackgroundSelection selection = ((MainPage)getParentFragment()).getProject();
        // Only a TALRATO selection with rolling on is re-read here. Any other selection keeps the
        // background already held by this page.
        if(selection.source == Background.Source.TALRATO && rollingEnabled) {
            background = Talrato.dataManager.backgrounds.getTalratoBackground(Integer.parseInt(selection.data));
            // Setting the source to TALRATO makes selectCurrent look up the new background by id
            // in the TALRATO list.
            background.source = selection.source;

            notifyAdapters();
            selectCurrent();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Paired with the registration in onStart; without it the receiver would stay registered
        // on the application context after the page stops.
        AppContext.getInstance().unregisterReceiver(receiver);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        listenForBroadcasts(receiver, "com.talrato.moment.CustomBackgroundSize", "com.talrato.moment.ClearVideoClips");
    }

    @Override
    public final void setupAdapters()
    {
        listView.setAdapter(new BackgroundAdapter(this, Talrato.dataManager.backgrounds.getTalratoBackgrounds(), Background.Source.TALRATO));
        List<Background> customItems = new ArrayList<Background>();
        // The custom list always begins with NONE at position 0 and CUSTOM at position 1, so two
        // stored custom images give four rows.
        customItems.add(Background.NONE);
        customItems.add(Background.CUSTOM);
        customItems.addAll(Talrato.dataManager.backgrounds.getCustomBackgrounds());
        customListView.setAdapter(new BackgroundAdapter(this, customItems, Background.Source.CUSTOM));

        // Runs after both adapters are set, because selectCurrent reads items from both lists.
        selectCurrent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are dropped for every request code.
        if(resultCode != Activity.RESULT_OK) return;

        switch(requestCode)
        {
        // Camera result: the capture was written to imageUri, which startImageSource set, and its
        // bytes are copied through the content resolver into a new image file, which is cropped
        // with a thumbnail path built from the file name.
        case 1232:
            try {
                File copyFile = FileUtil.newImageFile();
                try (InputStream in = getActivity().getContentResolver().openInputStream(imageUri);
                     OutputStream out = new FileOutputStream(copyFile)) {
                    ByteStreams.copy(in, out);
                }
                startCrop(copyFile.getPath(), FileUtil.getThumbnailPath(copyFile.getName()));
            }
            catch(Exception e) {
                // A failure while copying or starting the crop is logged, and the result is
                // dropped.
                ErrorLogger.log(e);
            }
            break;
        // Gallery result: the picked image is decoded to a Bitmap, compressed as JPEG at quality
        // 100 into memory, and then written to a new image file before cropping, so a gallery pick
        // also reaches the crop screen as a local file.
        case 1233:
            try {
                File copyFile = FileUtil.newImageFile();

                Bitmap bitmap = BitmapUtils.decodeUri(getActivity(), data.getData());

                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] bitmapdata = bos.toByteArray();

                InputStream in = new ByteArrayInputStream(bitmapdata);
                try (OutputStream out = new FileOutputStream(copyFile)) {
                    ByteStreams.copy(in, out);
                }
                startCrop(copyFile.getPath(), FileUtil.getThumbnailPath(copyFile.getName()));
            }
            catch(Exception e) {
                ErrorLogger.log(e);
            }
            break;
        // Crop result: the returned image path is sent to Unity, stored as a custom background
        // with id 0 under the maximum_backgrounds cap, and selected. A result without a path is
        // ignored.
        case 1234:
            {
                String path = data.getStringExtra("image-path");
                if (path != null) {
                    File image = new File(path);
                    AndroidToUnity.setBackground(image.getPath());

                    Background background = new Background(0, image.getPath(), FileUtil.getThumbnailPath(image.getName()), Background.Source.CUSTOM);
                    Talrato.dataManager.backgrounds.addCustomBackground(background, getResources().getInteger(R.integer.maximum_backgrounds));

                    // Selecting here applies the custom-use limit and sends the change broadcast.
                    selectBackground(background);
                }
                break;
            }
        }
    }

    /**
     * TALRATO entries match by id and CUSTOM entries by path. If nothing matches, position stays 0.
     */
    private void selectCurrent() {
        // Nothing is scrolled until a background has been resolved.
        if(background == null) return;

        int position = 0;

        switch(background.source) {
        case TALRATO:
            {
                int count = listView.getCount();
                for (int i = 0; i < count; ++i) {
                    Background background = (Background) listView.getItemAtPosition(i);
                    if (background.id != this.background.id) continue;

                    position = i;
                    break;
                }
            }
            break;
        case CUSTOM:
            {
                int count = customListView.getCount();
                for (int i = 0; i < count; ++i) {
                    Background background = (Background) customListView.getItemAtPosition(i);
                    // An unmatched path leaves the position at 0, so the custom list scrolls to
                    // its NONE row.
                    if (!background.path.equals(this.background.path)) continue;

                    position = i;
                    break;
                }
            }
            break;
        }

        (background.source == Background.Source.CUSTOM ? customListView : listView).setSelectionFromOffset(position, 0);
    }

    /**
     * Both adapters are refreshed because a change can move the current background from one list
     * to the other.
     */
    private void notifyAdapters() {
        BaseListAdapter adapter = (BaseListAdapter)listView.getListAdapter();
        adapter.notifyDataSetChanged();

        adapter = (BaseListAdapter)customListView.getListAdapter();
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty data means nothing changed, so there is no state update and no broadcast. A TALRATO
     * choice always yields data. A CUSTOM choice yields none when the path is the current one, or
     * when no uses are left and the path was never counted.
     */
    public final void selectBackground(Background background)
    {
        String data = "";
        switch(background.source) {
        case TALRATO:
            data = String.valueOf(background.id);
            break;
        case CUSTOM:
            {
                // hasAvailable is recomputed from the count on each custom pick, before this pick
                // can lower the count.
                hasAvailable = availableCount > 0;
                if(!hasAvailable && !customBackgrounds.contains(background.path)) {
                    // no custom background left to use
                } else if(!this.background.path.equals(background.path)) {
                    data = background.path;
                    // A slot is used only for a pick made while recording, and at most once per
                    // path. With availableCount 1, picking A while recording lowers it to 0,
                    // picking A again later is still allowed because A is counted, and a new path
                    // B is refused.
                    if(((MainPage)getParentFragment()).getVideoRecorder().isRecording() && !customBackgrounds.contains(background.path)) {
                        --availableCount;
                        customBackgrounds.add(background.path);
                    }
                }
            }
            break;
        }

        if(!data.isEmpty()) {
            this.background = background;

            notifyAdapters();

            // Every applied change unchecks the rolling toggle.
            rollingToggle.setChecked(false);

            Intent intent = new Intent("com.talrato.moment.BackgroundChanged")
                    .putExtra("source", background.source).putExtra("data", data);

            AppContext.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Acts on the image-source dialog choice: the positive button starts a camera capture into a
     * new capture file exposed as a content URI, and any other button opens the gallery picker.
     * Request codes 1232 and 1233 send the results to the matching onActivityResult cases.
     */
    final void startImageSource(int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            try {
                File tempFile = FileUtil.newCaptureFile();
                imageUri = com.talrato.moment.base.FileUtils.getUriForFile(getActivity(), tempFile);

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
                        .putExtra("return-data", true);

                startActivityForResult(intent, 1232);
            }
            catch (ActivityNotFoundException e) {
                ErrorLogger.log(e);
            }
        }
        else
        {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 1233);
        }
    }

    /**
     * Opens the crop screen with request code 1234 for a 4:3 region scaled to 1024 by 768. It also
     * passes the Unity view height, the screen width and a banner height of 40 dp converted to
     * pixels. path is the image file, and key is the thumbnail path paired with it.
     */
    private void startCrop(String path, String key)
    {
        startActivityForResult(
                new Intent(getActivity(), CropImage.class)
                    .putExtra("image-path", path).putExtra("thumbnail-path", key)
                    .putExtra("scale", true).putExtra("aspectX", 4).putExtra("aspectY", 3)
                    .putExtra("outputX", 1024).putExtra("outputY", 768)
                    .putExtra("is_unity_scene", true).putExtra("unity-height", ((TalratoActivity)getActivity()).getUnityHeight())
                    .putExtra("screen_width", ScreenUtil.getScreenWidth(getActivity()))
                    .putExtra("bottom_banner_height", ScreenUtil.dpToPx(getActivity(), 40.0F))
                , 1234
        );
    }
}
