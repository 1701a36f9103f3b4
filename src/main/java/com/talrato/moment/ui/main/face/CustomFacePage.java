/*
 * Shows the list of custom faces as a child page of MainPage, opened and closed through the static
 * show and close helpers. setupAdapters fills the list from the face cache and adds an empty entry
 * when face creation is enabled. showRenameDialog and openEditor work on a given face folder.
 * openEditor records the face and emotion, pauses Unity frame updates, shows a loading overlay and
 * opens the face camera page. An update-face receiver is registered only while the page is
 * started.
 */
package com.talrato.moment.ui.main.face;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.ArgumentsBuilder;
import com.talrato.moment.base.BackHandler;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.comp.ProgressDialog;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.enums.FaceSource;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.ui.main.faceeditor.FaceCameraPage;
import com.talrato.moment.ui.main.tips.TipsFaceFragment;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.TransitionUtil;
import com.talrato.moment.widget.LoadingOverlay;

import java.util.List;

public class CustomFacePage extends TalratoFragment implements BackHandler
{
    public static final String TAG = CustomFacePage.class.getSimpleName();

    private ProgressDialog dialog;

    String faceId;
    int emotionId;

    private StickyListHeadersListView faceList;

    /**
     * MainPage is hidden for tips and a loading overlay is shown before the page is added; the
     * show callback gets both the page and the activity.
     */
    public static void show(MainPage mainPage) {
        mainPage.hideForTips(false, true);

        TalratoActivity activity = (TalratoActivity) mainPage.getActivity();
        LoadingOverlay.show(activity);

        FragmentHelper.addPage(mainPage, new CustomFacePage(), new CustomFaceShowCallback(mainPage, activity));
    }

    public static void close(MainPage mainPage) {
        // The tips face fragment is removed only when it exists and is visible, before the page
        // slides out.
        if(FragmentHelper.findFragment(mainPage, TipsFaceFragment.TAG) != null && FragmentHelper.findFragment(mainPage, TipsFaceFragment.TAG).isVisible())
            FragmentHelper.removePage(mainPage, TipsFaceFragment.TAG);

        TalratoActivity activity = (TalratoActivity) mainPage.getActivity();

        TransitionUtil.slideOut(activity.getPageView(R.id.custom_face_page), new ActivityHideListener(activity)
            , new PageCloseListener(activity, mainPage));
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A rename dialog still showing is dismissed so it does not outlive the pause.
        if(dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        listenForBroadcasts(updateReceiver, "com.talrato.moment.UpdateFace");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppContext.getInstance().unregisterReceiver(updateReceiver);
    }

    @Override
    protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState)
    {
        inflateContent(R.layout.custom_face_page, container);

        faceList = (StickyListHeadersListView) findView(R.id.custom_face_selection_listview);

        setupAdapters();
    }

    @Override
    public final boolean consumesBackPress() {
        // Back always closes this page and reports the press as handled.
        close((MainPage) getParentFragment());
        return true;
    }

    @Override
    public final void setupAdapters()
    {
        List<String> faces = Talrato.dataManager.faces.getCustomFaces();
        // An empty string is added as an extra entry only when face creation is enabled.
        if(Talrato.faceCreationEnabled) faces.add("");

        faceList.setAdapter(new CustomFaceAdapter(this, faces));
    }

    public final void showRenameDialog(TextView textView, String faceFolder)
    {
        dialog = new ProgressDialog(getActivity(), textView.getText().toString())
                    .setOnConfirmListener(new RenameListener(this, faceFolder, textView));

        dialog.show();
    }

    protected final void openEditor(String faceFolder, int faceType)
    {
        // A face with no stored emotions yet sets COPY_TO_OTHERS to true in the editor arguments.
        boolean shouldCopy = Talrato.dataManager.faces.getEmotions(FaceSource.CUSTOM, faceFolder).isEmpty();

        // faceId and emotionId keep the face and emotion the editor was last opened for.
        faceId = faceFolder;
        emotionId = faceType;

        Bundle args = ArgumentsBuilder.create().put("FACE_ID", faceFolder).put("EMOTION_ID", faceType).put("COPY_TO_OTHERS", shouldCopy).build();

        // pause Unity's frame updates
        AndroidToUnity.setUpdateFramePause(true);

        // show the loading view
        LoadingOverlay.show(getActivity());
        FaceCameraPage.show((TalratoFragment) getParentFragment(), args);
    }

    private final BroadcastReceiver updateReceiver = new UpdateFaceReceiver(this);
}
