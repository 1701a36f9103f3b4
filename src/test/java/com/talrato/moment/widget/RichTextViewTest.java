package com.talrato.moment.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.util.KeywordSpanBuilder;

import com.talrato.moment.sdk.model.Tags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Captions and comments: hashtags, mentions and links in a post's text become tappable and report
 * what was tapped; the publish page collects the same tags.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RichTextViewTest {
    private final List<String> clicks = new ArrayList<>();

    /**
     * Span taps go through the click throttle, which the whole run shares: an earlier test's last
     * tap may have left it held, its re-arm dropped with that test's looper.
     */
    @Before
    public void releaseClickThrottle() throws ReflectiveOperationException {
        AppHarness.freeClickThrottle();
    }

    private List<String> tapAll(CharSequence text) {
        RichTextView view = new RichTextView(RuntimeEnvironment.getApplication());
        view.setOnTextClickListener((v, type, tapped) -> clicks.add(type + ":" + tapped));
        view.setRichText(text);
        Spanned spanned = (Spanned) view.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        for (ClickableSpan span : spans) {
            span.onClick(view);
            // taps closer together than the click throttle's window are dropped
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        return clicks;
    }

    @Test
    public void tagsMentionsAndLinksReportTheirTypeAndText() {
        assertEquals(Arrays.asList("1:#sunset", "2:@amy_l", "3:https://example.org/p?x=1", "1:＃夕陽"),
                tapAll("Look #sunset with @amy_l https://example.org/p?x=1 ＃夕陽"));
    }

    @Test
    public void signsInsideWordsAndRunOnTagsAreNotTags() {
        assertEquals(Arrays.asList("2:@b"), tapAll("mail a@b.c x#no #a#b @b"));
    }

    /** A tap on a comment's plain text, beside its mention, reaches the comment's row. */
    @Test
    public void aTapBesideTheTagsReachesTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout row = new FrameLayout(activity);
        row.setOnClickListener(v -> clicks.add("row"));
        RichTextView view = new RichTextView(activity);
        view.setRichText("nice one @amy_l");
        row.addView(view);
        activity.setContentView(row);
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("row"), clicks);
    }

    /** A dialog text whose template has no {keyword} (as a translation may) shows as it is. */
    @Test
    public void aKeywordTemplateWithoutKeywordsBuildsItsPlainText() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.no_activity_desc), KeywordSpanBuilder.create(app)
                .withTemplateRes(R.string.no_activity_desc).build().toString());
    }

    @Test
    public void publishedTagsAreLowercaseAndDistinctAndMentionsKeepTheirCase() {
        assertEquals(Arrays.asList("beach", "sunset"), Tags.parseHashtags("#Beach day #sunset #beach"));
        assertEquals(Arrays.asList("Amy", "amy"), Tags.parseMentions("@Amy and @amy and @Amy"));
    }
}
