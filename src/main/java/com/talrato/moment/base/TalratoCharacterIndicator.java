/*
 * A RelativeLayout that, once inflated, adds left and right buttons from character_indicator.
 * refreshButtons reads the app-wide background selection. In DOUBLE mode it shows both buttons and
 * marks the one matching the selected character; in SINGLE mode it hides both.
 */
package com.talrato.moment.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.enums.CharacterModel;

public class TalratoCharacterIndicator extends RelativeLayout {

	public TalratoCharacterIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TalratoCharacterIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TalratoCharacterIndicator(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// The buttons exist only after this inflation, so refreshButtons must not run before
		// onFinishInflate.
		inflate(getContext(), R.layout.character_indicator, this);

		findViewById(R.id.character_indicator_button_left).setOnClickListener(new LeftButtonClickListener(this));
		findViewById(R.id.character_indicator_button_right).setOnClickListener(new RightButtonClickListener(this));
	}
	
	public final void refreshButtons() {
		BackgroundSelection bgSelection = Talrato.appState.characterState.getSelection();
		// With no selection, the buttons keep their current state.
		if (bgSelection != null) {
			CharacterModel character = bgSelection.getCharacter();
			View left = findViewById(R.id.character_indicator_button_left);
			View right = findViewById(R.id.character_indicator_button_right);
			
			// The switch has no default, so any other mode leaves the buttons unchanged.
			switch (bgSelection.getMode()) {
				case SINGLE:
					left.setVisibility(View.GONE);
					right.setVisibility(View.GONE);
					break;
					
				case DOUBLE:
					left.setVisibility(View.VISIBLE);
					right.setVisibility(View.VISIBLE);
					// Only the button matching the character is selected; a character that is
					// neither LEFT nor RIGHT leaves both unselected.
					left.setSelected(CharacterModel.LEFT.equals(character));
					right.setSelected(CharacterModel.RIGHT.equals(character));
					break;
			}

		}
	}
}
