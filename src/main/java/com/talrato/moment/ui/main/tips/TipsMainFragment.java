/*
 * Builds the main tips overlay. A tap anywhere on it broadcasts the dismiss action with this
 * fragment's tag, and a bottom strip as tall as the main page holds five labelled arrows, one
 * above each main page tab. Each label is a fresh copy of one shared layout, given its text and
 * arrow, then placed by column: width tabWidth, left margin tabWidth times the column index, and
 * bottom margin tabHeight. Short and long arrows alternate, so neighbouring labels reach different
 * heights.
 */
package com.talrato.moment.ui.main.tips;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;

public class TipsMainFragment extends TipsBaseFragment {
	public static final String TAG26 = TipsMainFragment.class.getSimpleName();
		
	/**
	 * Both layouts are looked up after inflateContent, which must run first for findView to find
	 * them.
	 */
	private RelativeLayout mainLayout;
    private RelativeLayout tabContentLayout;
	
	@Override
	final protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);	
		this.inflateContent(R.layout.tips_main, container, false);

		mainLayout = (RelativeLayout) this.findView(R.id.tips_layout_main);
		tabContentLayout = (RelativeLayout) this.findView(R.id.tips_layout_tabcontent);
		// The fragment does not remove itself here; the tap only sends TipsFragment.TIPS_DISMISS
		// through the activity, with TAG26 naming the sender.
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((TalratoActivity) TipsMainFragment.this.getActivity()).doSendBroadcast(TipsFragment.TIPS_DISMISS, TipsMainFragment.TAG26);
			}
		});
	    
	    // The tab content strip is exactly the main page height and anchored to the bottom, so the
	    // labels inside are placed relative to the main page's bottom edge.
	    int transparentHeight = mainPageHeight;
	    View view = this.findView(R.id.tips_layout_tabcontent);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, transparentHeight);
	    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    view.setLayoutParams(params);
	    
	    // One inflater serves all five labels; each inflate call with a null root yields new
	    // views, so the same layout can be used five times.
	    LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
	    
	    // faceset tab
	    View layout = inflater.inflate(R.layout.tips_tabcontent_base, null);
	    RelativeLayout tabContent = (RelativeLayout) layout
	            .findViewById(R.id.tips_layout_tabcontent);
        TextView textView = (TextView) layout.findViewById(R.id.tips_textview_tabcontent);
        ImageView imageView = (ImageView) layout.findViewById(R.id.tips_imageview);

	    textView.setText(R.string.faceset);
	    imageView.setBackgroundResource(R.drawable.yellow_arrow_down);
	    // LayoutParams sizes are raw pixels, so the 14 by 10 short arrow is not scaled with screen
	    // density.
	    imageView.getLayoutParams().height = 14;
	    imageView.getLayoutParams().width = 10;
	        
        // First column: left margin 0, and a bottom margin of tabHeight so the label sits just
        // above the tab bar instead of over it.
        RelativeLayout.LayoutParams thirdTabParams = new RelativeLayout.LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT);
        thirdTabParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        thirdTabParams.setMargins(0, 0, 0, tabHeight);
        tabContentLayout.addView(tabContent, thirdTabParams);
    
        // accessory tab
        layout = inflater.inflate(R.layout.tips_tabcontent_base, null);
        tabContent = (RelativeLayout) layout
                .findViewById(R.id.tips_layout_tabcontent);
        textView = (TextView) layout.findViewById(R.id.tips_textview_tabcontent);
        imageView = (ImageView) layout.findViewById(R.id.tips_imageview);

        textView.setText(R.string.accessory);
        imageView.setBackgroundResource(R.drawable.yellow_arrow_long);
        // Long arrow, 76 pixels tall, used for the second and fourth columns.
        imageView.getLayoutParams().height = 76;
        imageView.getLayoutParams().width = 10;
            
        RelativeLayout.LayoutParams secondTabParams = new RelativeLayout.LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT);
        secondTabParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Second column: a left margin of one tabWidth, which is 216 when tabWidth is 216.
        secondTabParams.setMargins(tabWidth, 0, 0, tabHeight);
        tabContentLayout.addView(tabContent, secondTabParams);
	    
        // animation tab
        layout = inflater.inflate(R.layout.tips_tabcontent_base, null);
        tabContent = (RelativeLayout) layout
                .findViewById(R.id.tips_layout_tabcontent);
        textView = (TextView) layout.findViewById(R.id.tips_textview_tabcontent);
        imageView = (ImageView) layout.findViewById(R.id.tips_imageview);

        textView.setText(R.string.animation);
        imageView.setBackgroundResource(R.drawable.yellow_arrow_down);
        imageView.getLayoutParams().height = 14;
        imageView.getLayoutParams().width = 10;
            
        RelativeLayout.LayoutParams thirdTabParams1 = new RelativeLayout.LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT);
        thirdTabParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Third column: a left margin of two tab widths, 432 when tabWidth is 216.
        thirdTabParams1.setMargins(tabWidth * 2, 0, 0, tabHeight);
        tabContentLayout.addView(tabContent, thirdTabParams1);
	    
	    // background tab
	    layout = inflater.inflate(R.layout.tips_tabcontent_base, null);
	    tabContent = (RelativeLayout) layout
	            .findViewById(R.id.tips_layout_tabcontent);
        textView = (TextView) layout.findViewById(R.id.tips_textview_tabcontent);
        imageView = (ImageView) layout.findViewById(R.id.tips_imageview);

	    textView.setText(R.string.background);
	    imageView.setBackgroundResource(R.drawable.yellow_arrow_long);
	    imageView.getLayoutParams().height = 76;
	    imageView.getLayoutParams().width = 10;
	        
        RelativeLayout.LayoutParams secondTabParams1 = new RelativeLayout.LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT);
        secondTabParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Fourth column: a left margin of three tab widths, 648 when tabWidth is 216.
        secondTabParams1.setMargins(tabWidth * 3, 0, 0, tabHeight);
        tabContentLayout.addView(tabContent, secondTabParams1);
	    
	    // music tab
	    layout = inflater.inflate(R.layout.tips_tabcontent_base, null);
	    tabContent = (RelativeLayout) layout
	            .findViewById(R.id.tips_layout_tabcontent);
        textView = (TextView) layout.findViewById(R.id.tips_textview_tabcontent);
        imageView = (ImageView) layout.findViewById(R.id.tips_imageview);

	    textView.setText(R.string.music);
	    imageView.setBackgroundResource(R.drawable.yellow_arrow_down);
	    imageView.getLayoutParams().height = 14;
	    imageView.getLayoutParams().width = 10;
	        
        RelativeLayout.LayoutParams thirdTabParams2 = new RelativeLayout.LayoutParams(tabWidth, LayoutParams.WRAP_CONTENT);
        thirdTabParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Fifth column: a left margin of four tab widths, 864 when tabWidth is 216, so the five
        // columns span 1080 pixels.
        thirdTabParams2.setMargins(tabWidth * 4, 0, 0, tabHeight);
        tabContentLayout.addView(tabContent, thirdTabParams2);
	}

}
