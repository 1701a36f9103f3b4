/*
 * Lets the user paint or erase a mask over an input image and save it. onCreate decodes the
 * intent's "input" and optional "sketch" files into MaskPreview, and it wires the draw and erase
 * buttons, four brush-size DotViews and a reset button. Touches in the preview feed a magnified
 * SnapshotView. The refresh button's context menu exists only between onStart and onStop. Back
 * opens that menu when the mask was edited. Saving writes a 512×512 PNG to "output", writes the
 * sketch to its own path, and returns both paths.
 */
package com.talrato.moment.ui.studio.mask;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.ImageViewUtil;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.ProjectorView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MaskActivity extends LayerFragmentActivity {

    public static final String TAG = MaskActivity.class.getSimpleName();

	@BindView(R.id.help)
	ImageView mHelpView;

    @BindView(R.id.projector_view)
    ProjectorView mProjectorView;

    @BindView(R.id.dashboard_container)
	View mDashboardContainer;

	@BindView(R.id.dashboard)
    LinearLayout mDashboard;

	@BindView(R.id.preview)
    MaskPreview mMaskPreview;
	
    @BindView(R.id.addBtn)
	RadioButton drawBtn;
	@BindView(R.id.eraserBtn)
	RadioButton eraserBtn;

	@BindView(R.id.snapshot_container)
	View mSnapshotContainer;

	@BindView(R.id.snapshot)
	SnapshotView mSnapshotView;

	@BindView(R.id.refreshBtn)
    ImageButton mRefreshBtn;
	
	/**
	 * Filled by setupDotViews in order from very large to small; selectDotSize walks this list so
	 * that only one dot is highlighted.
	 */
	List<DotView> dotViews = new ArrayList<>();

    /**
     * Starts as Draw to match drawBtn being checked in setupDrawButtons.
     */
    private MaskPreview.DrawOption drawOption = MaskPreview.DrawOption.Draw;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask);

		// These steps use bound fields and findViewById, so they must run after setContentView.
		setupDrawButtons();
		setupDotViews();
		setupRefreshButton();

		Bitmap sketch = null;
		// Any failure while decoding the sketch is logged and leaves sketch null, and editing goes
		// on without one.
		try {
			sketch = BitmapFactory.decodeFile(getIntent().getStringExtra("sketch"));
		} catch (Exception e) {
			e.printStackTrace();
		}

        final Bitmap input = BitmapFactory.decodeFile(getIntent().getStringExtra("input"));
		// Without an input image there is nothing to mask, so the rest of setup is skipped.
		// Dismissing the dialog finishes the activity.
		if (input == null) {
			AlertBuilder.with(this).setMessage(R.string.unknown_error).setOnDismissListener(this::exitOnDialog).show();
			return;
		}

		mMaskPreview.setImage(input, sketch);
		mMaskPreview.setTouchFocusListener(this::updateSnapshot);

        getMaterialMenu().setIconState(MaterialMenuDrawable.IconState.ARROW).setOnClickListener(this::onBackClicked);

        setPrimaryColor(R.color.studio_primary);
	}
	private void exitOnDialog(DialogInterface dialog) { finish(); }

	// Shows a magnified piece of the preview around the touched point.
	private void updateSnapshot(float x, float y) {
		final int w = mSnapshotView.getWidth();
		final int h = mSnapshotView.getHeight();
		// A snapshot is made only for points strictly inside the preview, and only once the
		// snapshot view has been laid out with a nonzero size.
		if(x > 0 && y > 0 && w > 0 && h > 0 && x < mMaskPreview.getWidth() && y < mMaskPreview.getHeight()) {
			// 4 / 2.5f is float arithmetic and evaluates to 1.6 before it is passed as the last
			// argument.
			Bitmap bitmap = mMaskPreview.getSnapshotBitmap((int) x, (int) y, w, h, 4 / 2.5f);
			mSnapshotView.setSnapshotBitmap(bitmap);
			mSnapshotView.invalidate();
		}
	}

	private void onBackClicked(View view) {
    	onBackPressed();
	}

    @Override 
    protected void onStop() {
        super.onStop();
        // Undoes the registration made in onStart, so the context menu is available only while the
        // activity is started.
        unregisterForContextMenu(mRefreshBtn);
    }
    
    @Override 
    protected void onStart() {
        super.onStart();
        registerForContextMenu(mRefreshBtn);
    }
	
    @Override
    public void onBackPressed() {
		// The order matters. Open help is closed first through its click listener, hideHelp. After
		// that, unsaved edits raise the save, discard or cancel menu. Only an unedited preview
		// exits directly.
		if(mHelpView.getVisibility() == View.VISIBLE) {
			mHelpView.callOnClick();
		} else if(mMaskPreview.isDirty()) {
            openContextMenu(mRefreshBtn);
        } else {
            super.onBackPressed();
        }
    }
	
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Item ids 0, 1 and 2 are matched in onContextItemSelected. Cancel (2) has no case there
        // and goes to the superclass.
        menu.add(0, 0, 0, R.string.save);
        menu.add(0, 1, 0, R.string.discard);
        menu.add(0, 2, 0, R.string.cancel);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case 0:
            // Returns true even when saving fails, in which case the activity stays open behind an
            // error dialog.
            saveAndReturn();
            return true;
        case 1:
        	finish();
        	return true;
        default:
            return super.onContextItemSelected(item);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mask_help, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case R.id.menu_mask_help:
        	showHelp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void updateLayout(boolean looksLikeLandscape) {
    	super.updateLayout(looksLikeLandscape);
		// In landscape the projector fills the width and wraps its height; portrait does the
		// reverse.
		mProjectorView.setSize(looksLikeLandscape ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
				looksLikeLandscape ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);

		if(isProjectorEnabled()) {
			final int margin = ScreenUtil.dpToPx(looksLikeLandscape ? 32f : 48f);
			mProjectorView.setViewPadding(margin);

			// Example: in portrait, with a 1920 px tall screen and 96dp equal to 288 px, sz = 1920
			// - 576 = 1344. In landscape, a 1920 px wide screen gives sz = 1440.
			int sz = looksLikeLandscape ? (ScreenUtil.getScreenWidth() * 3 / 4) : (ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(96f) * 2);
			mProjectorView.setBindingViewSize(sz, sz);
		}
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDashboardContainer.getLayoutParams();
		if(looksLikeLandscape) {
            // Passing 0 as the anchor removes the opposite rule, so switching orientation never
            // leaves both BELOW and RIGHT_OF set.
            lp.addRule(RelativeLayout.BELOW, R.id.projector_view);
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            mDashboard.setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout.LayoutParams) mSnapshotContainer.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            int size = ScreenUtil.getDimensionPixelSize(R.dimen.mask_snapshot_size);
            ScreenUtil.setSize(mSnapshotContainer, size, size);
        } else {
            lp.addRule(RelativeLayout.BELOW, 0);
        	lp.addRule(RelativeLayout.RIGHT_OF, R.id.projector_view);
        	mDashboard.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout.LayoutParams) mSnapshotContainer.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            int size = ScreenUtil.getDimensionPixelSize(R.dimen.mask_snapshot_size);
            ScreenUtil.setSize(mSnapshotContainer, size, size);
        }

		// Decodes the help image again for the new screen size if it was showing.
		if(mHelpView.getVisibility() == View.VISIBLE) {
			showHelp();
		}
    }

	public void showHelp() {
		BitmapFactory.Options optjpeg = BitmapUtil.newOptions();
		// RGB_565 stores 2 bytes per pixel and has no alpha.
		optjpeg.inPreferredConfig = Bitmap.Config.RGB_565;

		int ws = ScreenUtil.getScreenWidth();
		int hs = ScreenUtil.getScreenHeight();

		// Only hs is rescaled, as 720 * hs / ws. For example, a 1080×1920 screen gives hs = 1280
		// while ws stays 1080. Multiplying before dividing keeps integer precision.
		if(ws > 720)
			hs = 720 * hs / ws;

		// Releases any bitmap already shown, since showHelp runs again from updateLayout while
		// help is visible.
		ImageViewUtil.release(mHelpView);
		mHelpView.setBackgroundColor(0xff000000);
		mHelpView.setImageBitmap(BitmapUtil.decodeScaled(() -> loadHelpBitmap(optjpeg), ws, hs, optjpeg));
		mHelpView.invalidate();
		mHelpView.setOnClickListener(this::hideHelp);
		mHelpView.setVisibility(View.VISIBLE);
	}
	private Bitmap loadHelpBitmap(BitmapFactory.Options optjpeg) {
		return BitmapFactory.decodeResource(getResources(), R.drawable.mask_explanation, optjpeg);
	}
	private void hideHelp(View button) {
		mHelpView.setVisibility(View.GONE);
        ImageViewUtil.release(mHelpView);
	}
    
	private void setupDrawButtons() {
		DrawModeClickListener l=new DrawModeClickListener();
		// Draw is the initial mode, matching drawOption's default.
		drawBtn.setChecked(true);
		drawBtn.setOnClickListener(l);
		eraserBtn.setOnClickListener(l);
	}

	private void setupDotViews() {
		DotSizeClickListener l=new DotSizeClickListener();
		DotView veryLarge=(DotView) findViewById(R.id.veryLarge);
		veryLarge.setOnClickListener(l);
    	dotViews.add(veryLarge);
    	DotView large=(DotView) findViewById(R.id.large);
    	large.setOnClickListener(l);
    	dotViews.add(large);
    	DotView normal=(DotView) findViewById(R.id.normal);
    	normal.setOnClickListener(l);
    	dotViews.add(normal);
    	DotView small=(DotView) findViewById(R.id.small);
    	small.setOnClickListener(l);
    	dotViews.add(small);
    	// Normal is the initial brush size, and selecting it also pushes its size to the preview.
    	selectDotSize(normal);
	}

    private class DrawModeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A click from any other view leaves drawOption unchanged, but the current value is
			// still sent to the preview.
			if(v == drawBtn)
				drawOption = MaskPreview.DrawOption.Draw;
			else if(v == eraserBtn)
				drawOption = MaskPreview.DrawOption.Eraser;

			mMaskPreview.setDrawOption(drawOption);
		}
	}

    private class DotSizeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			selectDotSize((DotView) v);
		}
	}

	private void saveAndReturn() {
        // first is used as the mask and second as the sketch.
        Pair<Bitmap, Bitmap> tp = mMaskPreview.createMaskPair();
    	final Bitmap bitmap = tp.first;
    	final Bitmap sketch = tp.second;
		try {
            // The mask is always resized to 512×512 without filtering, whatever the preview size;
            // the sketch is saved at its own size.
            Bitmap result = Bitmap.createScaledBitmap(bitmap, 512, 512, false);
			String output = getIntent().getStringExtra("output");
			String sketchpath = getIntent().getStringExtra("sketch");
			saveBitmap(result, output);
			// The sketch is written only when the caller gave a sketch path. The result carries
			// the mask path under "data" and that sketch path, possibly null, under "sketch".
			if (sketchpath != null) {
				saveBitmap(sketch, sketchpath);
			}
			setResult(Activity.RESULT_OK, new Intent().putExtra("data", output).putExtra("sketch", sketchpath));
			finish();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			System.out.println("FileNotFoundException " + e);
			AlertBuilder.with(this).setMessage(R.string.unknown_error).show();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("e = " + e);
			AlertBuilder.with(this).setMessage(R.string.unknown_error).show();
		}
	}

	private void saveBitmap(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			// A false return from compress becomes an IOException so saveAndReturn reports it; the
			// finally block closes the stream on both paths.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				throw new IOException("Could not compress bitmap to " + path);
			}
		} finally {
			out.close();
		}
	}

	private void confirmReset() {
		// The mask is cleared only from the positive button; cancelling leaves it as it was.
		AlertBuilder.with(this).setTitle(R.string.reset_mask).withCancelButton().setPositiveButton(R.string.yes, this::resetMask).show();
	}
	private void resetMask(DialogInterface dialog, int which) {
		mMaskPreview.clear();
	}

    private void onResetClicked(View view) {
        confirmReset();
    }

	private void setupRefreshButton() {
		mRefreshBtn.setOnClickListener(this::onResetClicked);
	}
	
	private void selectDotSize(DotView dot){
	    // Highlights the tapped dot and clears the other three, then passes that dot's getDotSize
	    // value to the preview's setDotRadius.
	    Pipeline.of(dotViews).forEach(other -> updateDotSelection(dot, other));
	    mMaskPreview.setDotRadius(dot.getDotSize());
	}
	// Highlights dot2 only when it is the selected dot.
	static void updateDotSelection(DotView dot, DotView dot2){ dot2.setHighlighted(dot2 == dot);}
}
