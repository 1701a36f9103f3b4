/*
 * Models a recommended user together with a match type and the user's posts. parseJson fills the
 * user from "user", then the match type and the posts, and points every post's source at this same
 * User. The parcel carries user, matchType and feeds, in that order on both sides.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.JsonUtils;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecommendUser implements Parcelable, JsonUtils.JsonModel, Cloneable {

  public User user = new User();
  
  public int matchType;
  /** Where the older find-friends pages found the user: 4 among the contacts, 5 among the Facebook friends, 0 a contact to invite. */
  public int reason;
  public List<Feed> feeds = new ArrayList<Feed>();
  
  @Override
  public Object fromJson(JSONObject json) {
    return parseJson(json);
  }
  
  @Override
  public Object clone() {
    return copy();
  }

  public RecommendUser() {
  }

  public RecommendUser(Parcel in) {
    user = in.readParcelable(User.class.getClassLoader());
    matchType = in.readInt();
    in.readTypedList(feeds, Feed.CREATOR);
  }
  
  @Override
  public boolean equals(Object o) {
    // Two recommendations are equal when their users are equal, whatever their match type or
    // posts.
    return super.equals(o) || (o instanceof RecommendUser && ((RecommendUser) o).user.equals(user));
  }
  
  /**
   * Object.clone copies only the field values, so the copy shares its User and feeds list with the
   * original.
   */
  public RecommendUser copy() {
    RecommendUser copy = null;
    try {
      copy = (RecommendUser) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return copy;
  }

  public RecommendUser parseJson(JSONObject json) {
    if (json != null) {
      user.parseJSON(json.optJSONObject("user"));
      matchType = json.optInt("match_type");
      try {
        // The list is appended to. If parsing the posts throws, nothing is added and the source
        // loop is skipped.
        feeds.addAll(JsonUtils.JsonFileIo.parseList(json.optJSONArray("posts"), Feed.class));
        // Every post belongs to the recommended user
        for (Feed f : feeds) {
          f.source.user = user;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int i) {
    dest.writeParcelable(user, i);
    dest.writeInt(matchType);
    dest.writeTypedList(feeds);
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("user", user)
        .add("match_type", matchType)
        .add("feeds", feeds).toString();
  }

  public static final Parcelable.Creator<RecommendUser> CREATOR = new Parcelable.Creator<RecommendUser>() {
    public RecommendUser createFromParcel(Parcel in) {
      return new RecommendUser(in);
    }

    public RecommendUser[] newArray(int size) {
      return new RecommendUser[size];
    }
  };
}
