/*
 * Edits the description and privacy of an existing feed by reusing the publish form with capture
 * and preview turned off. onCreate reads the feed from the arguments, and onViewCreated prefills
 * the form and relabels the publish button before the base setup runs. Confirming builds an edited
 * copy, sends it with the old tag sets to FeedApi.update, and on success returns the copy under
 * "data" with RESULT_OK. Back always cancels with RESULT_CANCELED.
 */
package com.talrato.moment.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.rest.api.FeedApi;
import com.talrato.moment.rest.callback.ApiCallback;
import com.talrato.moment.rest.model.Feed;
import com.talrato.moment.rest.model.FeedPrivacy;
import com.talrato.moment.rest.model.Group;
import com.talrato.moment.rest.model.Tags;
import com.talrato.moment.ui.publish.PublishPage;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.ImageLoader;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

public class PostEditPage extends PublishPage {
  public final static String TAG = PostEditPage.class.getSimpleName();

  private Feed feed;

  private final View.OnClickListener confirmListener = this::onPublishClick;

  private void onPublishClick(View view) {
    // keep the old hashtags / usertags
    final Feed copy = feed.copy();
    // The old tag sets are cloned before being replaced, so the update call gets both the previous
    // and the newly parsed tags.
    Tags oldHashtags = (Tags) copy.hashtags.clone();
    Tags oldUsertags = (Tags) copy.usertags.clone();

    // use current hashtags / usertags
    copy.description = getDescription();
    // Tags are re-parsed from the new description, so tags that were removed from the text are
    // dropped.
    copy.hashtags = FragmentTags.parseHashtags(copy.description);
    copy.usertags = FragmentTags.parseUsertags(copy.description);

    // feed privacy
    applyPrivacy(copy.privacy);
    // Group privacy takes its group from the first getSelectedUsers() entry, seeded in onViewCreated; an
    // empty list would throw.
    if(copy.privacy.type == FeedPrivacy.Type.GROUP)
      copy.privacy.group = (Group) getSelectedUsers().get(0);

    LoadingDialog.show(getContext());
    FeedApi.update(copy, oldHashtags, oldUsertags, new ApiCallback() {
      @Override
      public void onSuccess() {
        LoadingDialog.dismiss();
        Bundle data = new Bundle();
        // The caller receives the edited copy, not the original feed.
        data.putParcelable("data", copy);
        finishWithResult(Activity.RESULT_OK, data);
      }

      @Override
      public void onFailure() {
        LoadingDialog.dismiss(false);
      }
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requires a "feed" argument; the view setup reads its source, description and privacy.
    feed = getArguments().getParcelable("feed");
    Logger.log(TAG, "onCreate: " + feed);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    mPublishButton.setText(R.string.confirm);
    mPublishButton.setOnClickListener(confirmListener);

    setCaptureNeeded(false);
    setPreviewEnabled(false);

    // Prefills the form from the existing feed. A GROUP feed seeds getSelectedUsers() with its group, so
    // confirming without changes keeps it.
    ImageLoader.loadPreview(getActivity(), feed.source.id, mPreviewImage);
    setDescription(feed.description);
    setPrivacyType(feed.privacy.type);
    if(feed.privacy.type == FeedPrivacy.Type.GROUP)
      getSelectedUsers().add(feed.privacy.group);

    // The base setup runs only after the form has been prefilled and the button relabelled above.
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onBackPressed() {
    // Back is always consumed and closes with RESULT_CANCELED and no data.
    finishFragment(Activity.RESULT_CANCELED);
    return true;
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    getToolbar().setTitle(R.string.edit_description).setMenuIconState(MaterialMenuDrawable.IconState.ARROW)
        .setOnMenuClickListener(this::onNavigationClick).setBackgroundColor(getColorSafe(R.color.primary));
  }

  private void onNavigationClick(View view) {
    // The toolbar arrow pops the launching stack instead of finishing with a result.
    popLaunchingStack();
  }
}
