/*
 * Extends User with the contact identifier the user was matched by and the posts attached to that
 * match. parseJson fills the User fields first, then records one provider/value pair and appends
 * the parsed posts. writeToParcel and the Parcel constructor carry both after the User fields, in
 * the same order.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.talrato.moment.util.JsonUtils;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MatchedUser extends User {

  public static enum Provider {
    PHONE("phone"), EMAIL("email"), FACEBOOK("facebook_id");

    Provider(String a) {
      alias = a;
    }

    public String getAlias() {
      return alias;
    }

    String alias;
  };

  public MatchedUser() {
  }

  public Pair<Provider, String> pair;
  public List<Feed> feeds = new ArrayList<Feed>();
  
  @Override
  public Object fromJson(JSONObject json) {
    return parseJson(json);
  }

  @Override
  public User parseJSON(JSONObject json) {
    return parseJson(json);
  }

  protected MatchedUser(Parcel in) {
    super(in);
    Provider provider = (Provider) in.readSerializable();
    String value = in.readString();
    pair = provider == null ? null : new Pair<Provider, String>(provider, value);
    in.readTypedList(feeds, Feed.CREATOR);
  }

  public MatchedUser parseJson(JSONObject json) {
    super.parseJSON(json);
    
    // Providers are tried in declaration order, so a body holding both "phone" and "email" is
    // recorded as PHONE. If no alias is present, pair keeps its previous value.
    for (Provider p : Provider.values()) {
      if (json.has(p.getAlias())) {
        pair = new Pair<Provider, String>(p, json.optString(p.getAlias()));
        break;
      }
    }
    
    try {
      // Posts are appended to the existing list. addAll runs only after parseList returns, so a
      // failure while parsing leaves the list as it was.
      feeds.addAll(JsonUtils.JsonFileIo.parseList(json.optJSONArray("posts"), Feed.class));
    } catch(Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    // A missing pair is written as a null provider and a null value, so the reader rebuilds pair
    // as null from the provider alone.
    dest.writeSerializable(pair == null ? null : pair.first);
    dest.writeString(pair == null ? null : pair.second);
    dest.writeTypedList(feeds);
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .addValue(super.toString())
        .add("pair", pair)
        .add("feeds", feeds).toString();
  }

  public static final Parcelable.Creator<MatchedUser> CREATOR = new Parcelable.Creator<MatchedUser>() {
    public MatchedUser createFromParcel(Parcel in) {
      return new MatchedUser(in);
    }

    public MatchedUser[] newArray(int size) {
      return new MatchedUser[size];
    }
  };
}
