/*
 * ImageView that forwards the end of its view animation to one optional listener, so callers can
 * react once the logo animation has finished.
 */
package se.melterel.reach.viewcomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ReachLogoImageView extends ImageView {

    private AnimationEndListener mAnimationEndListener;


    public ReachLogoImageView(Context context) {
        super(context);
    }


    public ReachLogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ReachLogoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setOnAnimationEndListener(AnimationEndListener animationEndListener) {
        mAnimationEndListener = animationEndListener;
    }


    @Override
    protected void onAnimationEnd() {
        // Runs the framework's own end handling before the listener is told.
        super.onAnimationEnd();
        if (mAnimationEndListener != null) {
            mAnimationEndListener.onAnimationEnd();
        }
    }


    public interface AnimationEndListener {
        void onAnimationEnd();
    }
}
