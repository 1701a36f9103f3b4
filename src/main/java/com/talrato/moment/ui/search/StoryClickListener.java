/*
 * Callback for a tap on a user story icon.
 */
package com.talrato.moment.ui.search;

import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.widget.StoryIconView;

public interface StoryClickListener {

  void onUserStoryClick(StoryIconView icon, UserStory story);
}
