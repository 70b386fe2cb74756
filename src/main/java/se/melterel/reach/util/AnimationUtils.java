package se.melterel.reach.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

import se.melterel.reach.R;

public class AnimationUtils {

	public static void activityBackwards(Activity activity) {
		// Custom animation when returning to previous activity.
		activity.overridePendingTransition(R.anim.custom_slide_in_left, R.anim.custom_slide_out_right);
	}

	public static void activityForward(Activity activity) {
		// Custom animation when starting a new activity.
		activity.overridePendingTransition(R.anim.custom_slide_in_right, R.anim.custom_slide_out_left);
	}

	/**
	 * Alpha is zeroed before the view becomes visible so it never appears at full opacity first.
	 * setListener(null) drops any listener left on the view's reused animator.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static void fadeInView(View view, long duration) {
		// A null view is ignored, and below Ice Cream Sandwich the view is shown without
		// animation.
		if (view != null) {
			if (!isSupportedBySdk()) {
				// Just make the view appear directly.
				view.setVisibility(View.VISIBLE);
			} else {
				// Set initial alpha value.
				view.setAlpha(0);

				// Set the view visible if it wasn't already.
				view.setVisibility(View.VISIBLE);

				// Animate alpha change.
				view.animate().alpha(1).setDuration(duration).setListener(null);
			}
		}
	}

	private static boolean isSupportedBySdk() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
