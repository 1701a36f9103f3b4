/*
 * Drives the Discover page, opened from the home map's search button, against a seeded server.
 * Each test starts as a guest and seeds a user, a post at the map camera's target and a collection
 * holding that post. It then opens Discover through openDiscover, which taps search and returns
 * the page once it is the top layer. showCollection waits until the collections row is bound and
 * the named collection is loaded, then scrolls its card into view and returns that card's holder.
 */
package com.talrato.moment.ui.discover;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.AccountStore;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Seed;

@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

  /** The home map's search button opens Discover with the people, collections and places nearby. */
  @Test
  public void searchOpensDiscoverWithNearbyPeopleCollectionsAndPlaces() {
    TalratoActivity activity = AppHarness.startAsGuest();
    // The camera target is read before seeding so the posts land where the map looks.
    LatLng at = AppHarness.homeMap(activity).getMap().getCameraPosition().target;
    String dana = Seed.user(AppHarness.server(), "dana");
    String post = Seed.post(AppHarness.server(), dana, "plc-harbour", "Harbour Cafe", at.latitude, at.longitude, "sunset");
    Seed.collection(AppHarness.server(), dana, "Best coffee", post);

    DiscoverPage page = openDiscover(activity);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("dana"));
    assertEquals("Best coffee", showCollection(page, "Best coffee").nameText.getText().toString());
    // Rows are scanned only once the adapter's last row has a view type of at least 4.
    AppHarness.waitFor(() -> page.listView.getAdapter().getItemViewType(page.listView.getAdapter().getItemCount() - 1) >= 4);
    // the cards hold the places and tags nearby, the other tests' too: each row is scrolled into view in turn
    Set<String> seen = new HashSet<>();
    // A one-element array lets the lambda move its index forward between polls. The modulo wraps
    // it, so with 5 rows the polls scroll to 0, 1, 2, 3, 4, 0, and so on.
    int[] row = {0};
    AppHarness.waitFor(() -> {
      // Texts are gathered across polls, because each poll sees only the rows on screen at that
      // moment.
      seen.addAll(AppHarness.visibleTexts());
      page.listView.scrollToPosition(row[0]++ % page.listView.getAdapter().getItemCount());
      return seen.containsAll(Arrays.asList("Harbour Cafe", "#sunset"));
    });
  }

  /** A recommended collection is saved from its card, and unsaved after the confirmation. */
  @Test
  public void recommendedCollectionIsSavedAndUnsaved() {
    TalratoActivity activity = AppHarness.startAsGuest();
    LatLng at = AppHarness.homeMap(activity).getMap().getCameraPosition().target;
    String lee = Seed.user(AppHarness.server(), "lee");
    String post = Seed.post(AppHarness.server(), lee, "plc-park", "Park Lane", at.latitude, at.longitude);
    String collection = Seed.collection(AppHarness.server(), lee, "Green walks", post);
    String me = AccountStore.getCurrentUser().id;

    CollectionAdapter.ItemViewHolder card = showCollection(openDiscover(activity), "Green walks");
    card.saveIcon.performClick();
    // Both the server's record and the card's count are awaited. The count reads "1" only because
    // this newly seeded collection had no earlier saves.
    AppHarness.waitFor(() -> Seed.saved(AppHarness.server(), me, collection) && card.saveCountText.getText().toString().equals("1"));

    // A second tap on a saved card asks for confirmation, and the positive button carries out the
    // unsave.
    card.saveIcon.performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppHarness.waitFor(() -> !Seed.saved(AppHarness.server(), me, collection));
  }

  /** With collections and places nearby, the rows hold one section title, not one per list. */
  @Test
  public void collectionsAndPlacesShareOneSectionTitle() {
    TalratoActivity activity = AppHarness.startAsGuest();
    LatLng at = AppHarness.homeMap(activity).getMap().getCameraPosition().target;
    String kim = Seed.user(AppHarness.server(), "kim");
    String post = Seed.post(AppHarness.server(), kim, "plc-pier", "Pier Nine", at.latitude, at.longitude);
    Seed.collection(AppHarness.server(), kim, "Pier days", post);

    DiscoverAdapter rows = (DiscoverAdapter) openDiscover(activity).listView.getAdapter();
    // The wait ends once the adapter holds key 3 and findRandomPosition returns a position. idle
    // then lets pending work settle before the keys are counted.
    AppHarness.waitFor(() -> rows.containsItem(3) && rows.findRandomPosition() != -1);
    AppHarness.idle();
    // Only keys equal to 1 are counted, and exactly one may be present.
    assertEquals(1, rows.getItems().stream().filter(key -> key == 1).count());
  }

  private static DiscoverPage openDiscover(TalratoActivity activity) {
    activity.findViewById(R.id.view_search).performClick();
    AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof DiscoverPage);
    return (DiscoverPage) activity.findTopLayerFragment();
  }

  /** The card of the named collection in the collections row, scrolled into view. */
  private static CollectionAdapter.ItemViewHolder showCollection(DiscoverPage page, String name) {
    DiscoverAdapter rows = (DiscoverAdapter) page.listView.getAdapter();
    // The test waits on both sources, since the index comes from page.collections and the card
    // from the row holder's list.
    AppHarness.waitFor(() -> rows.collectionsHolder != null && page.collections.stream().anyMatch(c -> c.srmN.equals(name)));
    // The first collection whose srmN matches is taken, so with duplicate names the earliest wins.
    int index = page.collections.indexOf(page.collections.stream().filter(c -> c.srmN.equals(name)).findFirst().get());
    RecyclerView cards = rows.collectionsHolder.listView;
    cards.scrollToPosition(index);
    // Scrolling only requests a layout, and the holder stays null until the card has been laid
    // out.
    AppHarness.waitFor(() -> cards.findViewHolderForAdapterPosition(index) != null);
    return (CollectionAdapter.ItemViewHolder) cards.findViewHolderForAdapterPosition(index);
  }
}
