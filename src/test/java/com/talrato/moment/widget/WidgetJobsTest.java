package com.talrato.moment.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.color.ColorSelectView;
import com.talrato.moment.widget.dialog.ColorPickerDialog;
import com.talrato.moment.widget.editor.DynamicListView;
import com.talrato.moment.widget.editor.VideoClipsAdapter;
import com.talrato.moment.widget.editor.VideoClipsEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Widgets the pages build on: the avatar's brightness bar, the cover color picker, the clip editor's list. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private Activity activity;

    @Before
    public void openAnActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void theBrightnessBarRunsFromZeroAtTheLeftEndToOneAtTheRight() {
        HorizontalBrightnessBar bar = new HorizontalBrightnessBar(activity);
        List<Float> progress = new ArrayList<>();
        bar.setOnProgressChangedListener(new HorizontalBrightnessBar.ProgressListener() {
            @Override
            public void onProgressChanged(float p) {
                progress.add(p);
            }

            @Override
            public void onProgressReleased(float p) {
                progress.add(p);
            }
        });
        activity.setContentView(bar);
        idleFor(0);
        View track = ((ViewGroup) bar.getChildAt(0)).getChildAt(1);
        touch(track, MotionEvent.ACTION_DOWN, 0, 20);
        touch(track, MotionEvent.ACTION_UP, track.getWidth(), 20);
        assertEquals(Arrays.asList(0f, 1f), progress);
    }

    /** The profile opens the picker at the top of the tapped color circle, in screen pixels. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theCoverColorPickerOpensWithItsSwatchesOnScreen() {
        ColorPickerDialog dialog = new ColorPickerDialog(activity).selectColor(true, 0xFF9B5BAA).setColor(1200)
                .setColorPickListener(color -> { });
        dialog.show();
        idleFor(0);
        ColorSelectView swatch = AppHarness.find(dialog.getWindow().getDecorView(), ColorSelectView.class);
        assertTrue(swatch.getGlobalVisibleRect(new Rect()));
    }

    /** The clip editing page's editor, its clips in cells a clip wide as the page's adapter makes them. */
    private DynamicListView clipList(int clips) {
        activity.setContentView(R.layout.clip_editing_page);
        VideoClipsEditor editor = activity.findViewById(R.id.clip_editor);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < clips; i++) items.add("clip " + i);
        editor.setAdapter(new VideoClipsAdapter(activity, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = convertView != null ? convertView : new View(context);
                cell.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDimensionPixelOffset(R.dimen.video_clip_width), ViewGroup.LayoutParams.MATCH_PARENT));
                return cell;
            }
        });
        idleFor(0);
        return editor.findViewById(R.id.listview);
    }

    /** As the clip editing page sets its loaded clips. */
    @Test
    public void theClipEditorLaysOutItsClips() {
        assertEquals(3, clipList(3).getChildCount());
    }

    /** A clip dragged into the list's left edge scrolls the earlier clips in; the scroll stops when the finger lifts. */
    @Test
    public void theClipListStopsScrollingWhenTheDragEnds() {
        DynamicListView list = dragTheFirstClipAtTheLeftEdge(held -> {});
        int first = list.getFirstVisiblePosition();
        assertTrue(first < 20);
        idleFor(1000);
        assertEquals(first, list.getFirstVisiblePosition());
    }

    /** On a dense screen a clip held at the list's left edge scrolls the earlier clips in by at least the 15dp scroll zone a step. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theClipListScrollsItsEdgeStepsInDpOnADenseScreen() {
        int[] scrolled = new int[1];
        dragTheFirstClipAtTheLeftEdge(list -> scrolled[0] = list.getChildAt(20 - list.getFirstVisiblePosition()).getLeft());
        assertTrue(scrolled[0] >= 15 * activity.getResources().getDisplayMetrics().density);
    }

    /** Of 30 clips, shown from the 20th, the first shown is long-pressed and moved into the left edge; whileHeld sees the list before the finger lifts. */
    private DynamicListView dragTheFirstClipAtTheLeftEdge(Consumer<DynamicListView> whileHeld) {
        DynamicListView list = clipList(30);
        list.setSelection(20);
        idleFor(0);
        View cell = list.getChildAt(0);
        float x = cell.getWidth() / 2f, y = cell.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        touch(list, MotionEvent.ACTION_MOVE, x - 1, y);
        whileHeld.accept(list);
        touch(list, MotionEvent.ACTION_UP, x - 1, y);
        return list;
    }

    /** A follow button built in code shows the user's relation, as the profile lists' buttons do. */
    @Test
    public void aFollowButtonBuiltInCodeShowsFollowing() {
        User user = new User();
        user.isFollowing = true;
        IconButton button = new IconButton(activity);
        ScreenUtil.setFollowButton(button, user);
        assertTrue(button.isSelected());
        assertNotNull(AppHarness.find(button, activity.getString(R.string.following)));
    }

    /** A policy text inflated with a plain text and no policyText, as the inflater makes it. */
    @Test
    public void aPolicyTextWithoutPolicyTextInflatesWithItsText() {
        PolicyTextView view = new PolicyTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Read before you sign up").build());
        view.onFinishInflate();
        assertEquals("Read before you sign up", view.getText().toString());
    }
}
