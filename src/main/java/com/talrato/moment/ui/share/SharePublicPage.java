/*
 * Offers public sharing of the finished video: Facebook, YouTube and save-to-album buttons, each
 * handled by a listener that receives this page. copyToAlbum copies a file into the album location
 * and connects a MediaScannerConnection whose client, ScanClient, takes the scan result. The host
 * SharePage is looked up by tag when the content is created. Any loading overlay is dismissed on
 * failure and when the page is destroyed.
 */
package com.talrato.moment.ui.share;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.talrato.moment.R;
import com.talrato.moment.base.ErrorLogger;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.widget.LoadingOverlay;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

public class SharePublicPage extends TabContentView {

    public static final String TAG = SharePublicPage.class.getSimpleName();
    private RelativeLayout saveToAlbumButton;
    SharePage sharePage;
    MediaScannerConnection mediaScanner;
    String savedPath;

    private MediaScannerConnection.MediaScannerConnectionClient scanClient = new ScanClient(this);

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
        inflateContent(R.layout.share_public_page, parent, false);

        saveToAlbumButton = findView(R.id.share_save_to_album);

        // Found by tag through FragmentHelper; the result may be null if no SharePage is
        // registered under that tag.
        sharePage = (SharePage) FragmentHelper.findFragment(getActivity(), SharePage.TAG);

        findView(R.id.share_facebook).setOnClickListener(new FacebookClickListener(this));
        findView(R.id.share_youtube).setOnClickListener(new YoutubeClickListener(this));
        saveToAlbumButton.setOnClickListener(new SaveToAlbumClickListener(this));
    }

    @Override
    public final void refresh() {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismisses any loading overlay still showing, so it does not outlive the page.
        LoadingOverlay.dismiss();
        super.onDestroy();
    }

    /**
     * Returns true once the copy is done and the scan connection is requested, before the scan
     * itself completes; an IOException dismisses the overlay, is logged and returns false.
     */
    boolean copyToAlbum(String inPath, String outPath) {
        try {
            File outFile = new File(outPath);
            File p = outFile.getParentFile();
            if (!p.exists()) {
                // A failed mkdirs throws IOException, which the catch below handles.
                if (!p.mkdirs()) {
                    throw new IOException("Couldn't create directory : " + p);
                }
            }

            // Guava's Files.copy overwrites an existing file at the target path.
            Files.copy(new File(inPath), outFile);

            // make sure it is visible in gallery by calling scan
            mediaScanner = new MediaScannerConnection(getActivity(), scanClient);
            // connect returns at once; the scan result arrives later through scanClient.
            mediaScanner.connect();

            // The analytics event is logged only on a successful copy.
            FlurryAgent.logEvent("save_to_local");
            return true;
        } catch (IOException e) {
            LoadingOverlay.dismiss();
            ErrorLogger.log(e);
            return false;
        }
    }
}
