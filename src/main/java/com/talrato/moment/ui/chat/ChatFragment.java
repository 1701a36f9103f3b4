/*
 * Shows the chats from the app component's chat manager in a vertical list. setContentView2
 * inflates the page and installs an adapter over an empty list, so the list has an adapter before
 * data arrives. onViewCreated then starts an async task that shows a loading dialog, fetches the
 * chats, and swaps in an adapter over the result while dismissing the dialog.
 */
package com.talrato.moment.ui.chat;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.app.component.AppComponent;
import com.talrato.moment.base.ContextAsyncTask;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.model.chat.Chat;
import com.talrato.moment.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class ChatFragment extends LayerFragment {
  @BindView(R.id.listview)
  RecyclerView mListView;
  
  @Override
  protected void setContentView2(ViewGroup parent, Bundle savedInstanceState) {
    inflateView(R.layout.chats_page, parent, false);
    
    mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mListView.setItemAnimator(new DefaultItemAnimator());
    mListView.setAdapter(new ChatAdapter(this, new ArrayList<Chat>()));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    
    new ContextAsyncTask<Void, Void, List<Chat>, Context>(getContext()) {
      @Override protected void showLoading(Context c) {
        LoadingDialog.show(c);
      }
      
      @Override protected List<Chat> loadChats(Context c, Void... params) {
        return AppComponent.get(c).chatManager.getChats();
      }
          
      @Override protected void showChats(Context c, List<Chat> chats) {
        // Passing false to swapAdapter keeps the current item views instead of removing and
        // recycling them first. The dialog is dismissed only after the new adapter is in place.
        mListView.swapAdapter(new ChatAdapter(ChatFragment.this, chats), false);
        LoadingDialog.dismiss();
      }
    }.execute();
  }
}
