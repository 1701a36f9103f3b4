/*
 * Lists star faces in a grid under MainPage, built in onCreateContent from active face collections
 * joined with user product rows and localized rows. Each star's picture is reconciled with the
 * face cache, and searches are answered by the cache's keys. A scroll listener keeps the grid
 * position in listState. downloadStar shows a loading dialog stored on the page and fetches the
 * face for the current character's model. show and close pair a navigator push and back-stack
 * entry with the matching pops, and close also reselects the face tab.
 */
package com.talrato.moment.ui.main.face;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.data.Database;
import com.talrato.moment.data.FaceCache;
import com.talrato.moment.base.ContentCallback;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.db.ProductRow;
import com.talrato.moment.comp.ProgressDialog;
import com.talrato.moment.model.ListPosition;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.FaceSource;
import com.talrato.moment.model.enums.TabLabel;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.model.resource.StarResource;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.BundleFormatter;
import com.talrato.moment.util.FaceDownloader;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.widget.TalratoSearchBar;
import com.talrato.moment.widget.TalratoTitleBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TalratoStarsPage extends TalratoFragment
{
    public static final String TAG = TalratoStarsPage.class.getSimpleName();

    private GridView gridView;

    // remember the list position
    ListPosition listState = new ListPosition();

    // progress bar
    ContentCallback loadingDialog;
    ProgressDialog dialog;

    TalratoSearchBar searchBar;

    private List<StarResource> stars;

    static void downloadStar(TalratoStarsPage page, StarResource star)
    {
        // The numeric id as a string serves as the folder key for both the download and the face
        // cache.
        String id = String.valueOf(star.id);
        FaceCharacter character = Talrato.dataManager.characters.getCurrent().getFaceCharacter();
        CharacterModel model = character.getModel();
        page.loadingDialog = ContentCallback.create(page.getActivity());
        page.loadingDialog.show();
        FaceDownloader.download(page.getActivity(), FaceSource.STARS, model, id, new StarFaceDownloadCallback(page, id, character, star));
    }

    public static void show(MainPage mainPage) {
        mainPage.hideForTips(true, true);

        // fragment handling
        mainPage.getNavigator().push(TAG).hideTabs().apply();
        mainPage.getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, 0, 0, R.anim.slide_out_right)
                .add(R.id.page_anchor, new TalratoStarsPage(), TAG)
                .addToBackStack(TAG)
                .commitAllowingStateLoss();
    }

    public static void close(MainPage mainPage)
    {
        mainPage.restoreFromTips();

        // select the face tab
        mainPage.applyTabItems(TabLabel.FACE.name());

        // back handling
        mainPage.getNavigator().pop();

        // return to previous page
        FragmentHelper.popPage(mainPage);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // A dialog still showing is dismissed on pause so it does not outlive the page's active
        // state.
        if(dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public final boolean consumesBackPress() {
        // Back always closes the page and reports the press as handled.
        close((MainPage) getParentFragment());
        return true;
    }

    @Override
    protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState)
    {
        inflateContent(R.layout.talrato_stars_page, container);

        // titlebar
        ((TalratoTitleBar)findView(R.id.talrato_stars_titlebar))
                .setPreviousButtonClickListener(new StarsBackListener(this));

        // search bar
        searchBar = (TalratoSearchBar)findView(R.id.talrato_stars_searchbar);
        searchBar.setOnSearchListener(new StarsSearchListener(this));

        gridView = (GridView)findView(R.id.talrato_stars_gridview);

        Database database = Talrato.dataManager.database;

        String country = BundleFormatter.getCountry();
        // When the localization table has no rows for the current country, the "en" rows are used
        // instead, so a country without entries shows English names.
        String localized = "select * from face_collections_localization where country = '" + ((database.query("select * from face_collections_localization where country = '" + country + "'").getCount() == 0) ? "en" : country ) + "'";

        // query
        String query = "select * from (select * from face_collections where is_active = 1) a inner join (select * from user_products where type_id = 4) b on a.id = b.item_id inner join (" + localized + ") c on a.id = c.id";

        stars = new ArrayList<StarResource>();
        for(ProductRow productRow : database.query(query))
            stars.add(new StarResource(productRow, true));

        FaceCache faceCache = Talrato.dataManager.faces;

        // check if the face picture needs updated
        for(StarResource star : stars) {
            String folder = String.valueOf(star.id);
            // A cached picture replaces the row's picture; otherwise the row's picture is written
            // to the cache, so the next build takes it from there.
            if(faceCache.hasPicture(FaceSource.STARS, folder)) star.picture = faceCache.getPicture(FaceSource.STARS, folder);
            else faceCache.setPicture(FaceSource.STARS, folder, star.picture);
        }

        // An empty keyword shows every star before the saved position is restored.
        filterItems("");
        gridView.setSelection(listState.position);
        // Set after the restore: setting the listener reports the new grid's top and overwrites listState.
        gridView.setOnScrollListener(new StarsScrollListener(this));
    }

    void filterItems(String keyword)
    {
        // For a non-empty keyword the face cache returns the matching folder keys, and a star is
        // kept when its id as a string is among them; an empty keyword skips the search.
        Collection<String> keys = keyword.isEmpty() ? new ArrayList<String>() : Talrato.dataManager.faces.search(FaceSource.STARS, keyword);

        List<StarResource> filtered = new ArrayList<StarResource>();
        for(StarResource item : stars) {
            if(!keyword.isEmpty() && !keys.contains(String.valueOf(item.id))) continue;

            filtered.add(item);
        }

        gridView.setAdapter(new StarsAdapter(this, getActivity(), filtered));
    }

    /**
     * One click listener per page instance, shared by every grid item.
     */
    final View.OnClickListener clickListener = new StarsClickListener(this);
}
