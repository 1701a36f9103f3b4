/*
 * Draws a three-line menu icon that morphs between burger, arrow, X and check shapes. One
 * transformation value from 0 to 2 drives every frame: draw folds it into a progress from 0 to 1,
 * and the three line methods move and rotate their line according to animationState, which names
 * the pair of icons being morphed. setIconState jumps straight to an icon. animateIconState
 * records a pendingState, and start picks the pair and direction, then runs an ObjectAnimator on
 * transformation through TRANSFORMATION_PROPERTY; the animator's end callback commits the pending
 * icon. All sizes are fixed in pixels at construction, and the line methods share one canvas save
 * stack, so they must run top, middle, bottom.
 */
package com.talrato.moment.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.Property;
import android.util.TypedValue;
import android.view.animation.DecelerateInterpolator;

public class MaterialMenuDrawable extends Drawable implements Animatable {

	/**
	 * Returned by getConstantState and replaced by mutate; its newDrawable builds a fresh instance
	 * that copies this one's sizes and current icon.
	 */
	private DrawableState constantState;

	/**
	 * Taken by setIconState and animateIconState around their state changes; draw reads the fields
	 * without it.
	 */
	private final Object lock = new Object();
	
	private final Paint strokePaint = new Paint();
	/**
	 * No line is drawn with it here; its color is the one newDrawable hands to a copy.
	 */
	private final Paint fillPaint = new Paint();
	
	private final Stroke stroke;
	
	private final int width;
	private final int height;
	private final float burgerWidth;
	private final float burgerSpacing;
	private final float strokeWidth;
	private final float unitSize; // One scaled dp unit in pixels.
	
	/**
	 * Fixed multiples of unitSize, used as step sizes for line offsets, cut lengths and rotation
	 * centres.
	 */
	private final float doubleUnit;
	private final float tripleUnit;
	private final float quadUnit;
	private final float octaUnit;
	private final float halfUnit;
	
	private final float startX;
	private final float startY;
	
	private boolean visible;
	private boolean mirrored;
	private int drawAlpha = 255;
	
	/**
	 * From 0 to 1 an animationState runs forward and from 1 to 2 it runs backward; because draw
	 * uses 2 minus values above 1, both 0 and 2 draw the pair's first icon and 1 draws its second.
	 */
	private float transformation = 0.0f;
	private ObjectAnimator animator;
	/**
	 * Set by start when an animation begins; cleared by the end callback, setIconState and stop.
	 */
	private boolean running = false;
	private IconState iconState = IconState.BURGER;
	/**
	 * Target of animateIconState; it stays set after the animation ends, and newDrawable prefers
	 * it over iconState.
	 */
	private IconState pendingState;
	/**
	 * Names the pair of icons that the current transformation morphs between; the line methods
	 * switch on it.
	 */
	private AnimationState animationState = AnimationState.BURGER_ARROW;
	
	/**
	 * Used by newDrawable with sizes already in pixels, so a copy needs no Context and gets
	 * exactly the source's geometry.
	 */
	private MaterialMenuDrawable(final int color, final Stroke stroke, final long duration, final int width, final int height, final float burgerWidth, final float burgerSpacing, final float strokeWidth, final float unitSize) {
		this.unitSize 		= unitSize;
		this.doubleUnit		= unitSize * 2f;
		this.tripleUnit		= unitSize * 3f;
		this.quadUnit		= unitSize * 4f;
		this.octaUnit		= unitSize * 8f;
		this.halfUnit		= unitSize / 2f;
		this.stroke			= stroke;
		this.width			= width;
		this.height			= height;
		this.burgerWidth	= burgerWidth;
		this.burgerSpacing	= burgerSpacing;
		this.strokeWidth	= strokeWidth;
		this.startX			= (width - burgerWidth) / 2;
		this.startY			= (height - (5 * tripleUnit)) / 2;
		
		initPaints(color);
		setupAnimator((int) duration);
		constantState = new DrawableState();
	}
	
	public MaterialMenuDrawable(final Context context, final int color, final Stroke stroke, final int unitScale, final int duration) {
		final Resources resources = context.getResources();
		
		// Each dp size is multiplied by unitScale, so a scale of 2 doubles the icon, its stroke
		// and every offset.
		this.unitSize		= dpToPx(resources, 1) 	* unitScale;
		this.doubleUnit		= dpToPx(resources, 2) 	* unitScale;
		this.tripleUnit		= dpToPx(resources, 3) 	* unitScale;
		this.quadUnit		= dpToPx(resources, 4) 	* unitScale;
		this.octaUnit		= dpToPx(resources, 8) 	* unitScale;
		this.halfUnit		= unitSize / 2;
		
		this.stroke 		= stroke;
		this.visible		= true;
		this.width			= (int) (dpToPx(resources, 40) 	* unitScale);
		this.height			= (int) (dpToPx(resources, 40) 	* unitScale);
		this.burgerWidth	= dpToPx(resources, 20) 		* unitScale;
		this.burgerSpacing	= dpToPx(resources, 18) 		* unitScale;
		// Stroke width comes from the chosen Stroke in dp, e.g. REGULAR at density 2 gives 6 px.
		this.strokeWidth	= dpToPx(resources, stroke.strokeWidth) * unitScale;
		this.startX			= (width - burgerWidth) / 2;
		this.startY			= (height - (5 * tripleUnit)) / 2;
		
		initPaints(color);
		setupAnimator(duration);
		constantState = new DrawableState();
	}
	
	public MaterialMenuDrawable(final Context context, final int color, final Stroke stroke) {
		// Defaults to unitScale 1 and an 800 ms animation.
		this(context, color, stroke, 1, 800);
	}
	
	private void initPaints(int color) {
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(color);
		
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(color);
		fillPaint.setAlpha(200);
		
		// Bounds start at the intrinsic size, so the drawing area matches the geometry above until
		// a host sets other bounds.
		setBounds(0, 0, width, height);
	}

	@Override
	public void draw(Canvas canvas) {
		if (!visible) {
			// Don't draw a thing.
			return;
		}
		
		// Folds the backward half onto the forward one: transformation 1.25 gives progress 0.75,
		// the same shape as 0.75 going forward.
		final float progress = transformation <= 1f ? transformation : 2f - transformation;
		
		if (mirrored) {
			canvas.save();
			// Flips horizontally around the left edge and shifts back by the width, so x maps to
			// width - x; with width 80 a point at x 20 lands at 60.
			canvas.scale(-1, 1, 0, 0);
			canvas.translate(-getIntrinsicWidth(), 0);
		}
		
		// Order matters: drawTopLine pushes a save that drawMiddleLine pops, and drawMiddleLine's
		// save is popped by drawBottomLine.
		drawTopLine(canvas, progress);
		drawMiddleLine(canvas, progress);
		drawBottomLine(canvas, progress);
		
		if (mirrored) {
			canvas.restore();
		}
	}

	/**
	 * Draws the middle line of the hamburger.
	 * @param canvas the canvas handle.
	 * @param progress the current transformation progress.
	 */
	private void drawMiddleLine(Canvas canvas, float progress) {
		// Restore the canvas.
		canvas.restore();
		// The restore above pops the save pushed by drawTopLine, so this line starts from the
		// unrotated canvas; the new save is popped by drawBottomLine.
		canvas.save();
		
		int alpha;
		float cutEdgeLenght;
		float rotation = 0;
		
		float rotationCenterX	= width / 2;
		float rotationCenterY	= width / 2;
		float startX			= this.startX;
		// 2.5 tripleUnits below startY is the vertical middle: 25 + 15 = 40 in an 80 px icon.
		float startY			= this.startY + (5 * tripleUnit / 2);
		float stopX				= width - this.startX;
		float stopY				= this.startY + (5 * tripleUnit / 2);
		
		switch (animationState) {
			case BURGER_ARROW:
				alpha					= 255;
				// Forward it turns 0 to 180 degrees; backward, as progress falls from 1 to 0, it
				// turns on from 180 to 360 instead of unwinding, e.g. 270 at progress 0.5.
				rotation				= isForward() ? progress * 180 : 180 + (1 - progress) * 180;
				// The cut is scaled by progress twice, so it grows slowly at first; REGULAR with
				// tripleUnit 6 at progress 0.5 cuts 0.5 * 3 = 1.5, taking 0.75 off the right end.
				cutEdgeLenght			= progress * getCutLength(progress);
				stopX					-= cutEdgeLenght / 2;
				break;

			case BURGER_X:
				// The middle line fades out as the burger becomes an X, e.g. alpha 127 at progress
				// 0.5.
				alpha					= (int) ((1 - progress) * 255);
				break;

			case ARROW_X:
				alpha					= (int) ((1 - progress) * 255);
				startX					+= (1 - progress) * (doubleUnit);
				break;

			case ARROW_CHECK:
				alpha=255;
				rotation				= isForward() ? progress * 135 : 135 - ((1 - progress) * 135);
				startX					+= (tripleUnit / 2) + quadUnit - ((1 - progress) * doubleUnit);
				// Rotation centre sits 3.5 units right of the middle: 40 + 6 + 1 = 47 when
				// unitSize is 2.
				rotationCenterX			= (width / 2) + (tripleUnit) + halfUnit;
				stopX					+= progress * unitSize;
				break;

			case X_CHECK:
				alpha					= (int) (progress * 255);
				startX					+= progress * ((tripleUnit / 2) + quadUnit);
				rotationCenterX			= (width / 2) + (tripleUnit) + halfUnit;
				stopX					+= progress * unitSize;
				rotation				= progress * 135;
				break;
				
			case BURGER_CHECK:
				alpha=255;
				startX					+= progress * ((tripleUnit / 2) + quadUnit);
				rotationCenterX			= (width / 2) + (tripleUnit) + halfUnit;
				stopX					+= progress * unitSize;
				rotation				= progress * 135;
				break;
				
			default:
				alpha					= 255;
				break;
		}
		
		// Scales the line's own alpha by the alpha set on the drawable, e.g. 127 * 128 / 255 = 63.
		strokePaint.setAlpha(alpha * drawAlpha / 255);
		canvas.rotate(rotation, rotationCenterX, rotationCenterY);
		canvas.drawLine(startX, startY, stopX, stopY, strokePaint);
		// Put back so the next line starts from the drawable's alpha.
		strokePaint.setAlpha(drawAlpha);
	}
	
	/**
	 * Draw the top line of the hamburger.
	 * @param canvas the canvas handle.
	 * @param progress the current transformation progress.
	 */
	private void drawTopLine(Canvas canvas, float progress) {
		// Save the canvas.
		canvas.save();
		
		// The save just above is popped at the start of drawMiddleLine, so both rotations below
		// move only this line.
		int alpha;
		float rotation 			= 0;
		float rotation2			= 0;
		float rotationCenterX 	= 0;
		float rotationCenterY 	= 0;
		float startX		 	= this.startX;
		// Top line sits two units below startY: 25 + 4 = 29 in the 80 px example.
		float startY			= this.startY + (doubleUnit);
		float stopX				= width - this.startX;
		float stopY				= this.startY + (doubleUnit);
		// Second pivot, half a tripleUnit right of the centre on the top line; rotation2 turns the
		// line about it after the first rotation.
		float cx				= (width / 2) + (tripleUnit / 2);
		float cy				= this.startY + (doubleUnit);
		
		switch (animationState) {
			case BURGER_ARROW:
				alpha				= 255;
				// Backward, as progress falls from 1 to 0, rotation runs from 225 on to 360, e.g.
				// 292.5 at progress 0.5.
				rotation			= isForward() ? progress * 225 : 225 + (1 - progress) * 135;
				rotationCenterX 	= (width / 2);
				rotationCenterY 	= (height / 2);
				stopX				-= getCutLength(progress);
				startX 				+= (progress * tripleUnit);
				rotation2			= 0;
				break;
			
			case BURGER_X:
				alpha				= 255;
				// At progress 1 the line is turned 44 degrees about a point four units into the
				// line, then 90 more about the second pivot.
				rotation			= 44 * progress;
				rotation2			= 90 * progress;
				rotationCenterX 	= this.startX + quadUnit;
				rotationCenterY 	= this.startY + tripleUnit;
				startX 				+= progress * tripleUnit;
				break;
				
			case BURGER_CHECK:
				alpha				= (int) ((1 - progress) * 255);
				rotation2			= 0;
				rotationCenterX 	= 0;
				rotationCenterY 	= 0;
				rotation			= 0;
				break;

			case ARROW_X:
				alpha				= 255;
				// Ends at 225 - 181 = 44 with rotation2 90 and the same pivot as BURGER_X at
				// progress 1, so the X reached from the arrow matches the X reached from the
				// burger.
				rotation			= 225 + ((-181) * progress);
				rotation2			= 90 * progress;
				rotationCenterX 	= (width / 2) + progress * (this.startX + quadUnit - width / 2);
				rotationCenterY 	= (height / 2) + progress * (this.startY + tripleUnit - height / 2);
				stopX				-= getCutLength(progress);
				startX				+= tripleUnit;
				break;
				
			case ARROW_CHECK:
				alpha				= (int) ((1 - progress) * 255);
				rotation2			= 0;
				rotationCenterX 	= (width / 2);
				rotationCenterY 	= (height / 2);
				rotation			= 225;
				// Keeps the full arrow cut so the line holds its arrow shape while it fades out.
				stopX				-= getCutLength(1);
				startX				+= tripleUnit;
				break;
				
			case X_CHECK:
				alpha				= (int) (255 * (1 - progress));
				rotation 			= 44;
				rotation2			= 90;
				rotationCenterX		= this.startX + quadUnit;
				rotationCenterY		= this.startY + tripleUnit;
				// Lengthens the line by up to one tripleUnit while it fades, e.g. 3 px at progress
				// 0.5 with tripleUnit 6.
				stopX				+= (tripleUnit - (1 - progress) * tripleUnit);
				startX				+= tripleUnit;
				break;
				
			default:
				alpha				= 255;
				break;
		}
		
		// Line alpha times drawable alpha, as in drawMiddleLine.
		strokePaint.setAlpha(alpha * drawAlpha / 255);
		canvas.rotate(rotation, rotationCenterX, rotationCenterY);
		canvas.rotate(rotation2, cx, cy);
		canvas.drawLine(startX, startY, stopX, stopY, strokePaint);
		strokePaint.setAlpha(drawAlpha);
	}
	
	/**
	 * Draw the bottom line of the hamburger.
	 * @param canvas the canvas handle.
	 * @param progress the current transformation progress.
	 */
	private void drawBottomLine(Canvas canvas, float progress) {
		// Restore the canvas.
		canvas.restore();
		// Pops the middle line's save and pushes a fresh one that the restore at the end pops,
		// leaving only a mirroring save from draw on the stack.
		canvas.save();
		
		float rotation 			= 0;
		float rotation2			= 0;
		float rotationCenterX 	= 0;
		float rotationCenterY 	= 0;
		float startX 			= this.startX;
		// Mirrors the top line about the vertical middle: 80 - 25 - 4 = 51, as far from the bottom
		// as 29 is from the top.
		float startY			= this.height - this.startY - doubleUnit;
		float stopX				= width - this.startX;
		float stopY				= this.height - this.startY - doubleUnit;
		float cx				= (width / 2) + (tripleUnit / 2);
		float cy				= this.height - this.startY - doubleUnit;

		// No alpha is set and there is no default branch: this line uses the paint at drawAlpha,
		// as reset by drawMiddleLine, and so does not fade.
		switch (animationState) {
			case BURGER_ARROW:
				// Forward 0 to 135; backward it runs on from 135 to 360, e.g. 247.5 at progress
				// 0.5.
				rotation 			= isForward() ? progress * 135 : 135 + (1 - progress) * 225;
				rotationCenterX		= (width / 2);
				rotationCenterY		= (height / 2);
				stopX				= (width - this.startX) - getCutLength(progress);
				startX 				= this.startX + (progress * tripleUnit);
				break;

			case BURGER_X:
				rotation 			= -44 * progress;
				// The second turn changes sign with direction, so going back from X the line turns
				// the other way.
				rotation2 			= isForward() ? -90 * progress : 90 * progress;
				rotationCenterX 	= this.startX + quadUnit;
				rotationCenterY 	= this.height - this.startY - tripleUnit;
				startX 				+= progress * tripleUnit;
				break;
				
			case BURGER_CHECK:
				// Slides the line's start eight units right as progress grows, shortening it into
				// one stroke of the check.
				startX 				+= octaUnit * progress;
				rotationCenterX		= (width / 2) + tripleUnit * progress;
				rotationCenterY		= (height / 2) - tripleUnit * progress;
				rotation 			= 45 * progress;
				stopX				-= getCutLength(progress);
				break;

			case ARROW_X:
				// At progress 1 this is 316 degrees, the same as -44, and with rotation2 -90 and a
				// pivot three units above the line it matches BURGER_X at progress 1.
				rotation 			= 135 + 181 * progress;
				rotation2 			= progress * -90;
				rotationCenterX 	= (width / 2) + progress * (this.startX + quadUnit - width / 2);
				rotationCenterY 	= (height / 2) + progress * ((height / 2) - this.startY - tripleUnit);
				stopX				-= getCutLength(progress);
				startX				+= tripleUnit;
				break;
				
			case ARROW_CHECK:
				rotation 			= 135 + -90 * progress;
				rotationCenterX		= (width / 2) + progress * tripleUnit;
				rotationCenterY		= (height / 2) - progress * tripleUnit;
				stopX				-= getCutLength(1);
				startX				+= tripleUnit + progress * (quadUnit + unitSize);
				break;
				
			case X_CHECK:
				// At progress 0 this is -44 and rotation2 is -90, the bottom line's X pose; at 1
				// it reaches 45 with no second turn.
				rotation 			= -44 + (89 * progress);
				rotation2			= -90 * (1 - progress);
				rotationCenterX		= this.startX + quadUnit + progress * ((width / 2) + tripleUnit - this.startX - quadUnit);
				rotationCenterY		= this.height - this.startY - tripleUnit + progress * (this.startY + height / 2 - this.height);
				startX				+= octaUnit - (1 - progress) * (quadUnit + unitSize);
				stopX				-= getCutLength(1 - progress);
				break;
		}
		
		canvas.rotate(rotation, rotationCenterX, rotationCenterY);
		canvas.rotate(rotation2, cx, cy);
		canvas.drawLine(startX, startY, stopX, stopY, strokePaint);
		canvas.restore();
	}
	
	private boolean isForward() {
		// Exactly 1 counts as forward, the point where both halves meet.
		return transformation <= 1;
	}
	
	/**
	 * How much a line is shortened, by stroke width; for ARROW_X and X_CHECK it shrinks as
	 * progress grows, otherwise it grows, e.g. REGULAR with tripleUnit 6 gives 3 at progress 0.5
	 * either way.
	 */
	private float getCutLength(float progress) {
		switch (stroke) {
			case THIN:
				return animationState == AnimationState.ARROW_X || animationState == AnimationState.X_CHECK ? (tripleUnit + halfUnit) - (tripleUnit + halfUnit) * progress : progress * (tripleUnit + halfUnit);
			case EXTRA_THIN:
				return animationState == AnimationState.ARROW_X || animationState == AnimationState.X_CHECK ? quadUnit - (tripleUnit + unitSize) * progress : progress * quadUnit;
			case REGULAR:
				return animationState == AnimationState.ARROW_X || animationState == AnimationState.X_CHECK ? (tripleUnit - tripleUnit * progress) : (progress * tripleUnit);
		}

		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
		// Stored separately because the line methods overwrite the paint's alpha and restore it
		// from this value.
		drawAlpha = alpha;
		strokePaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		strokePaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reports the drawable as transparent, so hosts draw what lies beneath it.
		return PixelFormat.TRANSPARENT;
	}
	
	/**
	 * Jumps to an icon without animating; a running animation is cancelled first.
	 */
	public void setIconState(IconState iconState) {
		synchronized (lock) {
			// Stop the ongoing animation.
			if (running) {
				animator.cancel();
				running = false;
			}
			
			// Returns only after any running animation is stopped, so asking for the current icon
			// still halts motion.
			if (this.iconState == iconState) {
				return;
			}
			
			// Each icon maps to a burger-based pair at its end value: X, arrow and check are the
			// second icon at transformation 1, and burger is BURGER_ARROW at 0.
			switch (iconState) {
				case X:
					animationState = AnimationState.BURGER_X;
					transformation = 1f;
					break;
					
				case ARROW:
					animationState = AnimationState.BURGER_ARROW;
					transformation = 1f;
					break;
					
				case CHECK:
					animationState = AnimationState.BURGER_CHECK;
					transformation = 1f;
					break;
					
				case BURGER:
					animationState = AnimationState.BURGER_ARROW;
					transformation = 0f;
					break;
			}
			
			this.iconState = iconState;
			invalidateSelf();
		}
	}
	
	/**
	 * Animates from the current state to the given one. A running animation is first ended at
	 * its target.
	 */
	public void animateIconState(IconState state) {
		// Ending the running animation fires its end callback, which commits the old target as
		// iconState, so the new animation starts from there.
		synchronized (lock) {
			if (running) {
				animator.end();
			}
			pendingState = state;
			start();
		}
	}

	public void setShown(boolean shown) {
		// Hidden draws nothing, but the icon state and animation keep running.
		this.visible = shown;
		invalidateSelf();
	}
	
	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
		invalidateSelf();
	}

	/**
	 * Boxed Float to fit TRANSFORMATION_PROPERTY, through which the animator reads and writes the
	 * value.
	 */
	public Float getTransformation() {
		return transformation;
	}

	public void setTransformation(Float transformation) {
		this.transformation = transformation;
		invalidateSelf();
	}
	
	private void setupAnimator(int duration) {
		// The single value 0 is only a placeholder; start sets the real range before each run.
		animator = ObjectAnimator.ofFloat(this, TRANSFORMATION_PROPERTY, 0);
		// A factor of 3 makes the motion start fast and slow down sharply near the end.
		animator.setInterpolator(new DecelerateInterpolator(3.0f));
		animator.setDuration(duration);
		animator.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animator) {
				// Commits the target icon, which also sets transformation to that icon's rest
				// value.
				running = false;
				setIconState(pendingState);
			}
			
		});
	}
	
	private boolean updateAnimationState() {
		// Covers all 12 ordered pairs of distinct icons; the throw is reached only when the two
		// states are equal or null.
		final boolean BURGER = iconState == IconState.BURGER;
		final boolean ARROW = iconState == IconState.ARROW;
		final boolean X = iconState == IconState.X;
		final boolean CHECK = iconState == IconState.CHECK;
		final boolean GOING_TO_BURGER = pendingState == IconState.BURGER;
		final boolean GOING_TO_ARROW = pendingState == IconState.ARROW;
		final boolean GOING_TO_X = pendingState == IconState.X;
		final boolean GOING_TO_CHECK = pendingState == IconState.CHECK;
		final boolean FORWARD;
		
		if ((BURGER && GOING_TO_ARROW) || (ARROW && GOING_TO_BURGER)) {
			animationState = AnimationState.BURGER_ARROW;
			FORWARD = BURGER;
		} else if ((ARROW && GOING_TO_X) || (X && GOING_TO_ARROW)) {
			animationState = AnimationState.ARROW_X;
			FORWARD = ARROW;
		} else if ((BURGER && GOING_TO_X) || (X && GOING_TO_BURGER)) {
			animationState = AnimationState.BURGER_X;
			FORWARD = BURGER;
		} else if ((ARROW && GOING_TO_CHECK) || (CHECK && GOING_TO_ARROW)) {
			animationState = AnimationState.ARROW_CHECK;
			FORWARD = ARROW;
		} else if ((BURGER && GOING_TO_CHECK) || (CHECK && GOING_TO_BURGER)) {
			animationState = AnimationState.BURGER_CHECK;
			FORWARD = BURGER;
		} else if ((X && GOING_TO_CHECK) || (CHECK && GOING_TO_X)) {
			animationState = AnimationState.X_CHECK;
			FORWARD = X;
		} else {
			throw new IllegalStateException(String.format("Animating from %s to %s is not supported", iconState, pendingState));
		}
		
		// FORWARD is true when the current icon is the first named in the pair, e.g. ARROW to
		// BURGER gives BURGER_ARROW with FORWARD false.
		return FORWARD;
	}

	@Override
	public void start() {
		// A second start while animating is ignored; animateIconState ends the run before calling
		// here.
		if (running) {
			// don't start if we are already running.
			return;
		}
		
		// With no pending target, or one equal to the current icon, nothing animates and the
		// drawable only redraws.
		if (pendingState != null && pendingState !=iconState) {
			running = true;
			final boolean FORWARD = updateAnimationState();
			// Forward runs 0 to 1; backward runs 1 to 2, which draw folds back to progress 1 down
			// to 0.
			animator.setFloatValues(FORWARD ? 0 : 1, FORWARD ? 1 : 2);
			animator.start();
		}
		
		invalidateSelf();
	}

	@Override
	public void stop() {
		// Ending the animator jumps to its last value and fires the end callback, which commits
		// the pending icon; otherwise only the flag is cleared.
		if (isRunning() && animator.isRunning()) {
			animator.end();
		} else {
			running = false;
			invalidateSelf();
		}
	}

	@Override
	public boolean isRunning() {
		return running;
	}
	
	@Override
	public int getIntrinsicWidth() {
		return width;
	}
	
	@Override
	public int getIntrinsicHeight() {
		return height;
	}
	
	@Override
	public ConstantState getConstantState() {
		// Refreshes the configuration mask on each call before handing the state out.
		constantState.changingConfigurations = getChangingConfigurations();
		return constantState;
	}
	
	@Override
	public Drawable mutate() {
		// Gives this drawable its own state object so later getConstantState calls no longer
		// return the one shared before.
		constantState = new DrawableState();
		return this;
	}
	
	private final class DrawableState extends ConstantState {

		private int changingConfigurations;
		
		@Override
		public int getChangingConfigurations() {
			return changingConfigurations;
		}

		@Override
		public Drawable newDrawable() {
			// Copies this drawable's pixel sizes, color and duration, then shows the pending icon
			// if there is one so the copy lands where the animation was heading.
			MaterialMenuDrawable drawable = new MaterialMenuDrawable(fillPaint.getColor(), stroke, animator.getDuration(), width, height, burgerWidth, burgerSpacing, strokeWidth, unitSize);
			drawable.setIconState(pendingState != null ? pendingState : iconState);
			drawable.setShown(visible);
			drawable.setMirrored(mirrored);
			return drawable;
		}
	}
	
	/**
	 * Which animation to run.
	 */
	public static enum AnimationState {
		/**
		 * Each value names a pair of icons, first icon at progress 0 and second at progress 1.
		 */
		BURGER_ARROW, BURGER_X, ARROW_X, ARROW_CHECK, BURGER_CHECK, X_CHECK
	}
	
	/**
	 * Icon state.
	 */
	public static enum IconState {
		BURGER, ARROW, X, CHECK
	}
	
	/**
	 * Line thickness in dp; getCutLength also picks a different cut length for each value.
	 */
	public static enum Stroke {
		// Thick stroke.
		REGULAR(3),
		// Thin stroke.
		THIN(2),
		// Extra-thin stroke.
		EXTRA_THIN(1);
		
		// The stroke width in dp.
		private final int strokeWidth;
		
		private Stroke(int strokeWidth) {
			this.strokeWidth = strokeWidth;
		}
		
	}
	
	/**
	 * Utility method to convert dp to px.
	 */
	static float dpToPx(final Resources resources, final float dp) {
		// Multiplies dp by the display density, e.g. 20 dp at density 2 gives 40 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
	
	/**
	 * Field initialisers run before any constructor body, so setupAnimator can use this property
	 * although it is declared last.
	 */
	private Property<MaterialMenuDrawable, Float> TRANSFORMATION_PROPERTY = new Property<MaterialMenuDrawable, Float>(Float.class, "transformation") {

		@Override
		public Float get(MaterialMenuDrawable object) {
			return object.getTransformation();
		}

		@Override
		public void set(MaterialMenuDrawable object, Float value) {
			object.setTransformation(value);
		}
		
	};
	
}
