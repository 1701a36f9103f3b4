/*
 * Shows a post's replies in a bottom-anchored list, with an input box for posting new ones and an
 * '@' mention picker. Two cursors keyed by reply createdAt page through the replies:
 * pull-to-refresh appends older ones, the load gesture inserts newer ones at the bottom, and a
 * posted reply goes in at index 0. A text watcher on the input finds the '@' word being typed,
 * records its bounds in tagStart and tagEnd, and swaps the reply list for a suggestion list;
 * picking a user rewrites that word as '@uid'. prepare must run before onViewInflated, which hands
 * its adapters to the lists, and onAttached and onDetached use inputHelper, which exists only once
 * onAttachedToWindow has run.
 */
package com.talrato.moment.ui.post.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.ErrorResponse;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PostApi;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.feed.Reply;
import com.talrato.moment.ui.post.PostPage;
import com.talrato.moment.ui.post.gesture.PostActions;
import com.talrato.moment.ui.post.widget.PostInfoHeaderView;
import com.talrato.moment.ui.publish.widget.RecommendUserAdapter;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.TimeUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.AppEditText;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.RichTextView;
import com.talrato.moment.widget.UserInputView;
import com.talrato.moment.widget.color.ColorIcon;
import com.google.common.collect.Lists;

import java.util.List;

public class CommentsView extends PostInfoView {

    private final static String TAG = CommentsView.class.getSimpleName();

    @BindView(R.id.header_view) PostInfoHeaderView headerView;

    @BindView(R.id.swipe_container) AppSwipeRefreshLayout swipeContainer;
    @BindView(R.id.listview) RecyclerView listView;
    @BindView(R.id.user_input) UserInputView userInputView;

    /**
     * A touch-down here drops input focus, and the focus listener then hides the keyboard.
     */
    @BindView(R.id.hide_keyboard_view) View hideKeyboardView;

    /**
     * tagLayout and listView take turns being shown; tagLayout being visible is what the text
     * watcher and the back key treat as suggestion mode.
     */
    @BindView(R.id.tag_layout) LinearLayout tagLayout;
    @BindView(R.id.tag_list_view) RecyclerView tagListView;

    /**
     * Created in onAttachedToWindow and released in onDetachedFromWindow; it is null until the
     * first attach.
     */
    KeyboardHelper inputHelper;

    private RecommendUserAdapter tagAdapter;
    private CommentAdapter commentAdapter;

    /**
     * Ten replies per page. oldReplyPager drives older-reply loads and newReplyPager, built with
     * the direction flag set, drives newer ones; code below seeds a null cursor value from the
     * first reply it sees.
     */
    private Page<Long> oldReplyPager = Page.of(10);
    private Page<Long> newReplyPager = Page.ofDirection(10, true);

    @Override
    public int getLayoutResource() {
        return R.layout.post_comments_page;
    }

    public CommentsView(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
        // Both adapters start with empty lists here, so they exist by the time onViewInflated sets
        // them on the two RecyclerViews.
        super.prepare();
        commentAdapter = new CommentAdapter(this, Lists.newArrayList());
        tagAdapter = new RecommendUserAdapter(getContext(), Lists.newArrayList());
    }

    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);

        headerView.setOnClickListener(this::onHeaderClick);

        hideKeyboardView.setOnTouchListener(this::handleTouch);

        // Losing focus hides the soft keyboard; the handler is static because it needs only the
        // view.
        userInputView.setOnFocusChangeListener(CommentsView::hideKeyboardOnFocusLost);
        userInputView.setOnInputListener(this::submitComment);

        EditText editText = userInputView.getEditText();

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void afterTextChanged(Editable s) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box, or an edit that inserts exactly one space, ends any mention in
                // progress. Example: typing a space after 'hi @ann' gives start 7 and count 1, and
                // subSequence(7, 8) is ' '.
                if (s.toString().isEmpty() || TextUtils.equals(" ", s.subSequence(start, start + count))) {
                    showReplyList();
                    return;
                }

                boolean tagShown = false;
                Logger.verbose(TAG, "[onTextChanged] start: " + start + ", count: " + count);
                // walk back from the end of the change to find the tag's "@"
                int tagEndIndex = start + count;
                // tagEndIndex starts just past the changed text and moves left one character per
                // pass, reading the character before it; a deletion has count 0, so the walk
                // starts at start. If it reaches 0 without a space or '@', tagShown stays false.
                for (; tagEndIndex > 0; --tagEndIndex) {
                    String lastChar = s.subSequence(tagEndIndex - 1, tagEndIndex).toString();
                    Logger.verbose(TAG, "[onTextChanged] lastChar: " + lastChar);
                    if (TextUtils.equals(" ", lastChar)){
                        showReplyList();
                        return; // stop when we reach the start of last word
                    }

                    if (TextUtils.equals("@", lastChar)){
                        String secondLastChar = " ";
                        // An '@' at index 0 counts as preceded by a space, so a mention may begin
                        // the text.
                        if (tagEndIndex > 1) {
                            secondLastChar = s.subSequence(tagEndIndex - 2, tagEndIndex - 1).toString();
                        }
                        // Only a space or a newline may come before the '@'; in 'a@b' the '@' is
                        // mid-word, so suggestions close.
                        if (!(TextUtils.equals(secondLastChar, " ") || TextUtils.equals(secondLastChar, "\n"))) {
                            showReplyList();
                            return; // the tag "@" should not be in the middle of a word
                        }
                        tagShown = true;
                        // Steps back onto the '@' itself. Example: in 'hi @an' with start 5 and
                        // count 1, the walk stops at 4 and this makes tagEndIndex 3, the '@'
                        // index.
                        --tagEndIndex;
                        break;
                    }
                }

                // Suggestions also stay open when no '@' was found but the tag list is already
                // showing; then tagStart is 0 and the query is everything after the first
                // character. An out-of-range substring goes to the catch, which falls back to the
                // stored tagged users.
                if (tagShown || tagLayout.isShown()) {
                    showTagList();
                    try {
                        // tagStart is the '@' index and tagEnd the end of the edit;
                        // replaceTagWithUser cuts the text at these two points.
                        tagStart = tagEndIndex;
                        tagEnd = start + count;
                        //show tag with info after "@"
                        String tag = s.subSequence(tagStart + 1, tagEnd).toString();
                        Logger.verbose(TAG, "[onTextChanged] tag: " + tag +
                                ", startOfTag: " + tagStart + ", endOfTag: " + tagEnd);
                        showTagSuggestions(editText, tag.trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                        showTagSuggestions(editText, ""); // show all tagged users after reset
                    }
                }
            }

        });

        userInputView.setOnEditListener(new AppEditText.EditActionListener() {
            @Override
            public boolean onKeyBack(EditText view) {
                // While suggestions are showing, back returns to the replies and reports true;
                // otherwise it reports false.
                if (tagLayout.isShown()) {
                    showReplyList(); return true;
                }
                return false;
            }

            @Override
            public void onEditDone(EditText view) { }
        });

        // With reverse layout, position 0 is drawn at the bottom, so the newest reply, inserted at
        // index 0, sits next to the input box.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        linearLayoutManager.setReverseLayout(true);
        listView.setLayoutManager(linearLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setAdapter(commentAdapter);

        // The suggestion list runs top-down, in the order its adapter holds.
        linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        tagListView.setLayoutManager(linearLayoutManager);
        tagListView.setItemAnimator(new DefaultItemAnimator());
        tagListView.setAdapter(tagAdapter);

        // Pull-to-refresh loads older replies and the load gesture loads newer ones; the loading
        // state set here is cleared by insertNewReplies or by its failure path.
        swipeContainer.setOnRefreshListener(this::loadOldReplies);
        swipeContainer.setOnLoadListener(this::loadNewReplies);
        swipeContainer.setLoading(true);
    }

    private void onHeaderClick(View view) {
        dismiss(this);
    }

    /**
     * Only ACTION_DOWN drops focus, and returning false leaves the touch unconsumed for other
     * handlers.
     */
    private boolean handleTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            userInputView.clearFocus();
        }
        return false;
    }

    private static void hideKeyboardOnFocusLost(View view, boolean hasFocus) {
        if (!hasFocus) {
            ViewUtils.hideKeyboard(view);
        }
    }

    /**
     * The network check comes first, then blank text is ignored; the box is cleared before the
     * request is sent, and the loading dialog stays up until onCommentPosted. The text sent is the
     * normalizeText version.
     */
    private void submitComment(UserInputView input, CharSequence text) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            AppDialog.showNetworkError(getContext()); return;
        }

        if (text.toString().trim().isEmpty()) {
            return;
        }

        input.clearText();
        LoadingDialog.show(getContext());
        PostActions.addComment(getContext(), feed, normalizeText(text.toString()), this::onCommentPosted);

    }

    /**
     * The dialog is closed before the fragment check, so it closes even when the page has gone. A
     * null reply adds nothing. A pager with no cursor yet takes the new reply's createdAt, so
     * later loads start from that reply.
     */
    private void onCommentPosted(Reply reply) {
        LoadingDialog.dismiss();
        if (!getParentFragment().isAdded()) return;

        if (reply != null) {
            if (oldReplyPager.getValue() == null) {
                oldReplyPager.setValue(reply.createdAt);
            }

            if (newReplyPager.getValue() == null) {
                newReplyPager.setValue(reply.createdAt);
            }

            // The insert runs 50 ms later on the view's queue rather than inside this callback.
            postDelayed(() -> showNewReply(reply), 50);
        }
    }

    /**
     * Clearing focus also hides the keyboard; index 0 is the bottom row in the reversed list, so
     * the scroll brings the new reply into view.
     */
    private void showNewReply(Reply reply) {
        userInputView.clearFocus();
        commentAdapter.insertItem(0, reply);
        listView.scrollToPosition(0);
    }


    @Override
    public void onDetached() {
        // Turns the keyboard helper's layout listener back on; onAttached turns it off. Both need
        // inputHelper from onAttachedToWindow.
        super.onDetached();
        inputHelper.addLayoutListener();
    }

    @Override
    public void onAttached() {
        super.onAttached();
        if (userInputView.isFocused()) {
            userInputView.clearFocus();
        }

        inputHelper.removeLayoutListener();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Keeps the keyboard hidden at first and lets the window resize when it opens, then
        // creates the helper and rebinds the swipe listeners that onDetachedFromWindow removes.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        inputHelper = new KeyboardHelper(getActivity(), userInputView);
        inputHelper.addLayoutListener();
        swipeContainer.setOnRefreshListener(this::loadOldReplies);
        swipeContainer.setOnLoadListener(this::loadNewReplies);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes onAttachedToWindow: the swipe listeners are dropped, the window stops resizing
        // for the keyboard, and the helper is released.
        swipeContainer.setOnLoadListener(null);
        swipeContainer.setOnRefreshListener(null);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        inputHelper.release();
    }

    void showDeleteDialog(Reply reply) {
        // The prompt appears only if the current user owns the post or the reply, or if
        // UserUtils.isCurrentUser holds; otherwise a long press does nothing.
        if (UserUtils.isSelf(feed.source.user) || UserUtils.isSelf(reply.originator) || UserUtils.isCurrentUser()) {
            AppDialog.create2(getContext())
                .setMessage(R.string.delete)
                .setPositiveButton(R.string.ok, (dialog, which) -> onDeleteConfirmed(reply, dialog, which))
                .enableDefaultButtons()
                .showSafely();
        }
    }

    private void onDeleteConfirmed(Reply reply, DialogInterface dialog, int which) {
        LoadingDialog.show(getContext());
        // The dialog and which arguments go unused; the reply is deleted from this view's feed.
        PostActions.deleteComment(getContext(), feed, reply, result -> onReplyDeleted(reply, result));
    }

    /**
     * The feed parameter is the delete result and hides the field of the same name; a null result
     * leaves the row in place.
     */
    private void onReplyDeleted(Reply reply, Feed feed) {
        LoadingDialog.dismiss();
        if (!getParentFragment().isAdded()) return;

        if (feed != null) {
            postDelayed(() -> removeReply(reply), 50);
        }
    }

    private void removeReply(Reply reply) {
        commentAdapter.removeItem(reply);
    }

    /**
     * Appends older replies after the current rows, which shows them above in the reversed list.
     * Error code 30 in the payload closes the page through onPostNotFound.
     */
    void loadOldReplies() {
        swipeContainer.setRefreshing(true);
        PostApi.getReplies(feed.source.id, oldReplyPager).then(new ResponseHandler<List<Reply>>() {
            @Override
            public void onResult(List<Reply> replies) {
                Logger.debug(TAG, "----- queryOldReplies (" + replies.size() + ") -----");
                for (Reply r : replies) {
                    Logger.debug(TAG, "- " + r);
                }
                // end is the row count before this page is added. Example: with 12 rows and 10
                // arriving, rows 12 to 21 are new and the list scrolls to 12.
                int end = commentAdapter.getItemCount();
                postWhenAttached(() -> insertOldReplies(replies, end));
            }

            private void insertOldReplies(List<Reply> replies, int end) {
                commentAdapter.addItems(replies);
                listView.scrollToPosition(end); // scroll to start of new added data
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void failWith(ResponseException e) {
                Logger.logException(e);
                postWhenAttached(() -> swipeContainer.setRefreshing(false));
                // The cast assumes that a payload, when present, is an ErrorResponse.
                ErrorResponse res = (ErrorResponse) e.getPayload();
                if (res != null && res.code == 30) {
                    onPostNotFound();
                }
            }

        });
    }

    /**
     * Inserts newer replies at index 0, the bottom of the reversed list. If the older-replies
     * cursor has no value yet, select takes one from this batch by createdAt, so the first load
     * also sets where older loads begin.
     */
    void loadNewReplies() {
        PostApi.getReplies(feed.source.id, newReplyPager).then(new ResponseHandler<List<Reply>>() {
            @Override
            public void onResult(List<Reply> replies) {
                Logger.debug(TAG, "----- queryNewReplies (" + replies.size() + ") -----");
                for (Reply r : replies) {
                    Logger.debug(TAG, "- " + r);
                }
                if (oldReplyPager.getValue() == null) {
                    oldReplyPager.select(replies, reply -> reply.createdAt);
                }
                postWhenAttached(() -> insertNewReplies(replies));
            }

            private void insertNewReplies(List<Reply> replies) {
                commentAdapter.insertItems(0, replies);
                listView.scrollToPosition(0); // scroll to newly added comment
                swipeContainer.setLoading(false);
            }

            @Override
            public void failWith(ResponseException e) {
                Logger.logException(e);
                postWhenAttached(() -> swipeContainer.setLoading(false));
                ErrorResponse res = (ErrorResponse) e.getPayload();
                if (res != null && res.code == 30) {
                    onPostNotFound();
                }
            }

        });
    }

    /**
     * currentTag is the latest query, and responses for an earlier query are dropped by comparing
     * with it. tagStart and tagEnd bound the '@' word, from the '@' index to the end of the last
     * edit.
     */
    private String currentTag;
    private int tagStart = 0, tagEnd = 0;

    private void showTagSuggestions(EditText editText, String tag) {
        currentTag = tag;
        // An empty query lists stored tagged users, with the place's business user first when the
        // place is claimed and not the current user's.
        if (TextUtils.isEmpty(tag)) {
            // show tagged users, with the spot's business user first when the spot isn't ours
            User recommendedUser = null;
            if (feed.geo.isClaimed() && !feed.geo.isMine()) {
                recommendedUser = feed.geo.biz;
            }
            // The business user is passed as the one to exclude before it is prepended at index 0.
            List<User> users = MiscPrefs.getInstance(getContext()).getTaggedUsersExcluding(recommendedUser);
            if (recommendedUser != null)
                users.add(0, recommendedUser);
            showUserList(editText, users);

        } else {
            // Until results arrive, the list shows a one-item adapter that holds just the query
            // string.
            tagAdapter = new RecommendUserAdapter(getContext(), Lists.newArrayList(new Object[]{tag}));
            tagListView.setAdapter(tagAdapter);

            PostApi.getAtRecommendations(tag).then(new ResponseHandler<List<User>>() {
                @Override
                public void onResult(List<User> tags) {
                    // Example: typing 'an' and then 'ann' sends two requests; if the 'an' answer
                    // arrives after that, currentTag is 'ann' and the answer is dropped.
                    if (!TextUtils.equals(currentTag, tag)) return;
                    showUserList(editText, tags);
                }
            });
        }

    }

    private void showUserList(EditText editText, List<User> users) {
        // Binding goes through postWhenAttached instead of running inside the caller's callback.
        postWhenAttached(() -> bindTagList(users, editText));
    }

    private void bindTagList(List<User> users, EditText editText) {
        // Each call builds a new adapter, and its click handler captures editText to write the
        // chosen user into it.
        tagAdapter = new RecommendUserAdapter(getContext(), Lists.newArrayList(users));
        tagListView.setAdapter(tagAdapter);
        tagAdapter.setOnUserClickListener(user -> replaceTagWithUser(editText, user));
    }

    private void replaceTagWithUser(EditText editText, User user) {
        MiscPrefs.getInstance(getContext()).addTaggedUser(user);
        String uid = user.uid;

        String featureText = editText.getText().toString().substring(0, tagStart); // not containing '@'
        String pastText = editText.getText().toString().substring(tagEnd);

        editText.getEditableText().clear();
        editText.getEditableText().append(featureText + "@" + uid);
        if (TextUtils.isEmpty(pastText)) {
            editText.getEditableText().append(" ");
        } else {
            editText.getEditableText().append(pastText);
        }
        showReplyList();
    }

    /**
     * Trims the ends, collapses runs of spaces to one and drops empty lines. Example: '  a   b\n\n
     * c ' becomes 'a b\n c'; the space at the start of a line survives, because only empty pieces
     * are dropped. Blank input gives an empty string.
     */
    public String normalizeText(String text) {
        String normalizedStr = "";

        for (String str : text.trim().split( " ")) {
            if(TextUtils.isEmpty(str)) continue;
            if(!TextUtils.isEmpty(normalizedStr)) str = normalizedStr + " " + str;
            normalizedStr = str;
        }

        String result = "";
        for (String str : normalizedStr.split("\n")) {
            if(TextUtils.isEmpty(str)) continue;
            if(!TextUtils.isEmpty(result)) str = result + "\n" + str;
            result = str;
        }
        return result;
    }

    private void showTagList() {
        // The reply list turns INVISIBLE, which keeps its space in the layout while the tag layout
        // shows.
        listView.setVisibility(View.INVISIBLE);
        tagLayout.setVisibility(View.VISIBLE);
    }

    private void showReplyList() {
        listView.setVisibility(View.VISIBLE);
        // GONE also makes tagLayout.isShown() false, which ends suggestion mode for the watcher
        // and the back key.
        tagLayout.setVisibility(View.GONE);
    }

    void onPostNotFound() {
        // Sends a local broadcast with the post's source id under 'data' and closes the page; both
        // page loads call this on error code 30.
        LocalBroadcasts.sendLocal(getContext(), new Intent("com.talrato.moment.PostNotFound").putExtra("data", feed.source.id));
        dismiss(CommentsView.this);
    }

    /**
     * Adapter for the reply rows. A long press asks to delete, a row tap switches between the
     * comment and its translation, and a tap on the avatar opens the author's profile.
     */
    static class CommentAdapter extends AppRecyclerView.BaseListAdapter<Reply, CommentAdapter.ViewHolder> {

        private CommentsView commentsView;

        private final AppRecyclerView.OnItemLongClickListener longClickListener;
        private final AppRecyclerView.OnItemClickListener itemClickListener;
        private final View.OnClickListener tagClickListener;

        CommentAdapter(CommentsView cv, List<Reply> replies) {
            // The parent fragment passed here is what getFragment returns later, and the code
            // casts it to PostPage.
            super(cv.getParentFragment(), replies);
            longClickListener = this::onLongClickReply;
            itemClickListener = this::onTranslationClick;
            tagClickListener = this::onTagClick;
            commentsView = cv;
        }

        private boolean onLongClickReply(View view, int position) {
            commentsView.showDeleteDialog(getItem(position));
            return true;
        }

        /**
         * Switches only when a translation exists, and it updates the row's description view
         * directly instead of rebinding the row.
         */
        private void onTranslationClick(View view, int position) {
            Reply reply = getItem(position);
            if (!TextUtils.isEmpty(reply.translation)) {
                reply.showTranslation = !reply.showTranslation;
                ((RichTextView)view.findViewById(R.id.textview_description)).setRichText(reply.showTranslation ? reply.translation : reply.comment);
            }
        }

        private void onTagClick(View view) {
            // The avatar's tag holds the author, set in onBindViewHolder.
            User user = (User) view.getTag();
            ((PostPage)getFragment()).openProfile(user);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Listeners are set once per holder, not on every bind; the avatar handler reads the
            // author from the view tag, so it stays right when the holder is reused.
            ViewHolder holder = new ViewHolder(createItemView(parent, R.layout.comment_cell));
            holder.setOnItemLongClickListener(longClickListener);
            holder.setOnItemClickListener(itemClickListener);
            holder.headshot.setOnClickListener(tagClickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Reply reply = getItem(position);
            UserUtils.loadUserHeadshot(getContext(), reply.originator, holder.headshot);
            holder.headshot.setTag(reply.originator);
            holder.uid.setText(reply.originator.uid);
            // The listener captures the bound position. While the translation is showing, a text
            // tap switches back as a row tap would; otherwise the tapped text goes to the page's
            // link handler.
            holder.description.setOnTextClickListener((textView, start, text)->{
                if (reply.showTranslation) {
                    itemClickListener.onItemClick(holder.itemView, position);
                } else {
                    ((PostPage)getFragment()).handleLink(text);
                }
            });
            holder.description.setRichText(reply.showTranslation ? reply.translation : reply.comment);
            holder.timestamp.setText(TimeUtils.timeAgo(reply.createdAt));

            // The badge is hidden first on every bind, so a recycled row from a business author
            // doesn't keep it.
            holder.bizColorIcon.setVisibility(View.GONE);
            if (reply.originator.isBiz) {
                holder.bizColorIcon.setVisibility(View.VISIBLE);
                holder.bizColorIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
                holder.bizColorIcon.setColor(reply.originator.getDefaultColor());
                holder.bizColorIcon.setAutoReverse(false);
            }
        }

        /**
         * The row's views, filled by the matching binding class from comment_cell.
         */
        class ViewHolder extends AppRecyclerView.BaseViewHolder {
            @BindView(R.id.imageview_icon) ImageView headshot;
            @BindView(R.id.textview_uid) TextView uid;
            @BindView(R.id.textview_description) RichTextView description;
            @BindView(R.id.textview_timestamp) TextView timestamp;
            @BindView(R.id.biz_color_icon) ColorIcon bizColorIcon;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

    }

}
