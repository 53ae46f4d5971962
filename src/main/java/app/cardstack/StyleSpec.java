/*
 * Holds title and subtitle text, their paints, a gravity value and spacing.
 */
package app.cardstack;

import android.graphics.Paint;

public class StyleSpec {
    public String title;
    public int gravity;
    public Paint titlePaint;
    public String subtitle;
    public Paint subtitlePaint;
    public float spacing;
}
