/*
 * Supplies the pages of a swipeable profile header: each position maps to a layout resource id
 * from the supplied list, and that page's view is inflated once, cached by position, filled from
 * the user's profile map and added to the pager's container. The pager calls instantiateItem to
 * show a page and destroyItem to remove it, and the returned view also serves as the page key
 * checked by isViewFromObject. Taps on the headshot are handed back to the owning fragment, which
 * must be a ProfilePage.
 */
package com.talrato.moment.ui.profile;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.widget.RichTextView;

import java.util.List;

public class ProfileHeaderPageAdapter extends PagerAdapter {

  // Clicks on the website text are ignored.
  static void bindText(View view, int type, String text) {
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
      // Each page key is the page's own view, because instantiateItem returns the view it added.
      return view == object;
  }   
  
  @Override
  public void destroyItem(ViewGroup container, int position, Object obj) {
      // This only detaches the view; its slot in cachedViews keeps it, so the same view is added
      // again when the position is next instantiated.
      container.removeView((View)obj);
  }
  
  // Forces the pager to rebuild every page when the data set changes
  @Override
  public int getItemPosition(Object object){
      return POSITION_NONE;
  }      

  private LayerFragment fragment;
  private User user;
  /**
   * Sized from layoutIds at construction, so slot i holds the view inflated for position i.
   */
  private View[] cachedViews;
  private List<Integer> layoutIds;

  public ProfileHeaderPageAdapter(LayerFragment fragment, User user, List<Integer> layoutIds) {
    this.fragment = fragment;
    this.user = user;
    this.layoutIds = layoutIds;
    this.cachedViews = new View[layoutIds.size()];
  }

  @Override
  public int getCount() {
    return layoutIds.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    int layout = layoutIds.get(position);

    FragmentActivity activity = fragment.getActivity();
    
    // Inflation happens only the first time a position is shown; later calls reuse the cached
    // view, but the data binding below still runs on every call.
    if (cachedViews[position] == null)
      cachedViews[position] = LayoutInflater.from(fragment.getActivity()).inflate(layout, null);
    
    View view = cachedViews[position];
    // The layout id decides which widgets get bound; a layout outside these three cases is added
    // to the container with no data bound.
    switch(layout) {
    case R.layout.profile_header_information:
      TextView txtvwJobTitle = (TextView)view.findViewById(R.id.profile_header_textview_profession);
      TextView txtvwCompany = (TextView)view.findViewById(R.id.profile_header_textview_company);
      TextView txtvwLocation = (TextView)view.findViewById(R.id.profile_header_textview_location);
      RelativeLayout locationLayout = (RelativeLayout)view.findViewById(R.id.profile_header_textview_location_layout);
      
      // Each field is hidden with GONE when its profile value is null or empty, so a missing entry
      // takes no space.
      txtvwJobTitle.setVisibility(TextUtils.isEmpty(user.profile.get(ProfileKey.JOB_TITLE)) ? View.GONE : View.VISIBLE);
      txtvwJobTitle.setText(user.profile.get(ProfileKey.JOB_TITLE));
      txtvwCompany.setVisibility(TextUtils.isEmpty(user.profile.get(ProfileKey.COMPANY)) ? View.GONE : View.VISIBLE);
      txtvwCompany.setText(user.profile.get(ProfileKey.COMPANY));
      locationLayout.setVisibility(TextUtils.isEmpty(user.profile.get(ProfileKey.LOCATION)) ? View.GONE : View.VISIBLE);
      txtvwLocation.setText(user.profile.get(ProfileKey.LOCATION));
      
      break;
    case R.layout.profile_header_website:
      TextView txtvwAboutMe = (TextView)view.findViewById(R.id.profile_header_textview_about_me);
      RichTextView txtvwWebsite = (RichTextView)view.findViewById(R.id.profile_header_textview_website);
      txtvwAboutMe.setVisibility(TextUtils.isEmpty(user.profile.get(ProfileKey.ABOUT)) ? View.GONE : View.VISIBLE);
      // Short texts are centred and longer ones left-aligned: 12 characters gives CENTER and 45
      // gives LEFT. A null or empty value also gives CENTER, and that test comes first, so
      // length() is never called on null.
      txtvwAboutMe.setGravity(TextUtils.isEmpty(user.profile.get(ProfileKey.ABOUT)) || user.profile.get(ProfileKey.ABOUT).length() < 30 ? Gravity.CENTER: Gravity.LEFT);
      txtvwAboutMe.setText(user.profile.get(ProfileKey.ABOUT));

      txtvwWebsite.setVisibility(TextUtils.isEmpty(user.profile.get(ProfileKey.WEB_SITE)) ? View.GONE : View.VISIBLE);
      // Links in the website text are drawn in opaque white.
      txtvwWebsite.setHyperlinkColor(0xffffffff);
      txtvwWebsite.setRichText(user.profile.get(ProfileKey.WEB_SITE));
      txtvwWebsite.setOnTextClickListener(ProfileHeaderPageAdapter::bindText);
      break;
    case R.layout.profile_header_headshot:
      TextView textviewUID = (TextView)view.findViewById(R.id.profile_header_cell_textview_uid);
      ImageView mBestArtist = (ImageView)view.findViewById(R.id.profile_header_cell_best_artist);
      mBestArtist.setVisibility(UserUtils.isBestArtist(activity, user) ? View.VISIBLE : View.GONE);
      
      ImageView imageviewHeadshot = (ImageView)view.findViewById(R.id.profile_header_cell_imageview_headshot);
      ImageLoader2.loadHeadshot(fragment.getActivity(), user.id, imageviewHeadshot);
      // A uid of "abc" shows as "@abc"; an empty uid shows nothing instead of a bare "@".
      textviewUID.setText(user.uid.isEmpty() ? "" : "@" + user.uid);
      // The headshot responds to taps only when the user has one.
      imageviewHeadshot.setEnabled(UserUtils.hasHeadshot(user));
      imageviewHeadshot.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onHeadshotClick(v);
        }        
      });
      break;
    default:
      break;
    }
    container.addView(view);

    return view;
  }
  
  final void onHeadshotClick(View v) {
    // The cast requires the adapter's fragment to be a ProfilePage; any other LayerFragment throws
    // ClassCastException on the first headshot tap.
    ProfilePage page = ((ProfilePage) this.fragment);
    page.showHeadshot(); 
  }

}
