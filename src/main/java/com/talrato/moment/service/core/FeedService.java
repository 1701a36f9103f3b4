package com.talrato.moment.service.core;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.api.Models;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.HomeApi;
import com.talrato.moment.sdk.model.story.UserStory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The older home page's feed: the recent posts of the people the user follows, newest first. The
 * newer server keeps no such list; its home stories of the followings (home/g_story3, followings
 * only) hold those posts, taken here story by story. A load answers the feed from its start down
 * to one page past the pagination's post (the first page when it names none); a load that fails
 * answers the feed as it was fetched last.
 */
public class FeedService {
  private List<Feed> latest = new ArrayList<>();

  /** Forgets the feed fetched before: a home page that starts again shows none of it. */
  public synchronized void refresh() {
    latest = new ArrayList<>();
  }

  public void loadFeeds(final Pagination<String> pagination, final ResultCallback<List<Feed>> callback) {
    HomeApi.getHomeStory(true).then(new ResponseHandler<JSONObject>() {
      @Override
      public void onResult(JSONObject json) throws JSONException {
        List<Feed> feeds = new ArrayList<>();
        // pairs of a story's type ("0" a user's, else a place's) and its posts
        JSONArray data = json.getJSONArray("");
        for (int i = 0; i + 1 < data.length(); i += 2) {
          if (!"0".equals(data.getString(i))) continue;
          UserStory story = new UserStory().fromJSONArray(data.getJSONArray(i + 1));
          feeds.addAll(Models.toFeeds(story.feeds));
        }
        Collections.sort(feeds, (a, b) -> Long.compare(b.createdAt, a.createdAt));
        synchronized (FeedService.this) {
          latest = feeds;
        }
        callback.onResult(page(feeds, pagination));
      }

      @Override
      public void failWith(ResponseException e) {
        List<Feed> feeds;
        synchronized (FeedService.this) {
          feeds = latest;
        }
        callback.onResult(page(feeds, pagination));
      }
    });
  }

  static List<Feed> page(List<Feed> feeds, Pagination<String> pagination) {
    int end = 0;
    Object cursor = pagination.getValue();
    for (int i = 0; cursor != null && i < feeds.size(); i++) {
      if (cursor.equals(feeds.get(i).source.id)) end = i + 1;
    }
    return new ArrayList<>(feeds.subList(0, Math.min(feeds.size(), end + pagination.getSize())));
  }
}
