package tutorial.ui;

public final class TutorialLayouts {
    /** 教程片段的布局
     * layout of the tutorial fragment
     */
    static public final int fragmentLayout = 2131427547;
}
