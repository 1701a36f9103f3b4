/*
 * Highlights mentions, hashtags and hyperlinks in text and reports taps on them. setRichText runs
 * the Patterns regexes and wraps each hit in a Span with a color, bold and a type code: 1 for
 * hashtag, 2 for mention, 3 for link. It then installs SpanTouchMethod to hit-test touches. A tap
 * goes from Span.onClick to dispatchClick, through ClickThrottle, to handleSpanClick and finally
 * to the OnTextClickListener. Colors come from XML attributes or setters and apply only to spans
 * built by later setRichText calls.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talrato.moment.R;
import com.talrato.moment.base.ClickThrottle;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.util.text.Patterns;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可以顯示特殊字體顏色的 TextView, 同時也可以讓使用者點文字部分的彈性.
  */
public class RichTextView extends AppCompatTextView {

    /**
     * type is 1, 2 or 3 as above. For hashtags and mentions, the text is trimmed and cut to begin
     * at the sign.
     */
    public interface OnTextClickListener {
        /**
         * when user click span-ed text.
         * NOTE span-ed text is separated with {@see Patterns}.
         */
        void onClick(View view, int type, String text);
    }

    /** 進一步包裝 결과 */
    private static class Match {
        /**
         * start and end are offsets into the text passed to setRichText and are used directly for
         * setSpan. isHashtag reads text.
         */
        final CharSequence text;
        final Span span;
        final int start, end;

        Match(CharSequence text, Span span, int start, int end) {
            this.text = text;
            this.span = span;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Keeps a reference to the owning view so a click can be routed to its listener.
     */
    private static class Span extends ClickableSpan {
        private int color = 0;
        private boolean bold = false;
        private RichTextView view;
        private int type;
        private String text;

        Span(RichTextView view, int type, String text) {
            this.view = view;
            this.type = type;
            // Trimmed, so the stored text can be shorter than the matched range it spans.
            this.text = text.trim();
        }

        public Span setColor(int color) {
            this.color = color;
            return this;
        }

        public Span setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        @Override
        public void onClick(View widget) {
            this.view.dispatchClick(this);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the standard link color and underline. The lines below then remove the
            // underline and set the boldness.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setFakeBoldText(bold);
            // Zero means no color was set, so the link color from super is kept.
            if (color != 0) {
                ds.setColor(color);
            }
        }
    }

    @SuppressWarnings("unused")
    private static final String TAG = "RichTextView";

    /**
     * While this is null, span taps are ignored.
     */
    private OnTextClickListener listener;

    /**
     * White is both the default and a sentinel: a white shadowColor means onFinishInflate applies
     * no custom shadow.
     */
    private int shadowColor = Color.WHITE,
                mentionColor = Color.WHITE,
                hashtagColor = Color.WHITE,
                hyperlinkColor = Color.WHITE;

    /**
     * Reads the optional colors, then turns off focus and click handling so the view itself does
     * not act as a button.
     */
    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RichTextView);
            // indices into R.styleable.RichTextView
            if (array.hasValue(R.styleable.RichTextView_android_shadowColor)) {
                shadowColor = array.getColor(R.styleable.RichTextView_android_shadowColor, shadowColor);
            }
            if (array.hasValue(R.styleable.RichTextView_mentionColor)) {
                mentionColor = array.getColor(R.styleable.RichTextView_mentionColor, mentionColor);
            }
            if (array.hasValue(R.styleable.RichTextView_hashtagColor)) {
                hashtagColor = array.getColor(R.styleable.RichTextView_hashtagColor, hashtagColor);
            }
            if (array.hasValue(R.styleable.RichTextView_hyperlinkColor)) {
                hyperlinkColor = array.getColor(R.styleable.RichTextView_hyperlinkColor, hyperlinkColor);
            }
            array.recycle();
        }
        // disable button related stuff
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);
    }

    public RichTextView(Context context) {
        this(context, null);
    }

    /**
     * These setters do not restyle existing spans; call setRichText again for the change to show.
     */
    public void setMentionColor(int mentionColor) {
        this.mentionColor = mentionColor;
    }

    public void setHashtagColor(int hashtagColor) {
        this.hashtagColor = hashtagColor;
    }

    public void setHyperlinkColor(int hyperlinkColor) {
        this.hyperlinkColor = hyperlinkColor;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Transparent, so the selection SpanTouchMethod sets on ACTION_DOWN paints no background.
        setHighlightColor(android.graphics.Color.TRANSPARENT);

        // Keeps the radius and offsets already configured and replaces only the shadow color.
        if (shadowColor != Color.WHITE) {
            // apply the custom shadow color
            setShadowLayer(getShadowRadius(), getShadowDx(), getShadowDy(), shadowColor);
        }
    }

    /*!
     * @brief parse @, #, http, and other span-able texts.
     */
    public void setRichText(CharSequence text) {
        // The three scans are not de-duplicated, so spans from different scans can cover the same
        // characters, such as a '#' inside a link.
        List<Match> matches = Lists.newArrayList();

        matches.addAll(findMentions(text));
        matches.addAll(findHashtags(text));
        matches.addAll(findLinks(text));

        SpannableString content = new SpannableString(text);
        for (Match match : matches) {
            content.setSpan(match.span, match.start, match.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without matches, no movement method is installed. TextView.setMovementMethod re-enables
        // focus and click, so the three calls below turn them off again.
        setMovementMethod(matches.isEmpty()? null : SpanTouchMethod.getInstance());
        setFocusable(false);
        setClickable(false);
        setLongClickable(false);
        super.setText(content);
    }

    public void set(CharSequence text) {
        setRichText(text);
    }

    public void setOnTextClickListener(OnTextClickListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is checked here, before throttling. handleSpanClick uses it without a further
     * check.
     */
    private void dispatchClick(Span span) {
        if (this.listener == null) {
            return;
        }
        ClickThrottle.runThrottled(() -> handleSpanClick(span));
    }

    /**
     * Only ASCII '#' or '@' found after index 0 causes a cut. Example: the trimmed text "(#tag"
     * has '#' at 1, giving "#tag". A sign at index 0 or a full-width sign leaves the text as is.
     */
    private void handleSpanClick(Span span) {
        String text = span.text;
        switch (span.type) {
            case 1: { // hashtag
                int pos;
                if ((pos = text.indexOf("#")) > 0) {
                    text = text.substring(pos);
                }
                break;
            }
            case 2: { // mention
                int pos;
                if ((pos = text.indexOf("@")) > 0) {
                    text = text.substring(pos);
                }
                break;
            }
        }
        listener.onClick(this, span.type, text);
    }

    private List<Match> findMentions(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return Collections.emptyList();
        }

        // Simple hit test for mention, don't do complex regex decoding.
        boolean hasAtSign = false;
        // A cheap check for an ASCII or full-width '@' that skips the regex when neither appears.
        for (char ch : text.toString().toCharArray()) {
            if (ch == '@' || ch == '＠') {
                hasAtSign = true;
                break;
            }
        }
        if (!hasAtSign) {
            return Collections.emptyList();
        }

        return findMatches(text, Patterns.mention, 2, mentionColor, true);
    }

    private List<Match> findHashtags(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return Collections.emptyList();
        }

        // Simple hit test for hash-tag, don't do complex regex decoding.
        boolean hasHashSign = false;
        for (char ch : text.toString().toCharArray()) {
            if (ch == '#' || ch == '＃') {
                hasHashSign = true;
                break;
            }
        }
        if (!hasHashSign) {
            return Collections.emptyList();
        }

        // Keeps only matches whose trimmed text has its last '#' or '＃' at index 0. Example:
        // "#tag" is kept, while "#a#b" is dropped because its last '#' is at 2.
        return Stream.of(findMatches(text, Patterns.hashtag, 1, hashtagColor, true))
                        .filter((Match match) -> isHashtag(match))
                        .collect(Collectors.toList());
    }

    private static boolean isHashtag(Match match) {
        String text = match.text.toString().trim();
        return text.lastIndexOf('#') == 0 || text.lastIndexOf('＃') == 0;
    }

    private List<Match> findLinks(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return Collections.emptyList();
        }
        return findMatches(text, Patterns.hyperlink, 3, hyperlinkColor, true);
    }

    /**
     * Creates one Match and Span per regex hit, with offsets taken from the matcher on the
     * original text. Every current caller passes bold as true.
     */
    private List<Match> findMatches(CharSequence text, Pattern pattern, int type, int color, boolean bold) {
        List<Match> matches = Lists.newArrayList();
        Matcher matcher = pattern.matcher(text);

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            CharSequence item = text.subSequence(start, end);

            Span span = new Span(this, type, item.toString())
                .setColor(color)
                .setBold(bold);
            matches.add(new Match(item, span, start, end));
        }
        return matches;
    }

    /**
     * A single shared instance, which holds no per-view state.
     */
    @SuppressWarnings("unused")
    private static class SpanTouchMethod extends BaseMovementMethod {

        private static final SpanTouchMethod INSTANCE = new SpanTouchMethod();

        public static SpanTouchMethod getInstance() {
            return INSTANCE;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            // ACTION_DOWN selects the span under the finger, and ACTION_UP clicks it. Other
            // actions, and touches off any span, return false so the event is not consumed.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP: {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    // Converts view coordinates into layout coordinates by removing padding and
                    // adding scroll, before the line and character offset lookup.
                    x -= widget.getTotalPaddingLeft();
                    y -= widget.getTotalPaddingTop();

                    x += widget.getScrollX();
                    y += widget.getScrollY();

                    Layout layout = widget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    // Only the first span found at the offset is used when several overlap.
                    ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                    if (links.length > 0) {
                        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                            links[0].onClick(widget);
                        } else {
                            Selection.setSelection(buffer,
                                    buffer.getSpanStart(links[0]),
                                    buffer.getSpanEnd(links[0]));
                        }
                        return true;
                    } else {
                        Selection.removeSelection(buffer);
                    }
                }
                break;
            }
            return false;
        }

        /**
         * Clears any leftover selection when the method is attached to a view.
         */
        @Override
        public void initialize(TextView widget, Spannable text) {
            Selection.removeSelection(text);
        }
    }
}
