/*
 * Extends PromotionEvent with the reward outcome: the event fields sit under "data", with
 * "reward_state" and "coins" at the top level. Both parseJson and fromJson route to
 * parseResultJson. The parcel carries rewarded and coins after the event fields, in the same order
 * on both sides.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PromotionEventResult extends PromotionEvent {
  
  public boolean rewarded;
  public long coins;
  
  @Override
  public PromotionEvent parseJson(JSONObject json) {
    return parseResultJson(json);
  }

  @Override
  public Object fromJson(JSONObject json) {
    return parseResultJson(json);
  }

  public PromotionEventResult() {
  }

  PromotionEventResult(Parcel in) {
    super(in);
    rewarded = in.readByte() != 0;
    coins = in.readLong();
  }

  // The event itself is nested under "data"
  public PromotionEventResult parseResultJson(JSONObject json) {
    // The super call runs the PromotionEvent parser directly, so the parseJson override does not
    // loop back here. A missing "data" object passes null, which that parser dereferences at once.
    super.parseJson(json.optJSONObject("data"));
    rewarded = json.optInt("reward_state") != 0;
    coins = json.optLong("coins");
    return this;
  }
  
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeByte((byte) (rewarded ? 1 : 0));
    dest.writeLong(coins);
  }

  public static final Parcelable.Creator<PromotionEventResult> CREATOR = new Parcelable.Creator<PromotionEventResult>() {
    public PromotionEventResult createFromParcel(Parcel in) {
      return new PromotionEventResult(in);
    }

    public PromotionEventResult[] newArray(int size) {
      return new PromotionEventResult[size];
    }
  };
}
