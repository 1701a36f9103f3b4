/*
 * Sets up a chat message page with a swipe-to-refresh container, a vertical list and a user input
 * view. setContentView2 inflates the layout, gives the list a linear layout manager and default
 * animator, and routes input events to handleInput. onViewCreated then routes refresh gestures to
 * onSwipeRefresh.
 */
package com.talrato.moment.ui.chat;

import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.UserInputView;

public class ChatMessageFragment extends LayerFragment {

  private static final String TAG5 = ChatMessageFragment.class.getSimpleName();
  
  private final Pagination<Long> pagination = new Pagination<>(20);

  @BindView(R.id.swipe_container) public SwipeRefreshLayout mSwipeContainer;
  @BindView(R.id.listview) public AdaptedRecyclerView mListView;

  @BindView(R.id.user_input) UserInputView mUserInputView;

  @Override
  protected void setContentView2(ViewGroup parent, Bundle savedInstanceState) {
    inflateView(R.layout.chat_message_page, parent, false);
    
    // These calls use the bound view fields, so they must come after inflateView.
    mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mListView.setItemAnimator(new DefaultItemAnimator());

    // handleInput is static, so it gets the input view and text as arguments rather than reaching
    // this fragment's fields.
    mUserInputView.setOnInputListener(ChatMessageFragment::handleInput);
  }
  
  private static void handleInput(UserInputView view, CharSequence text) {
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    // Each swipe-to-refresh gesture runs onSwipeRefresh on this fragment instance.
    mSwipeContainer.setOnRefreshListener(this::onSwipeRefresh);
  }
  
  final void onSwipeRefresh() {
  }
}
