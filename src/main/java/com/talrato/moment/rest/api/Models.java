/*
 * Converts the newer sdk users, posts and replies into the older rest models, and an older post
 * back into the sdk post. toFeed and toReply build their nested user through toUser, and toFeeds
 * maps a list through toFeed. Each method fills a fresh object and returns it; only toUser takes
 * null, answering an empty user.
 */
package com.talrato.moment.rest.api;

import com.talrato.moment.rest.model.Attachment;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.Reply;
import com.talrato.moment.rest.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the newer sdk models that the sdk/api calls answer with over into the older rest models
 * that the older pages show, field by field (what the older model has room for).
 */
public class Models {

  public static User toUser(com.talrato.moment.sdk.model.User u) {
    User user = new User();
    // A null sdk user still yields a User with its default values, so toFeed and toReply always
    // set a non-null user.
    if (u == null) return user;
    user.id = u.id;
    user.uid = u.uid;
    user.name = u.name;
    user.isFollowing = u.isFollowing;
    user.count.followers = u.stats.followers;
    user.count.followings = u.stats.followings;
    // The older posts count takes only the public posts.
    user.count.posts = u.stats.publicPosts;
    return user;
  }

  public static Feed toFeed(com.talrato.moment.sdk.model.feed.Feed f) {
    Feed feed = new Feed();
    feed.id = f.id;
    feed.description = f.description;
    // The older post's own time is the source's creation time, the same value as source.createdAt
    // below.
    feed.createdAt = f.source.createdAt;
    feed.source.id = f.source.id;
    feed.source.createdAt = f.source.createdAt;
    feed.source.user = toUser(f.source.user);
    feed.source.isFavorite = f.isFavorite;
    feed.source.attachment.id = f.attachment.id;
    feed.source.attachment.type = f.attachment.type;
    feed.source.attachment.viewAngle = f.attachment.viewAngle;
    feed.source.count.views = f.stats.views;
    // The newer likes count fills the older favorites count.
    feed.source.count.favorites = f.stats.likes;
    feed.source.count.replies = f.stats.replies;
    feed.hashtags.addAll(f.hashtags);
    feed.usertags.addAll(f.usertags);
    return feed;
  }

  public static List<Feed> toFeeds(List<com.talrato.moment.sdk.model.feed.Feed> feeds) {
    List<Feed> list = new ArrayList<>();
    // One older post per sdk post, in the same order; an empty list gives an empty list.
    for (com.talrato.moment.sdk.model.feed.Feed f : feeds) list.add(toFeed(f));
    return list;
  }

  public static Reply toReply(com.talrato.moment.sdk.model.feed.Reply r) {
    Reply reply = new Reply();
    reply.comment = r.comment;
    reply.translation = r.translation;
    reply.createdAt = r.createdAt;
    reply.originator = toUser(r.originator);
    return reply;
  }

  /** The newer post that the sdk/api calls take, with the older post's ids, text and attachment. */
  public static com.talrato.moment.sdk.model.feed.Feed toSdkFeed(Feed feed) {
    com.talrato.moment.sdk.model.feed.Feed f = new com.talrato.moment.sdk.model.feed.Feed();
    f.id = feed.id;
    f.description = feed.description;
    f.source.id = feed.source.id;
    f.source.createdAt = feed.source.createdAt;
    Attachment att = feed.source.attachment;
    f.attachment.id = att.id;
    f.attachment.type = att.type;
    f.attachment.viewAngle = att.viewAngle;
    f.hashtags.addAll(feed.hashtags);
    f.usertags.addAll(feed.usertags);
    // Of the counts, only views goes back; the user, favorite flag and other stats stay unset.
    f.stats.views = feed.source.count.views;
    return f;
  }
}
