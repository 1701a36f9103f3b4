package com.talrato.moment.ui.publish;

import com.talrato.moment.rest.model.FeedPrivacy;
import com.google.common.base.Objects;

/**
 * A target the share-target picker offers: its privacy type and what it names there (a label pair
 * for public and only-me, a Group, a follower User). Two targets are equal when both are.
 */
public class CandidateTarget<T> {
  public final FeedPrivacy.Type type;
  public final T data;

  public CandidateTarget(FeedPrivacy.Type type, T data) {
    this.type = type;
    this.data = data;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof CandidateTarget && type == ((CandidateTarget) o).type && Objects.equal(data, ((CandidateTarget) o).data);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(type, data);
  }
}
