/*
 * Extends User with how the match was found and a list of feeds, built from a JSON object whose
 * "u" array holds the user fields and whose "p" array holds posts. fromJSONObject picks the
 * provider from whichever alias key is present, and turns each post into a Feed whose attachment
 * and source share one id.
 */
package com.talrato.moment.sdk.model;

import android.text.TextUtils;

import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.feed.Attachment;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.feed.FeedSource;
import com.talrato.moment.json.JsonHelper;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class MatchedUser extends User {

  public Provider provider;
  public String source;
  public List<Feed> feeds = Lists.newArrayList();

  public static MatchedUser deflate(JSONObject obj) {
    return new MatchedUser().fromJSONObject(obj);
  }

  @Override
  public MatchedUser fromJSONObject(JSONObject obj) {
    Logger.debug("MatchedUser", "fromJSONObjecr: " + obj);
    fromJSONArray(obj.optJSONArray("u"));
    // Providers are tried in declaration order (PHONE, EMAIL, FACEBOOK), and the first alias key
    // present wins. If none is present, provider and source stay null.
    for (final Provider p : Provider.values()) {
      if (obj.has(p.getAlias())) {
        provider = p;
        source = obj.optString(p.getAlias());
        break;
      }
    }
    try {
      // A post's attachment id falls back to the post id when empty, and that id goes into both
      // the attachment and the source. An exception while mapping is caught and printed, and the
      // user fields already read are kept.
      feeds.addAll(JsonHelper.mapJsonArray(obj.optJSONArray("p"), (JSONObject json) -> {
        Feed feed = new Feed(json.optString("id"));
        String attachmentId = json.optJSONObject("att").optString("id");
        FeedSource source = feed.source;
        Attachment attachment = feed.attachment;
        if (TextUtils.isEmpty(attachmentId)) {
          attachmentId = feed.id;
        }
        attachment.id = attachmentId;
        source.id = attachmentId;
        return feed;
      }));
    } catch (Exception e) {
      e.printStackTrace();
    }
    return this;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
    .addValue(super.toString())
    .add("provider", provider)
    .add("source", source)
    .add("feeds", feeds)
    .toString();
  }

  public enum Provider {
    PHONE("p"),
    EMAIL("e"),
    FACEBOOK("f");

    String alias;

    public String getAlias() {
      return alias;
    }

    Provider(String alias) {
      this.alias = alias;
    }
  }
}
