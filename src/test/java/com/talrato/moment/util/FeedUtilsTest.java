package com.talrato.moment.util;

import static org.junit.Assert.assertEquals;

import com.talrato.moment.AppHarness;
import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed lists (discover, place and tag cubes) show at most three posts in a row by the same other
 * user; the viewer's own posts are always kept and end a run.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedUtilsTest {
    @Before
    public void signIn() {
        AccountStore.loadAccount();
        AccountStore.getCurrentUser().id = "me";
    }

    @After
    public void signOut() {
        AccountStore.clearAccount();
    }

    private static Feed postBy(String userId, int n) {
        Feed feed = new Feed();
        feed.source.user = new User();
        feed.source.user.id = userId;
        feed.source.id = userId + n;
        return feed;
    }

    private static String ids(List<Feed> feeds) {
        StringBuilder sb = new StringBuilder();
        for (Feed feed : feeds) sb.append(feed.source.id).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void longRunsByOneUserAreCutToThreeAndOwnPostsBreakRuns() {
        List<Feed> feeds = new ArrayList<>();
        String[] authors = {"a", "a", "a", "a", "b", "a", "me", "a", "a", "a", "a", "me", "me", "me", "me"};
        for (int i = 0; i < authors.length; i++) feeds.add(postBy(authors[i], i));

        assertEquals("a0 a1 a2 b4 a5 me6 a7 a8 a9 me11 me12 me13 me14", ids(FeedUtils.limitConsecutivePosts(feeds)));
    }


    /** A post and the map item made of it keep their fields through a parcel. */
    @Test
    public void aPostAndItsMapItemComeBackWholeFromAParcel() {
        Feed feed = postBy("a", 1);
        feed.description = "dusk at the pier";
        feed.geo.place.id = "plc-pier";

        Feed post = AppHarness.throughParcel(feed);
        assertEquals("a1", post.source.id);
        assertEquals("a", post.source.user.id);
        assertEquals("dusk at the pier", post.description);

        PointOfInterest item = AppHarness.throughParcel(FeedUtils.toPointOfInterest(feed));
        assertEquals("a1", item.post.id);
        assertEquals("plc-pier", item.place.id);
    }
}
