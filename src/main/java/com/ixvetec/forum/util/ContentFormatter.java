package com.ixvetec.forum.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.ixvetec.forum.R;

import java.util.List;

/**
 * Turns post and reply text into styled text for a TextView.
 */
public class ContentFormatter {

    private static final String MARK = "~`~";

    /**
     * The post's text with web links marked; each tag goes before it as "#tag# ", coloured.
     */
    public static CharSequence formatContent(Context context, TextView view, String content,
                                             List<String> tags, boolean moduleFrom, int userId) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // A null tags list just means no prefix.
        for (int i = 0; tags != null && i < tags.size(); i++) {
            int start = builder.length();
            builder.append("#").append(tags.get(i)).append("# ");
            // The span ends one character early so the trailing space stays uncoloured: tag "a"
            // gives "#a# " with a span over 0..3.
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color
                    .color_pai_tag)), start, builder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.append(formatPlain(context, view, content));
        return builder;
    }

    /**
     * The text as it is, with web links marked.
     */
    public static CharSequence formatPlain(Context context, TextView view, String content) {
        // content must not be null.
        SpannableString text = new SpannableString(content);
        // Only web addresses become links; phone numbers and mail addresses stay plain.
        Linkify.addLinks(text, Linkify.WEB_URLS);
        return text;
    }

    /**
     * The view's text holds the replied-to part between two "~`~" markers, e.g.
     * "回复~`~nick:~`~content". The markers are removed, the part between them is coloured, and
     * the result is set back on the view. Text without both markers is left as it is.
     */
    public static void formatReplyUsers(Context context, TextView view, int userId, int replyUserId) {
        // toString() drops any spans already on the view's text.
        String text = view.getText().toString();
        int start = text.indexOf(MARK);
        // The second marker is searched after the end of the first, so a single "~`~" leaves the
        // text unchanged. Only the first pair is handled; any later markers stay in the text.
        int end = start < 0 ? -1 : text.indexOf(MARK, start + MARK.length());
        if (end < 0) {
            return;
        }
        String name = text.substring(start + MARK.length(), end);
        SpannableStringBuilder builder = new SpannableStringBuilder(text.substring(0, start));
        builder.append(name);
        // start is also the name's offset in builder, because the prefix before it has exactly
        // start characters: "回复~`~nick:~`~content" gives start 2 and a span over 2..7.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color
                .color_reply_name)), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(text.substring(end + MARK.length()));
        view.setText(builder);
    }
}
