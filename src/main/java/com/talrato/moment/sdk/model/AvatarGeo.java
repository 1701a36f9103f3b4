/*
 * Holds one avatar marker's user, place, latest post and quadrant. It is built from a compact JSON
 * object and can be turned into a map PointOfInterest flagged as an avatar, while the weight and
 * caption helpers read through to the place and post.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.map.model.PointOfInterest;
import com.talrato.moment.sdk.model.poi.LatestPost;
import com.talrato.moment.sdk.model.poi.Place;
import com.google.common.base.MoreObjects;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class AvatarGeo {

    public User user;
    public Place place;

    public LatestPost post;
    
    public int quadrant;

    /**
     * Every reference field starts non-null and quadrant starts at -1, so the helpers, equals and
     * hashCode dereference them without checks, and fromJSONObject fills the nested objects in
     * place.
     */
    public AvatarGeo() {
        this.user = new User();
        this.place = new Place();
        this.post = new LatestPost();
        this.quadrant = -1;
    }

    public float getWeight() {
        return place.weight;
    }

    public void setWeight(float w) {
        place.weight = w;
    }

    public boolean hasCaption() {
        return !post.caption.isEmpty();
    }

    public String getCaptionOrPlace() {
        // Falls back to the place name when the caption is empty, e.g. caption "" with place
        // "Cafe" gives "Cafe".
        return post.caption.isEmpty()? place.name : post.caption;
    }

    public static AvatarGeo deflate(JSONObject j) {
        return new AvatarGeo().fromJSONObject(j);
    }

    /**
     * Reads keys "u", "i" and "p" only; quadrant is not set here, and a null input leaves the
     * defaults untouched.
     */
    public AvatarGeo fromJSONObject(JSONObject j) {
        if (j != null) {
            user.fromJSONObject(j.optJSONObject("u")); // optional
            place.fromJSONArray(j.optJSONArray("i"));
            post.fromJSONArray(j.optJSONArray("p"));
        }
        return this;
    }

    public PointOfInterest toPointOfInterest() {
        PointOfInterest poi = new PointOfInterest();
        poi.place = place;
        poi.post = post;
        poi.user = user;
        poi.isAvatar = true;
        return poi;
    }

    /**
     * Copies references, so both objects then share the same user, place and post, while quadrant
     * keeps its own value.
     */
    public void copyFrom(AvatarGeo lg) {
        this.user = lg.user;
        this.place = lg.place;
        this.post = lg.post;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("user", user).add("post", post).add("place", place).toString();
    }

    @Override
    public boolean equals(Object obj) {
        return (obj != null && obj instanceof AvatarGeo) && user.equals(((AvatarGeo)obj).user)
                && post.equals(((AvatarGeo)obj).post)
                && place.equals(((AvatarGeo)obj).place);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. quadrant is ignored.
        int result = user.hashCode();
        result = 31 * result + post.hashCode();
        result = 31 * result + place.hashCode();
        return result;
    }
}
