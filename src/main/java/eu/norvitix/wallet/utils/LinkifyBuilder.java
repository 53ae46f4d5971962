/*
 * Builds clickable, colored links inside a TextView from regex rules. Callers chain addLink or
 * addRule to collect rules, then linkify wraps every match of every rule in a LinkSpan, and
 * applyTo sets the result on a TextView and installs LinkMovementMethod so taps reach the spans.
 * Each span keeps its rule, drawing with the rule's style and passing the tapped text to the
 * rule's listener.
 */
package eu.norvitix.wallet.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkifyBuilder {

    /**
     * Rules apply in the order added; overlapping matches from different rules each get their own
     * span.
     */
    ArrayList<LinkRule> rules = new ArrayList<>();

    public class LinkRule {
        public Pattern pattern;
        public LinkStyle style;
        public OnLinkClickListener listener;

        public LinkRule(Pattern pattern, LinkStyle style, OnLinkClickListener listener) {
            this.pattern = pattern;
            this.style = style;
            this.listener = listener;
        }
    }

    public LinkifyBuilder addLink(Pattern pattern, int linkColor, OnLinkClickListener listener) {
        addRule(pattern, new LinkStyle(linkColor){
            @Override
            void applyStyle(TextPaint textPaint) {
                textPaint.linkColor = this.color;
            }
        }, listener);

        return this;
    }

    public LinkifyBuilder addRule(Pattern pattern, LinkStyle style, OnLinkClickListener listener) {
        rules.add(new LinkRule(pattern, style, listener));

        return this;
    }

    public class LinkSpan extends ClickableSpan {
        LinkRule rule;

        public LinkSpan(LinkRule rule) {
            this.rule = rule;
        }

        @Override
        public void onClick(View widget) {
            if(rule.listener != null) {
                Spanned s = (Spanned)((TextView) widget).getText();
                // The span looks up its own range in the widget's current text, so the listener
                // receives exactly the matched characters.
                int start = s.getSpanStart(this);
                int end = s.getSpanEnd(this);

                CharSequence clikedContent = s.subSequence(start, end);
                rule.listener.onLinkClick(clikedContent.toString());
            }

            widget.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The style must run before super: ClickableSpan's drawing copies linkColor into the
            // paint color and underlines, so a linkColor set afterwards would not affect the
            // color.
            if(rule.style != null)
                rule.style.applyStyle(ds);
            super.updateDrawState(ds);
        }
    }

    public SpannableStringBuilder linkify(CharSequence text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        for (LinkRule rule : rules) {
            Matcher m = rule.pattern.matcher(spannable);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                spannable.setSpan(new LinkSpan(rule), start, end, 0);
            }
        }

        return spannable;
    }

    public void applyTo(TextView textView) {
        textView.setText(linkify(textView.getText()));
        // Without this movement method, taps on the spans would not call onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnLinkClickListener {
        void onLinkClick(String content);
    }

    public static abstract class LinkStyle {
        public int color;

        public LinkStyle(int color) {
            this.color = color;
        }

        abstract void applyStyle(TextPaint textPaint);
    }
}
