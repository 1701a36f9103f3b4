/*
 * Builds styled text from a template in which keywords are wrapped in braces, pairing each keyword
 * with a value in order of appearance. build removes the braces and finds each keyword in the
 * plain text. A keyword with a non-empty value becomes a purple, non-underlined link that opens
 * that value in BrowserActivity titled with the keyword, plus any extra styles. A keyword with an
 * empty or missing value gets only the default styles, bold unless replaced. The suppliers run
 * inside build, so they are evaluated every time build is called.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.ui.common.BrowserActivity;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class KeywordSpanBuilder {

    private static final String TAG = "";

    private final Context context;

    private String template;

    private Supplier<List<CharacterStyle>> styleSupplier, defaultStyles;

    private Supplier<List<String>> values;

    {
        // Supplies a new bold span per call, so each keyword gets its own span object; setting one
        // span instance twice on the same builder would move it rather than duplicate it.
        defaultStyles = () -> createBoldStyle();
    }

    private KeywordSpanBuilder(Context context) {
        this.context = context;
    }

    private static List<CharacterStyle> createBoldStyle() {
        return Collections.singletonList(new StyleSpan(Typeface.BOLD));
    }

    public static KeywordSpanBuilder create(Context context) {
        return new KeywordSpanBuilder(context);
    }

    private List<String> resolveStringIds(Supplier<List<Integer>> supplier) {
        return Stream.fromList(supplier.get())
                .map(this::resolveString)
                .collect(Collectors.toList());
    }

    private String resolveString(Integer id) {
        // ID 0 resolves to an empty value, which makes that keyword plain styled text instead of a
        // link.
        return id == 0 ? "" : context.getString(id);
    }

    public KeywordSpanBuilder withStringIds(Supplier<List<Integer>> values) {
        return withValues(() -> resolveStringIds(values));
    }

    public KeywordSpanBuilder withValues(Supplier<List<String>> values) {
        this.values = values;
        return this;
    }

    public KeywordSpanBuilder withTemplateRes(int template) {
        this.template = context.getString(template);
        return this;
    }

    public KeywordSpanBuilder withDefaultStyles(Supplier<List<CharacterStyle>> styles) {
        this.defaultStyles = styles;
        return this;
    }

    public KeywordSpanBuilder withStyles(Supplier<List<CharacterStyle>> styles) {
        this.styleSupplier = styles;
        return this;
    }

    static class KeywordUrlSpan extends ClickableSpan {
        private final String url;
        private final String keyword;
        /**
         * A weak reference, so a span kept inside text does not keep an activity alive.
         */
        private final WeakReference<Context> contextRef;

        KeywordUrlSpan(Context context, String url, String keyword) {
            contextRef = new WeakReference<>(context);
            this.url = url;
            this.keyword = keyword;
            Logger.debug("ClickableStringBuilder", "UrlClickableSpan" + url + " : " + keyword);
        }

        @Override
        public void onClick(View view) {
            Context context = contextRef.get();
            Logger.debug("ClickableStringBuilder", "onClick: " + context + ":" + url+ " : " + keyword);
            if (context != null) {
                BrowserActivity.launchUrlWithTitle(ViewUtils.getActivity(context), url, keyword);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(contextRef.get(), R.color.purple));
            ds.setUnderlineText(false);
        }
    }

    /**
     * withTemplateRes must be called first, as the template is read here without a null check.
     */
    public CharSequence build() {

        List<String> args = values != null ? values.get() : Lists.newArrayList();
        List<Pair<String, String>> keywords = Lists.newArrayList();
        String text = template;
        int firstParamStartIndex = -1;
        for (int i = text.indexOf("{");
             i != -1;
             i = text.indexOf("{")) {
            text = text.substring(i + 1);
            int j = text.indexOf("}");
            if (j >= 0) {
                // Values are matched to keywords by position; keywords beyond the end of the list
                // get an empty value.
                String param = (args.size() > keywords.size()) ? args.get(keywords.size()) : "";
                keywords.add(new Pair<>(text.substring(0, j), param));
                text = text.substring(j + 1);
            }
            // The first brace's index in the template equals its index in the plain text, because
            // no braces come before it; this is the offset added to positions below.
            if (firstParamStartIndex < 0) firstParamStartIndex = i;
        }
        Logger.debug(TAG, "keyword found::\n" + Stream.fromList(keywords).map(KeywordSpanBuilder::formatPair).collect(Collectors.toList()));

        String plainText = template.replaceAll("[{}]", "");
        SpannableStringBuilder ssb = new SpannableStringBuilder(plainText);

        text = plainText.substring(Math.max(firstParamStartIndex, 0));
        for (Pair<String, String> kw : keywords) {
            // Example: "Read {Terms} and {Privacy}" with values ["u1", ""] gives offset 5; Terms
            // is linked over 5-10, and Privacy is styled bold over 15-22. indexOf finds first
            // occurrences only, so a repeated keyword marks the same range.
            int start = text.indexOf(kw.first) + firstParamStartIndex;
            int end = start + kw.first.length();
            if (!TextUtils.isEmpty(kw.second)) {
                ssb.setSpan(new KeywordUrlSpan(context, kw.second, kw.first), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (styleSupplier != null) {
                    for (CharacterStyle span : styleSupplier.get()) {
                        ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else {
                for (CharacterStyle span : defaultStyles.get()) {
                    ssb.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        return ssb;
    }

    private static String formatPair(Pair<String, String> p) {
        return p.first + ":" + p.second + "\n";
    }
}
