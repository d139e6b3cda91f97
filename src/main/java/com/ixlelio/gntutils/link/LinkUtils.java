/*
 * Turns plain text with URLs in it into a TextView whose links report taps to a caller's callback,
 * and also wraps URL encoding, decoding and launching a link in a browser. setTextViewHTML drives
 * the path: setLinkIdentifier wraps each URL-shaped word in an anchor, Html.fromHtml turns anchors
 * into URLSpans, makeLinkClickable swaps each for a ClickableSpan that forwards the href, and
 * LinkTouchListener maps touches to those spans. The listener searches the same builder that is
 * passed to setText, so the spans it finds are the ones carrying the callback.
 */
package com.ixlelio.gntutils.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixlelio.gntutils.R;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.ThemeUtils;
import com.ixlelio.gntutils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkUtils {

    private static final String TAG = "a";

    /**
     * Receives the href exactly as it appeared in the anchor, with no decoding.
     */
    public interface LinkClickListener {
        void onClick(String url);
    }

    /**
     * Decodes with UTF-8 form rules, so '+' becomes a space and %XX sequences become characters; a
     * malformed escape such as '%zz' throws IllegalArgumentException, which is logged, and the
     * result is an empty string rather than null.
     */
    public static String decodeUrl(String url) {
        String decodedURL = "";
        try {
            decodedURL = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            GntLog.e(TAG, "Decoded failed for: " + url);
        }
        return decodedURL;
    }

    /**
     * Form-encodes the whole string with UTF-8, so spaces become '+' and ':', '/' and '?' are
     * escaped too; on failure the result is an empty string.
     */
    public static String getEncodedUrl(String url) {
        String encodedURL = "";
        try {
            encodedURL = URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            GntLog.e(TAG, "Encoding failed for: " + url);
        }
        return encodedURL;
    }

    // Returns a Facebook app page link if the Facebook app is installed and enabled, otherwise the given url
    public static String getFacebookURL(Context context, String url, String pageID) {
        if (context != null) {
            final PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                try {
                    // A missing package throws NameNotFoundException, which falls through to
                    // returning url; an installed but disabled app also returns url.
                    ApplicationInfo ai = packageManager.getApplicationInfo("com.facebook.katana", 0);
                    if (ai.enabled) {
                        return "fb://page/" + pageID;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        return url;
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags, then removes the
     * URLSpan so only callback receives the tap. The anonymous span captures span and still reads
     * its URL after removal.
     */
    private static void makeLinkClickable(SpannableStringBuilder strBuilder, URLSpan span, LinkClickListener callback) {
        final int start = strBuilder.getSpanStart(span);
        final int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public final void onClick(View view) {
                callback.onClick(span.getURL());
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public static void openInBrowser(Activity activity, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // resolveActivity returns null when no installed app handles the VIEW intent, and a toast
        // is shown instead of calling startActivity.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            ToastUtils.showToast(activity, activity.getResources().getString(R.string.link_error));
        }
    }

    private static String setLinkIdentifier(String text) {
        StringBuffer sb = new StringBuffer();
        Matcher m = Pattern.compile("\\S+").matcher(text);
        while (m.find()) {
            String w = m.group();
            try { // NOTE: Check if it is a URL
                final URL url = new URL(w);
                w = "<a href='" + url + "'>" + url.getAuthority() + "</a>";
            } catch (MalformedURLException ignored) {

            }
            // quoteReplacement keeps a '$' or backslash inside a token from being read as a group
            // reference by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(w));
        }
        // Copies whatever follows the last token, such as trailing whitespace.
        m.appendTail(sb);
        text = sb.toString();
        return text.replace("\n", "<br />");
    }

    public static void setTextViewHTML(TextView textView, String html, LinkClickListener callback) {
        // A null html leaves the TextView's text, listener and link colour untouched.
        if (html == null) {
            return;
        }
        html = setLinkIdentifier(html); // NOTE: Set link identifier for 'Html' parser

        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // An input with no URLs gives an empty array, and the text is still set.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, callback);
        }
        textView.setLinksClickable(true);
        ThemeUtils.setLinkTextColor(textView);
        // Taps are dispatched by this listener, which looks up spans in strBuilder.
        textView.setOnTouchListener(new LinkTouchListener(strBuilder));
        textView.setText(strBuilder);
    }

    // Dispatches clicks to the ClickableSpan under the touch point and highlights it while pressed
    static final class LinkTouchListener implements View.OnTouchListener {
        LinkTouchListener(Spannable strBuilder) {
            mSpannable = strBuilder;
        }

        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction();

            if (!(v instanceof TextView)) {
                return false;
            }

            TextView widget = (TextView) v;

            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                // Converts view coordinates to layout coordinates by removing padding and adding
                // scroll; a touch at x=50 with left padding 10 and scrollX 0 lands at layout x=40.
                int touchX = x - widget.getTotalPaddingLeft();
                int touchY = y - widget.getTotalPaddingTop();

                touchX += widget.getScrollX();
                touchY += widget.getScrollY();

                final Layout layout = widget.getLayout();
                // Finds the line under the touch, then the character offset nearest touchX on it;
                // getSpans(off, off) returns the spans whose range contains that offset.
                final int lineForVertical = layout.getLineForVertical(touchY);
                final int off = layout.getOffsetForHorizontal(lineForVertical, touchX);

                final ClickableSpan[] spans = mSpannable.getSpans(off, off, ClickableSpan.class);

                // On a link, DOWN selects the span's range as a pressed highlight and UP fires the
                // first span's onClick, and true consumes the event. Touching elsewhere clears the
                // selection and returns false so the view handles the event as usual.
                if (spans.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(mSpannable, mSpannable.getSpanStart(spans[0]),
                                mSpannable.getSpanEnd(spans[0]));
                    }
                    return true;
                } else {
                    Selection.removeSelection(mSpannable);
                }

            }
            // MOVE, CANCEL and other actions are never consumed.
            return false;
        }

        Spannable mSpannable;
    }

}
