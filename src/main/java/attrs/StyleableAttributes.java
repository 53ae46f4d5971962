package attrs;

import eu.norvitix.wallet.R;

/**
 * The attribute set of {@link cz.ixvofen.pagedotsview.PageDots}: the styleable array and the index
 * of each attribute in it (declare-styleable PageDots in res/values/firstrun.xml).
 */
public final class StyleableAttributes {
    public static final int[] PAGE_DOTS = R.styleable.PageDots;
    public static final int DOTS_COUNT = R.styleable.PageDots_pd_dotsCount;
    public static final int DOTS_ALIGNMENT = R.styleable.PageDots_pd_dotsAlignment;
    public static final int DOTS_ORIENTATION = R.styleable.PageDots_pd_dotsOrientation;
    public static final int DOTS_MARGIN = R.styleable.PageDots_pd_dotsMargin;
    public static final int DOT_SIZE = R.styleable.PageDots_pd_dotSize;
    public static final int UNSELECTED_SCALE = R.styleable.PageDots_pd_unselectedScale;
    public static final int DOTS_COLOR = R.styleable.PageDots_pd_dotsColor;
    public static final int DOTS_SELECTED_COLOR = R.styleable.PageDots_pd_dotsSelectedColor;
    public static final int DOTS_SHAPE = R.styleable.PageDots_pd_dotsShape;
    public static final int DOTS_DRAWABLE = R.styleable.PageDots_pd_dotsDrawable;
    public static final int DOTS_SELECTED_DRAWABLE = R.styleable.PageDots_pd_dotsSelectedDrawable;
    public static final int ANIMATION_DURATION = R.styleable.PageDots_pd_animationDuration;

    private StyleableAttributes() {}
}
