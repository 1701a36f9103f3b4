/*
 * Shows one visited-place tile: a sticker thumbnail, the place-type icon, a post count, and a
 * highlight for new posts. On the user's own tiles it also shows a retry icon or progress wheel
 * driven by Publisher tasks. setVisitedPlace stores the user and place, loads the thumbnail and
 * calls updateViews. updateViews reads the place, per-user "seen" timestamps in SharedPreferences,
 * and the tasks for the place type. markSeen moves the seen timestamp forward, so hasNewFeed turns
 * false until a newer post arrives.
 */
package com.talrato.moment.ui.profile.showroom.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.VisitedPlace;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.service.publish.PublishTask;
import com.talrato.moment.service.publish.Publisher;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.ProgressWheel;
import com.talrato.moment.widget.easyview.FreeLayout;

public class VisitedPlaceItem extends FreeLayout {

    private User user;
    private final SharedPreferences prefs;
    private VisitedPlace visitedPlace;
    @BindView(R.id.imageview_thumbnail) public ImageView thumbnail;
    @BindView(R.id.visited_place_count) LinearLayout countLayout;
    @BindView(R.id.imageview_icon) public ImageView icon;
    @BindView(R.id.view_highlight) public View highlight;
    @BindView(R.id.textview_count) public TextView count;
    @BindView(R.id.imageview_retry) public ImageView retry;
    @BindView(R.id.progress_wheel) public ProgressWheel progressWheel;

    public VisitedPlaceItem(Context context) {
        super(context);
        setFreeLayoutFF();
        setId(View.generateViewId());
        View view = View.inflate(context, R.layout.profile_visited_place_item, null);
        addFreeView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // ButterKnife fills the annotated fields from the inflated view. They are null before this
        // call, so the margin on countLayout has to come after it.
        ButterKnife.bind(this, view);
        setMarginInDp(countLayout, 0, 0, 0, 16);
        // Seen times live in the private "VisitedPlaces" preference file, keyed by user id and
        // place type joined with a colon, for example "42:cafe".
        prefs = getContext().getSharedPreferences("VisitedPlaces", Context.MODE_PRIVATE);
    }

    public void setVisitedPlace(User user, VisitedPlace place) {
        this.user = user;
        visitedPlace = place;
        FeedUtils.loadStickerImage(getContext(), place.feed.source.id, thumbnail);
        updateViews();
    }

    /**
     * Rebinds with the user from the last setVisitedPlace, so that call must come first. The
     * thumbnail is reloaded as well.
     */
    public void updatePlace(VisitedPlace place) {
        setVisitedPlace(this.user, place);
    }

    public void updateViews() {
        count.setText(TextDecorator.formatCount(visitedPlace.count));
        highlight.setVisibility(hasNewFeed() ? View.VISIBLE : View.GONE);
        icon.setImageResource(Place.getIcon(getContext(), visitedPlace.type));

        // Retry and progress appear only on the user's own tiles; for others both are always
        // hidden.
        if (UserUtils.isSelf(user)) {
            boolean uploading = isUploading();
            // Retry shows only when a task failed and none for this type is uploading, so an
            // active upload hides an older failure.
            retry.setVisibility(!uploading && hasFailedUpload() ? VISIBLE : GONE);

            // The task progress is scaled by 3.6 and truncated, so 50 becomes 180. It is set even
            // while the wheel is hidden.
            progressWheel.setProgress((int) (getUploadProgress((visitedPlace.type)) * 3.6f));
            progressWheel.setVisibility(uploading ? View.VISIBLE : View.GONE);
        }
        else {
            retry.setVisibility(View.GONE);
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * A place counts as new only when its feed's createdAt is later than the stored seen time (0
     * if never stored) and later than TimeUtils.yesterdayMillis(). A post newer than the last
     * visit but older than that cutoff stays unhighlighted.
     */
    public boolean hasNewFeed() {
        long timestamp = prefs.getLong(user.id + ":" + visitedPlace.type, 0);

        Logger.logDebug("[hasNewPosts] { id: " + visitedPlace.type + ", created: " + visitedPlace.feed.source.createdAt + ", timestamp: " + timestamp);
        return visitedPlace.feed.source.createdAt > timestamp && visitedPlace.feed.source.createdAt > TimeUtils.yesterdayMillis();
    }

    /**
     * Writes createdAt only when it moves the stored time forward, and returns true when it wrote.
     * apply saves to disk in the background but updates the in-memory value at once, so a
     * following hasNewFeed already returns false.
     */
    public boolean markSeen() {
        long timestamp = prefs.getLong(user.id + ":" + visitedPlace.type, 0);
        if (visitedPlace.feed.source.createdAt > timestamp) {
            prefs.edit().putLong(user.id + ":" + visitedPlace.type , visitedPlace.feed.source.createdAt).apply();
            return true;
        }
        return false;
    }

    /**
     * Each of these queries fetches the tasks for the place type from Publisher again, so results
     * reflect the queue at call time.
     */
    public boolean hasFailedUpload() {
        for (PublishTask task : Publisher.getInstance(getContext()).getTasksByPlaceType(visitedPlace.type)) {
            if (task.failed)
                return true;
        }
        return false;
    }

    public boolean isUploading() {
        for (PublishTask task : Publisher.getInstance(getContext()).getTasksByPlaceType(visitedPlace.type)) {
            if (task.uploading)
                return true;
        }
        return false;
    }

    /**
     * Returns the progress of the first uploading task for the given type, or 0 when none is
     * uploading. The type is a parameter rather than read from visitedPlace.
     */
    public int getUploadProgress(String placeType) {
        for (PublishTask task : Publisher.getInstance(getContext()).getTasksByPlaceType(placeType)) {
            if (task.uploading)
                return task.progress;
        }
        return 0;
    }

    public VisitedPlace getVisitedPlace() {
        return visitedPlace;
    }
}
