/*
 * Shows one circular icon per emotion index in the camera screen's list and forwards clicks to the
 * activity's setSelectedEmotion. Each bind shows the colored icon only for the selected emotion
 * and grey icons for the rest. Emotions that the avatar manager reports as complete get the done
 * mark and the saved face image; other icons are left without an image. A click redraws the whole
 * list, so both the old and the new selection update.
 */
package com.talrato.moment.ui.studio.face;

import android.content.res.TypedArray;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.util.ImageLoader2;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FaceEmotionAdapter extends AdaptedRecyclerView.ListAdapter {
    static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
        @BindView(R.id.emotion_imageview_icon) CircleImageView icon;
        @BindView(R.id.emotion_imageview_done) ImageView done;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<Integer> emotionIcons = new ArrayList<>();
    private final List<Integer> grayEmotionIcons = new ArrayList<>();

    private final AdaptedRecyclerView.OnItemClickListener itemListener = this::onItemClick;

    private FaceCameraActivity activity;
    private final String faceId;

    public FaceEmotionAdapter(FaceCameraActivity context, String avatarId, List<Integer> emotions) {
        super(context, emotions);

        this.activity = context;
        this.faceId = avatarId;

        // Both icon lists are sized by default_face_emotions, the same count the activity uses to
        // fill the emotion list, so lookups by emotion index line up with the items.
        int size = getResources2().getInteger(R.integer.default_face_emotions);

        TypedArray emotionArray = getResources2().obtainTypedArray(R.array.face_emotions);
        for(int i = 0; i < size; i++) {
            emotionIcons.add(emotionArray.getResourceId(i, 1));
        }
        emotionArray.recycle();

        TypedArray grayEmotions = getResources2().obtainTypedArray(R.array.face_emotions_gray);
        for(int i = 0; i < size; i++) {
            grayEmotionIcons.add(grayEmotions.getResourceId(i, 1));
        }
        grayEmotions.recycle();
    }

    private void onItemClick(View view, int index) {
        // The item value is the emotion index itself, which the activity uses for its title and
        // hint.
        activity.setSelectedEmotion((Integer) get2(index));
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflate2(parent, R.layout.face_emotion));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        int emotion = (Integer) get2(position);
        // Completed emotions are stored one-based, so index 0 is checked as 1; the same offset is
        // used below when the face image is loaded.
        boolean complete = ServiceLocator.get(getContext2()).avatarManager.getCompletedEmotions(faceId).contains(emotion + 1);
        boolean selected = activity.selectedEmotion == emotion;

        int resource = selected ? emotionIcons.get(emotion) : grayEmotionIcons.get(emotion);

        // The listener and every visual property are set on each bind because recycled holders
        // keep their previous state.
        vh.setOnItemClickListener(itemListener);
        vh.done.setVisibility(complete ? View.VISIBLE : View.INVISIBLE);
        vh.icon.setBorderColor(selected ? Color.WHITE : Color.TRANSPARENT);
        vh.icon.setBackgroundResource(resource);

        if (complete)
            ImageLoader2.loadFaceEmotion(getContext2(), faceId, emotion + 1, vh.icon);
        else
            vh.icon.setImageDrawable(null);
    }
}
