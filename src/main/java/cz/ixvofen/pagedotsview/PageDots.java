/*
 * A LinearLayout that shows one ImageView per page as a row or column of dots, and grows and swaps
 * the drawable of the selected dot. The constructor reads the XML attributes, builds the dot
 * drawables and calls rebuildDots, which replaces all children. Each public setter stores its
 * value and calls animateDotsIn, which rebuilds the children and fades them in. selectDot only
 * changes drawables and scales on the existing children, and onLayout sizes those same children.
 * Touches go through a GestureDetector, and a fling calls selectDot to move one dot forward or
 * back.
 */
package cz.ixvofen.pagedotsview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import eu.norvitix.wallet.R;

/**
 * PageDots позволяет создать горизонтальный или  вертикальный набор точек, которые показывают позицию
 * в потоке страниц или других контентах.
 */

public class PageDots extends LinearLayout {
    private int dotsCount = 1;
    /**
     * 1 packs the dots at the start (top when vertical), 2 at the end (bottom when vertical), and
     * any other value centers them.
     */
    private int dotsAlignment = 0;
    private int dotsOrientation = LinearLayout.HORIZONTAL;
    private float dotsMargin = 0;
    private float dotSize = 0;
    /**
     * The scale applied to every dot except the selected one, which always gets scale 1.
     * readAttributes caps the XML value at 1.
     */
    private float unselectedScale = 0.5f;
    private int dotsColor = Color.parseColor("#FFFFFFFF");
    private int dotsSelectedColor = Color.parseColor("#FFFFFFFF");
    /**
     * The two Drawable fields are what the ImageViews show. The ShapeDrawable fields are set only
     * when a dot is generated by createDotDrawable, so the color setters can recolor generated
     * dots and leave XML drawables alone.
     */
    private Drawable unselectedDrawable;
    private Drawable selectedDrawable;
    private int dotsShape = 0; //SHAPE_DOT_OVAL;
    private int height;
    private int width;
    private int paddingTop;
    private int paddingBottom;
    private int paddingRight;
    private int paddingLeft;
    ShapeDrawable unselectedShape;
    ShapeDrawable selectedShape;
    /**
     * The duration in milliseconds for the fade-in and scale animations.
     */
    private int animationDuration = 300;
    /**
     * rebuildDots reads this to decide which new child is drawn selected, so it survives rebuilds.
     * selectDot keeps it within 0..dotsCount-1.
     */
    private int selectedIndex = 0;
    private boolean hasPendingLayout = false;
    private boolean attached = false; // прикреплен ли к окну

    GestureDetector gestureDetector;

    public PageDots(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs, 0);
    }

    // Метод для создания фигуры точки
    private ShapeDrawable createDotDrawable(int shapeDot, int mColor) {
        ShapeDrawable ssd = null;

        // 1 gives a rectangle, and 0 or any unknown value falls back to an oval.
        switch (shapeDot) {
            case 0: // oval
                ssd = new ShapeDrawable(new OvalShape());
                break;
            case 1: // rectangle
                ssd = new ShapeDrawable(new RectShape());
                break;
            default:
                ssd = new ShapeDrawable(new OvalShape());
                break;
        }

        ssd.getPaint().setColor(mColor);
        // The intrinsic size is dotSize truncated to an int, so 8.7px becomes 8. With the default
        // dotSize of 0 the size comes from onLayout instead.
        ssd.setIntrinsicHeight((int) dotSize);
        ssd.setIntrinsicWidth((int) dotSize);
        // An empty padding Rect keeps the shape from adding insets inside the ImageView.
        ssd.setPadding(new Rect());

        return ssd;
    }

    // Получаем нестандартные атрибуты
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.PageDots, defStyle, 0);

        // The styled attributes are read with the field initializers as defaults, except the
        // count, whose default is the literal 1.
        dotsCount = a.getInteger(R.styleable.PageDots_pd_dotsCount, 1);
        dotsAlignment = a.getInteger(R.styleable.PageDots_pd_dotsAlignment, dotsAlignment);
        dotsOrientation = a.getInteger(R.styleable.PageDots_pd_dotsOrientation, dotsOrientation);
        dotsMargin = a.getDimension(R.styleable.PageDots_pd_dotsMargin, dotsMargin);
        dotSize = a.getDimension(R.styleable.PageDots_pd_dotSize, dotSize);
        unselectedScale = a.getFloat(R.styleable.PageDots_pd_unselectedScale, unselectedScale);
        // Caps the scale so an unselected dot is never larger than the selected one. For example,
        // 1.4 becomes 1, while values of 1 or less pass through unchanged.
        if (unselectedScale > 1)
            unselectedScale = 1;
        dotsColor = a.getColor(R.styleable.PageDots_pd_dotsColor, dotsColor);
        // The default is the already resolved dotsColor, so if only pd_dotsColor is given, both
        // states use that color.
        dotsSelectedColor = a.getColor(R.styleable.PageDots_pd_dotsSelectedColor, dotsColor);
        dotsShape = a.getInteger(R.styleable.PageDots_pd_dotsShape, dotsShape);
        // With pd_dotsDrawable, both states start with that resource and no ShapeDrawable is kept.
        // Without it, both states get generated shapes.
        if (a.hasValue(R.styleable.PageDots_pd_dotsDrawable)) { // задаем фигуру
            unselectedDrawable = a.getDrawable(R.styleable.PageDots_pd_dotsDrawable);
            selectedDrawable = a.getDrawable(R.styleable.PageDots_pd_dotsDrawable);
        } else {
            unselectedDrawable = unselectedShape = createDotDrawable(dotsShape, dotsColor);
            selectedDrawable = selectedShape = createDotDrawable(dotsShape, dotsSelectedColor);
        }
        // The selected drawable is decided again here: pd_dotsSelectedDrawable if present,
        // otherwise a generated shape in dotsSelectedColor.
        if (a.hasValue(R.styleable.PageDots_pd_dotsSelectedDrawable)) {
            selectedDrawable = a.getDrawable(R.styleable.PageDots_pd_dotsSelectedDrawable);
        } else {
            selectedDrawable = selectedShape = createDotDrawable(dotsShape, dotsSelectedColor);
        }

        // Registers this view as the Drawable callback for both drawables, so invalidations and
        // animations in them reach this view.
        unselectedDrawable.setCallback(this);
        selectedDrawable.setCallback(this);

        animationDuration = a.getInteger(R.styleable.PageDots_pd_animationDuration, animationDuration);

        a.recycle();

        // GestureDetector - для переключения страниц
        gestureDetector = new GestureDetector(getContext(),
                new PageSwipeListener());

        // Builds the initial children. It must come after the drawables and selectedIndex are
        // ready, because every new ImageView takes one of them.
        rebuildDots();
    }

    // (Пере)строит точки по заданным параметрам
    private void rebuildDots() {
        // Задаем компоновку точек
        switch (dotsAlignment) {
            // Case 1 aligns to the start: left edge and vertically centered in a row, top edge and
            // horizontally centered in a column.
            case 1:
                // Выравниваем контент по началу
                if (dotsOrientation == LinearLayout.HORIZONTAL) {
                    setGravity(Gravity.START
                            | Gravity.CENTER_VERTICAL);
                } else {
                    // для вертикального блока прижимаем точки вверх
                    setGravity(Gravity.TOP
                            | Gravity.CENTER_HORIZONTAL);
                }
                break;
            case 2:
                // Выравниваем контент по концу
                if (dotsOrientation == LinearLayout.HORIZONTAL) {
                    setGravity(Gravity.END
                            | Gravity.CENTER_VERTICAL);
                } else {
                    // для вертикального блока прижимаем точки вниз
                    setGravity(Gravity.BOTTOM
                            | Gravity.CENTER_HORIZONTAL);
                }
                break;
            // Alignment 0 and any value other than 1 or 2 center the dots on both axes.
            default:
                // центрируем все
                setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        }

        // Задаем ориентацию
        if (dotsOrientation != LinearLayout.VERTICAL) {
            // Any orientation other than VERTICAL is treated as horizontal.
            setOrientation(LinearLayout.HORIZONTAL);
        } else {
            setOrientation(LinearLayout.VERTICAL);
        }

        // Получим параметры из первой точки, если существует
        LinearLayout.LayoutParams params = null;
        // Layout params are copied from the first existing dot before removeAllViews, so sizes set
        // by an earlier onLayout are kept. On the first build there are no children, and addView
        // gives default params.
        if (getChildAt(0) != null) {
            params = (LinearLayout.LayoutParams) getChildAt(0)
                    .getLayoutParams();
        }

        // Удаляем все точки
        removeAllViews();

        for (int index = 0; index < dotsCount; index++) {
            ImageView imageView = new ImageView(getContext());
            if (selectedIndex == index) {
                imageView.setScaleX(1);
                imageView.setScaleY(1);
                imageView.setImageDrawable(selectedDrawable);
            } else {
                imageView.setScaleX(unselectedScale);
                imageView.setScaleY(unselectedScale);
                imageView.setImageDrawable(unselectedDrawable);
            }
            // The same params object is given to every new dot, and only the margins on the
            // current axis are reset from dotsMargin.
            if (params != null) {
                if (dotsOrientation == LinearLayout.HORIZONTAL) {
                    params.leftMargin = (int) dotsMargin;
                    params.rightMargin = (int) dotsMargin;
                } else {
                    params.topMargin = (int) dotsMargin;
                    params.bottomMargin = (int) dotsMargin;
                }
                // Меняем параметры
                imageView.setLayoutParams(params);
            }
            addView(imageView);
        }
    }

    // Анимируем появление точек
    private void animateDotsIn() {
        // The children are rebuilt first, so the fade applies to fresh ImageViews that match the
        // current settings.
        rebuildDots();
        for (int i = 0; i < getChildCount(); i++) {
            ImageView iv = (ImageView) getChildAt(i);
            if (iv != null)
                iv.setAlpha(0);
        }
        // The Runnable runs right away on the calling thread. Each child starts at alpha 0 and
        // animates to 1 with an accelerating curve over animationDuration.
        new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).animate().setDuration(animationDuration)
                            .setInterpolator(new AccelerateInterpolator())
                            .alpha(1);
                }
            }
        }.run();
    }

    // Выбирает нужную точку с анимацией масштаба.
    public void selectDot(int index) {
        // Clamps the index into range. With 5 dots, 7 becomes 4 and -1 becomes 0. With 0 dots the
        // first step gives -1 and the second gives 0.
        if (index > (dotsCount - 1)) {
            index = (dotsCount - 1);
        }
        if (index < 0) {
            index = 0;
        }
        // Returns early when the index is unchanged, so a repeated call starts no new animation.
        if (selectedIndex == index) {
            return;
        }
        selectedIndex = index;
        // Runs immediately. The new selected child gets selectedDrawable and animates to scale 1,
        // and every other child gets unselectedDrawable and animates linearly to unselectedScale.
        new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < getChildCount(); i++) {
                    if (selectedIndex == i) {
                        ((ImageView) getChildAt(i))
                                .setImageDrawable(selectedDrawable);
                        getChildAt(i).animate().setDuration(animationDuration)
                                .setInterpolator(new LinearInterpolator())
                                .scaleX(1).scaleY(1);
                    } else {
                        ((ImageView) getChildAt(i))
                                .setImageDrawable(unselectedDrawable);
                        getChildAt(i).animate().setDuration(animationDuration)
                                .setInterpolator(new LinearInterpolator())
                                .scaleX(unselectedScale)
                                .scaleY(unselectedScale);
                    }
                }
            }
        }.run();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    // При изменении размеров задаёт размеры и отступы точек
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        Log.d("PPP", "onLayout");
        super.onLayout(changed, l, t, r, b);
        // Dot sizes are recalculated only when this view's bounds changed, after super has
        // positioned the children.
        if (changed) {
            LinearLayout.LayoutParams lp;

            paddingTop = getPaddingTop();
            paddingBottom = getPaddingBottom();
            paddingRight = getPaddingRight();
            paddingLeft = getPaddingLeft();
            int pwidth = (int) dotSize;
            int pheight = (int) dotSize;

            // With no dotSize, a dot fills the content box minus padding. A horizontal bar 40px
            // tall with 4px top and bottom padding gets 32x32 dots.
            if (dotSize == 0) {
                pheight = Math.abs(t - b) - paddingTop - paddingBottom;
                pwidth = Math.abs(l - r) - paddingRight - paddingLeft;
            }

            ImageView iv = null;
            // The loop reads exactly dotsCount children, and rebuildDots creates one child per
            // dot.
            for (int i = 0; i < dotsCount; i++) {
                iv = (ImageView) getChildAt(i);
                lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
                // Dots are square: a row uses the content height for both sides, and a column uses
                // the content width.
                if (dotsOrientation == LinearLayout.HORIZONTAL) {
                    lp.width = pheight;
                    lp.height = pheight;
                    lp.leftMargin = (int) dotsMargin;
                    lp.rightMargin = (int) dotsMargin;
                } else {
                    lp.width = pwidth;
                    lp.height = pwidth;
                    lp.topMargin = (int) dotsMargin;
                    lp.bottomMargin = (int) dotsMargin;
                }
                // Setting the changed params asks for another layout pass, which then uses the new
                // dot size.
                iv.setLayoutParams(lp);
            }

        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
    }

    //сеттеры
    // Выравнивание набора точек
    public void setDotsAlignment(int alignment) {
        dotsAlignment = alignment;
        // Every setter ends with animateDotsIn, so any change rebuilds and fades in all dots.
        animateDotsIn();
    }

    // Цвет невыбранных точек
    public void setDotsColor(int color) {
        dotsColor = color;
        // Only a generated shape can be recolored. A drawable from XML or setDotsDrawable keeps
        // its own colors.
        if (unselectedShape != null)
            unselectedShape.getPaint().setColor(dotsColor);

        animateDotsIn();
    }

    // Количество точек
    public void setDotsCount(int count) {
        dotsCount = count;

        animateDotsIn();
    }

    // Задает drawable для невыбранных точек
    public void setDotsDrawable(Drawable drawable) {
        // The new drawable is used for unselected dots from the rebuild onward. The selected dot
        // keeps selectedDrawable.
        unselectedDrawable = drawable;

        animateDotsIn();
    }
    // Отступ между точками
    public void setDotsMargin(float dotsMargin) {
        this.dotsMargin = dotsMargin;

        animateDotsIn();
    }
    // Направление точек, горизонтальное или вертикальное
    public void setDotsOrientation(int orientation) {
        dotsOrientation = orientation;

        animateDotsIn();
    }
    // цвет выбранной точки
    public void setDotsSelectedColor(int color) {
        dotsSelectedColor = color;

        if (selectedShape != null)
            selectedShape.getPaint().setColor(dotsSelectedColor);

        animateDotsIn();
    }
    // Меняет фигуру точек
    public void setDotsShape(int shape) {
        dotsShape = shape;
        // Replaces both drawables with new shapes in the current colors and dotSize. This also
        // drops any drawable set from XML or setDotsDrawable.
        unselectedDrawable = unselectedShape = createDotDrawable(dotsShape,
                dotsColor);
        selectedDrawable = selectedShape = createDotDrawable(dotsShape,
                dotsSelectedColor);

        animateDotsIn();
    }

    //геттеры
    public int getDotsAlignment() {
        return dotsAlignment;
    }

    public int getDotsColor() {
        return dotsColor;
    }

    public int getDotsCount() {
        return dotsCount;
    }

    /**
     * Returns the drawable used for unselected dots.
     */
    public Drawable getDotsDrawable() {
        return unselectedDrawable;
    }

    public float getDotsMargin() {
        return dotsMargin;
    }

    public int getDotsSelectedColor() {
        return dotsSelectedColor;
    }

    public int getSelectedDotIndex() {
        return selectedIndex;
    }

    // Конец геттеров и сеттеров


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    // Поглощает все касания
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector, and returning true makes this view receive the rest of
        // each gesture.
        gestureDetector.onTouchEvent(event);
        return true;
    }


    // Класс PageSwipeListener для переключения страниц
    private class PageSwipeListener extends
            GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Переключаемся на следующую или предыдущую точку
         * по направлению жеста (позитив или негатив)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            float velocity;

            // A vertical layout follows the Y velocity, and a horizontal one follows X.
            if (dotsOrientation != LinearLayout.HORIZONTAL) {
                velocity = velocityY;
            } else {
                velocity = velocityX;
            }

            // A positive velocity selects the next dot, and zero or negative selects the previous
            // one. With dot 2 selected and velocityX -1200, selectDot(1) runs. selectDot clamps at
            // either end.
            selectDot(getSelectedDotIndex() + (velocity > 0 ? 1 : -1));
            return true;
        }
    }
}
