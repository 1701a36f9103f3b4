package com.talrato.moment.ui.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.Talrato;

/**
 * A follow or unfollow made elsewhere (UpdateRelationship): the followings tab takes the user's
 * followings again, keeps only the chosen users still followed, and shows them anew.
 */
class RelationshipReceiver extends BroadcastReceiver {
  private final ShareFollowingsPage page;

  RelationshipReceiver(ShareFollowingsPage page) {
    this.page = page;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!page.isAdded()) return;
    page.allFollowings.clear();
    page.allFollowings.addAll(Talrato.data.users.getFollowings());
    page.chosenUsers.retainAll(page.allFollowings);
    page.followings.retainAll(page.allFollowings);
    page.refresh();
  }
}
