/*
 * Fills a pass card's front and back views from a parsed pass: colours, images, field rows and a
 * barcode or NFC indicator on the front, and settings switches, a relevant-app badge and linkified
 * back fields on the back. Each field's text goes through fieldValueText, which localizes it and
 * then formats it as a date or a number using shared static formatters. The front registers a
 * global layout listener that waits until views have sizes. It then sizes the barcode, places the
 * footer, barcode and NFC areas, and calls fitFieldsToWidth on each field row, staying registered
 * while any row still changes. Barcode zoom state lives in each view's barcodeZoomTag, which the
 * click handlers and resetBarcodeZoom read and write.
 */
package app.cardstack;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.TextPaint;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import eu.norvitix.wallet.AppPreferences;
import eu.norvitix.wallet.R;
import eu.norvitix.wallet.pkpass.BarcodeFormat;
import eu.norvitix.wallet.pkpass.DateStyle;
import eu.norvitix.wallet.pkpass.NumberStyle;
import eu.norvitix.wallet.pkpass.Pass;
import eu.norvitix.wallet.pkpass.PassParser;
import eu.norvitix.wallet.pkpass.PassType;
import eu.norvitix.wallet.pkpass.TextAlignment;
import eu.norvitix.wallet.screens.MainActivity;
import eu.norvitix.wallet.services.PassRecord;
import eu.norvitix.wallet.services.PassUtils;
import eu.norvitix.wallet.utils.BarcodeGenerator;
import eu.norvitix.wallet.utils.DateTimeUtils;
import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.LinkifyBuilder;
import eu.norvitix.wallet.utils.LocaleUtils;
import eu.norvitix.wallet.utils.ViewUtils;
import eu.norvitix.wallet.view.PassCardLayout;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import app.digitization.ui.RelevantAppHost;
import app.model.RelevantAppInfo;
import app.permissions.LocationPermissions;
import app.resources.GlideHelper;
import app.resources.IntentHelper;

/**
 * All members are static, so every call shares the formatters below; per-card values travel only
 * through parameters and lambda captures.
 */
public final class CardDecorateHelper {

    /**
     * Built once at class load with the default locale and reused by formatNumber on every call,
     * so they keep that locale afterwards; percentFormat turns 0.25 into 25 percent.
     */
    public static final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    /**
     * The pattern keeps one integer digit and no fraction digits, so 1234 formats as 1E3 and 56000
     * as 6E4.
     */
    public static final NumberFormat scientificFormat = new DecimalFormat("0E0");
    public static final NumberFormat plainFormat = new DecimalFormat();
    public static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

    public static final AnimatorSet animatorSet = new AnimatorSet();

    /**
     * Applies colour, text and alignment in one place; alignment is set twice, as text alignment
     * inside the view and as the view's gravity within its LinearLayout parent through
     * applyAlignment.
     */
    private static void bindFieldText(TextView view, int color, String labelStr, TextAlignment alignment) {
        view.setTextColor(color);
        view.setText(labelStr);
        view.setTextAlignment(textAlignmentFor(alignment));
        applyAlignment(view, alignment);
    }

    /**
     * Returns the display text for a field, or an empty string when the field is null. In header
     * mode, which primary, secondary and auxiliary fields also use, only the first line of each
     * value is kept, so "Gate 5\nClosed" shows as "Gate 5"; back fields pass false and keep every
     * line.
     */
    public static String fieldValueText(Pass mPass, PassParser.PassField field, Boolean fieldInHeaderArea) {
        String result = "";
        if (field != null) {
            String value = mPass.getLocalizedString(field.value);
            // \R matches any line break sequence, so both CRLF and LF endings cut the value here.
            if (fieldInHeaderArea && value != null && !value.isEmpty()) {
                value = value.split("\\R")[0];
            }
            String attributedValue = mPass.getLocalizedString(field.attributedValue);
            if (fieldInHeaderArea & attributedValue != null && !attributedValue.isEmpty()) {
                attributedValue = attributedValue.split("\\R")[0];
            }
            // A non-empty attributed value replaces the plain value after both were cut to their
            // first line where required; an empty or missing one leaves the plain value in place.
            if (attributedValue != null && !attributedValue.isEmpty()) {
                value = attributedValue;
            }
            // A missing value and the placeholder string compared here both end as an empty
            // string, which the date and number formatters then receive.
            if (value == null || value.equals("3MPTYVAL")) {
                value = "";
            }
            result = value;
            // Date styling wins when a field carries both date and number attributes; a field with
            // neither is shown as the localized text unchanged.
            if (isDateField(field)) {
                result = formatDateTime(value, field.dateStyle, field.timeStyle, field.ignoresTimeZone);
            } else if (isNumberField(field)) {
                result = formatNumber(value, field.numberStyle, field.currencyCode);
            }
        }
        return result;
    }

    /**
     * Turns an ISO 8601 timestamp into localized date and time text using java.text.DateFormat
     * style constants. The result is empty when both styles are absent, the raw input when parsing
     * yields zero, and otherwise the date part, one space and the time part, with either part left
     * out when its style is None.
     */
    public static String formatDateTime(String value, DateStyle dateStyle, DateStyle timeStyle, boolean ignoresTimeZone) {
        String s_date = "", s_time = "";
        String s_result = "";
        DateStyle d_date_style = dateStyle == null ? DateStyle.None : dateStyle;
        DateStyle d_time_style = timeStyle == null ? DateStyle.None : timeStyle;
        // A field counted as a date only through ignoresTimeZone or isRelative, with no styles
        // set, ends here and displays as an empty string.
        if (d_date_style == DateStyle.None && d_time_style == DateStyle.None) {
            s_result = "";
        } else {
            long millies = DateTimeUtils.parseIso8601(value, ignoresTimeZone);
            // A zero result is treated as a parse failure, so an unparseable value such as "soon"
            // is returned as typed; a timestamp exactly at the epoch takes this branch too.
            if (millies != 0) {
                // The switch leaves SHORT in place for None, but that style is then unused because
                // the None check skips formatting.
                int style = DateFormat.SHORT;
                switch (d_date_style) {
                    case Full: style = DateFormat.FULL; break;
                    case Long: style = DateFormat.LONG; break;
                    // In java.text.DateFormat, DEFAULT has the same value as MEDIUM, so Medium
                    // maps to the medium length.
                    case Medium: style = DateFormat.DEFAULT; break;
                    case Short: style = DateFormat.SHORT; break;
                }
                if (d_date_style != DateStyle.None)
                    s_date = DateTimeUtils.formatDate(millies, style, ignoresTimeZone);
                style = DateFormat.SHORT;
                switch (d_time_style) {
                    case Full: style = DateFormat.FULL; break;
                    case Long: style = DateFormat.LONG; break;
                    case Medium: style = DateFormat.DEFAULT; break;
                    case Short: style = DateFormat.SHORT; break;
                }
                if (d_time_style != DateStyle.None)
                    s_time = DateTimeUtils.formatTime(millies, style, ignoresTimeZone);
                // The space is added only when both parts exist, so date-only or time-only results
                // carry no stray separator.
                if (!s_date.isEmpty()) {
                    if (!s_time.isEmpty())
                        s_date += " ";
                }
                s_result = s_date + s_time;
            } else {
                s_result = value;
            }
        }
        return s_result;
    }

    /**
     * Parses the value as a double and formats it: a non-null currency code selects currency
     * formatting; otherwise the number style picks scientific, percent or plain output, and
     * SpellOut hands the truncated integer to LocaleUtils. A null style counts as Decimal.
     */
    private static String formatNumber(String value, NumberStyle number_style, String currency_code) {
        NumberFormat numberFormat;
        double number = 0;
        if (number_style == null)
            number_style = NumberStyle.Decimal;
        // Text that is not a number, including the empty string, is returned as given, so "N/A"
        // stays "N/A".
        try {
            number = Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return value;
        }
        // A currency code takes precedence over the number style; a code that Currency does not
        // know gives the plain format. The shared currencyFormat keeps the last currency set on it.
        if (currency_code != null) {
            numberFormat = currencyFormat;
            try {
                Currency currency = Currency.getInstance(currency_code);
                numberFormat.setCurrency(currency);
            } catch (IllegalArgumentException ex) {
                numberFormat = plainFormat;
            }
        } else {
            switch (number_style) {
                case Scientific: numberFormat = scientificFormat; break;
                case Percent: numberFormat = percentFormat; break;
                default: numberFormat = plainFormat; break;
            }
        }
        // SpellOut applies even when a currency code was set, and the cast truncates toward zero,
        // so 12.9 becomes 12 before localization; values beyond the int range saturate at the int
        // limits.
        if (number_style == NumberStyle.SpellOut)
            return LocaleUtils.localizeInteger((int)number);
        else
            return numberFormat.format(number);
    }

    /**
     * Any one of the four date attributes marks a field as a date, even isRelative or
     * ignoresTimeZone alone.
     */
    private static boolean isDateField(PassParser.PassField field) {
        return field.ignoresTimeZone || field.isRelative || field.timeStyle != null || field.dateStyle != null;
    }

    /**
     * A currency code alone is enough; formatNumber then ignores the style except for SpellOut.
     */
    private static boolean isNumberField(PassParser.PassField field) {
        return field.currencyCode != null || field.numberStyle != null;
    }

    /**
     * Maps the pass alignment onto View text alignment: Center to CENTER, Right to TEXT_END, and
     * any other value or null to TEXT_START, which follows the text direction.
     */
    private static int textAlignmentFor(TextAlignment textAlignment) {
        int alignment = View.TEXT_ALIGNMENT_TEXT_START;
        if (textAlignment == null)
            textAlignment = TextAlignment.Natural;
        switch (textAlignment) {
            case Center:
                alignment = View.TEXT_ALIGNMENT_CENTER;
                break;
            case Right:
                alignment = View.TEXT_ALIGNMENT_TEXT_END;
                break;
        }
        return alignment;
    }

    /**
     * True only when location notifications are enabled in the app preferences and background
     * location is granted at coarse or at fine accuracy; with the preference off, granted
     * permissions do not count.
     */
    private static boolean hasLocationPermission(Context context) {
        boolean has_permission = false;
        if (AppPreferences.isLocationNotificationsEnabled(context)) {
            if (LocationPermissions.hasPermission(context, LocationPermissions.PermissionScope.Background, LocationPermissions.PermissionAccuracy.Coarse))
                has_permission = true;
            else if (LocationPermissions.hasPermission(context, LocationPermissions.PermissionScope.Background, LocationPermissions.PermissionAccuracy.Fine))
                has_permission = true;
        }
        return has_permission;
    }



    /**
     * Fills the back-side badge with app name, developer and icon. With null info, the name falls
     * back to the generic relevant-app string and the developer is cleared, but only when a badge
     * view was passed; the icon is left as it was.
     */
    private static void fillRelevantApp(LinearLayout relevantAppBadge, TextView appName, Activity context, TextView developerName, ImageView appIcon, RelevantAppInfo info) {
        if (info == null) {
            if (relevantAppBadge != null) {
                appName.setText(context.getString(R.string.relevant_app));
                developerName.setText("");
            }
        } else {
            if (appIcon != null) {
                // A non-empty icon URL wins over an icon object; with neither, the ImageView keeps
                // its previous image.
                if (!info.getIconUrl().isEmpty()) {
                    GlideHelper.getRequests(context).load(info.getIconUrl()).into(appIcon);
                } else if (info.getIcon() != null) {
                    GlideHelper.getRequests(context).load(info.getIcon()).into(appIcon);
                }
            }
            appName.setText(info.getName());
            developerName.setText(info.getDeveloperName());
        }
    }

    /**
     * Fills the back side's relevant-app badge when the host delivers the app info.
     */
    private static class RelevantAppBinder implements RelevantAppHost.AppInfoCallback {
        /**
         * Views captured when the back side is decorated, so an answer that arrives later still
         * reaches them.
         */
        private final LinearLayout relevantAppBadge;
        private final TextView appName, developerName;
        private final Activity context;
        private final ImageView appIcon;

        RelevantAppBinder(LinearLayout relevantAppBadge, TextView appName, Activity context, TextView developerName, ImageView appIcon) {
            this.relevantAppBadge = relevantAppBadge;
            this.appName = appName;
            this.context = context;
            this.developerName = developerName;
            this.appIcon = appIcon;
        }

        @Override
        public void onResult(RelevantAppInfo info) {
            // Delegates to fillRelevantApp, which also handles a null info.
            fillRelevantApp(relevantAppBadge, appName, context, developerName, appIcon, info);
        }
    }

    /**
     * Shows the front-side icon area for a found app, loads its icon the same way as the badge,
     * and makes the area open the app's store page. Null info hides the area; when either view is
     * missing, a found app changes nothing.
     */
    private static void fillRelevantAppIcon(FrameLayout relevantAppIconArea, ImageView appIcon, Activity context, RelevantAppInfo info) {
        if (info == null) {
            if (relevantAppIconArea != null) {
                relevantAppIconArea.setVisibility(View.GONE);
            }
        } else {
            if (relevantAppIconArea != null && appIcon != null) {
                relevantAppIconArea.setVisibility(View.VISIBLE);
                // The handler captures info, so each tap opens the store page of the package
                // delivered with it.
                relevantAppIconArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentHelper.openAppStore(context, info.getPackageName());
                    }
                });
                if (!info.getIconUrl().isEmpty()) {
                    GlideHelper.getRequests(context).load(info.getIconUrl()).into(appIcon);
                } else if (info.getIcon() != null) {
                    GlideHelper.getRequests(context).load(info.getIcon()).into(appIcon);
                }
            }
        }
    }

    /**
     * Prepares back-field text for Html.fromHtml. It keeps anchors and line breaks, drops other
     * simple tags, and escapes stray '<' so text like "a < b" is not read as markup. The value
     * must not be null.
     */
    private static String toHtmlBody(String value) {
        String result = value;
        // Percent-encodes the first '<' inside each quoted href value, so href="x<y" becomes
        // href="x%3Cy" and the later escaping step leaves the link intact; the two lines cover
        // double and single quotes.
        result = result.replaceAll("(href=\"[^\"]*?)<([^\"]*?\")", "$1%3C$2");
        result = result.replaceAll("(href='[^']*?)<([^']*?')", "$1%3C$2");
        // Removes bare opening tags like <b> and closing tags like </b>, keeping <br>, <br/> and
        // </a>; tags with attributes, such as <a href=...> or <font color=x>, do not match and
        // stay.
        result = result.replaceAll("(<(?!br ?/?)\\w+>|</(?![aA]>)\\w+>)", "");
        // Escapes each remaining '<' as &lt; unless it starts an anchor with an href and a later
        // </a>, a </a>, or a <br>. (?s) lets '.' span line breaks.
        result = result.replaceAll("(?s)<((?!([aA] +href.*>.*</[aA]>)|(/[aA]>)|br ?/?>))", "&lt;");
        // Line breaks become <br> only after escaping, so the inserted tags survive. "x <
        // y\n<b>hi</b>" becomes "x &lt; y<br>hi".
        result = result.replace("\n","<br>");
        return result;
    }

    /**
     * Starts the frame animation set as the view's background; that background must be an
     * AnimationDrawable or null, since anything else fails the cast.
     */
    private static void startMarkAnimation(View markContainer) {
        AnimationDrawable frameAnimation = (AnimationDrawable) markContainer.getBackground();
        if (frameAnimation != null)
            frameAnimation.start();
    }

    /**
     * Undoes the zoom from the barcode click handlers: animates rotation, scale and horizontal
     * shift back over 500 ms and hands screen brightness back to the system setting. A null
     * barcode only resets brightness.
     */
    public static void resetBarcodeZoom(Activity context, View barcode){
        // reset zoom
        if (barcode != null) {
            barcode.animate().rotation(0).scaleX(1).scaleY(1).translationX(0).setDuration(500);
            // Clearing the tag makes the next tap on the barcode zoom in again instead of
            // resetting.
            barcode.setTag(R.id.barcodeZoomTag, false);
        }
        // reset brightness
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        context.getWindow().setAttributes(lp);
    }

    /**
     * Sets the view's gravity inside its LinearLayout parent: Center centers it, Right moves it to
     * the end, and anything else, including null, keeps it at the start.
     */
    private static void applyAlignment(TextView view, TextAlignment alignment) {
        int bits = Gravity.START;
        if (alignment == null)
            alignment = TextAlignment.Natural;
        switch (alignment) {
            case Center: bits = Gravity.CENTER; break;
            case Right: bits = Gravity.END; break;
        }
        // The cast requires LinearLayout.LayoutParams; a view with another layout params type
        // throws ClassCastException here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        layoutParams.gravity = bits;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Sets the strip ImageView height to the bitmap's aspect-preserving height at the view width,
     * capped by a fixed width-to-height ratio per pass type. It reads the view's measured width,
     * so callers run it after layout, as decorateFrontSide does through post.
     */
    private static void scaleStripImage(ImageView stripImg, Bitmap bitmap, PassType passStyle) {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();
        int viewWidth = stripImg.getWidth();
        int viewHeight = stripImg.getHeight();
        ViewGroup.LayoutParams params = stripImg.getLayoutParams();
        int height = 0;
        switch (passStyle) {
            case STORE_CARD:
            case COUPON:
                // Worked case: view width 1000 and a 375 by 144 bitmap give min(1000 / 2.601626 =
                // 384.4, 1000 / 375 * 144 = 384) = 384 pixels.
                height = (int) Math.min( viewWidth / 2.601626f,  viewWidth / (float)imgWidth * imgHeight);
                break;
            case EVENT_TICKET:
                // Here the cap is width times 21 / 80, so a 1000-pixel view allows at most 262
                // pixels; a 375 by 98 bitmap yields 261.
                height = (int) Math.min( viewWidth / (80/21f),  viewWidth / (float)imgWidth * imgHeight);
                break;
        }
        // Other pass types keep height 0, which collapses the strip view.
        params.height = height;
        stripImg.requestLayout();
        stripImg.setImageBitmap(bitmap);
    }

    /**
     * Marks a changed field with the animated marker drawable, tinted with the given colour.
     */
    private static void showFieldMark(View markContainer, int color) {
        markContainer.setBackgroundResource(R.drawable.fieldmarkanim);
        // Colour 0, fully transparent, is taken as no tint, so the drawable keeps its own colours.
        if (color != 0)
            markContainer.setBackgroundTintList(ColorStateList.valueOf(color));
        // Posting defers the start to the UI message queue, after the freshly inflated view has
        // been attached.
        markContainer.post(() -> startMarkAnimation(markContainer));
    }

    /**
     * Removes change markers under a row: of the views ViewUtils.findViewsByTag returns for the
     * MARKER tag, only ImageViews lose their background, which drops the animated drawable set by
     * showFieldMark.
     */
    public static void clearMarkers(ViewGroup rowLayoutView) {
        List<View> viewList = ViewUtils.findViewsByTag(rowLayoutView, "MARKER");
        for (View view : viewList) {
            if (view instanceof ImageView)
                view.setBackground(null);
        }
    }

    /**
     * Estimates the row width when each field takes the wider of its value and its upper-case
     * label, with one spacing after every field plus one more. Two fields 100 and 80 wide with
     * spacing 20 give 100 + 20 + 80 + 20 + 20 = 240.
     */
    private static int totalWidthWithValues(ArrayList<StyleSpec> items, float spacing) {
        float result = 0;
        for (StyleSpec s : items) {
            result += Math.max(
                    s.subtitlePaint.measureText(s.subtitle),
                    s.titlePaint.measureText(s.title.toUpperCase()));
            result += spacing;
        }
        result += spacing;
        return (int) result;
    }

    /**
     * Same sum with labels only, so n fields add n + 1 spacings; fitFieldsToWidth uses it to
     * decide whether the labels alone overflow.
     */
    private static int totalLabelWidth(ArrayList<StyleSpec> items, float spacing) {
        float result = 0;
        for (StyleSpec s : items) {
            result += s.titlePaint.measureText(s.title.toUpperCase());
            result += spacing;
        }
        result += spacing;
        return (int) result;
    }

    /***
     * Receives the row that contains the fields and fits them into its measured width.
     * If necessary shortens the labels, shrinks the values and shortens the values.
     * Returns true if the row had to be changed.
     */
    private static boolean fitFieldsToWidth(Activity context, LinearLayout linearFields) {
        // Set whenever a label, value or font size changes, telling the layout listener to measure
        // again.
        boolean requiresAnotherPass = false;

        ArrayList<StyleSpec> items = new ArrayList<StyleSpec>();

        if (linearFields != null) {
            // The row's measured width from the last layout pass is the budget; a zero width makes
            // any row with content count as overflowing.
            int limit = linearFields.getMeasuredWidth();
            int totalWidth = 0;
            boolean containsDummySpace = false;

            // With a single field, the width comes from the measured text, the wider of value and
            // upper-case label, rather than from the view's measured width.
            if (linearFields.getChildCount() == 1 && linearFields.getChildAt(0) instanceof RelativeLayout) {

                // only one field
                RelativeLayout fields = (RelativeLayout) linearFields.getChildAt(0);
                TextView subtitle = (TextView) fields.findViewById(R.id.value);
                TextPaint subtitlePaint = subtitle.getPaint();
                CharSequence subtitle_text = subtitle.getText();

                TextView title = (TextView) fields.findViewById(R.id.label);
                TextPaint titlePaint = title.getPaint();
                CharSequence title_text = title.getText();

                int currentWidth = (int) Math.max(
                        subtitlePaint.measureText(subtitle_text.toString()),
                        titlePaint.measureText(title_text.toString().toUpperCase()));

                StyleSpec item = new StyleSpec();
                // gravity stores the child index, so later steps can fetch the same view back
                // through getChildAt; the only child is index 0.
                item.gravity = 0;
                // spacing here carries the value's text size in pixels, not a gap; the font-size
                // steps read and rewrite it.
                item.spacing = subtitle.getTextSize();
                item.title = title_text.toString();
                item.subtitle = subtitle_text.toString();
                item.titlePaint = titlePaint;
                item.subtitlePaint = subtitlePaint;
                items.add(item);
                totalWidth = currentWidth;
            } else {

                // several fields separated by spaces
                for (int i = 0; i < linearFields.getChildCount(); i++) {
                    View view = linearFields.getChildAt(i);

                    // Sums every child's measured width, Space views included, and records one
                    // entry per field view.
                    int currentWidth = view.getMeasuredWidth();
                    totalWidth += currentWidth;

                    // The separators added by decorateFrontSide have width 0 and weight 1, so one
                    // measured at 0 got no leftover width; this counts as a possible overflow even
                    // when the sum fits.
                    if (currentWidth == 0 && view instanceof Space) {
                        containsDummySpace = true;
                    }

                    if (view instanceof RelativeLayout) {
                        RelativeLayout fields = (RelativeLayout) view;

                        TextView subtitle = (TextView) fields.findViewById(R.id.value);
                        TextPaint subtitlePaint = subtitle.getPaint();
                        CharSequence subtitle_text = subtitle.getText();

                        TextView title = (TextView) fields.findViewById(R.id.label);
                        TextPaint titlePaint = title.getPaint();
                        CharSequence title_text = title.getText();

                        StyleSpec item = new StyleSpec();
                        // Index i also counts the Space children, so gravity matches the child
                        // position used by getChildAt later.
                        item.gravity = i;
                        item.title = title_text.toString();
                        item.subtitle = subtitle_text.toString();
                        item.titlePaint = titlePaint;
                        item.subtitlePaint = subtitlePaint;
                        item.spacing = subtitle.getTextSize();
                        items.add(item);
                    }
                }
            }

            // Nothing changes when the children fit and every separator got some width; the method
            // then returns false.
            if (totalWidth > limit || containsDummySpace) {
                // 1. DETERMINE VALID SPACING
                float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        context.getResources().getDisplayMetrics());
                // Gaps are 8 dp in pixels, and value text never shrinks below 7 sp converted to
                // pixels.
                int minimumFontSize = ViewUtils.spToPx(context, 7);
                // 2. LET LABEL SHRINK
                while (totalLabelWidth(items, spacing) > limit) {
                    // Each pass shortens only the longest label by one character, then measures
                    // the whole row again.
                    String longestString = "";
                    boolean workDone = false;
                    int position = 0;
                    for (StyleSpec p : items) {
                        // Strict comparison keeps the first of several equally long labels.
                        if (p.title.length() > longestString.length()) {
                            longestString = p.title;
                            position = p.gravity;
                        }
                    }
                    // AND SHORTEN THE LABEL
                    if (longestString.length() > 10) {
                        // Labels over 10 characters lose one character and gain an ellipsis, and
                        // an existing ellipsis is replaced, so "Departure Terminal" (18) becomes
                        // "Departure Termina…" and then "Departure Termin…". Labels of 10
                        // characters or fewer are never cut.
                        int length = longestString.length() - (longestString.endsWith("\u2026") ? 2 : 1);
                        longestString = longestString.substring(0, length) + "\u2026";
                        workDone = true;
                    }
                    // Once the longest label has 10 characters or fewer, the loop stops even if
                    // the labels still overflow.
                    if (!workDone)
                        break;
                    else {
                        requiresAnotherPass = true;
                        for (StyleSpec p : items) {
                            // Writes the shortened text into the entry with the same child index.
                            if (p.gravity == position) {
                                p.title = longestString;
                                break;
                            }
                        }
                    }
                }
                // WRITE THE LABEL stuff immediately
                for (StyleSpec p : items) {
                    // Labels are written to their TextViews before the value steps, which measure
                    // labels from the entries rather than from the views.
                    RelativeLayout row = (RelativeLayout) linearFields.getChildAt(p.gravity);
                    TextView labelTextView = row.findViewById(R.id.label);
                    labelTextView.setText(p.title);
                }
                // 3. DOES VALUE FIT?
                while (totalWidthWithValues(items, spacing) > limit) {
                    // Step three shrinks value fonts in rounds until the row fits or no field can
                    // shrink further; only fields whose value is wider than their label are
                    // touched, since for the others the label sets the field width.
                    boolean worked = false;
                    for (StyleSpec p : items) {
                        float sum = p.subtitlePaint.measureText(p.subtitle);
                        float title_sum = p.titlePaint.measureText(p.title.toUpperCase());
                        if (sum > title_sum) {
                            // Each round asks for 90 percent of the current paint size, for
                            // example 40 px to 36 px; a size below the 7 sp floor is refused.
                            float newSize = (p.subtitlePaint.getTextSize() * 9) / 10;
                            if (newSize >= minimumFontSize) {
                                p.subtitlePaint.setTextSize(p.spacing);
                                p.spacing = newSize;
                                worked = true;
                                requiresAnotherPass = true;
                            }
                        }
                    }
                    // No field could shrink, so the loop ends rather than spinning.
                    if (!worked)
                        break;
                }
                // 4. SHORTEN VALUE
                while (totalWidthWithValues(items, spacing) > limit) {
                    // Step four cuts the value with the most characters, one character per round,
                    // the same way labels were cut.
                    String longestString = "";
                    StyleSpec longestStyle = null;
                    // FIND THE FIELD WITH THE LONGEST VALUE
                    boolean workDone = false;
                    for (StyleSpec p : items) {
                        if (p.subtitle.length() > longestString.length()) {
                            longestString = p.subtitle;
                            longestStyle = p;
                        }
                    }
                    // AND SHORTEN THE VALUE
                    if (longestString.length() > 10 && longestStyle.subtitlePaint.measureText(longestStyle.subtitle) > longestStyle.titlePaint.measureText(longestStyle.title.toUpperCase())) {
                        // The length test comes first, so longestStyle, which stays null when all
                        // values are empty, is read only when a value exists; a value no wider
                        // than its label is not cut, and the loop ends.
                        int length = longestString.length() - (longestString.endsWith("\u2026") ? 2 : 1);
                        longestString = longestString.substring(0, length) + "\u2026";
                        workDone = true;
                    }
                    if (!workDone) {
                        break;
                    } else {
                        requiresAnotherPass = true;
                        for (StyleSpec p : items) {
                            if (p.gravity == longestStyle.gravity) {
                                p.subtitle = longestString;
                                break;
                            }
                        }
                    }
                }
                // WRITE THE VALUE SIZE AND VALUE TEXT STUFF IMMEDIATELY
                for (StyleSpec p : items) {
                    // Applies the final font size and text to every value, including values that
                    // did not change.
                    RelativeLayout row = (RelativeLayout) linearFields.getChildAt(p.gravity);
                    TextView valueTextView = row.findViewById(R.id.value);
                    // p.spacing holds pixels; converting to sp matches setTextSize(float), which
                    // takes sp units. The int casts drop fractions, so 12.8 sp is set as 12 sp.
                    int fontSize = (int) ViewUtils.pxToSp(context, (int) p.spacing);
                    valueTextView.setTextSize(fontSize);
                    valueTextView.setText(p.subtitle);
                }
            }
        }
        // True asks the global layout listener in decorateFrontSide to stay registered for another
        // layout pass.
        return requiresAnotherPass;
    }

    /***
     * Fills the front side of the card with the content of the pass.
     */
    public static void decorateFrontSide(Activity context, LayoutInflater inflater, PassCardLayout cardContainer, Pass mPass, HashMap<String, String> changedFields, boolean hasVoucher, boolean hasWarning) {

        DebugLog.logDebugByName("CardDecorateHelper", "decorateFrontSide", "START");

        cardContainer.setDrawingCacheEnabled(true);

        // An empty map lets the field loops call get without null checks; no field is then marked.
        if (changedFields == null)
            changedFields = new HashMap<String, String>();

        // Set Colors
        int foregroundColor = mPass.getForegroundColor();
        int backgroundColor = mPass.getBackgroundColor();
        int labelColor = mPass.getLabelColor();

        PassType passStyle = mPass.getPassStyle();
        // Sets the device language on the pass before any getLocalizedString call below, so labels
        // and values use it.
        mPass.setLocale(Locale.getDefault().getLanguage());

        int markColor = ContextCompat.getColor(context, R.color.defaultMarkerColor);
        // Shifting by 8 and masking with 0xFF extracts the green channel of the ARGB colour; above
        // 128 the accent colour replaces the default marker colour, so 0xFF20C040 (green 0xC0 =
        // 192) picks the accent.
        if (((backgroundColor >> 8) & 0xFF) > 128)
            markColor = ContextCompat.getColor(context, R.color.colorAccent);

        cardContainer.setPassStyle(passStyle);
        Bitmap bgBm = mPass.getBackgroundDrawable();
        if (bgBm != null) {
            cardContainer.setPassBackgroundBitmap(bgBm);
        } else {
            int bgColor = backgroundColor;
            cardContainer.setPassBackgroundColor(bgColor);
        }
        cardContainer.rebuildBitmaps();

        // LOGO
        Bitmap logoImage = mPass.getLogoDrawable();
        ImageView logoIcon = (ImageView) cardContainer.findViewById(R.id.logoIcon);
        if (logoImage != null) {
            logoIcon.setImageBitmap(logoImage);
            logoIcon.setVisibility(View.VISIBLE);
            // Before the first layout the width is 0 and no cap is set here; the global layout
            // listener below caps the logo at half the card width later.
            if (cardContainer.getWidth() > 0)
                logoIcon.setMaxWidth(cardContainer.getWidth() / 2);
        } else {
            logoIcon.setVisibility(View.GONE);
        }
        String logoText = mPass.getLogoText();
        TextView logoLabel = (TextView) cardContainer.findViewById(R.id.logoText);
        // An empty or missing logo text leaves the label's current text and colour as they were.
        if (logoText != null && logoText.length() > 0) {
            logoLabel.setText(logoText);
            logoLabel.setTextColor(foregroundColor);
        }

        // FILL THE HEADERARRAY
        List<PassParser.PassField> headerFields = mPass.getHeaderFields();
        LinearLayout headerLayout = (LinearLayout) cardContainer.findViewById(R.id.header_fields);
        if (headerFields != null && headerFields.size() > 0) {
            // Clearing first lets the same card be decorated again without stacking duplicate
            // header fields.
            headerLayout.removeAllViews();
            headerLayout.setVisibility(View.VISIBLE);

            int headerCount = 1;
            for (PassParser.PassField field : headerFields) {
                String labelStr = mPass.getLocalizedString(field.label);
                String valueStr = fieldValueText(mPass, field, Boolean.TRUE);
                TextAlignment alignment = field.textAlignment;
                // Header fields default to right alignment when none or Natural is given.
                if (alignment == null || alignment == TextAlignment.Natural)
                    alignment = TextAlignment.Right;
                RelativeLayout row = null;
                row = (RelativeLayout) inflater.inflate(R.layout.pass_field, null, false);
                if (row != null) {
                    row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    // Only a key present in changedFields with a non-null value gets a marker.
                    if (changedFields.get(field.key) != null) {
                        View markerContainer = row.findViewById(R.id.mark);
                        showFieldMark(markerContainer, markColor);
                    }
                    TextView labelTextView = row.findViewById(R.id.label);
                    bindFieldText(labelTextView, labelColor, labelStr, alignment);
                    TextView valueTextView = row.findViewById(R.id.value);
                    bindFieldText(valueTextView, foregroundColor, valueStr, alignment);
                    // Both the Space and the field go in at index 0, so the order ends reversed:
                    // fields A, B, C produce C, space, B, space, A, and the last header field sits
                    // leftmost.
                    if (headerCount > 1) {
                        // create and add a space to the other fields
                        Space space = new Space(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.pass_field_margin), LinearLayout.LayoutParams.WRAP_CONTENT);
                        space.setLayoutParams(params);
                        headerLayout.addView(space, 0);
                    }
                    // add the new field at the left side of existing fields
                    headerLayout.addView(row, 0);

                    headerCount++;
                }
            }
        }

        LinearLayout placeholderLayout = (LinearLayout) cardContainer.findViewById(R.id.pass_middle);

        // Voucher cards, and layouts without the middle placeholder, skip the whole middle and
        // barcode section, including the layout listener.
        if (!hasVoucher && placeholderLayout != null) {

            if (passStyle == PassType.BOARDING_PASS) {
                ((LinearLayout) cardContainer.findViewById(R.id.primaryFieldsOfBoardingPass)).setVisibility(View.VISIBLE);
                int transportRes = R.drawable.ic_transport_generic;
                // Transit types other than the four listed keep the generic icon; the icon is
                // tinted with the label colour.
                switch (mPass.getTransitType()) {
                    case Air: transportRes = R.drawable.ic_transport_airplane; break;
                    case Train: transportRes = R.drawable.ic_transport_train; break;
                    case Bus: transportRes = R.drawable.ic_transport_bus; break;
                    case Boat: transportRes = R.drawable.ic_transport_boat; break;
                }
                ImageView transportIcon = (ImageView) cardContainer.findViewById(R.id.transportIcon);
                transportIcon.setImageResource(transportRes);
                transportIcon.setColorFilter(labelColor, PorterDuff.Mode.SRC_ATOP);
                // FROM
                String fromLabel = mPass.getTransitFromLabel();
                if (fromLabel == null)
                    fromLabel = "";
                // The from and to values are marked through their transit keys, since they are not
                // inflated as regular field rows.
                if (changedFields.get(mPass.getTransitFromKey()) != null) {
                    ImageView markerContainer = (ImageView) cardContainer.findViewById(R.id.markFrom);
                    showFieldMark(markerContainer, markColor);
                }
                TextView fromLabelView = (TextView) cardContainer.findViewById(R.id.fromLabel);
                fromLabelView.setTextColor(labelColor);
                fromLabelView.setText(fromLabel);

                AppCompatTextView fromValueView = (AppCompatTextView) cardContainer.findViewById(R.id.fromValue);
                fromValueView.setTextColor(foregroundColor);
                fromValueView.setText(mPass.getTransitFromValue());
                // TO
                String toLabel = mPass.getTransitToLabel();
                toLabel = toLabel == null ? "" : toLabel;

                if (changedFields.get(mPass.getTransitToKey()) != null) {
                    ImageView markerContainer = (ImageView) cardContainer.findViewById(R.id.markTo);
                    showFieldMark(markerContainer, markColor);
                }
                TextView toLabelView = (TextView) cardContainer.findViewById(R.id.toLabel);
                toLabelView.setTextColor(labelColor);
                toLabelView.setText(toLabel);
                AppCompatTextView toValueView = (AppCompatTextView) cardContainer.findViewById(R.id.toValue);
                toValueView.setTextColor(foregroundColor);
                toValueView.setText(mPass.getTransitToValue());
            }
            Bitmap stripImage = mPass.getStripDrawable();

            ImageView stripImg = (ImageView) cardContainer.findViewById(R.id.stripImg);
            if (stripImg != null && stripImage != null) {
                // Scaling is posted because it needs the strip view's measured width, which exists
                // only after layout.
                stripImg.post(() -> {
                    scaleStripImage(stripImg, stripImage, mPass.getPassStyle());
                });
                stripImg.setVisibility(View.VISIBLE);
            } else if (stripImg != null) {
                stripImg.setVisibility(View.GONE);
            }


            Bitmap thumbnail = mPass.getThumbnailDrawable();
            ImageView thumbnailImg = (ImageView) cardContainer.findViewById(R.id.thumbnail);
            if (thumbnailImg != null && thumbnail != null) {
                thumbnailImg.setImageBitmap(thumbnail);
                thumbnailImg.setVisibility(View.VISIBLE);
            } else if (thumbnailImg != null) {
                thumbnailImg.setVisibility(View.GONE);
            }

            // PrimaryField
            LinearLayout primaryLayout = (LinearLayout) cardContainer.findViewById(R.id.primaryField);
            List<PassParser.PassField> primaryFields = mPass.getPrimaryFields();
            // Only the first primary field is shown, and its value keeps only its first line; the
            // rest of the list is not displayed.
            if (primaryFields != null && primaryFields.size() > 0 && primaryLayout != null) {
                primaryLayout.setVisibility(View.VISIBLE);
                String labelStr = mPass.getLocalizedString(primaryFields.get(0).label);
                String valueStr = fieldValueText(mPass, primaryFields.get(0), Boolean.TRUE);
                TextAlignment alignment = primaryFields.get(0).textAlignment;
                if (changedFields.get(primaryFields.get(0).key) != null) {
                    ImageView markerContainer = (ImageView) primaryLayout.findViewById(R.id.mark);
                    showFieldMark(markerContainer, markColor);
                }
                TextView labelView = primaryLayout.findViewById(R.id.label);
                // Store cards, coupons and event tickets draw the primary label and value in white
                // whatever colours the pass sets; other styles use the pass colours.
                if (passStyle == PassType.STORE_CARD || passStyle == PassType.COUPON || passStyle == PassType.EVENT_TICKET)
                    bindFieldText(labelView, Color.WHITE, labelStr, alignment);
                else
                    bindFieldText(labelView, labelColor, labelStr, alignment);

                TextView valueView = primaryLayout.findViewById(R.id.value);
                if (passStyle == PassType.STORE_CARD || passStyle == PassType.COUPON || passStyle == PassType.EVENT_TICKET)
                    bindFieldText(valueView, Color.WHITE, valueStr, alignment);
                else
                    bindFieldText(valueView, foregroundColor, valueStr, alignment);
            } else if (primaryLayout != null) {
                primaryLayout.setVisibility(View.GONE);
            }

            // RESET THE SECONDARY AND AUXILIARY ROWS
            LinearLayout secondaryLayout = (LinearLayout) cardContainer.findViewById(R.id.secondaryFields);
            // All three rows are emptied before refilling; any row missing from the current layout
            // is null and skipped.
            if (secondaryLayout != null)
                secondaryLayout.removeAllViews();
            LinearLayout auxiliaryLayout = (LinearLayout) cardContainer.findViewById(R.id.auxiliaryFields);
            if (auxiliaryLayout != null)
                auxiliaryLayout.removeAllViews();
            LinearLayout secondAndAuxLayout = (LinearLayout) cardContainer.findViewById(R.id.secondaryAndAuxiliaryFields);
            if (secondAndAuxLayout != null)
                secondAndAuxLayout.removeAllViews();

            // counts the fields of the shared row across secondary and auxiliary fields
            int compactFieldCount = 1;

            // SECONDARY FIELDS
            List<PassParser.PassField> secondaryFields = mPass.getSecondaryFields();
            // compactFieldCount is declared outside both loops, so auxiliary fields continue the
            // count in the shared row: two secondary and two auxiliary fields give S1, space, S2,
            // space, A1, space, A2.
            if (secondaryFields != null && secondaryFields.size() > 0) {
                int fieldCount = 1;
                boolean standardDistribution = false;
                boolean superCompactDistribution = false;
                LinearLayout secondaryAndAuxiliaryLayout = null;
                // The separate secondary row is preferred; the fields go into the shared row only
                // when it is missing.
                if (secondaryLayout != null) {
                    secondaryAndAuxiliaryLayout = secondaryLayout;
                    standardDistribution = true;
                } else if (secondAndAuxLayout != null) {
                    secondaryAndAuxiliaryLayout = secondAndAuxLayout;
                    superCompactDistribution = true;
                }
                if (secondaryAndAuxiliaryLayout != null) {
                    secondaryAndAuxiliaryLayout.setVisibility(View.VISIBLE);
                    for (PassParser.PassField field : secondaryFields) {
                        String labelStr = mPass.getLocalizedString(field.label);
                        String valueStr = fieldValueText(mPass, field, Boolean.TRUE);
                        TextAlignment alignment = field.textAlignment;
                        RelativeLayout fieldLayout = null;
                        fieldLayout = (RelativeLayout) inflater.inflate(R.layout.pass_field, null, false);
                        if (fieldLayout != null) {
                            fieldLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            if (changedFields.get(field.key) != null) {
                                View markerContainer = fieldLayout.findViewById(R.id.mark);
                                showFieldMark(markerContainer, markColor);
                            }
                            TextView labelView = fieldLayout.findViewById(R.id.label);
                            bindFieldText(labelView, labelColor, labelStr, alignment);

                            TextView valueView = fieldLayout.findViewById(R.id.value);
                            bindFieldText(valueView, foregroundColor, valueStr, alignment);
                            // Spaces go only between fields, never before the first field of a
                            // row.
                            if ((standardDistribution && fieldCount > 1) || (superCompactDistribution && compactFieldCount > 1)) {
                                // add a flexible space between the fields
                                Space space = new Space(context);
                                // Width 0 with weight 1 spreads leftover width evenly between
                                // fields; when nothing is left, the spaces measure 0, which
                                // fitFieldsToWidth reads as a sign to shrink. The margins of 10
                                // are raw pixels.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                                params.setMargins(10, 0, 10, 0);
                                space.setLayoutParams(params);
                                secondaryAndAuxiliaryLayout.addView(space);
                            }
                            secondaryAndAuxiliaryLayout.addView(fieldLayout);
                            if (standardDistribution)
                                fieldCount++;
                            if (superCompactDistribution)
                                compactFieldCount++;
                        }
                    }
                }
            }

            // AUXILIARY FIELDS
            List<PassParser.PassField> auxiliaryFields = mPass.getAuxiliaryFields();
            if (auxiliaryFields != null && auxiliaryFields.size() > 0) {
                int fieldCount = 1;
                boolean standardDistribution = false;
                boolean superCompactDistribution = false;
                LinearLayout secondaryAndAuxiliaryLayout = null;
                // Auxiliary fields follow the same rules as secondary fields, with their own row
                // preferred over the shared one.
                if (auxiliaryLayout != null) {
                    secondaryAndAuxiliaryLayout = auxiliaryLayout;
                    standardDistribution = true;
                } else if (secondAndAuxLayout != null) {
                    secondaryAndAuxiliaryLayout = secondAndAuxLayout;
                    superCompactDistribution = true;
                }
                if (secondaryAndAuxiliaryLayout != null) {
                    secondaryAndAuxiliaryLayout.setVisibility(View.VISIBLE);
                    for (PassParser.PassField field : auxiliaryFields) {
                        String labelStr = mPass.getLocalizedString(field.label);
                        String valueStr = fieldValueText(mPass, field, Boolean.TRUE);
                        TextAlignment alignment = field.textAlignment;
                        RelativeLayout fieldLayout = null;
                        fieldLayout = (RelativeLayout) inflater.inflate(R.layout.pass_field, null, false);
                        if (fieldLayout != null) {
                            fieldLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            if (changedFields.get(field.key) != null) {
                                View markerContainer = fieldLayout.findViewById(R.id.mark);
                                showFieldMark(markerContainer, markColor);
                            }
                            TextView labelView = fieldLayout.findViewById(R.id.label);
                            bindFieldText(labelView, labelColor, labelStr, alignment);

                            TextView valueView = fieldLayout.findViewById(R.id.value);
                            bindFieldText(valueView, foregroundColor, valueStr, alignment);
                            if ((standardDistribution && fieldCount > 1) || (superCompactDistribution && compactFieldCount > 1)) {
                                // add a flexible space between the fields
                                Space space = new Space(context);
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                                params.setMargins(10, 0, 10, 0);
                                space.setLayoutParams(params);
                                secondaryAndAuxiliaryLayout.addView(space);
                            }
                            secondaryAndAuxiliaryLayout.addView(fieldLayout);
                            if (standardDistribution)
                                fieldCount++;
                            if (superCompactDistribution)
                                compactFieldCount++;
                        }
                    }
                }
            }

            ImageView footerImg = (ImageView) cardContainer.findViewById(R.id.footerImg);
            Bitmap footerImage = mPass.getFooterDrawable();
            // Only boarding passes show a footer image; the layout listener also counts its height
            // only for them.
            if (footerImg != null && footerImage != null && mPass.getPassStyle() == PassType.BOARDING_PASS) {
                footerImg.setImageBitmap(footerImage);
                footerImg.setVisibility(View.VISIBLE);
            } else if (footerImg != null) {
                footerImg.setVisibility(View.GONE);
            }

            ImageView infoIcon = (ImageView) cardContainer.findViewById(R.id.infoIcon);
            if (infoIcon != null) {
                // With a warning the info icon is hidden; otherwise it is tinted with the
                // foreground colour.
                if (!hasWarning) {
                    infoIcon.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
                    infoIcon.setVisibility(View.VISIBLE);
                } else {
                    infoIcon.setVisibility(View.GONE);
                }
            }

            // handle RELEVANT APPS
            List<String> AppPlayIds = mPass.getAssociatedPlayIdentifiers();
            if (AppPlayIds != null && AppPlayIds.size() > 0) {
                // passKey joins the pass type identifier and serial number with a hyphen; only the
                // first associated app identifier is looked up.
                String passKey = mPass.getPassTypeIdentifier() + "-" + mPass.getSerialNumber();
                String playStoreId = AppPlayIds.get(0);

                ImageView iconImageView = cardContainer.findViewById(R.id.relevantAppIcon);
                FrameLayout relevantAppIconArea = (FrameLayout) cardContainer.findViewById(R.id.relevantAppIconArea);

                // The host delivers the app info later through the callback; activities that are
                // not a RelevantAppHost get no callback, so the icon area stays as laid out.
                if (context instanceof RelevantAppHost) {
                    ((RelevantAppHost) context).registerCallback(playStoreId, passKey, (info) -> fillRelevantAppIcon(relevantAppIconArea, iconImageView, context, info));
                }
            }

            PassParser.Barcode primaryBarcode = mPass.getPrimaryBarcode();
            // A non-empty NFC message takes precedence: the NFC indicator is shown and the barcode
            // branch is skipped.
            boolean isNFC = mPass.getNFCMessage() != null && !mPass.getNFCMessage().isEmpty();
            if (isNFC) {
                LinearLayout nfcArea = (LinearLayout) cardContainer.findViewById(R.id.nfcIndicatorLayout);
                nfcArea.setVisibility(View.VISIBLE);
                TextView nfcTextView = (TextView) cardContainer.findViewById(R.id.nfcText);
                nfcTextView.setTextColor(foregroundColor);
                ImageView nfcIcon = (ImageView) cardContainer.findViewById(R.id.nfcIcon);
                nfcIcon.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP);
                // Expired is checked first, so a pass that is both expired and voided shows the
                // expired text; the icon is dimmed to 20 percent.
                if (mPass.expired() || mPass.isVoided()) {
                    nfcIcon.setAlpha(0.2f);
                    nfcTextView.setText(mPass.expired() ? R.string.expired_pass : R.string.voided_pass);
                }
            } else if (primaryBarcode != null) {
                BarcodeFormat barcodeFormat = primaryBarcode.format;
                String barcodeMessage = primaryBarcode.message;
                String barcodeAltText = primaryBarcode.altText;
                String mBarcodeEncoding = primaryBarcode.messageEncoding;

                LinearLayout barcodeLayout = (LinearLayout) cardContainer.findViewById(R.id.barcodeLayout);
                // An empty message leaves the barcode area's visibility untouched.
                if (barcodeMessage != null && !barcodeMessage.isEmpty()) {
                    barcodeLayout.setVisibility(View.VISIBLE);
                    Bitmap barcodeBitmap = null;
                    try {
                        // A generation failure is printed and leaves the bitmap null, which clears
                        // the barcode image.
                        barcodeBitmap = BarcodeGenerator.generateBarcode(context, barcodeMessage, barcodeFormat.getLabel(), mBarcodeEncoding);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    ImageView barcodeImg = (ImageView) cardContainer.findViewById(R.id.barcode);
                    TextView validityText = cardContainer.findViewById(R.id.barcodeMessage);
                    barcodeImg.setImageBitmap(barcodeBitmap);
                    // A valid pass gets a fully opaque barcode and shows the alt text only when
                    // one exists.
                    if (!mPass.expired() && !mPass.isVoided()) {
                        barcodeImg.setAlpha(1f);
                        if (barcodeAltText != null) {
                            validityText.setVisibility(View.VISIBLE);
                            validityText.setText(barcodeAltText);
                        } else {
                            validityText.setVisibility(View.GONE);
                        }
                        // With a warning, no zoom click handler is set here.
                        if (!hasWarning)
                            barcodeLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // A missing tag counts as not zoomed, so the first tap zooms
                                    // in and the next one resets.
                                    Boolean zoom_activated = (Boolean) v.getTag(R.id.barcodeZoomTag);
                                    float scale;
                                    int parent_w = cardContainer.getWidth();
                                    int parent_h = cardContainer.getHeight();
                                    int barcode_w = v.getWidth();
                                    int barcode_h = v.getHeight();
                                    final int scale_factor = 6;
                                    if (zoom_activated == null || !zoom_activated) {
                                        if (barcodeFormat == BarcodeFormat.QR || barcodeFormat == BarcodeFormat.Aztec) {
                                            // Square codes scale to fill the card width less 36
                                            // dp: card 1080 px, barcode 400 px and 36 dp = 108 px
                                            // at density 3 give 1080 / 508, about 2.13. The pivot
                                            // just below the bottom centre makes the code grow
                                            // upward.
                                            scale = (float) parent_w / (barcode_w + ViewUtils.dpToPx(context, (scale_factor * 6)));
                                            v.setPivotY(v.getHeight() + 10);
                                            v.setPivotX(v.getWidth() / 2f);
                                            v.animate().scaleX(scale).scaleY(scale).setDuration(500);
                                        } else if (barcodeFormat == BarcodeFormat.Code128 || barcodeFormat == BarcodeFormat.PDF417) {
                                            // Linear codes are rotated 90 degrees to run along the
                                            // card height, so the card height is divided by the
                                            // barcode width plus 36 dp; the pivot is the
                                            // bottom-right corner.
                                            scale = (float) parent_h / (barcode_w + ViewUtils.dpToPx(context, (scale_factor * 6)));
                                            v.setPivotX(v.getWidth());
                                            v.setPivotY(v.getHeight());
                                            // Shifts the rotated code left by half its width plus
                                            // half its scaled height: width 800, height 200 and
                                            // scale 2 give -(800 + 400) / 2 = -600.
                                            float translation = -((v.getWidth() + v.getHeight() * scale) / 2);
                                            v.animate().rotation(90).scaleX(scale).scaleY(scale).translationX(translation).setDuration(500);
                                        }
                                        // brighten screen
                                        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                                        // Full brightness applies to every zoomed format,
                                        // including formats that are not scaled; resetBarcodeZoom
                                        // restores it.
                                        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                                        context.getWindow().setAttributes(lp);
                                        v.setTag(R.id.barcodeZoomTag, true);
                                    } else {
                                        resetBarcodeZoom(context, v);
                                    }
                                }
                            });
                    } else {
                        // Expired or voided passes show the barcode at 10 percent opacity, with
                        // the status text in place of the alt text, and get no zoom handler.
                        barcodeImg.setAlpha(0.1f);
                        validityText.setText(mPass.expired() ? R.string.expired_pass : R.string.voided_pass);
                    }
                }
            } else {
                LinearLayout barcodeLayout = (LinearLayout) cardContainer.findViewById(R.id.barcodeLayout);
                barcodeLayout.setVisibility(View.GONE);
            }

            // Runs after each layout of the card, when sizes are known. It stays registered while
            // any field row was changed, so fitting repeats on the next pass until all rows
            // settle.
            cardContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("RestrictedApi")
                @Override
                public void onGlobalLayout() {
                    boolean globalFieldsResetNeeded = false;
                    if (cardContainer != null) {

                        // Limit the logo to half of the card width
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoIcon.getLayoutParams();
                        // Caps the logo at half the card width; a narrower logo keeps its layout
                        // width.
                        if (logoIcon.getWidth() > cardContainer.getWidth() / 2) {
                            params.width = cardContainer.getWidth() / 2;
                        }
                        logoIcon.setLayoutParams(params);

                        Space bottomSpace = (Space) cardContainer.findViewById(R.id.remainingSpace);
                        RelativeLayout headerArea = (RelativeLayout) cardContainer.findViewById(R.id.pass_header);
                        LinearLayout barcodeLinear = (LinearLayout) cardContainer.findViewById(R.id.barcodeLayout);
                        LinearLayout nfcLinear = (LinearLayout) cardContainer.findViewById(R.id.nfcIndicatorLayout);
                        TextView barcodeText = (TextView) cardContainer.findViewById(R.id.barcodeMessage);
                        ImageView barcodeImage = (ImageView) cardContainer.findViewById(R.id.barcode);
                        ImageView footerImg = (ImageView) cardContainer.findViewById(R.id.footerImg);
                        FrameLayout infoIconArea = (FrameLayout) cardContainer.findViewById(R.id.infoIconArea);

                        // Positioning runs only when all these views exist in the current layout.
                        if (bottomSpace != null && headerArea != null && barcodeLinear != null && barcodeText != null && barcodeImage != null && footerImg != null) {
                            int cw = cardContainer.getWidth();
                            int ch = cardContainer.getHeight();
                            int ah = bottomSpace.getHeight();
                            int iconHeight = infoIconArea.getHeight();
                            int barcodeTextHeight = barcodeText.getHeight();
                            int padding = barcodeLinear.getPaddingTop();
                            int barcodeMargin = ((RelativeLayout.LayoutParams) (barcodeLinear.getLayoutParams())).getMarginStart();
                            // Footer height and margins stay 0 for non-boarding passes, so they
                            // drop out of the sums below.
                            int mimg_h = 0;
                            int mimg_t = 0;
                            int mimg_b = 0;

                            // only boarding passes show the footer image
                            if (mPass.getPassStyle() == PassType.BOARDING_PASS) {
                                mimg_h = footerImg.getHeight();
                                mimg_t = ((RelativeLayout.LayoutParams) (footerImg.getLayoutParams())).topMargin;
                                mimg_b = ((RelativeLayout.LayoutParams) (footerImg.getLayoutParams())).bottomMargin;
                            }

                            int bh = 0;
                            PassParser.Barcode barcodeStandard = mPass.getPrimaryBarcode();
                            if (barcodeLinear.getVisibility() != View.GONE && barcodeStandard != null) {
                                if (barcodeStandard.format == BarcodeFormat.Code128 || barcodeStandard.format == BarcodeFormat.PDF417) {
                                    // linear barcodes: height derived from the available width
                                    bh = cw - 2 * barcodeMargin;
                                    // Linear barcodes take the card width less margins and
                                    // paddings, divided by 4 for PDF417 or by 6 for Code128: 1080
                                    // - 80 - 40 = 960 gives 240 or 160.
                                    bh -= 2 * padding;
                                    if (barcodeStandard.format == BarcodeFormat.PDF417)
                                        bh /= 4;
                                    else
                                        bh /= 6;
                                } else {
                                    // square barcodes: use the remaining height, at most half of the card width
                                    iconHeight /= 3;
                                    // Square codes fill what is left of the bottom space after a
                                    // third of the info icon height, the footer image, three
                                    // paddings and the alt text: 600 - 30 - 60 - 40 = 470 with no
                                    // footer. iconHeight stays divided for the footer position
                                    // below.
                                    bh = ah - iconHeight - mimg_h - mimg_t - mimg_b - 3 * padding - barcodeTextHeight;
                                    // Capped at half the card width, so a 1080-pixel card allows
                                    // at most 540.
                                    int limit = cw / 2;
                                    if (bh > limit)
                                        bh = limit;
                                }
                            }
                            // vertical position of the footer image
                            int footerY = ch - iconHeight
                                    + (isNFC ? nfcLinear.getHeight() * (-1) : (-3 * padding - barcodeTextHeight - bh))
                                    - mimg_h - mimg_b;
                            // The footer sits above the barcode block, or above the NFC block for
                            // NFC passes: card height 1500, icon 30, paddings 60, text 40 and
                            // barcode 470 give 1500 - 30 - 60 - 40 - 470 = 900 without a footer
                            // image.
                            footerImg.setY(footerY);
                            // set the height of the barcode image
                            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) barcodeImage.getLayoutParams();
                            // bh stays 0 when the barcode area is gone or the pass has no barcode,
                            // collapsing the image height.
                            params2.height = bh;
                            barcodeImage.setLayoutParams(params2);
                            // place the barcode and NFC areas below the footer image
                            barcodeLinear.setY(footerY + mimg_h + mimg_b);
                            // Both areas start right under the footer image and its bottom margin,
                            // so at 900 + 0 + 0 = 900 in the case above.
                            nfcLinear.setY(footerY + mimg_h + mimg_b);
                        }

                        if (mPass.getPassStyle() == PassType.BOARDING_PASS) {
                            AppCompatTextView fromValueView = (AppCompatTextView) cardContainer.findViewById(R.id.fromValue);
                            AppCompatTextView toValueView = (AppCompatTextView) cardContainer.findViewById(R.id.toValue);
                            // Both sides get the smaller of the two current sizes, floored at the
                            // smallest dimension: 60 px and 48 px with a 36 px floor give 48 px,
                            // and autosize then runs from 48 to 49 in steps of 1, where unit 0
                            // means pixels.
                            float fontSize1 = fromValueView.getTextSize();
                            float fontSize2 = toValueView.getTextSize();
                            // Apply the smaller size to both, but not below the smallest allowed size
                            int minTextSize = (int) Math.max(Math.min(fontSize1, fontSize2), context.getResources().getDimension(R.dimen.pass_boarding_fromto_value_text_size_smallest));
                            // max has to be greater than min, therefore max = min + 1.
                            fromValueView.setAutoSizeTextTypeUniformWithConfiguration(minTextSize, minTextSize + 1, 1, 0);
                            toValueView.setAutoSizeTextTypeUniformWithConfiguration(minTextSize, minTextSize + 1, 1, 0);
                        }

                        LinearLayout secondaries = (LinearLayout) cardContainer.findViewById(R.id.secondaryFields);
                        // Missing rows are null and return false; the results are ORed, so any
                        // changed row keeps the listener registered.
                        globalFieldsResetNeeded |= fitFieldsToWidth(context, secondaries);
                        LinearLayout auxiliaries = (LinearLayout) cardContainer.findViewById(R.id.auxiliaryFields);
                        globalFieldsResetNeeded |= fitFieldsToWidth(context, auxiliaries);
                        LinearLayout secondAndAux = (LinearLayout) cardContainer.findViewById(R.id.secondaryAndAuxiliaryFields);
                        globalFieldsResetNeeded |= fitFieldsToWidth(context, secondAndAux);
                    }

                    if (!globalFieldsResetNeeded) {
                        cardContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }

        DebugLog.logDebugByName("CardDecorateHelper", "decorate", "END");
    }

    /**
     * Maps the pass style to its middle-section layout; event tickets always use the strip
     * variant, and any style not listed falls back to the generic layout.
     */
    public static int getMiddleLayoutRes(Pass mPass) {
        int layoutRes = 0;
        PassType passStyle = mPass.getPassStyle();
        Bitmap stripImage = mPass.getStripDrawable();
        switch (passStyle) {
            case BOARDING_PASS:
                layoutRes = R.layout.pass_card_middle_boarding;
                break;
            case COUPON:
                layoutRes = R.layout.pass_card_middle_coupon;
                break;
            case EVENT_TICKET:
                layoutRes = R.layout.pass_card_middle_ticket_strip;
                break;
            case STORE_CARD:
                layoutRes = R.layout.pass_card_middle_store;
                break;
            default:
                layoutRes = R.layout.pass_card_middle_generic;
                break;
        }
        return layoutRes;
    }

    /***
     * Fills the back side of the card with the content of the pass record.
     */
    public static void decorateBackSide(Activity context, LayoutInflater inflater, PassCardLayout cardContainer, PassRecord mPassRecord, Bitmap frontSideThumbnail) {

        // After an update the previous pass may differ from the current one; comparing the two
        // marks the back fields that changed.
        Pass mPass = mPassRecord.getCurrentPass();
        Pass formerPass = mPassRecord.getPreviousPass();

        int hintColor = ContextCompat.getColor(context, R.color.colorAccent);
        HashMap<String, String> changedFields = PassUtils.getChangedFields(formerPass, mPass);

        PassType passStyle = mPass.getPassStyle();
        mPass.setLocale(Locale.getDefault().getLanguage());

        cardContainer.setPassStyle(passStyle);
        // The back side always uses the fixed bgWhite colour and ignores the pass colours.
        int backSideColor = ContextCompat.getColor(context, R.color.bgWhite);
        cardContainer.setPassBackgroundColor(backSideColor);
        cardContainer.rebuildBitmaps();

        // Front Side Button
        ImageView flipBack = (ImageView) cardContainer.findViewById(R.id.flibBack);
        flipBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping back is delegated to MainActivity; in other activities the tap does
                // nothing.
                if (context instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) context;
                    mainActivity.onFlip(v);
                }
            }
        });


        // ------------------ RELEVANT APPS --------------

        List<String> AppPlayIds = mPass.getAssociatedPlayIdentifiers();
        // The badge becomes visible before any app info arrives; the callback later fills the
        // name, developer and icon.
        if (AppPlayIds != null && AppPlayIds.size() > 0) {
            String passKey = mPass.getPassTypeIdentifier() + "-" + mPass.getSerialNumber();
            String playStoreId = AppPlayIds.get(0);

            LinearLayout relevantAppBadge = cardContainer.findViewById(R.id.relevantAppBadge);
            relevantAppBadge.setVisibility(View.VISIBLE);

            ImageView appIcon = cardContainer.findViewById(R.id.appIcon);
            TextView appName = cardContainer.findViewById(R.id.appName);
            TextView developerName = cardContainer.findViewById(R.id.developerName);
            TextView installationState = cardContainer.findViewById(R.id.installationState);
            Button btnOpenApp = cardContainer.findViewById(R.id.viewBtn);
            LinearLayout backFields = cardContainer.findViewById(R.id.backFields);

            // Should we show the install button or the open button?
            boolean installed = IntentHelper.isAppInstalled(context, playStoreId);

            // Installation state picks both the status text and the button label, while a tap
            // always opens the store page for the identifier.
            installationState.setText(installed ? R.string.relevant_app_installed : R.string.relevant_app_not_installed);
            btnOpenApp.setText(installed ? R.string.relevant_app_openBtn : R.string.relevant_app_installBtn);
            btnOpenApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentHelper.openAppStore(context, playStoreId);
                }
            });

            if (context instanceof RelevantAppHost) {
                ((RelevantAppHost) context).registerCallback(playStoreId, passKey, new RelevantAppBinder(backFields, appName, context, developerName, appIcon));
            }
        }

        // ------------------ BARCODE (only together with NFC) ----------------------------------
        PassParser.Barcode barcode = mPass.getPrimaryBarcode();
        String nfcFeed = mPass.getNFCMessage();
        // The back side shows a barcode only for NFC passes, because on the front the NFC
        // indicator then replaces the barcode.
        boolean hasData = nfcFeed != null && !mPass.getNFCMessage().isEmpty();
        if (hasData && barcode != null) {
            BarcodeFormat barcodeFormat = barcode.format;
            String barcodeMessage = barcode.message;
            String barcodeAltText = barcode.altText;
            String barcodeEncoding = barcode.messageEncoding;

            LinearLayout barcodeArea = (LinearLayout) cardContainer.findViewById(R.id.barcodeSection);
            LinearLayout barcodeLayout = cardContainer.findViewById(R.id.barcodeLayout);

            if (barcodeMessage != null && !barcodeMessage.isEmpty()) {
                barcodeArea.setVisibility(View.VISIBLE);
                Bitmap barcodeBitmap = null;
                try {
                    barcodeBitmap = BarcodeGenerator.generateBarcode(context, barcodeMessage, barcodeFormat.getLabel(), barcodeEncoding);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                ImageView barcodeImg = (ImageView) cardContainer.findViewById(R.id.barcode);
                TextView validityText = cardContainer.findViewById(R.id.barcodeMessage);
                barcodeImg.setImageBitmap(barcodeBitmap);

                if (!mPass.expired() && !mPass.isVoided()) {
                    barcodeImg.setAlpha(1f);
                    if (barcodeAltText != null) {
                        validityText.setVisibility(View.VISIBLE);
                        validityText.setText(barcodeAltText);
                    } else {
                        validityText.setVisibility(View.GONE);
                    }

                    // Same zoom toggle as the front, but only QR and Aztec codes are scaled,
                    // pivoting at the top centre so the code grows downward; other formats only
                    // get full brightness and the zoom tag.
                    barcodeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Boolean zoom_activated = (Boolean)v.getTag(R.id.barcodeZoomTag);
                            float scale;
                            int parent_w = cardContainer.getWidth();
                            int barcode_w = v.getWidth();
                            if (zoom_activated == null || !zoom_activated) {
                                if (barcodeFormat == BarcodeFormat.QR || barcodeFormat == BarcodeFormat.Aztec) {
                                    scale = (float) parent_w / (barcode_w + ViewUtils.dpToPx(context, 36));
                                    v.setPivotY(0);
                                    v.setPivotX(v.getWidth() / 2f);
                                    v.animate().scaleX(scale).scaleY(scale).setDuration(500);
                                }
                                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                                context.getWindow().setAttributes(lp);
                                v.setTag(R.id.barcodeZoomTag, true);
                            } else {
                                resetBarcodeZoom(context, v);
                            }
                        }
                    });



                } else {
                    barcodeImg.setAlpha(0.1f);
                    validityText.setText(mPass.expired() ? R.string.expired_pass : R.string.voided_pass);
                }
            }
        }

        // --------------------------------------------------------------------------------------------
        // Settings: Auto-Update, Notifications, Lock-Screen, Sharing
        LinearLayout settingFields = (LinearLayout) cardContainer.findViewById(R.id.settingFields);
        // Settings start invisible but keep their space; the first tap on the settings icon makes
        // them visible.
        settingFields.setVisibility(View.INVISIBLE);
        ImageView cardSettings = (ImageView) cardContainer.findViewById(R.id.cardSettings);
        cardSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout settingFields = (LinearLayout) cardContainer.findViewById(R.id.settingFields);
                if (settingFields != null) {
                    // Tapping toggles between GONE with the dark tint and VISIBLE with the accent
                    // tint; from the initial INVISIBLE state a tap shows them.
                    if (settingFields.getVisibility() == View.VISIBLE) {
                        settingFields.setVisibility(View.GONE);
                        ((ImageView)v).setColorFilter(ContextCompat.getColor(context, R.color.darkIcon), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        settingFields.setVisibility(View.VISIBLE);
                        ((ImageView)v).setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            }
        });

        LinearLayout autoUpdateArea = (LinearLayout) cardContainer.findViewById(R.id.autoUpdateArea);
        LinearLayout allowNotificationsArea = (LinearLayout) cardContainer.findViewById(R.id.allowNotificationsArea);

        // The auto-update and notification switches are shown only for passes with a non-empty web
        // service URL.
        boolean showAutoUpdateSection = mPass.getWebServiceURL() != null && !mPass.getWebServiceURL().isEmpty();

        if (showAutoUpdateSection) {
            Switch allowNotificationsSwitch = (Switch) cardContainer.findViewById(R.id.allowNotificationsSwitch);
            Switch autoUpdateSwitch = (Switch) cardContainer.findViewById(R.id.autoUpdateSwitch);

            // show value without triggering change event
            autoUpdateSwitch.setChecked(mPassRecord.isFlagged());

            autoUpdateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).handleAutomaticUpdateSwitch(mPassRecord.getPassTypeId(), mPassRecord.getSerialNumber(), isChecked);
                        // Turning auto-update off also disables and unchecks notifications; that
                        // setChecked fires the notifications listener below, so
                        // handleAllowNotificationsSwitch also runs with the same value whenever
                        // the state changes.
                        allowNotificationsSwitch.setEnabled(isChecked);
                        allowNotificationsSwitch.setChecked(isChecked);
                    }
                }
            });

            // Initial states are set before the listener is attached, so they do not report back
            // to the activity; notifications can be switched only while auto-update is on.
            allowNotificationsSwitch.setChecked(mPassRecord.isVisible());
            allowNotificationsSwitch.setEnabled(mPassRecord.isFlagged());
            allowNotificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).handleAllowNotificationsSwitch(mPassRecord.getPassTypeId(), mPassRecord.getSerialNumber(), isChecked);
                    }
                }
            });
        } else {
            // Without a web service, pull to refresh stays enabled, and the scroll listener below
            // leaves it alone for such passes.
            autoUpdateArea.setVisibility(View.GONE);
            allowNotificationsArea.setVisibility(View.GONE);
            MainActivity mainActivity = (MainActivity) context;
            mainActivity.setRefreshEnabled(true);
        }

        // Lock-screen suggestions need beacons or locations; an empty but non-null list still
        // shows the section.
        boolean showLockScreenSection =  mPass.getBeacons() != null || mPass.getLocations() != null;
        LinearLayout lockScreenArea = (LinearLayout) cardContainer.findViewById(R.id.lockScreenArea);
        if (showLockScreenSection) {
            lockScreenArea.setVisibility(View.VISIBLE);
            Switch lockScreenSwitch = (Switch) cardContainer.findViewById(R.id.lockScreenSwitch);
            // Shown as on only when the record is pending and location notifications with
            // background permission are available.
            lockScreenSwitch.setChecked(mPassRecord.isPending() && hasLocationPermission(context));
            lockScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).handleSuggestOnLockScreen(mPassRecord.getPassTypeId(), mPassRecord.getSerialNumber(), isChecked);
                    }
                }
            });
        } else {
            lockScreenArea.setVisibility(View.GONE);
        }

        LinearLayout sharePassSection = (LinearLayout) cardContainer.findViewById(R.id.sharePassSection);
        // Sharing does not depend on the other sections and is hidden only when the pass prohibits
        // it.
        boolean showSharePassSection = !mPass.isSharingProhibited();
        if (showSharePassSection) {
            sharePassSection.setVisibility(View.VISIBLE);
        } else {
            sharePassSection.setVisibility(View.GONE);
        }

        LinearLayout passSettingsSection = (LinearLayout) cardContainer.findViewById(R.id.passSettingFields);
        // The pass settings block hides when neither auto-update nor lock-screen applies, while
        // sharing can still be offered.
        if (!(showLockScreenSection || showAutoUpdateSection)) {
            passSettingsSection.setVisibility(View.GONE);
        }


        // With nothing to configure, the settings icon becomes invisible but keeps its space.
        if (!showLockScreenSection && !showAutoUpdateSection && !showSharePassSection) {
            cardSettings.setVisibility(View.INVISIBLE);
        }

        // --------------------------------------------------------------------------------------------
        ScrollView contentScroll = (ScrollView) cardContainer.findViewById(R.id.contentScroll);
        // lastScrollY lives in the anonymous listener, so each back side tracks its own scroll
        // position.
        contentScroll.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            private int lastScrollY = 0;
            @Override
            public void onScrollChanged() {
                int scrollPos = contentScroll.getScrollY();
                if (mPass.getWebServiceURL() != null && !mPass.getWebServiceURL().isEmpty()) {
                    // For web-service passes, refresh is enabled while the scroll position is
                    // above 0 and disabled at the top, and it is updated only when the position
                    // actually moved.
                    if (lastScrollY != scrollPos) {
                        MainActivity mainActivity = (MainActivity)context;
                        mainActivity.setRefreshEnabled(contentScroll.getScrollY() > 0);
                    }
                }
                lastScrollY = scrollPos;
            }
        });
        // ------------------------------------------
        if (frontSideThumbnail != null) {
            ImageView thumbnailView = (ImageView) cardContainer.findViewById(R.id.front_side_thumbnail);
            thumbnailView.setImageBitmap(frontSideThumbnail);
        }

        TextView passDescription = (TextView) cardContainer.findViewById(R.id.pass_description);
        // The description is parsed as HTML, so entities such as &amp; render as characters.
        passDescription.setText(Html.fromHtml(mPass.getDescription()), TextView.BufferType.SPANNABLE);
        TextView timestampTextView = (TextView) cardContainer.findViewById(R.id.lastUpdateValue);
        long now = System.currentTimeMillis();
        // Updates less than one minute old read as right now; older ones use the relative time
        // text.
        if (now - mPassRecord.getUpdateTime() < DateUtils.MINUTE_IN_MILLIS) {
            timestampTextView.setText(R.string.updated_right_now);
        }else {
            timestampTextView.setText(DateTimeUtils.getRelativeTime(mPassRecord.getUpdateTime()));
        }
        // ------------------------------------------
        // For each back field, inflate a view
        List<PassParser.PassField> backFields = mPass.getBackFields();
        if (backFields != null && backFields.size() > 0) {
            // Counts the added fields so that separators appear only between them.
            int fieldIndex = 0;

            for (PassParser.PassField field : backFields) {
                // evaluate strings for field
                String labelStr  = mPass.getLocalizedString(field.label);
                // Back fields keep every line of their value.
                String valueStr = fieldValueText(mPass, field, Boolean.FALSE);

                RelativeLayout fieldLayout = null;
                fieldLayout = (RelativeLayout) inflater.inflate(R.layout.pass_card_back_field, null, false);

                // set layouting parameters (margin to surrounding layout)
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // The same margin goes left, top and right, with none at the bottom, for both
                // fields and separators.
                int m = (int) context.getResources().getDimension(R.dimen.pass_para_begin);
                params.setMargins(m,m,m,0);
                fieldLayout.setLayoutParams(params);

                // Changed back fields are marked in the accent colour.
                if (changedFields.get(field.key) != null) {
                    ImageView markImage = fieldLayout.findViewById(R.id.mark);
                    showFieldMark(markImage, hintColor);
                }
                TextView fieldLabel = (TextView) fieldLayout.findViewById(R.id.label);
                fieldLabel.setText(labelStr);
                TextView fieldValue = (TextView) fieldLayout.findViewById(R.id.value);
                // toHtmlBody keeps anchors and line breaks, and fromHtml then renders them as
                // spans.
                fieldValue.setText(Html.fromHtml(toHtmlBody(valueStr)), TextView.BufferType.SPANNABLE);


                // Phone number pattern
                Pattern phonePattern = Pattern.compile("(\\+[0-9]+[ .]*)?(\\([0-9]+\\)[ .]*)?([0-9][0-9 .]{5,}[0-9])");
                // The phone pattern takes an optional +country part and an optional bracketed
                // group, then at least seven characters of digits, spaces or dots that start and
                // end with a digit, so "012 345 67" links while "12345" does not. Phone, email and
                // web links are registered in that order.
                LinkifyBuilder linkBuilder = new LinkifyBuilder();
                linkBuilder.addLink(phonePattern, ContextCompat.getColor(context, R.color.backSideLink), new LinkifyBuilder.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String text) {
                        IntentHelper.callPhone(context, text);
                    }
                }).addLink(Patterns.EMAIL_ADDRESS, ContextCompat.getColor(context, R.color.backSideLink), new LinkifyBuilder.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String text) {
                        IntentHelper.sendEmail(context, text);
                    }
                }).addLink(Patterns.WEB_URL, ContextCompat.getColor(context, R.color.backSideLink), new LinkifyBuilder.OnLinkClickListener() {
                    @Override
                    public void onLinkClick(String value) {
                        IntentHelper.openUrl(context, value);
                    }
                }).applyTo(fieldValue);


                // Looked up for every field; when the layout has no backFields container, fields
                // are built but never added.
                LinearLayout backFieldsLayout = (LinearLayout)cardContainer.findViewById(R.id.backFields);
                if (backFieldsLayout != null) {
                    // Draw a separator line from the second field onwards
                    if (fieldIndex++ > 0) {
                        // The post-increment tests the old count, so the first field gets no
                        // separator and each later field gets a 2 dp line before it.
                        LinearLayout separator = (LinearLayout) inflater.inflate(R.layout.separator, null, false);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                ViewUtils.dpToPx(context, 2));
                        params2.setMargins(m, m, m, 0);
                        separator.setLayoutParams(params2);
                        backFieldsLayout.addView(separator);
                    }

                    backFieldsLayout.addView(fieldLayout);
                }
            }
        }
    }

}
