/*
 * Select-character tip: a tap on its layout broadcasts the dismiss action with this fragment's
 * tag, and the switch-characters view is sized to the area above the main page.
 */
package com.talrato.moment.ui.main.tips;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;

public class TipsSelectCharacterFragment extends TipsBaseFragment {
	public static final String TAG30 = TipsSelectCharacterFragment.class.getSimpleName();
		
	@Override
	final protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);	
		this.inflateContent(R.layout.tips_select_character, container, false);
		
		this.findView(R.id.tips_select_character_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TalratoActivity) TipsSelectCharacterFragment.this.getActivity()).doSendBroadcast(TipsFragment.TIPS_DISMISS, TipsSelectCharacterFragment.TAG30);
			}
		});

	    View view = this.findView(R.id.tips_layout_switch_characters);
	    // Filling the parent with a bottom margin of mainPageHeight leaves the view covering only
	    // what lies above the main page; a 1920-tall parent with a 1060 main page leaves the top
	    // 860.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    params.bottomMargin = mainPageHeight;
	    view.setLayoutParams(params);

	}

}
