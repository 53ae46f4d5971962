/*
 * Immutable description of one tutorial page: its layout resource, background color, title,
 * description and child transform effects. Pages are built with TutorialPageBuilder and handed out
 * on demand by a PageProvider, which TutorialFragment queries for layouts, texts, colors and
 * effects.
 */
package tutorial.ui;

import android.content.Context;

public final class TutorialPage {
    static public interface PageProvider {
        /**
         * TutorialFragment calls this again for each text update, scroll callback and transform
         * frame, and keeps no cached page.
         */
        TutorialPage getPage(Context context, int pageNum);
    }
    static public final class TutorialPageBuilder {
        /**
         * Defaults: color 0, empty title and description, which TutorialFragment fades out, and
         * effects left null.
         */
        private int backgroundColor = 0;
        private int layoutRes = 0;
        private TransformSpec[] effects;
        private String title = "";
        private String description = "";

        private TutorialPageBuilder() {}

        public TutorialPage build() {
            // A layout of 0 is rejected because TutorialPageFragment treats 0 as having no layout
            // to inflate.
            if(layoutRes == 0) {
                throw new IllegalArgumentException("layout resource is 0");
            }
            return new TutorialPage(layoutRes, backgroundColor,title,description, effects);
        }

        public TutorialPageBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
        public TutorialPageBuilder setDescription(String description) {
            this.description = description;
            return this;
        }


        public TutorialPageBuilder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * The array is stored by reference, and getEffects returns that same array.
         */
        public TutorialPageBuilder setEffects(TransformSpec[] effects) {
            this.effects = effects;
            return this;
        }
    }
    private final int layoutRes;

    private final int backgroundColor;

    private final TransformSpec[] effects;

    private final String title;
    private final String description;

    private TutorialPage(int layoutRes, int backgroundColor, String title, String description, TransformSpec[] effects) {
        this.layoutRes = layoutRes;
        this.backgroundColor = backgroundColor;
        this.title = title;
        this.description = description;
        this.effects = effects;
    }

    public static TutorialPage.TutorialPageBuilder builder() {
        return new TutorialPage.TutorialPageBuilder();
    }
    
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public String getTitle() {
        return title;
    }


    public TransformSpec[] getEffects() {
        return effects;
    }

    public String getDescription() {
        return description;
    }
}
