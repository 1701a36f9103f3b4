/*
 * Turns a policy sentence into styled, clickable text once inflation finishes. The constructors
 * read the raw text and colors from XML attributes. onFinishInflate then pulls each {braced}
 * segment out in order and strips all braces. Every segment is made bold, and some are also given
 * a TermsSpan that opens a URL string resource. The constructor that takes only a Context reads no
 * attributes, so text stays null for views built that way.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.talrato.moment.R;
import com.talrato.moment.ui.common.BrowserActivity;
import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * 服務條款與隱私權政策文字區塊. 以 {} 包住的文字為超連結, 且加上粗體.
 */
public class PolicyTextView extends AppCompatTextView {

    /**
     * Clickable span that opens url in BrowserActivity with title as the page title. The context
     * is held through a WeakReference, so the span does not keep it reachable. If the context has
     * been collected, a click does nothing.
     */
    public static class TermsSpan extends ClickableSpan {
        private final WeakReference<Context> contextRef;
        private final String url;
        private final String title;
        private final int color;

        public TermsSpan(Context context, String url, String title, int color) {
            this.contextRef = new WeakReference<>(context);
            this.url = url;
            this.title = title;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            Context context = this.contextRef.get();
            if (context != null) {
                // Navigate to terms web page
                BrowserActivity.launchUrlWithTitle(ViewUtils.getActivity(context), this.url, this.title);
            }
        }

        /**
         * Paints the span in the given link color with no underline, replacing the default link
         * look from ClickableSpan.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(this.color);
            ds.setUnderlineText(false);
        }
    }

    private ColorStateList textColor;
    private int linkColor;

    private String text;

    public PolicyTextView(Context context) {
        super(context);
    }

    public PolicyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PolicyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Fills text, textColor and linkColor. text falls back to the view's current text when
     * policyText is absent. textColor stays null when absent, so the color from the text
     * appearance is kept. linkColor defaults to R.color.purple whether or not the attribute
     * exists.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PolicyTextView);

        // indices into R.styleable.PolicyTextView
        if (array.hasValue(R.styleable.PolicyTextView_policyText)) {
            text = array.getString(R.styleable.PolicyTextView_policyText);
        } else {
            text = getText().toString();
        }
        if (array.hasValue(R.styleable.PolicyTextView_policyTextColor)) {
            textColor = array.getColorStateList(R.styleable.PolicyTextView_policyTextColor);
        }
        if (array.hasValue(R.styleable.PolicyTextView_policyLinkColor)) {
            linkColor = array.getColor(R.styleable.PolicyTextView_policyLinkColor, ContextCompat.getColor(context, R.color.purple));
        } else {
            linkColor = ContextCompat.getColor(context, R.color.purple);
        }
        array.recycle();
    }

    /**
     * Parsing runs here, after inflation, because it needs text and linkColor, which
     * readAttributes has already set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode()) {
            // We don't need to configure anything when we are visualizing in the Editor.
            return;
        }

        // Configure a code-based View
        setTextAppearance(getContext(), R.style.TextAppearance_Hint);
        // Applied after setTextAppearance so that the custom color wins over the appearance's
        // color.
        if (textColor != null) {
            setTextColor(textColor);
        }
        int defColor = linkColor;

        // Indexed by the order of braced segments: the first gets 0 (bold only), the second the
        // terms URL, the third the privacy URL.
        List<Integer> urls = Arrays.asList(0, R.string.url_terms_of_service, R.string.url_privacy_policy);
        List<Pair<String,Integer>> keys = Lists.newArrayList();
        // parse
        {
            String sub = this.text;
            String key;
            int start, end;
            // Walks sub past each '{', then cuts the key up to the next '}'. Example "Read {our}
            // {Terms} and {Privacy}": the keys are "our" → 0, "Terms" → terms URL, "Privacy" →
            // privacy URL. An unclosed '{' ends parsing, and that tail yields no key.
            while ((start = sub.indexOf("{")) != -1) {
                sub = sub.substring(++start);
                if ((end = sub.indexOf("}")) < 0) {
                    break;
                }
                key = sub.substring(0, end);
                keys.add(new Pair<>(key, urls.get(keys.size())));
                sub = sub.substring(++end);
            }
        }
        // Removes every brace, including unmatched ones, so the offsets below refer to the text
        // the user sees.
        String plainText = this.text.replaceAll("[{}]", "");
        SpannableStringBuilder text = new SpannableStringBuilder(plainText);

        for (Pair<String, Integer> key : keys) {
            // Each key is located by its first occurrence in plainText, so a key whose words also
            // appear earlier unbraced is styled at that earlier spot.
            int begin = plainText.indexOf(key.first);
            int end = begin + key.first.length();
            // setup the spanning strings.
            if (key.second != 0) {
                TermsSpan cs = new TermsSpan(getContext(), getContext().getString(key.second), key.first, defColor);
                text.setSpan(cs, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            StyleSpan ss = new StyleSpan(Typeface.BOLD);
            text.setSpan(ss, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        setText(text);
        // A link-handling movement method is needed for ClickableSpan.onClick to receive taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
