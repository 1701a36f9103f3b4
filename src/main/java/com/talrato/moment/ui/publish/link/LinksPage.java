/*
 * Hosts the screen where the user places links on media shown in the Unity view. The arguments
 * supply the mode, the media for the playback session and any existing links, which go into a map
 * keyed by link id. While the page is started, broadcasts add, move, remove and open links. Adding
 * or clicking a link pushes a child editor page for its data, and editor pages report back through
 * setLinkData and closeChildPage. Links with empty data are dropped from Unity and the map
 * whenever the child back stack empties and on back, and back returns the remaining links under
 * "data" as an OK result.
 */
package com.talrato.moment.ui.publish.link;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.config.AppConfig;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.TalratoUnityActivity;
import com.talrato.moment.model.TalratoMediaInfo;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.rest.model.Link;
import com.talrato.moment.service.PageTracker;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.ProjectorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LinksPage extends LayerFragment {
	private static final String TAG = LinksPage.class.getSimpleName();
	
	@BindView(R.id.projector_view) ProjectorView mProjectorView;
	@BindView(R.id.link_usage) View mLinkUsageView;
	/**
	 * The session is prepared in onCreate, started in onViewCreated, paused and resumed with the
	 * page and released in onDestroy, and ReplayMusic broadcasts replay it.
	 */
	private PageTracker.PlaybackSession controller = PageTracker.newSession(TAG);
	private StudioMode mode;
	/**
	 * Keyed by link id, so a link whose id is already present replaces the earlier entry. Its
	 * values become the result list in onBackPressed.
	 */
	private final Map<String, Link> links = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = (StudioMode) getArguments().getSerializable("mode");
		controller.prepare(getContext(), (TalratoMediaInfo) getArguments().getParcelable("media"));
		// Each link from the arguments is stored under its own id through addLink.
		Pipeline.from(getArguments().<Link>getParcelableArrayList("links")).forEach(link -> addLink(link));
	}
	
	private void addLink(final Link link) {
		Link old = links.put(link.id, link);
	}
	
	@Override
	protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
		inflateView(R.layout.links_page, container, false);
		getToolbar().setTitle(R.string.add_links).setIconState(MaterialMenuDrawable.IconState.ARROW).setOnNavigationClickListener(view -> onNavigationIconClick(view));
		// The listener fires on every change to the child back stack, but only a change that
		// leaves it empty leads to cleanup.
		getChildFragmentManager().addOnBackStackChangedListener(() -> onChildBackStackChanged());
	}

	private void onNavigationIconClick(View view) {
		onBackPressed();
	}
	
	final void onChildBackStackChanged() {
		// A count of 0 means no editor page is open, so links the user added but left without data
		// are dropped. For example, after the single editor pops, the count goes from 1 to 0.
		if (getChildFragmentManager().getBackStackEntryCount() == 0) removeEmptyLinks();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// In panorama mode the binding view is made full screen before it is handed to the
		// activity as the input target.
		if (StudioMode.isPanorama(mode)) mProjectorView.setBindingViewFullScreen();
		((TalratoUnityActivity)getActivity()).setInputListener((ViewGroup) mProjectorView.getBindingView());
		
		// Unity enters add-link mode only after the views exist. onBackPressed leaves it again.
		AndroidToUnity.enterAddLinkMode();
		controller.start();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered only between onStart and onStop, so link broadcasts sent
		// while the page is stopped are not seen.
		registerReceiver(receiver, "com.talrato.moment.ReplayMusic", "com.talrato.moment.LinkAdded", "com.talrato.moment.LinkRemoved", "com.talrato.moment.LinkUpdatePosition", "com.talrato.moment.LinkClick");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		controller.resume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		controller.pause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		controller.release();
	}
	
	@Override
	public boolean onBackPressed() {
		Logger2.debug(TAG, "onBackPressed : " + getChildFragmentManager().getBackStackEntryCount());
		// Empty links are cleared first, so no link with null or empty data goes into the result.
		removeEmptyLinks();
		AndroidToUnity.leaveAddLinkMode();
		Bundle bundle = new Bundle();
		// The values are copied into a new list, and their order follows HashMap iteration, not
		// the order the links were added.
		bundle.putParcelableArrayList("data", new ArrayList<>(links.values()));
		finishWithResult(Activity.RESULT_OK, bundle);
		return true;
	}
	
	// Removes every link that was added but never given any data.
	private void removeEmptyLinks() {
		// Walks a copy of the values because removeLink deletes from the map while the walk runs.
		// Example: with a→data "x" and b→data "", only b passes the filter, and "b" is removed
		// from Unity and the map.
		Pipeline.from(new ArrayList<Link>(links.values())).filter(LinksPage::isEmptyData).map(LinksPage::getLinkId).flatMap(LinksPage::singleLinkTask).forEach(id -> removeLink(id));
	}
	
	private static boolean isEmptyData(Link link) {
		return TextUtils.isEmpty(link.data);
	}
	
	private static String getLinkId(Link link) {
		return link.id;
	}
	
	/**
	 * Wraps one id as a one-element pipeline, so flatMap yields exactly that id.
	 */
	private static Pipeline<String> singleLinkTask(String id) {
		return Pipeline.of(new String[] {id});
	}
	
	private void removeLink(String id) {
		AndroidToUnity.removeLink(id);
		links.remove(id);
	}

	public void setLinkData(String linkId, String data) {
		// Overwrites the stored link's data in place, so the map and the later result see the new
		// value.
		links.get(linkId).data = data;
		final AppConfig appConfig = AppConfig.get(getContext());
		// The hint is shown each time data is set until the user taps it, which records it as seen
		// in AppConfig.
		if (!appConfig.hasSeenLinkUsage()) {
			mLinkUsageView.setVisibility(View.VISIBLE);
			mLinkUsageView.setOnClickListener(view -> dismissUsageHint(appConfig, view));
		}
	}
	
	private static void dismissUsageHint(AppConfig appConfig, View view) {
		view.setVisibility(View.GONE);
		appConfig.markLinkUsageSeen();
	}
	
	public void pushPage(Fragment page, Bundle args) {
		if (args != null) page.setArguments(args);
		// Each push replaces the content of page_anchor and adds one back stack entry. Popping the
		// last entry brings the count back to 0, which triggers onChildBackStackChanged.
		getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom).replace(R.id.page_anchor, page, FragmentTags.tagOf(page)).addToBackStack(null).commit();
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch(intent.getAction()) {
			case "com.talrato.moment.ReplayMusic":
				if (controller != null) controller.replay();
				break;
			case "com.talrato.moment.LinkUpdatePosition": {
				// Position updates for an id that is not in the map are ignored.
				Link link = links.get(intent.getStringExtra("data"));
				if (link != null) {
					link.rotation = intent.getStringExtra("rot");
					link.position = intent.getStringExtra("pos");
				}
			} break;
			case "com.talrato.moment.LinkAdded": {
				// The link is stored before its editor page opens, so the page's id refers to a
				// link in the map. Types other than TALRATO and URL open no page.
				final Link link = new Link(intent.getStringExtra("data"), (Link.Type) intent.getSerializableExtra("type"));
				links.put(link.id, link);
				Bundle bundle = new Bundle();
				bundle.putString("id", link.id);
				switch (link.type) {
				case TALRATO: pushPage(new LinkAddPostPage(), bundle); break;
				case URL: pushPage(new LinkAddWebsitePage(), bundle); break;
				}
			} break;
			case "com.talrato.moment.LinkRemoved":
				// Only the map entry is dropped here. No call is made to AndroidToUnity.
				LinksPage.this.links.remove(intent.getStringExtra("data"));
				break;
			case "com.talrato.moment.LinkClick": {
				final Link link = links.get(intent.getStringExtra("data"));
				// Reopens the matching editor with the link's current data so that it can be
				// edited. Any other type opens nothing.
				switch (link.type) {
				case TALRATO: {
					Bundle bundle = new Bundle();
					bundle.putString("id", link.id);
					bundle.putString("data", link.data);
					pushPage(new LinkAddPostPage(), bundle);
				} break;
				case URL: {
					Bundle bundle = new Bundle();
					bundle.putString("id", link.id);
					bundle.putString("data", link.data);
					pushPage(new LinkAddWebsitePage(), bundle);
				} break;
				}
				} break;
			}
		}
	};

	public void closeChildPage() {
		// Empty links are dropped before the editor is popped.
		removeEmptyLinks();
		getChildFragmentManager().popBackStack();
	}
}
