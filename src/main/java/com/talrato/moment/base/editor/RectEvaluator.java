package com.talrato.moment.base.editor;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

/**
 * Animates a drawable's bounds: a new Rect each frame, between the start and the end.
 */
class RectEvaluator implements TypeEvaluator<Rect> {
	@Override
	public Rect evaluate(float fraction, Rect start, Rect end) {
		return new Rect(interpolate(start.left, end.left, fraction), interpolate(start.top, end.top, fraction),
				interpolate(start.right, end.right, fraction), interpolate(start.bottom, end.bottom, fraction));
	}

	private static int interpolate(int start, int end, float fraction) {
		return (int) (start + fraction * (end - start));
	}
}
