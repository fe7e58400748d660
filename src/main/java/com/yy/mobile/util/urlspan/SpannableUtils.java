/*
 * Turns link spans in styled text into YYUrlSpan instances, so that clicks go through the app's
 * own routing instead of the platform URLSpan. parseHtmlLinks builds new text from an HTML string.
 * refreshUrlSpans and applyLinkColor instead rewrite text already set on a TextView and set the
 * result back on it. Both rewrite paths copy the text, strip every span, and re-add only a
 * YYUrlSpan, plus a colour span in the colour path, over each former URLSpan range.
 */
package com.yy.mobile.util.urlspan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.yy.mobile.config.BasicConfig;

/**
 * @Description Mobile工具类，将Html中的链接解析成App链接
 */
public class SpannableUtils {
    /**
     * Holds static helpers only, so instances are never created.
     */
    private SpannableUtils() {
    }

    /**
     * html分析处理网页链接url
     * 使用本方法时要求设置TextView的链接点击事件setMovementMethod(LinkMovementMethod.getInstance());
     *
     * @param context where to startActivity
     */
    public static SpannableStringBuilder parseHtmlLinks(Context context, String content) {
        // Null or empty input gives an empty builder rather than null, so callers always get a
        // non-null result.
        if (TextUtils.isEmpty(content)) {
            return new SpannableStringBuilder();
        }
        Spanned htmlSpan = Html.fromHtml(content);
        // Only a SpannableStringBuilder result has its spans swapped in place; any other Spanned
        // falls through to the plain-text fallback.
        if (htmlSpan instanceof SpannableStringBuilder) {
            SpannableStringBuilder style = (SpannableStringBuilder) htmlSpan;
            Object[] urls = style.getSpans(0, style.length(), URLSpan.class);
            if (urls != null && urls.length != 0) {
                for (Object urlObj : urls) {
                    int start = style.getSpanStart(urlObj);
                    int end = style.getSpanEnd(urlObj);
                    if (urlObj instanceof URLSpan) {
                        String url = ((URLSpan) urlObj).getURL();
                        // The old span is removed first so each range keeps a single clickable
                        // span; INCLUSIVE_EXCLUSIVE lets text inserted at the start join the link
                        // but not text inserted at the end.
                        style.removeSpan(urlObj);
                        style.setSpan(new YYUrlSpan(context, url), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            return style;
        }
        // The fallback wraps the raw string, markup included, with no link spans.
        return new SpannableStringBuilder(content);
    }

    /**
     * 刷新textView中的url链接
     */
    public static void refreshUrlSpans(TextView textView) {
        if (textView == null || textView.getContext() == null) {
            return;
        }
        SpannableUtils.replaceUrlSpans(textView, textView.getText());
    }

    private static void replaceUrlSpans(TextView textView, CharSequence text) {
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans drops every span of the copy, including bold or colour styling, so only
            // the link spans re-added below remain.
            style.clearSpans();

            for (URLSpan urlSpan : urlSpans) {
                YYUrlSpan urlSpan1 = new YYUrlSpan(textView.getContext(), urlSpan.getURL());
                // Ranges are read from the TextView's current text; via refreshUrlSpans this is
                // the same object as text, so the offsets line up.
                style.setSpan(urlSpan1, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            textView.setText(style);
        }
    }

    /**
     * 处理web跳转在刷新
     */
    @SuppressLint("ResourceType")
    private static void replaceUrlSpansWithColor(TextView textView, CharSequence text, @ColorInt int linkColor) {
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();

            for (URLSpan urlSpan : urlSpans) {
                int start = sp.getSpanStart(urlSpan);
                int endLength = sp.getSpanEnd(urlSpan);
                YYUrlSpan urlSpan1 = new YYUrlSpan(textView.getContext(), urlSpan.getURL());
                // linkColor is resolved with ContextCompat.getColor against the application
                // context, and the colour span is added before the YYUrlSpan over the same range.
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(BasicConfig.getInstance().getAppContext(), linkColor)), start, endLength,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                style.setSpan(urlSpan1, start, endLength,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            textView.setText(style);
        }
    }

    /**
     * 给textview刷新链接颜色
     */
    public static void applyLinkColor(TextView textView, @ColorInt int linkColor) {
        if (textView == null || textView.getContext() == null) {
            return;
        }
        replaceUrlSpansWithColor(textView, textView.getText(), linkColor);
    }

}
