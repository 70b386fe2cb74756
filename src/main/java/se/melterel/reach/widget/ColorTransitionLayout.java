/*
 * View that paints a background color blended between per-page colors while a ViewPager scrolls.
 * It acts as the pager's page change listener, and setBackgroundColors must supply the colors,
 * indexed by page, before any scroll callback arrives.
 */
package se.melterel.reach.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ColorTransitionLayout extends View implements ViewPager.OnPageChangeListener {

    private int[] mBackgroundColors;


    public ColorTransitionLayout(Context context) {
        super(context);
    }


    public ColorTransitionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ColorTransitionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ColorTransitionLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public void setBackgroundColors(int[] backgroundColors) {
        mBackgroundColors = backgroundColors;
        setBackgroundColor(mBackgroundColors[1]);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Blend linearly towards the next page's color; the last page wraps to the first
        int startColor = mBackgroundColors[position];
        // On the last page the next color is index 0, so with 3 colors position 2 blends toward
        // color 0.
        int nextIndex = position < mBackgroundColors.length - 1 ? position + 1 : 0;
        int endColor = mBackgroundColors[nextIndex];
        int redDiff = Color.red(endColor) - Color.red(startColor);
        int greenDiff = Color.green(endColor) - Color.green(startColor);
        int blueDiff = Color.blue(endColor) - Color.blue(startColor);
        // Worked example: start red 200, end red 100 and offset 0.25 give 200 + (-100 * 0.25) =
        // 175; the int cast below truncates toward zero.
        float redComponent = Color.red(startColor) + redDiff * positionOffset;
        float greenComponent = Color.green(startColor) + greenDiff * positionOffset;
        float blueComponent = Color.blue(startColor) + blueDiff * positionOffset;
        // Color.rgb builds a fully opaque color, so any alpha in the supplied colors is lost.
        setBackgroundColor(Color.rgb((int) redComponent, (int) greenComponent, (int) blueComponent));
    }


    @Override
    public void onPageSelected(int position) {
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
