/*
 * Lays out a fixed set of RandomRoundView cards in a RelativeLayout and later fills them from an
 * ItemGroup. The base constructor calls layoutCards once, and each subclass builds its cards
 * through addCard, which gives every card a new id, the shared click listener and a size, then
 * appends it to container. bindCards walks the children in that same add order, so card i receives
 * item i. Each layout spans about 348 width units across, the width of the single wide card.
 */
package com.talrato.moment.ui.discover.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.ui.discover.ItemGroup;
import com.talrato.moment.ui.discover.RandomRoundView;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;

public abstract class RandomViewHolder extends AppRecyclerView.BaseViewHolder {

    /**
     * Assigned before layoutCards runs, because addCard attaches it to every card it creates.
     */
    private final View.OnClickListener clickListener;

    @BindView(R.id.rl_content)
    public RelativeLayout container;

    public RandomViewHolder(View v, View.OnClickListener cl) {
        super(v);
        clickListener = cl;
        // Called from the base constructor, so a subclass's layoutCards runs before that
        // subclass's own constructor body; container must already be bound by super(v).
        layoutCards(container);
    }

    public void bindCards(ItemGroup cards, int pos) {
        // The loop count comes from the container, not the item group, so cards.items needs an
        // entry for every card index or get(i) fails.
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RandomRoundView ctl = (RandomRoundView) container.getChildAt(i);
            // Each card is set to GONE before setData receives its item, the adapter position pos
            // and its own index i.
            ctl.setVisibility(View.GONE);
            ctl.setData(cards.items.get(i), pos, i);
        }
    }

    // Large card on the start side, two small cards stacked beside it.
    public static class LShapeCardsViewHolder extends RandomViewHolder {

        public LShapeCardsViewHolder(View v, View.OnClickListener cl) {
            super(v, cl);
        }

        @Override
        public void layoutCards(ViewGroup container) {
            // Large card at the start; its 326 height equals the two small cards stacked with
            // their gap, 160 + 6 + 160.
            RandomRoundView card0 = addCard(229.9f, 326.0f);

            // END_OF refers to card0's generated id, which is why addCard gives each card an id.
            RandomRoundView card1 = addCard(112.0f, 160.0f);
            ((RelativeLayout.LayoutParams) card1.getLayoutParams()).addRule(RelativeLayout.END_OF, card0.getId());
            ((RelativeLayout.LayoutParams) card1.getLayoutParams()).setMarginStart(ViewUtils.screenWidthFractionToPixels(6.0f));

            // Sits at the end of card0 and below card1, with a 6-unit top gap equal to the gap
            // between the columns.
            RandomRoundView card2 = addCard(112.0f, 160.0f);
            ((RelativeLayout.LayoutParams) card2.getLayoutParams()).addRule(RelativeLayout.END_OF, card0.getId());
            ((RelativeLayout.LayoutParams) card2.getLayoutParams()).addRule(RelativeLayout.BELOW, card1.getId());
            ((RelativeLayout.LayoutParams) card2.getLayoutParams()).setMargins(0, ViewUtils.screenWidthFractionToPixels(6.0f), 0, 0);
            ((RelativeLayout.LayoutParams) card2.getLayoutParams()).setMarginStart(ViewUtils.screenWidthFractionToPixels(6.0f));
        }
    }

    public static class RowOfThreeViewHolder extends RandomViewHolder {

        public RowOfThreeViewHolder(View v, View.OnClickListener cl) {
            super(v, cl);
        }

        @Override
        public void layoutCards(ViewGroup container) {
            // Three equal cards in a row, each END_OF the one before: 112 + 6 + 112 + 6 + 112 =
            // 348 units across.
            RandomRoundView card0 = addCard(112.0f, 160.0f);

            RandomRoundView card1 = addCard(112.0f, 160.0f);
            ((RelativeLayout.LayoutParams) card1.getLayoutParams()).addRule(RelativeLayout.END_OF, card0.getId());
            ((RelativeLayout.LayoutParams) card1.getLayoutParams()).setMarginStart(ViewUtils.screenWidthFractionToPixels(6.0f));

            RandomRoundView card2 = addCard(112.0f, 160.0f);
            ((RelativeLayout.LayoutParams) card2.getLayoutParams()).addRule(RelativeLayout.END_OF, card1.getId());
            ((RelativeLayout.LayoutParams) card2.getLayoutParams()).setMarginStart(ViewUtils.screenWidthFractionToPixels(6.0f));
        }
    }

    public static class TwoLargeCardsViewHolder extends RandomViewHolder {

        public TwoLargeCardsViewHolder(View v, View.OnClickListener cl) {
            super(v, cl);
        }

        @Override
        public void layoutCards(ViewGroup container) {
            // Two equal cards side by side: 171 + 6 + 171 = 348.
            RandomRoundView card0 = addCard(171.0f, 242.0f);

            RandomRoundView card1 = addCard(171.0f, 242.0f);
            ((RelativeLayout.LayoutParams) card1.getLayoutParams()).addRule(RelativeLayout.END_OF, card0.getId());
            ((RelativeLayout.LayoutParams) card1.getLayoutParams()).setMarginStart(ViewUtils.screenWidthFractionToPixels(6.0f));
        }
    }

    public static class WideSingleCardViewHolder extends RandomViewHolder {

        public WideSingleCardViewHolder(View v, View.OnClickListener cl) {
            super(v, cl);
        }

        @Override
        public void layoutCards(ViewGroup container) {
            // One card filling the whole 348-unit span, as tall as the two large cards.
            addCard(348.0f, 242.0f);
        }
    }

    // Two small cards stacked on the start side, large card beside them.
    public static class MixedThreeCardsViewHolder extends RandomViewHolder {

        public MixedThreeCardsViewHolder(View v, View.OnClickListener cl) {
            super(v, cl);
        }

        @Override
        public void layoutCards(ViewGroup container) {
            RandomRoundView card0 = addCard(112.0f, 160.0f);

            // Placed BELOW card0 with a 6-unit top margin, so the stack is 160 + 6 + 160 = 326,
            // the large card's height.
            RandomRoundView card1 = addCard(112.0f, 160.0f);
            ((RelativeLayout.LayoutParams) card1.getLayoutParams()).addRule(RelativeLayout.BELOW, card0.getId());
            ((RelativeLayout.LayoutParams) card1.getLayoutParams()).setMargins(0, ViewUtils.screenWidthFractionToPixels(6.0f), 0, 0);

            // END_OF card0 is enough, since card1 has the same width and the large card clears
            // both stacked cards.
            RandomRoundView card2 = addCard(229.9f, 326.0f);
            ((RelativeLayout.LayoutParams) card2.getLayoutParams()).addRule(RelativeLayout.END_OF, card0.getId());
            ((RelativeLayout.LayoutParams) card2.getLayoutParams()).setMarginStart(ViewUtils.screenWidthFractionToPixels(6.0f));
        }
    }

    /**
     * Width and height both pass through screenWidthFractionToPixels, so the card's height follows
     * the screen width, not the screen height.
     */
    RandomRoundView addCard(float widthPercentile, float heightPercentile) {
        RandomRoundView ctl = new RandomRoundView(container.getContext());
        // A generated id lets the RelativeLayout rules of cards added later point at this one.
        ctl.setId(ViewCompat.generateViewId());
        ctl.setOnClickListener(clickListener);
        ctl.setLayoutParams(new RelativeLayout.LayoutParams(ViewUtils.screenWidthFractionToPixels(widthPercentile),
                ViewUtils.screenWidthFractionToPixels(heightPercentile)));
        container.addView(ctl);
        return ctl;
    }

    public abstract void layoutCards(ViewGroup container);
}
