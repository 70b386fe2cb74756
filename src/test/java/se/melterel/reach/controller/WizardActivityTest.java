/*
 * Checks the first-run wizard under Robolectric. One test steps the pager through its four pages
 * and checks each page's title, details and image. It also checks that the indicator's highlight
 * moves one circle a page, and that the button opens the login screen and closes the wizard. The
 * other test gives the app's user an id and token and shows that creating the wizard skips
 * straight to the main screen.
 */
package se.melterel.reach.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.melterel.reach.R;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.User;
import se.melterel.reach.widget.ViewPagerIndicator;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    @Test
    public void showsFourPagesWithIndicatorAndButtonOpensLogin() {
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) activity.findViewById(R.id.pager_indicator);
        assertEquals(4, pager.getAdapter().getCount());

        int[] titles = {R.string.wizard_title_1, R.string.wizard_title_2, R.string.wizard_title_3, R.string.wizard_title_4};
        int[] details = {R.string.wizard_details_1, R.string.wizard_details_2, R.string.wizard_details_3, R.string.wizard_details_4};
        int[] images = {R.drawable.computer_phone, R.drawable.battery_cpu, R.drawable.form, R.drawable.lock};
        // One step of the highlight is a circle's size plus its margin. With a size of 10 and a
        // margin of 5, page 3 sits 45 from the left.
        float space = activity.getResources().getDimension(R.dimen.indicator_circle_size)
                + activity.getResources().getDimension(R.dimen.indicator_circle_margin);
        for (int page = 0; page < 4; page++) {
            // Moves without a smooth scroll, and idling lets the page's fragment create its view.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Finds the page by its title argument, so the check does not depend on the order in
            // which the fragment manager lists the pages.
            View view = pageView(activity, titles[page]);
            assertEquals(activity.getString(titles[page]), ((TextView) view.findViewById(R.id.title)).getText().toString());
            assertEquals(activity.getString(details[page]), ((TextView) view.findViewById(R.id.details)).getText().toString());
            assertEquals(images[page], shadowOf(((ImageView) view.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
            // The highlighted circle is the indicator's second child; it moves one space a page.
            View highlight = indicator.getChildAt(1);
            // The cast truncates, matching an int margin computed from float dimensions.
            assertEquals((int) (space * page), ((ViewPagerIndicator.LayoutParams) highlight.getLayoutParams()).leftMargin);
        }

        activity.findViewById(R.id.button).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReachLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loggedInUserGoesStraightToTheMainScreen() {
        ReachApplication app = (ReachApplication) RuntimeEnvironment.getApplication();
        User user = app.getAppComponent().user();
        user.setUserId("user-1");
        user.setAccessToken("token-1");

        // Only create() is run, because the redirect for a logged-in user already happens there.
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReachActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static View pageView(WizardActivity activity, int title) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt("title") == title) {
                return fragment.getView();
            }
        }
        // Fails the test with the missing page's title.
        throw new AssertionError("no page for " + activity.getString(title));
    }
}
