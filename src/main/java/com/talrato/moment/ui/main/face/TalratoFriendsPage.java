/*
 * Shows non-hidden contacts as friend faces in a grid under MainPage, with a search bar that
 * filters them by name. A scroll listener keeps the grid position in listState, which is restored
 * when the content is built again. downloadFace shows a loading dialog stored on the page and
 * downloads the contact's face for the current character's model, passing the page, the item and
 * the character to the callback. show and close pair a navigator push and a back-stack entry with
 * the matching pops.
 */
package com.talrato.moment.ui.main.face;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.ContentCallback;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.ListPosition;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.FaceSource;
import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.model.resource.FaceResource;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.FaceDownloader;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.widget.TalratoSearchBar;
import com.talrato.moment.widget.TalratoTitleBar;

import java.util.ArrayList;
import java.util.List;

public class TalratoFriendsPage extends TalratoFragment
{
    public static final String TAG = TalratoFriendsPage.class.getSimpleName();

    private GridView gridView;

    // remember the list position
    ListPosition listState = new ListPosition();

    ContentCallback loadingDialog;

    static void downloadFace(TalratoFriendsPage page, FaceResource item)
    {
        FaceCharacter character = Talrato.dataManager.characters.getCurrent().getFaceCharacter();
        CharacterModel model = character.getModel();
        // The dialog is stored on the page before the download starts, so it is already set when
        // the callback runs.
        page.loadingDialog = ContentCallback.create(page.getActivity());
        page.loadingDialog.show();
        FaceDownloader.download(page.getActivity(), FaceSource.FRIENDS, model, item.id, new FriendFaceDownloadCallback(page, item, character));
    }

    @Override
    protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState)
    {
        inflateContent(R.layout.talrato_friends_page, container);

        // titlebar
        ((TalratoTitleBar)findView(R.id.talrato_friends_titlebar))
                .setPreviousButtonClickListener(new FriendsBackListener(this));

        // search bar
        ((TalratoSearchBar)findView(R.id.talrato_friends_searchbar))
                .setOnSearchListener(new FriendsSearchListener(this));

        // load items
        gridView = (GridView)findView(R.id.talrato_friends_gridview);

        // The item list is rebuilt from contacts each time content is created. Clearing it first
        // keeps entries from doubling when the view is built again on the same page instance.
        items.clear();
        for(Contact contact : Talrato.dataManager.contacts.getAll()) if(!contact.hidden) items.add(new FaceResource(ProductType.FACE, contact.userId, contact.displayName));
        gridView.setAdapter(new FriendsAdapter(this, this, items));
        gridView.setSelection(listState.position);
        // Set after the restore: setting the listener reports the new grid's top and overwrites listState.
        gridView.setOnScrollListener(new FriendsScrollListener(this));
    }

    @Override
    public final boolean consumesBackPress() {
        close((MainPage) getParentFragment());
        return true;
    }

    public final void filterItems(String keyword)
    {
        List<FaceResource> filtered = new ArrayList<FaceResource>();
        for(FaceResource item : items) {
            // An empty keyword keeps every item; otherwise the match is a case-sensitive substring
            // of the name, so "An" matches "Anna" but not "anna".
            if(!keyword.isEmpty() && !item.name.contains(keyword)) continue;

            filtered.add(item);
        }

        gridView.setAdapter(new FriendsAdapter(this, this, filtered));
    }

    /**
     * Unfiltered list that filterItems always starts from, so an empty search brings back every
     * entry.
     */
    private List<FaceResource> items = new ArrayList<FaceResource>();

    public static void show(MainPage mainPage) {
        // The navigator entry and the back-stack entry both use TAG; close pops both, so the two
        // stay in step.
        mainPage.hideForTips(true, true);

        // fragment handling
        mainPage.getNavigator().push(TAG).hideTabs().apply();
        mainPage.getChildFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
            .add(R.id.page_anchor, new TalratoFriendsPage(), TAG)
            .addToBackStack(TAG)
            .commitAllowingStateLoss();
    }

    public static void close(MainPage mainPage)
    {
        // Reverses show: restores MainPage from the tips state, pops the navigator entry, then
        // pops the fragment.
        mainPage.restoreFromTips();

        // back handling
        mainPage.getNavigator().pop();

        // return to previous page
        FragmentHelper.popPage(mainPage);
    }

}
