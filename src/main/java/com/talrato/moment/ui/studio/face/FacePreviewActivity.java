/*
 * Lets the user drag, pinch and twist a photo under an eyeline mask view, then saves the framed
 * result as a full image and a square thumbnail for one face and emotion. onCreate reads the face
 * id and emotion from the intent, and a one-shot layout listener decodes the input photo once the
 * preview has its size. Touches feed a GestureDetector whose listener edits previewMatrix and
 * moves center, the pivot for rotation and scaling. OK starts an async task that renders the
 * preview to a bitmap, writes both files, refreshes caches and finishes with the emotion index.
 * Back and OK are ignored while any finger is down.
 */
package com.talrato.moment.ui.studio.face;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.ContextAsyncTask;
import com.talrato.moment.base.FileLog;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FacePreviewActivity extends LayerFragmentActivity {
	public static final String TAG = FacePreviewActivity.class.getSimpleName();

	@BindView(R.id.face_preview_button_ok) ImageButton mOkButton;
	@BindView(R.id.face_preview) ImageView mPreview;
	@BindView(R.id.face_imageview_eyeline_mask) ImageView mEyelineMaskView;

	/**
	 * Gestures post translations, rotations and scales onto this one matrix, so they build on the
	 * centered start that showPreviewImage sets.
	 */
	private final Matrix previewMatrix = new Matrix();
	/**
	 * Pivot in pixels; it moves with each drag so rotation and scaling keep turning about the same
	 * point of the image.
	 */
	private Point center;
	private File fullImageFile, thumbImageFile;

	/** Tells the number of fingers on screen. */
	private int touchPointerCount = 0;
	/**
	 * One-based: the intent's zero-based "emotion_id" plus one, used for file names, the title
	 * array and the result extra.
	 */
	private int emotionIndex;
	private String faceId;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_face_preview);
		// Runs before layout, so the layout listener below sees the adjusted heights.
		adjustPreviewSize();

		faceId = getIntent().getStringExtra("face_id");
		emotionIndex = getIntent().getIntExtra("emotion_id", 0) + 1; // emotionIndex starts from 1
		fullImageFile = FileUtils.getFaceImageFile(faceId, emotionIndex);
		thumbImageFile = FileUtils.getFaceThumbFile(faceId, emotionIndex);

		center = new Point(ScreenUtil.getScreenWidth() >> 1, ScreenUtil.dpToPx(320.0F) >> 1);
		getActionBarHelper().setIconState(MaterialMenuDrawable.IconState.ARROW).setNavigationOnClickListener(this::onNavigationClicked)
			.setTitle(getResources().getStringArray(R.array.custom_photo_phiz)[emotionIndex]);
		setThemeColor(R.color.studio_primary);

		mOkButton.setOnClickListener(this::onOkClicked);
		GestureDetector detector = new GestureDetector(this, new TouchGestureListener());
		mPreview.setOnTouchListener((v, e) -> onPreviewTouch(detector, v, e));

		ViewTreeObserver vto = mPreview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				// Removing itself first makes the decode run once; it waits for layout because the
				// preview's width and height are zero before then.
				mPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				Logger2.log(TAG, String.format("onPostCreate: screen(%d, %d), preview(%d, %d))", ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), mPreview.getWidth(), mPreview.getHeight()));

				Bitmap bitmap = BitmapUtil.decodeFile(getIntent().getStringExtra("input"), mPreview.getWidth(), 0);

				if (bitmap != null) {
					// Scaled to the preview height; showPreviewImage then centers it, so a wider
					// image overflows equally on both sides.
					bitmap = BitmapUtil.scaleToHeight(bitmap, mPreview.getHeight());
					showPreviewImage(bitmap);
				} else {
					// If decoding yields nothing, the alert's OK leaves the screen through
					// onBackPressed.
					AlertBuilder.with(FacePreviewActivity.this).setMessage(R.string.camera_no_space).setPositiveButton(R.string.ok, this::onDialogDismissed).show();
				}
			}

			final void onDialogDismissed(DialogInterface dialog, int which) {
				dialog.dismiss();
				FacePreviewActivity.this.onBackPressed();
			}
		});
	}

	private void onNavigationClicked(View v) {
		onBackPressed();
	}

	private void onOkClicked(View v) {
		// OK is ignored while any finger is down; the count drops to zero only on ACTION_UP.
		if (getTouchPointerCount() == 0) {
			createSaveTask().execute(mPreview);
		}
	}

	private boolean onPreviewTouch(GestureDetector detector, View v, MotionEvent e) {
		// Any event other than ACTION_UP leaves the count at one or more, so lifting one of two
		// fingers still blocks OK and back until the last finger lifts.
		touchPointerCount = e.getPointerCount();
		switch(e.getAction()) {
		case MotionEvent.ACTION_UP:
			touchPointerCount = 0;
			break;
		}
		return detector.onTouchEvent(e);
	}

	private void showPreviewImage(Bitmap bitmap) {
		// The pivot restarts at the middle of the mask, discarding drift from earlier drags.
		center.set(ScreenUtil.getScreenWidth() >> 1, mEyelineMaskView.getHeight() >> 1);
		previewMatrix.reset();
		// Centers the bitmap; the shift keeps the sign, e.g. a 1440 wide bitmap in a 1080 wide
		// preview gives (1080 - 1440) >> 1 = -180.
		previewMatrix.setTranslate((mPreview.getWidth() - bitmap.getWidth()) >> 1, (mPreview.getHeight() - bitmap.getHeight()) >> 1);
		mPreview.setImageBitmap(bitmap);
		mPreview.setScaleType(ImageView.ScaleType.MATRIX);
		mPreview.setImageMatrix(previewMatrix);
		Logger2.log(TAG, String.format(Locale.ENGLISH, "setMatrixPreviewImage: screen(%d, %d), preview(%d, %d), bitmap(%d, %d), translate(%d, %d)", ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight(), mPreview.getWidth(), mPreview.getHeight(), bitmap.getWidth(), bitmap.getHeight(), (mPreview.getWidth() - bitmap.getWidth()) >> 1, (mPreview.getHeight() - bitmap.getHeight()) >> 1));
	}

	/**
	 * Sets the heights of the preview and the eyeline mask to the screen
	 * width when the layout leaves no room for the full preview height.
	 */
	private void adjustPreviewSize() {
		ViewGroup.MarginLayoutParams prevParams = (ViewGroup.MarginLayoutParams) mPreview.getLayoutParams();
		ViewGroup.MarginLayoutParams maskParams = (ViewGroup.MarginLayoutParams) mEyelineMaskView.getLayoutParams();

		// Both views get the screen width as their height when hasTallScreen is false or the
		// screen is narrower than the camera_preview_height dimension.
		if (!hasTallScreen() || ScreenUtil.getScreenWidth() < ScreenUtil.dimenToPx(R.dimen.camera_preview_height)) {
			maskParams.height = ScreenUtil.getScreenWidth();
			mEyelineMaskView.setLayoutParams(maskParams);

			prevParams.height = ScreenUtil.getScreenWidth();
			mPreview.setLayoutParams(prevParams);
		}
	}

	@Override
	public void onBackPressed() {
		if (getTouchPointerCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog if the activity goes away while the save task still shows it.
		LoadingDialog.dismiss();
	}

//////////////////////////////////////////////////////////////////////
// Utilities
//////////////////////////////////////////////////////////////////////

	public int getTouchPointerCount() {
		return touchPointerCount;
	}

//////////////////////////////////////////////////////////////////////
// Gesture support
//////////////////////////////////////////////////////////////////////

	private class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * These hold the previous two-finger reading so each scroll applies only the change since
		 * then; they carry over between separate gestures.
		 */
		private double lastAngle = 0d;
		private double lastScale = 1d;

		@Override public boolean onDoubleTap(MotionEvent e) {
			return true;
		}

		@Override public boolean onDown(MotionEvent e) {
			// Returning true on down lets the touch listener claim the gesture, so later moves
			// keep reaching the detector.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}

		@Override public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX and distanceY are the previous position minus the current one, hence the
			// negation to move the image with the finger.
			translatePreview(-distanceX, -distanceY);

			if (e2 != null && e2.getPointerCount() == 2) {
				handleTwoFingerGesture(e2);
			}

			// Forces matrix mode in case a drag arrives before showPreviewImage has set it.
			if (mPreview.getScaleType() != ImageView.ScaleType.MATRIX) {
				mPreview.setScaleType(ImageView.ScaleType.MATRIX);
			}

			mPreview.setImageMatrix(previewMatrix);
			return true;
		}

		@Override public void onShowPress(MotionEvent e) {
		}

		@Override public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		private void translatePreview(float dx, float dy) {
			previewMatrix.postTranslate(dx, dy);
			// The pivot shifts by the same amount, truncated to int.
			center.set((int)dx + center.x, (int)dy + center.y);
		}

		private void handleTwoFingerGesture(MotionEvent e2) {
			// Angle and length of the line from pointer 1 to pointer 0, e.g. pointers at (100,100)
			// and (200,100) give dx -100, dy 0, an angle of 180 degrees and a length of 100.
			double dx = e2.getX(0) - e2.getX(1);
			double dy = e2.getY(0) - e2.getY(1);
			double currAngle = Math.atan2(dy, dx);
			double currScale = Math.hypot(dx, dy);
			scalePreview(currScale);
			rotatePreview(Math.toDegrees(currAngle));
		}

		private void rotatePreview(double degree) {
			final double dAngle = degree - lastAngle;
			// Steps of 10 degrees or more are dropped, e.g. when atan2 wraps from 179 to -179 the
			// difference is -358 and nothing rotates; lastAngle still updates, so the next step
			// starts from the new angle.
			if (Math.abs(dAngle) < 10d) {
				// only apply when the diff is small
				previewMatrix.postRotate((float)dAngle, center.x, center.y);
			}

			lastAngle = degree;
		}

		private void scalePreview(double cur) {
			float scale = (float)(cur / lastScale);
			// lastScale starts at 1 while cur is a distance in pixels, so the first pinch step
			// gives a ratio like 400 and is skipped; once lastScale is 400, a move to 420 scales
			// by 1.05.
			if (scale < 1.1 && scale > 0.9) {
				// only apply when the scaling fraction is within 10%
				previewMatrix.postScale(scale, scale, center.x, center.y);
			}

			lastScale = cur;
		}
	}

//////////////////////////////////////////////////////////////////////
// Async save task
//////////////////////////////////////////////////////////////////////

	private AsyncTask<ImageView, Void, Void> createSaveTask() {
		return new ContextAsyncTask<ImageView, Void, Void, Context>(this) {
			@Override
			protected void preExecute(Context c) {
				LoadingDialog.show(c);
			}

			@Override
			protected Void backgroundExecute(Context c, ImageView... args) {
				// Captures the preview view at scale 1, so the saved image shows the image as the
				// user placed it.
				Bitmap bitmap = BitmapUtil.fromView(args[0], 1.0f, 1.0f); // create bitmap according to the view
				saveCroppedImages(c, bitmap);
				bitmap.recycle();
				// Only thumbnail paths are invalidated in the image loader.
				refreshImageCache(c, faceId, emotionIndex);

				// When getEmotions returns an empty list, the new image and thumbnail are copied
				// to every other index from 1 to 6; a failed copy is logged and the loop goes on.
				if (ServiceLocator.get(c).faces.getEmotions(faceId).isEmpty()) {
					// copy the image to the other emotions
					for (int i = 1; i <= 6; i++) {
						if (i != emotionIndex) {
							refreshImageCache(c, faceId, i);
							try {
								Files.copy(fullImageFile, FileUtils.getFaceImageFile(faceId, i));
								Files.copy(thumbImageFile, FileUtils.getFaceThumbFile(faceId, i));
							} catch (IOException e) {
								FileLog.logError(e);
							}
						}
					}
				}

				ServiceLocator.get(c).faces.notifyChanged(faceId);
				return null;
			}

			@Override
			protected void postExecute(Context c, Void result) {
				LoadingDialog.dismiss();
				// The result extra carries the one-based index, not the zero-based value that came
				// in.
				setResult(RESULT_OK, new Intent().putExtra("emotion_id", emotionIndex));
				finish();
			}

			private void refreshImageCache(Context c, String faceId, int emotion) {
				String path = FileUtils.getFaceThumbFile(faceId, emotion).getPath();
				ImageLoader.getInstance(c).invalidate(path);
			}

			private void saveCroppedImages(Context c, Bitmap bitmap) {
				// scale the image once to eyeline size
				bitmap = BitmapUtil.scaleToWidth(bitmap, 320);

				// save full image
				Bitmap b2 = cropToFrame(bitmap);
				// Both crops read the same bitmap scaled to width 320; cropToFrame must run before
				// cropToSquare because cropToSquare recycles the bitmap it is given.
				BitmapUtil.saveToFile(b2, fullImageFile, Bitmap.CompressFormat.JPEG);
				b2.recycle();

				// save thumb image
				b2 = cropToSquare(bitmap);
				BitmapUtil.saveToFile(b2, thumbImageFile, Bitmap.CompressFormat.JPEG);
				b2.recycle();

				bitmap.recycle();
			}
		};
	}

	private Bitmap cropToFrame(Bitmap bitmap) {
		BitmapUtil.getOptions().inScaled = false;
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		// Copies a 170 by 256 region whose top-left corner is at (76, 32) of the source; parts
		// outside the source stay transparent.
		Bitmap bitmap2 = Bitmap.createBitmap(170, 256, Bitmap.Config.ARGB_8888);
		new Canvas(bitmap2).drawBitmap(bitmap, -76.0F, -32.0F, null);
		return bitmap2;
	}

	public static Bitmap cropToSquare(Bitmap bitmap) {
		BitmapUtil.getOptions().inScaled = false;
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		Bitmap sqrBitmap = Bitmap.createBitmap(170, 170, Bitmap.Config.ARGB_8888);
		// Copies a 170 by 170 region starting at (75, 75) of the source, then recycles the source,
		// so callers must not draw from it afterwards.
		new Canvas(sqrBitmap).drawBitmap(bitmap, -86 + 11, -86 +11, null);
		bitmap.recycle();
		return sqrBitmap;
	}
}
