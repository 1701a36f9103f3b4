package com.talrato.moment.util;

import com.talrato.moment.LimitedQueue;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.model.Contact;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.DiscoverApi;
import com.talrato.moment.sdk.model.story.UserStory;

import java.util.ArrayList;
import java.util.List;

/**
 * The older friend search's calls, on the newer discover path of sdk/api.
 */
public class ApiClient {
  private static final ApiClient instance = new ApiClient();
  private final Users users = new Users();

  public static ApiClient getInstance() {
    return instance;
  }

  public Users users() {
    return users;
  }

  public static class Users {

    /**
     * The users whose names match the query (discover/sh_usr), as contacts; the callback gets
     * them, or an empty list when the call failed. The recent queries go along with the search in
     * the older server's form only; the newer path searches by the query alone.
     */
    public void search(String query, LimitedQueue<String> recentQueries, final ResultCallback<List<Contact>> callback) {
      DiscoverApi.searchUserStories(query, Page.<Integer>of(20)).then(new ResponseHandler<List<UserStory>>() {
        @Override
        public void onResult(List<UserStory> stories) {
          List<Contact> contacts = new ArrayList<>();
          for (UserStory story : stories) {
            if (story.user == null) continue;
            Contact contact = new Contact(story.user.id);
            contact.userId = story.user.uid;
            contact.name = contact.displayName = story.user.name;
            contacts.add(contact);
          }
          callback.onResult(contacts);
        }

        @Override
        public void failWith(ResponseException e) {
          e.printStackTrace();
          callback.onResult(new ArrayList<>());
        }
      });
    }
  }
}
