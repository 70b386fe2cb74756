/*
 * Row of page dots with one highlighted dot that slides over them as a ViewPager scrolls.
 * setNumPages builds the views: a horizontal LinearLayout of plain circles, then the highlighted
 * circle added after it into this RelativeLayout so it draws on top, starting at the left edge.
 * setSelection and onPageScrolled both move the highlight by setting its left margin to a slot
 * width, circle size plus margin, times a page position. setNumPages must run before either, since
 * both read mIndicatorCircle.
 */
package se.melterel.reach.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import se.melterel.reach.R;

public class ViewPagerIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private View mIndicatorCircle;
    private LinearLayout mCircleContainer;


    public ViewPagerIndicator(Context context) {
        super(context);
    }


    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewPagerIndicator(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * With numPages 3 there is one circle without margin, then two with a left margin, so circle i
     * starts i slots from the left, matching the highlight offsets; numPages 0 or 1 still yields a
     * single circle.
     */
    public void setNumPages(int numPages) {
        addCircleContainer();
        addCircle(false);
        for (int i = 0; i < numPages - 1; ++i) {
            addCircle(true);
        }
        addIndicatorCircle();
    }


    private void addCircleContainer() {
        mCircleContainer = new LinearLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCircleContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mCircleContainer, layoutParams);
    }


    public void setSelection(int selection) {
        float indicatorCircleMargin = getResources().getDimension(R.dimen.indicator_circle_margin);
        float indicatorCircleSize = getResources().getDimension(R.dimen.indicator_circle_size);
        float indicatorCircleSpace = indicatorCircleMargin + indicatorCircleSize;
        // Dimensions come back as float pixels; for example, size 8 and margin 4 with selection 2
        // give leftMargin 24.
        int leftMargin = (int) (indicatorCircleSpace * selection);
        // The cast holds because the highlight was added to this RelativeLayout, so its params are
        // RelativeLayout.LayoutParams.
        LayoutParams layoutParams = (LayoutParams) mIndicatorCircle.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        // Setting the params again requests a layout pass so the new margin takes effect.
        mIndicatorCircle.setLayoutParams(layoutParams);
    }


    private void addCircle(boolean addLeftMargin) {
        View view = new View(getContext());
        view.setBackgroundResource(R.drawable.indicator_circle);
        int size = (int) getResources().getDimension(R.dimen.indicator_circle_size);
        int leftMargin = (addLeftMargin) ? (int) getResources()
                .getDimension(R.dimen.indicator_circle_margin) : 0;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.leftMargin = leftMargin;
        mCircleContainer.addView(view, layoutParams);
    }


    private void addIndicatorCircle() {
        mIndicatorCircle = new View(getContext());
        mIndicatorCircle.setBackgroundResource(R.drawable.indicator_circle_highlighted);
        int size = (int) getResources().getDimension(R.dimen.indicator_circle_size);
        LayoutParams layoutParams = new LayoutParams(size, size);
        addView(mIndicatorCircle, layoutParams);
    }


    @Override
    public void onPageSelected(int position) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Slide the highlighted circle proportionally to the scroll progress
        float indicatorCircleMargin = getResources().getDimension(R.dimen.indicator_circle_margin);
        float indicatorCircleSize = getResources().getDimension(R.dimen.indicator_circle_size);
        float indicatorCircleSpace = indicatorCircleMargin + indicatorCircleSize;
        // Position plus offset is a fractional page: position 1 and offset 0.5 with a 12-pixel
        // slot give 18, midway between the second and third circles.
        int leftMargin = (int) (indicatorCircleSpace * (position + positionOffset));
        LayoutParams layoutParams = (LayoutParams) mIndicatorCircle.getLayoutParams();
        layoutParams.leftMargin = leftMargin;
        mIndicatorCircle.setLayoutParams(layoutParams);
    }
}
