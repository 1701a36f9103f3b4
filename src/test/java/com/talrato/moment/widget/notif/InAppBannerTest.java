/*
 * Starts the app as a guest, then drives its home page with local broadcasts: points-changed
 * intents carrying the old balance, the new one and a notify flag, and new-message intents
 * carrying a parcelled sender and a text. After each broadcast the main looper is idled so the
 * receivers run, and the root view is searched for the banner ids. Looper time is then moved on
 * with idleFor so each banner's timed steps fire, letting the tests check that a tap opens the
 * store or the chat page and that banners leave the root.
 */
package com.talrato.moment.widget.notif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.messsage.MessagePage;
import com.talrato.moment.ui.store.StorePage;
import com.talrato.moment.widget.InAppMessageNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Home's in-app banners: the points banner when the balance rises (a tap opens the store), and
 * the new-message banner (a tap opens the chat); both leave by themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBannerTest {
    /**
     * Counts only the direct children of root with the id, so the count of one checked after two
     * rises means no second banner was added at that level.
     */
    private static int banners(ViewGroup root, int id) {
        int count = 0;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == id) count++;
        }
        return count;
    }

    /**
     * The data extra holds the new balance and from holds the old one; the idle lets the broadcast
     * receivers run before the caller asserts.
     */
    private static void pointsChanged(TalratoActivity activity, long from, long to) {
        LocalBroadcasts.sendLocal(activity, new Intent("com.talrato.moment.UserRewardsChanged")
                .putExtra("from", from).putExtra("data", to).putExtra("need_notif", true));
        AppHarness.idle();
    }

    /**
     * Dispatched straight to the banner in its own coordinates: a down and an up 50 ms apart at
     * (10, 10), which makes a short tap.
     */
    private static void tap(View banner) {
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void pointsBannerShowsOnceOnARiseAndItsTapOpensTheStore() {
        TalratoActivity activity = AppHarness.startAsGuest();
        ViewGroup root = activity.findViewById(R.id.root_view);

        // A fall, from 25 to 10, must add no banner.
        pointsChanged(activity, 25, 10);
        assertEquals(0, banners(root, R.id.inapp_points_notif_view));

        pointsChanged(activity, 10, 25);
        pointsChanged(activity, 25, 40);
        assertEquals(1, banners(root, R.id.inapp_points_notif_view));

        idleFor(500);
        tap(root.findViewById(R.id.inapp_points_notif_view));
        AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof StorePage);
        idleFor(1000);
        assertNull(root.findViewById(R.id.inapp_points_notif_view));
    }

    @Test
    public void messageBannerNamesTheSenderOpensTheChatAndLeavesByItself() {
        TalratoActivity activity = AppHarness.startAsGuest();
        ViewGroup root = activity.findViewById(R.id.root_view);
        User sender = new User();
        sender.id = "u-7";
        sender.uid = "amy.l";

        Intent message = new Intent("com.talrato.moment.NewMessageReceived")
                .putExtra("user", Parcels.wrap(sender)).putExtra("data", "see you at the pier");
        // The same message with notified set to false must show no banner; only the copy without
        // that extra, sent below, does.
        LocalBroadcasts.sendLocal(activity, new Intent(message).putExtra("notified", false));
        AppHarness.idle();
        assertNull(root.findViewById(R.id.inapp_message_notif_view));

        LocalBroadcasts.sendLocal(activity, message);
        AppHarness.idle();
        View banner = root.findViewById(R.id.inapp_message_notif_view);
        assertNotNull(banner);
        assertTrue(AppHarness.visibleTexts().contains("amy.l"));
        assertTrue(AppHarness.visibleTexts().contains("see you at the pier"));
        // Four seconds of looper time pass with no tap, and the banner must be gone by then.
        idleFor(4000);
        assertNull(root.findViewById(R.id.inapp_message_notif_view));

        LocalBroadcasts.sendLocal(activity, message);
        AppHarness.idle();
        idleFor(500);
        root.findViewById(R.id.inapp_message_notif_view).performClick();
        // the chat opens half a second later, once the back stack has settled
        idleFor(600);
        AppHarness.waitFor(() -> activity.findTopLayerFragment() instanceof MessagePage);
    }
}
