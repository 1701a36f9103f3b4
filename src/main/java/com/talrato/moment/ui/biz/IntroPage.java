/*
 * Runs a two-page intro pager where each page shows a looping video, a title, and a description
 * whose brace-marked parts appear bold and black. The indicator tracks the pager and reports page
 * changes, which show the get-started button only on the last page. Pressing that button finishes
 * with RESULT_OK, while the action bar's back button calls finish2. The adapter is built once per
 * fragment in onCreate and attached each time the view is created.
 */
package com.talrato.moment.ui.biz;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.PageIndicator;
import com.talrato.moment.widget.ScaleTypeVideoView;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.google.common.collect.Lists;

import java.util.List;

public class IntroPage extends LayerFragment {
  private static final String TAG = "IntroPage";

  public static final int DEFAULT_ID = IdGenerator.nextId();

  @BindView(R.id.action_bar) HapticActionBar mActionBar;

  @BindView(R.id.viewpager) ViewPager mViewPager;
  @BindView(R.id.indicator) PageIndicator mIndicator;
  @BindView(R.id.button_get_started) Button mGetStartedButton;

  private IntroPagerAdapter pagerAdapter;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    // Created here rather than with the view, so the same adapter is reused whenever the view is
    // recreated.
    pagerAdapter = new IntroPagerAdapter(getContext());
  }

  @Override
  public void onFragmentCreated(View view, Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);

    mGetStartedButton.setOnClickListener(v -> onGetStartedClicked(v));
    // Hidden until the indicator reports the last page, since the pager starts on page 0.
    mGetStartedButton.setVisibility(View.GONE);

    mViewPager.setAdapter(pagerAdapter);

    mIndicator.setViewPager(mViewPager);
    mIndicator.setOnPageSelectListener(position -> updateGetStartedVisibility(position));
    mViewPager.setCurrentItem(0);

    mActionBar.setOnBackButtonClickListener(v -> onBackButtonClicked(v));
  }

  private void onGetStartedClicked(View v) {
    finishWithResultCode(Activity.RESULT_OK);
  }

  private void updateGetStartedVisibility(int position) {
    // With two pages, position 1 equals getCount() - 1 and shows the button; position 0 hides it
    // again.
    mGetStartedButton.setVisibility(position == pagerAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
  }

  private void onBackButtonClicked(View v) {
    finish2();
  }

  @Override
  public void invalidateToolbar(ToolbarController controller) {
    controller.showBackIcon().hideAppBar();
  }

  @Override
  public int getLayoutResId() {
    return R.layout.biz_ads_intro_page;
  }

  private static class IntroPagerAdapter extends PagerAdapter {
    /**
     * The three arrays are parallel and indexed by page position. getCount uses the video array,
     * so the title and description arrays must be at least as long.
     */
    private final int[] videoRawIds = { R.raw.ads_p06, R.raw.ads_p04 };
    private final int[] titleResIds = { R.string.ads_builder, R.string.visit_campaign };
    private final int[] descriptionResIds = { R.string.ads_intro_desc01, R.string.ads_intro_desc02 };

    IntroPagerAdapter(Context context) {
    }

    @Override
    public int getCount() {
      return videoRawIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // Matches the page view that instantiateItem returns as the page's key object.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Context context = container.getContext();
      LayoutInflater inflater = LayoutInflater.from(context);

      // Inflated without attaching so it can be added to the container explicitly below, as
      // instantiateItem must do.
      View layout = inflater.inflate(R.layout.biz_ads_intro_view, container, false);

      TextView textView = (TextView) layout.findViewById(R.id.textview_title);
      textView.setText(titleResIds[position]);

      textView = (TextView) layout.findViewById(R.id.textview_description);
      textView.setText(buildDescription(context, descriptionResIds[position]));

      container.addView(layout);

      Logger.debug(TAG, "instantiateItem: " + position);

      ScaleTypeVideoView videoView = layout.findViewById(R.id.videoview);
      videoView.setScaleType(ScaleTypeVideoView.ScaleType.CENTER_CROP);
      videoView.setDataSource(container.getContext(), ViewUtils.getResourceUri(container.getContext(), videoRawIds[position]));
      videoView.setLooping(true);
      videoView.play();

      // The container's tag holds only the video view of the page instantiated most recently, and
      // the pager may instantiate a neighbour after the visible page.
      container.setTag(videoView);

      return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      Logger.debug(TAG, "destroyItem: " + position);
      container.removeView((View) object);
    }

    private CharSequence buildDescription(Context context, int descriptionResId) {
      // The grammar looks like this: a{b}c{d}
      // Collect the bold texts
      String rawString = context.getString(descriptionResId);
      List<String> toBoldTexts = Lists.newArrayList();
      // Example: for "a{b}c{d}" the first pass cuts to "b}c{d}" and collects "b", leaving "c{d}".
      // The second pass collects "d", leaving "". The third finds no "{" and stops, giving ["b",
      // "d"].
      while (true) {
        String startTag = "{";
        int startIndex = rawString.indexOf(startTag);
        if (startIndex == -1) {
          break;
        }
        rawString = rawString.substring(startIndex + startTag.length());

        String endTag = "}";
        int endIndex = rawString.indexOf(endTag);
        // An unmatched "{" has already been cut off, so the loop goes on looking for the next "{";
        // for "a{b" nothing is collected.
        if (endIndex < 0) {
          continue;
        }

        String boldText = rawString.substring(0, endIndex);
        toBoldTexts.add(boldText);
        rawString = rawString.substring(endIndex + endTag.length());
      }

      // The displayed text is the original string with every brace removed ("abcd" in the
      // example), so the collected texts appear in it unchanged.
      String text = context.getString(descriptionResId).replaceAll("[{}]", "");

      return !toBoldTexts.isEmpty() ? TextDecorator.applySpans(text, it -> createSpans(it), toBoldTexts) : text;
    }

    /**
     * Builds new span objects on each call, because one span object set again on a Spannable moves
     * to the new range instead of being copied.
     */
    private static List<CharacterStyle> createSpans(Object object) {
      return Lists.newArrayList(new CharacterStyle[] {
          new StyleSpan(Typeface.BOLD),
          new ForegroundColorSpan(Color.BLACK)
      });
    }
  }
}
