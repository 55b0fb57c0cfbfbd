/*
 * Renders an HTML string into a TextView and makes each link open its URL through an ACTION_VIEW
 * intent. showProtocolTip builds the text and installs the click handling. openUrl is called from
 * the spans when a link is tapped.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 在 TextView 中显示协议 HTML，其中的链接点击后用浏览器打开。
 */
public class TextViewShowHtmlUtil {

    private final Context mContext;
    private final TextView mTextView;

    public TextViewShowHtmlUtil(Context context, TextView textView) {
        this.mContext = context;
        this.mTextView = textView;
    }

    /**
     * @param html 协议内容（HTML）
     */
    public void showProtocolTip(String html) {
        if (mTextView == null) {
            return;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(
                Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY));
        // Each URLSpan is replaced by a ClickableSpan over the same range with the same flags. The
        // new span keeps the URL, routes the tap through openUrl, and draws in link color without
        // an underline.
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            final String url = span.getURL();
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUrl(url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }
            }, start, end, flags);
        }
        mTextView.setText(text);
        // Without LinkMovementMethod the spans would draw but not receive taps. The transparent
        // highlight hides the pressed background.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setHighlightColor(Color.TRANSPARENT);
    }

    private void openUrl(String url) {
        if (PreCheck.isAnyBlank(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot open " + url, e);
        }
    }
}
