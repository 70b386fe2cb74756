/*
 * Shows a four-page swipeable introduction to users who are not logged in and sends logged-in
 * users straight on to ReachActivity. onCreate injects dependencies, binds the button and then
 * either forwards or calls init. init builds the page list, hands it to a pager adapter and
 * attaches a page indicator and a colour-changing background as page-change listeners. The page
 * list is shared by the adapter and the indicator count. The button closes the wizard and opens
 * the login screen. Activity start and stop are reported to the metrics helper.
 */
package se.melterel.reach.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import se.melterel.reach.R;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.User;
import se.melterel.reach.util.ReachMetrics;
import se.melterel.reach.widget.ColorTransitionLayout;
import se.melterel.reach.widget.ViewPagerIndicator;

public class WizardActivity extends AppCompatActivity {
    @Inject
    User mUser;
    @Bind(R.id.button)
    Button mButton;
    private List<WizardPage> mWizardPages;
    private ViewPagerIndicator mIndicator;
    private ColorTransitionLayout mColorTransitionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        ((ReachApplication)getApplication()).getAppComponent().inject(this);
        // Binding must follow setContentView, or the required button view is not found and binding
        // throws.
        ButterKnife.bind(this);

        // mUser is read only after the injection above. Logged-in users skip the wizard, and
        // finish keeps it out of the back stack; init never runs on that path, so the page list
        // and indicator stay null.
        if (mUser.isLoggedIn()) {
            startActivity(new Intent(this, ReachActivity.class));
            finish();
        } else {
            init();
        }
    }

    private void init() {
        // The list order is the page order, and its size of four sets both the indicator's page
        // count and the adapter's getCount.
        mWizardPages = new ArrayList<>();
        mWizardPages.add(new WizardPage(R.drawable.computer_phone, R.string.wizard_title_1, R.string.wizard_details_1));
        mWizardPages.add(new WizardPage(R.drawable.battery_cpu, R.string.wizard_title_2, R.string.wizard_details_2));
        mWizardPages.add(new WizardPage(R.drawable.form, R.string.wizard_title_3, R.string.wizard_details_3));
        mWizardPages.add(new WizardPage(R.drawable.lock, R.string.wizard_title_4, R.string.wizard_details_4));

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        WizardAdapter adapter = new WizardAdapter();
        viewPager.setAdapter(adapter);

        mIndicator = (ViewPagerIndicator) findViewById(R.id.pager_indicator);
        mIndicator.setNumPages(mWizardPages.size());
        // Page 0 is selected to match the page the pager shows first.
        mIndicator.setSelection(0);

        // Both the indicator and the colour layout are registered, so every swipe event reaches
        // each of them.
        viewPager.addOnPageChangeListener(mIndicator);

        mColorTransitionLayout = (ColorTransitionLayout) findViewById(R.id.color_transition_layout);
        // One colour per page, four entries in the same order as mWizardPages.
        mColorTransitionLayout.setBackgroundColors(new int[] {getResources().getColor(R.color.wizard_background_1),
                getResources().getColor(R.color.wizard_background_2),
                getResources().getColor(R.color.wizard_background_3),
                getResources().getColor(R.color.wizard_background_4)});
        viewPager.addOnPageChangeListener(mColorTransitionLayout);

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLogin();
            }
        });
    }

    /**
     * finish removes the wizard, so Back from the login screen does not return to it.
     */
    private void goToLogin() {
        startActivity(new Intent(this, ReachLoginActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ReachMetrics.getInstance(this).trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReachMetrics.getInstance(this).trackActivityStop(this);
    }

    /**
     * Renders one page from the three resource ids in its arguments. It is static and reads
     * everything from arguments, so the fragment manager can recreate it without the activity's
     * page list. Arguments must have been set: getArguments returns null otherwise, and the getInt
     * calls would throw.
     */
    public static class WizardFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_wizard, container, false);

            Bundle arguments = getArguments();
            int titleText = arguments.getInt("title");
            int detailsText = arguments.getInt("details");
            int image = arguments.getInt("image");

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView details = (TextView) view.findViewById(R.id.details);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);

            title.setText(titleText);
            details.setText(detailsText);
            imageView.setImageResource(image);

            return view;
        }
    }

    /**
     * Builds a new fragment for a position on demand; this adapter type can destroy and recreate
     * pages during swiping, so each fragment carries its page data in arguments. The keys "title",
     * "details" and "image" must match those WizardFragment reads.
     */
    private class WizardAdapter extends FragmentStatePagerAdapter {
        public WizardAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new WizardFragment();
            WizardPage page = mWizardPages.get(position);
            Bundle arguments = new Bundle();
            arguments.putInt("title", page.titleText);
            arguments.putInt("details", page.detailsText);
            arguments.putInt("image", page.imageResource);
            fragment.setArguments(arguments);

            return fragment;
        }

        @Override
        public int getCount() {
            return mWizardPages.size();
        }
    }

    /**
     * Holds resource ids only. The constructor takes them in the order image, title, details.
     */
    private class WizardPage {
        int imageResource;
        int titleText;
        int detailsText;

        WizardPage(int imageResource, int titleText, int detailsText) {
            this.imageResource = imageResource;
            this.titleText = titleText;
            this.detailsText = detailsText;
        }
    }
}
