/*
 * Static helpers for Android views: toolbar title fonts, bitmap cropping and conversion from
 * drawables, tag search through a view tree, detaching and swapping views in their parent,
 * conversion between dp, sp and pixels, and fade animations. replaceView and removeFromParent both
 * reach the parent through getParentGroup, and the fade helpers pair alpha animation with
 * visibility changes so a hidden view also stops taking layout space.
 */
package eu.norvitix.wallet.utils;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

public class ViewUtils {
    /**
     * Finds the TextView showing the title or subtitle by comparing text; the loop ends at the
     * first match, so at most one TextView gets a new typeface per call.
     */
    public static void applyToolbarFonts(Toolbar toolbar)
    {
        int n = toolbar.getChildCount();
        for (int i = 0; i < n; i++)
        {
            final View view = toolbar.getChildAt(i);
            if (view instanceof TextView)
            {
                TextView tv = (TextView)view;
                final Typeface titleFont = Typeface.create("sans-serif-condensed-medium", Typeface.NORMAL);
                if (tv.getText().equals(toolbar.getTitle()))
                {
                    tv.setTypeface(titleFont);
                    break;
                }
                final Typeface subTitleFont = Typeface.create( "sans-serif-condensed", Typeface.NORMAL);
                if (tv.getText().equals(toolbar.getSubtitle()))
                {
                    tv.setTypeface(subTitleFont);
                    break;
                }
            }
        }
    }

    public static Bitmap cropBitmap(Bitmap srcImage, int top, int left, int right, int bottom, int targetWidth, int targetHeight) {
        Bitmap cropped = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        // The source rectangle is scaled to fill the whole target, so a 200x100 region drawn into
        // 100x50 is halved in both directions.
        canvas.drawBitmap(srcImage, new Rect(left, top, right, bottom), new Rect(0, 0, targetWidth, targetHeight), null);

        return cropped;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // An existing bitmap is returned itself, not copied, so drawing into the result alters the
        // drawable's image.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() != null) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }

        Canvas canvas = new Canvas(bitmap);
        // The drawable paints into its bounds, so they are set to the canvas size before drawing.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Depth-first: a group's matching descendants are added before the group itself, and the root
     * is never tested.
     */
    public static ArrayList<View> findViewsByTag( ViewGroup root, String tag) {
        ArrayList<View> viewsWithTag = new ArrayList<>();
        final int childCount = root.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                viewsWithTag.addAll(findViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                viewsWithTag.add(child);
            }
        }

        return viewsWithTag;
    }

    public static void removeFromParent(View view) {
        ViewGroup parent = getParentGroup(view);
        if (parent != null)
            parent.removeView(view);
    }

    //Replace view
    public static void replaceView(View oldView, View newView) {
        ViewGroup parent = getParentGroup(oldView);
        if (parent == null) {
            return;
        }
        // The index is read before removal so newView takes oldView's slot; newView must not
        // already have a parent or addView throws.
        int index = parent.indexOfChild(oldView);
        removeFromParent(oldView);
        parent.addView(newView, index);
    }

    public static int dpToPx(Context context, int dp) {
        if (context == null) {
            return 0;
        }
        // The result is truncated: at density 2.625, 10 dp is 26.25 px and returns 26. A null
        // context yields 0.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void fadeIn(View view) {
        fadeInWithDuration(view, 500);
    }

    public static void fadeInWithDuration(View view, long duration) {
        // The listener goes on the view's shared ViewPropertyAnimator and replaces any set by an
        // earlier fade. Visibility becomes VISIBLE at start so the rising alpha can be seen; alpha
        // is not reset to 0 first, so a view already at 1 just appears.
        view.animate().setDuration(duration).alpha(1.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    public static void fadeOut(View view) {
        fadeOutWithDuration(view, 300);
    }

    public static void fadeOutWithDuration(View view, long duration) {
        view.animate().setDuration(duration).alpha(0.0f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // GONE after the fade removes the view from layout, not only from sight.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public static ViewGroup getParentGroup(View view) {
        return (ViewGroup) view.getParent();
    }

    public static float pxToSp(Context context,int px) {
        if (context == null) {
            return 0;
        }
        // Uses the system display metrics rather than the context's: with scaledDensity 2.0, 30 px
        // gives 15 sp. The context is only null-checked.
        return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    public static int spToPx(Context context, int sp) {
        if (context == null) {
            return 0;
        }
        // Truncated to int like dpToPx, and scaled by the user's font scale through the display
        // metrics.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }
}
