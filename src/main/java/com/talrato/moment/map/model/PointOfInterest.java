/*
 * Models a map point of interest as a bundle of place, stats, attributes, latest post, pop-in and
 * user, and presents it to the clustering code as a WeightedClusterItem. Instances are built from
 * a GeoInfo, from a Feed or from a compact JSON array, and PointOfInterest$$Parcelable marshals
 * them. Identity rests on the place alone: equals and hashCode both defer to place, and getId,
 * getTitle, getPosition and getWeight also read it. WEIGHT_COMPARATOR and sort order items for
 * display.
 */
package com.talrato.moment.map.model;

import android.text.TextUtils;

import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.map.cluster.WeightedClusterItem;
import com.talrato.moment.sdk.model.AvatarGeo;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.sdk.model.poi.LatestPost;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.TimeUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.MoreObjects;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.parceler.Parcel;

@Parcel
public class PointOfInterest implements WeightedClusterItem {

    public Place place = new Place();
    public GeoInfo.Stats stats = new GeoInfo.Stats();
    public GeoInfo.Attributes attr = new GeoInfo.Attributes();
    public LatestPost post = new LatestPost();
    public GeoInfo.PopIn popIn = new GeoInfo.PopIn();
    public User user = new User();
    public boolean isAvatar = false;

    /**
     * Orders items in descending order: by weight when either weight is non-zero, otherwise by
     * post createdAt when either time is set, otherwise by place id. For example, with weights 0
     * and 0 and times 100 and 200, the item with 200 comes first.
     */
    public static final Comparator<PointOfInterest> WEIGHT_COMPARATOR = (a, b) -> {
        if (a.getWeight() != 0 || b.getWeight() != 0)
            return Float.compare(b.getWeight(), a.getWeight()); // 大 -> 小
        if (a.post.createdAt != 0 || b.post.createdAt != 0)
            return Long.compare(b.post.createdAt, a.post.createdAt); // 大 -> 小
        return b.getId().compareTo(a.getId()); // 大 -> 小
    };

    public static PointOfInterest from(GeoInfo geoInfo) {
        PointOfInterest poi = new PointOfInterest();
        // The parts are shared with the GeoInfo rather than copied, and user and isAvatar keep
        // their defaults.
        poi.place = geoInfo.place;
        poi.stats = geoInfo.stats;
        poi.attr = geoInfo.attr;
        poi.post = geoInfo.post;
        poi.popIn = geoInfo.popIn;
        return poi;
    }

    public static PointOfInterest from(Feed feed) {
        return FeedUtils.toPointOfInterest(feed);
    }

    public static PointOfInterest deflate(JSONArray ja) {
        PointOfInterest poi = new PointOfInterest();
        // A null array leaves every part at its default. Index 0 is not read, and slots 1 to 4
        // fill place, stats, post and attr.
        if (null != ja) {
            poi.place.fromJSONArray(ja.optJSONArray(1));
            poi.stats.fromJSONArray(ja.optJSONArray(2));
            poi.post.fromJSONArray(ja.optJSONArray(3));
            poi.attr.fromJSONArray(ja.optJSONArray(4));
        }
        return poi;
    }

    public AvatarGeo toAvatarGeo() {
        AvatarGeo avatar = new AvatarGeo();
        avatar.user = user;
        avatar.place = place;
        avatar.post = post;
        return avatar;
    }

    @Override
    public boolean equals(Object o) {
        // Two instances with equal places are equal whatever their posts or users are, which keeps
        // equals in step with hashCode.
        return super.equals(o) || (o instanceof PointOfInterest && ((PointOfInterest)o).place.equals(place));
    }

    public boolean hasCaption() {
        return !post.caption.isEmpty();
    }

    public String getCaptionOrPlace() {
        return post.caption.isEmpty() ? place.name : post.caption;
    }

    public boolean isIn24Hr() {
        // An item without a post id has no meaningful createdAt, so it never counts as recent.
        if (!hasPost()) return false;

        return TimeUtils.daysSince(post.createdAt) < 1;
    }

    public boolean isNewerThan(PointOfInterest poi) {
        // An item whose argument has no post counts as newer. This check runs first, so two items
        // without posts give true, and equal createdAt values also give true.
        if (!poi.hasPost())
            return true;
        if (!hasPost())
            return false;

        return post.createdAt >= poi.post.createdAt;
    }

    public void copyFrom(PointOfInterest poi) {
        // Only references are copied, so this instance then shares its parts with poi, and later
        // edits to a part show in both.
        place = poi.place;
        stats = poi.stats;
        attr = poi.attr;
        post = poi.post;
        popIn = poi.popIn;
        user = poi.user;
        isAvatar = poi.isAvatar;
    }

    @Override
    public int hashCode() {
        return place.hashCode();
    }

    public boolean hasPost() {
        return post != null && !TextUtils.isEmpty(post.id);
    }

    public boolean hasPopIn() {
        return popIn != null && !TextUtils.isEmpty(popIn.id);
    }

    @Override
    public String getTitle() {
        return place.name;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public LatLng getPosition() {
        return place.position;
    }

    public String getId() {
        return place.id;
    }

    @Override
    public float getWeight() {
        return place.weight;
    }

    /**
     * Writes into place, which can be shared with the GeoInfo or the item it came from.
     */
    public void setWeight(float weight) {
        place.weight = weight;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", place.id)
                .add("name", place.name)
                .add("position", place.position)
                .add("weight", getWeight())
                .add("post", post)
                .add("isAvatar", isAvatar)
                .toString();
    }

    public static List<PointOfInterest> sort(Collection<PointOfInterest> pois) {
        // Returns the items as a list ordered by WEIGHT_COMPARATOR, heaviest first.
        return Stream.fromIterable(pois)
                .sorted(WEIGHT_COMPARATOR)
                .collect(Collectors.toList());
    }
}
