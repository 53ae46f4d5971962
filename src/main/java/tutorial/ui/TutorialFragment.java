/*
 * Shows a ViewPager2 tutorial with a title, a description and a row of indicator dots, with the
 * pages supplied by a PageProvider. The builder puts the indicator settings into the arguments
 * bundle and passes the page count and provider through setters. onCreate reads the arguments and
 * creates the page-change callback; onCreateView then connects the pager, adapter, transformer and
 * dots. In right-to-left layouts, logical page numbers are mirrored against pager positions, and
 * the adapter, the callback and setCurrentPage each convert with pageCount - n - 1.
 */
package tutorial.ui;

import android.animation.ArgbEvaluator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import cz.ixvofen.pagedotsview.PageDots;
import eu.norvitix.wallet.R;

import util.RtlHelper;

public class TutorialFragment extends Fragment {

    /**
     * Every callback receives logical page numbers, except onPageScrolled, whose position is the
     * raw pager position.
     */
    public interface TutorialListener {
        /**
         * 当标题被点击时触发
         *
         * Fires when a title is clicked
         *
         * @param pageNumber 选定页码 Selected page number
         */
        void onTitleClicked(int pageNumber);

        /**
         * 当描述被点击时触发
         *
         * Triggered when the description is clicked
         *
         * @param pageNumber 选定页面编号 Selected page number
         */
        void onDescriptionClicked(int pageNumber);

        /**
         * 当选中的页面改变时触发
         *
         * Fires when the selected page changes
         *
         * @param from 来自页面索引
         * @param to 到页面索引
         */
        void onPageChanged(int from, int to);

        /**
         * 滚动时触发，color 为两页背景色之间的混合色
         *
         * Fires while scrolling; color is blended between the background colors of the two pages
         */
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, int color);
    }
    static public final class TutorialBuilder {

        private int pageCount = 0;
        private int indicatorColor = 0;
        private int selectedIndicatorColor = 0;
        private IndicatorShape indicatorShape = IndicatorShape.SHAPE_CIRCLE;
        private TutorialPage.PageProvider pageProvider;

        private TutorialBuilder() {}

        public TutorialFragment build() {
            // At least one page and a provider are required; the colors and shape travel in the
            // bundle and are read back in readArguments.
            if(pageCount <1){
                throw new IllegalArgumentException("number of pages must be greater than 0!");
            }
            if(pageProvider == null) {
                throw new IllegalArgumentException("page provider must not be null!");
            }
            final TutorialFragment fragment = new TutorialFragment();
            final Bundle arguments = new Bundle();
            arguments.putInt("pageIndicatorColor",indicatorColor);
            arguments.putInt("pageIndicatorColorSel",selectedIndicatorColor);
            arguments.putSerializable("pageIndicatorShape", indicatorShape);
            fragment.setArguments(arguments);
            fragment.setPageProvider(pageProvider);
            fragment.setPageCount(pageCount);
            return fragment;
        }

        public TutorialBuilder setPageCount(int pageCount) {
            this.pageCount = pageCount;
            return this;
        }

        public TutorialBuilder setPageProvider(TutorialPage.PageProvider pageProvider) {
            this.pageProvider = pageProvider;
            return this;
        }
    }

    class TutorialPagerAdapter extends FragmentStateAdapter {

        public TutorialPagerAdapter(Fragment fragment) {
            super(fragment);
        }
        @Override
        public Fragment createFragment(int page) {
            // With pageCount 5 in right-to-left mode, position 0 creates logical page 4 and
            // position 4 creates page 0.
            int pageNumber = RtlHelper.isRtl() ? pageCount - page - 1 : page;

            final TutorialPageFragment fragment = new TutorialPageFragment();
            fragment.setPageIndex(pageNumber);
            // Only the layout and the index are handed to the page fragment; titles, colors and
            // effects are fetched from the provider each time they are needed.
            fragment.setLayoutRes(pageProvider.getPage(getContext(), pageNumber).getLayoutRes());
            return fragment;

        }
        @Override
        public int getItemCount() {
            return pageCount;
        }
    }
    private class TutorialPageTransformer implements ViewPager2.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // -1 marks an unknown page, so no transform is applied when the container, its integer
            // tag or a number within 0 to pageCount - 1 is missing.
            int pageNum = -1;

            final View container = page.findViewById(R.id.fragment_t_page_container);
            final Object tag = (container != null) ? container.getTag(R.id.page_number_tag) : null;
            if (tag instanceof Integer) {
                pageNum = (Integer) tag;
            }

            if(pageNum >= 0 && pageNum < pageCount) {
                TransformApplier.apply(page, pageProvider.getPage(getContext(),pageNum).getEffects(), position);
            }
        }
    }
    private class PageChangeListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            // The position is converted to a logical page before the dots, the listener and the
            // texts are updated; currentPage is assigned last, so the listener receives the
            // previous page as from.
            final int pageNumber = RtlHelper.isRtl() ? pageCount - position - 1 : position;

            pageDots.selectDot(pageNumber);

            notifyPageChanged(currentPage, pageNumber);
            updateTexts(pageNumber);
            currentPage = pageNumber;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            notifyPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }
    private ViewPager2 pager;
    private TutorialPagerAdapter adapter;
    private PageDots pageDots;
    private int pageCount = 0;
    private int currentPage;
    private int initialPage;
    private boolean restoredPage;

    private TextView titleView;
    private TextView descriptionView;
    private PageChangeListener pageChangeListener;
    private ArgbEvaluator colorEvaluator;
    private TutorialFragment.TutorialListener listener;
    private TutorialPage.PageProvider pageProvider;

    private int indicatorColor = 0;
    private int selectedIndicatorColor = 0;
    private IndicatorShape indicatorShape = IndicatorShape.SHAPE_CIRCLE;

    /**
     * Reports currentPage, the logical page selected last.
     */
    private void onDescriptionClick(View view) {
        if (listener != null)
            listener.onDescriptionClicked(currentPage);
    }

    private void onTitleClick(View view) {
        if (listener != null)
            listener.onTitleClicked(currentPage);
    }
    /**
     * Fails when the fragment was not created through the builder; from API 33 on, the typed
     * getSerializable overload is used.
     */
    private void readArguments() {
        final Bundle arguments = getArguments();
        if(arguments == null){
            throw new IllegalArgumentException("TutorialFragment - missing arguments.");
        }
        indicatorColor = arguments.getInt("pageIndicatorColor");
        selectedIndicatorColor =arguments.getInt("pageIndicatorColorSel");
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.TIRAMISU) {
            indicatorShape = arguments.getSerializable("pageIndicatorShape",IndicatorShape.class);
        } else {
            indicatorShape = (IndicatorShape) arguments.getSerializable("pageIndicatorShape");
        }
    }

    private void notifyPageChanged(int oldPage, int newPage) {
        if(listener != null) {
            listener.onPageChanged(oldPage,newPage);
        }
    }
    private void notifyPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The last position has no following page to blend with, so no callback fires there. The
        // color moves from page's background towards nextPage's by positionOffset, so 0.25 lies a
        // quarter of the way. In right-to-left mode, with pageCount 5, position 1 gives page 3 and
        // nextPage 2.
        if (listener != null && position < adapter.getItemCount() - 1) {
            int page = position;
            int nextPage = position + 1;
            if (RtlHelper.isRtl()) {
                page = pageCount - page - 1;
                nextPage = page - 1;
            }
            final Integer colorFrom = pageProvider.getPage(getContext(), page).getBackgroundColor();
            final Integer colorTo = pageProvider.getPage(getContext(), nextPage).getBackgroundColor();
            // ArgbEvaluator interpolates each of the alpha, red, green and blue channels
            // separately.
            final Integer color = (Integer) colorEvaluator.evaluate(positionOffset,colorFrom, colorTo);
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels, color);
        }
    }

    private void updateTexts(int page) {
        if(pageProvider != null) {
            final String title = pageProvider.getPage(getContext(), page).getTitle();
            final String description = pageProvider.getPage(getContext(),page).getDescription();
            // An empty title fades the view out over 200 ms and leaves the old text in place at
            // zero alpha; a non-empty title replaces the text and fades the view back in.
            if (title.equals("")) {
                titleView.animate()
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .alpha(0.f);
            } else {
                titleView.setText(title);
                titleView.animate()
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .alpha(1.f);
            }

            if (description.equals("")) {
                descriptionView.animate()
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .alpha(0.f);
            } else {
                descriptionView.setText(description);
                descriptionView.animate()
                        .setDuration(200)
                        .setInterpolator(new AccelerateInterpolator())
                        .alpha(1.f);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(TutorialLayouts.fragmentLayout, container, false);

        descriptionView = (TextView) layout.findViewById(R.id.f_t_opisPage);
        titleView = (TextView) layout.findViewById(R.id.f_t_titlePage);
        pageDots = (PageDots) layout.findViewById(R.id.pageDots);
        pager = (ViewPager2) layout.findViewById(R.id.pager);

        descriptionView.setOnClickListener(v -> onDescriptionClick(v));
        titleView.setOnClickListener(v -> onTitleClick(v));

        adapter = new TutorialPagerAdapter(this);
        // The restored page is applied only once; later calls to onCreateView use initialPage as
        // it stands.
        if (restoredPage) {
            restoredPage = false;
            setCurrentPage(initialPage);
        }
        // pageChangeListener is created in onCreate, so onCreate must have run before this.
        pager.registerOnPageChangeCallback(pageChangeListener);
        pager.setAdapter(adapter);
        pager.setPageTransformer(new TutorialPageTransformer());
        pager.setCurrentItem(initialPage);

        pageDots.setDotsCount(pageCount);
        // A color of 0 means it was not set, so the dots view keeps its own color.
        if(indicatorColor != 0) {
            pageDots.setDotsColor(indicatorColor);
        }
        if(selectedIndicatorColor != 0) {
            pageDots.setDotsSelectedColor(selectedIndicatorColor);
        }
        // Because the ordinal is passed, reordering the IndicatorShape constants changes which
        // shape is drawn.
        pageDots.setDotsShape(indicatorShape.ordinal());

        updateTexts(initialPage);
        return layout;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The same callback instance stays on the fragment and is registered again when the view
        // is recreated.
        pager.unregisterOnPageChangeCallback(pageChangeListener);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate into initialPage.
        outState.putInt("currentPage", currentPage);
    }
    /**
     * Mirrors the logical page in right-to-left mode and stores it in both fields; it moves no
     * existing pager and takes effect only when onCreateView calls setCurrentItem(initialPage).
     */
    public void setCurrentPage(int page) {
        final int pageNumber = RtlHelper.isRtl() ? pageCount - page - 1 : page;
        currentPage = pageNumber;
        initialPage = pageNumber;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
        if(savedInstanceState != null) {
            // Logical page number; converted to an adapter position once pageCount is known.
            initialPage = savedInstanceState.getInt("currentPage", 0);
            restoredPage = true;
        }
        // Created once per fragment instance, so every view created later registers and
        // unregisters the same callback object.
        if(colorEvaluator == null) {
            colorEvaluator = new ArgbEvaluator();
        }
        if(pageChangeListener == null) {
            pageChangeListener = new PageChangeListener();
        }
    }
    public static TutorialFragment.TutorialBuilder newBuilder() {
        return new TutorialFragment.TutorialBuilder();
    }
    /**
     * Returns the raw pager position, which differs from the logical page in right-to-left mode;
     * it needs the view to exist.
     */
    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setListener(TutorialFragment.TutorialListener listener) {
        this.listener = listener;
    }
    public void scrollToPage(int page) {
        // page is a pager position, is not mirrored for right-to-left layouts, and the scroll is
        // animated.
        pager.setCurrentItem(page,true);
    }
    public void setPageProvider(TutorialPage.PageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }
}
