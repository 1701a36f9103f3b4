package com.talrato.moment.service;

import com.talrato.moment.rest.model.Feed;
import com.google.common.base.Function;

/**
 * The post of an older publisher task (Publisher.getFeeds maps its tasks to their posts with it).
 */
final class TaskFeedFunction implements Function<Publisher.Task, Feed> {
  private static final TaskFeedFunction instance = new TaskFeedFunction();

  static TaskFeedFunction getInstance() {
    return instance;
  }

  @Override
  public Feed apply(Publisher.Task task) {
    return Publisher.getFeed(task);
  }
}
