package com.talrato.moment.ui.sticker;

import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.widget.AdaptedRecyclerView;

import java.util.List;

public class StickerAdapter extends AdaptedRecyclerView.ListAdapter<Sticker, AdaptedRecyclerView.ItemViewHolder> {
	/**
	 * One listener serves every icon, because each click reads its sticker from the view's tag.
	 */
	private final View.OnClickListener clickListener = view -> onIconClick(view);

	public StickerAdapter(Fragment fragment, List<Sticker> items) {
		super(fragment, items);
		
	}

	private void onIconClick(View view) {
		Sticker sticker = (Sticker)view.getTag();
		
		((StickerPage)getFragment()).onStickerSelected(sticker);
	}
	
	@Override
	public int getItemViewType(int position) {
		Sticker sticker = get2(position);
		int type;
		switch(sticker.pkgId) {
		case "DESCRIPTION":
			type = 1;
			break;
		case "COPYRIGHT":
			type = 2;
			break;
		default:
			type = 0;
			break;
		}
		return type;
	}
	
	@Override
	public AdaptedRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		AdaptedRecyclerView.ItemViewHolder holder;
		// Type 1 and type 2 both use TextViewHolder but with different layouts. Any other value
		// falls back to the sticker cell.
		switch(viewType) {
		case 1:
			holder = new TextViewHolder(inflate2(parent, R.layout.sticker_description));
			break;
		case 2:
			holder = new TextViewHolder(inflate2(parent, R.layout.sticker_copyright));
			break;
		default:
			holder = new StickerViewHolder(inflate2(parent, R.layout.sticker));
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(AdaptedRecyclerView.ItemViewHolder itemHolder, int position) {
		Sticker sticker = get2(position);
		if(itemHolder instanceof StickerViewHolder) {
			StickerViewHolder holder = (StickerViewHolder)itemHolder;
			
			holder.icon.setOnClickListener(clickListener);
			// The tag is reset on every bind, so a recycled icon reports the sticker it currently
			// shows.
			holder.icon.setTag(sticker);
			ServiceLocator.get(getContext2()).stickerRepository.loadStickerIcon(sticker, holder.icon);
			
			// The badge is shown only when the page already contains this sticker.
			holder.badge.setVisibility(((StickerPage)getFragment()).containsSticker(sticker) ? View.VISIBLE : View.GONE);
		} else {
			((TextView)itemHolder.itemView).setText(sticker.text);
		}
	}
	
	static class TextViewHolder extends AdaptedRecyclerView.ItemViewHolder {
		
		public TextViewHolder(View view) {
			super(view);
		}
    }
	
    static class StickerViewHolder extends AdaptedRecyclerView.ItemViewHolder {
    	@BindView(R.id.imageview_icon) ImageView icon;
    	@BindView(R.id.imageview_badge) ImageView badge;
    	
		public StickerViewHolder(View view) {
			super(view);
		}
    }
}
