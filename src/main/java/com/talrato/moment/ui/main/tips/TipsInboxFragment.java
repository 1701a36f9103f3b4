/*
 * Inbox tip overlay: once the base class has measured the shared sizes, it only inflates its
 * layout and adds no listeners or sizing of its own.
 */
package com.talrato.moment.ui.main.tips;

import android.os.Bundle;
import android.view.ViewGroup;

import com.talrato.moment.R;

public class TipsInboxFragment extends TipsBaseFragment {
	public static final String TAG25 = TipsInboxFragment.class.getSimpleName();
		
	@Override
	final protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);	
		inflateContent(R.layout.tips_inbox_page, container, false);
	}
	
}
