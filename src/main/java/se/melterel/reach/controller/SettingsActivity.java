/*
 * Shows and edits two stored settings, data while roaming and when photos are allowed, as a
 * checkbox and a radio group. Each control first shows the value read from ReachSettings, then
 * gets a listener that writes each user change straight back through the matching setter; there is
 * no save step. onStart and onStop report the screen's visibility to ReachMetrics.
 */
package se.melterel.reach.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import javax.inject.Inject;

import se.melterel.reach.R;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.provider.ReachSettings;
import se.melterel.reach.util.NetworkManager;
import se.melterel.reach.util.ReachMetrics;

/**
 * Shows the roaming and photo settings as stored, and stores each change at once.
 */
public class SettingsActivity extends AppCompatActivity {
    @Inject
    ReachSettings mReachSettings;
    @Inject
    NetworkManager mNetworkManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which return null if no layout is set.
        setContentView(R.layout.activity_settings);
        ((ReachApplication) getApplication()).getAppComponent().inject(this);

        // The stored values are shown before the listeners are set, so showing them stores nothing.
        CheckBox roaming = (CheckBox) findViewById(R.id.roaming_checkbox);
        // Shows the stored roaming choice; the new value is written by the listener on each
        // toggle.
        roaming.setChecked(mReachSettings.getAllowDataWhenRoaming());
        roaming.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mReachSettings.setAllowDataWhenRoaming(isChecked);
            }
        });

        // The photo choice is an enum mapped onto three radio buttons.
        RadioGroup photos = (RadioGroup) findViewById(R.id.photos_group);
        // ALWAYS and OFF have their own buttons; any other value, including any further enum
        // constant, shows the Wi-Fi-only button.
        switch (mReachSettings.getAllowPhotos()) {
            case ALWAYS:
                photos.check(R.id.photos_always);
                break;
            case OFF:
                photos.check(R.id.photos_never);
                break;
            default:
                photos.check(R.id.photos_wifi_only);
        }
        photos.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to one setter; an id matching none of the three, such as the -1
                // RadioGroup reports when its check is cleared, stores nothing.
                if (checkedId == R.id.photos_always) {
                    mReachSettings.setAllowPhotosAlways();
                } else if (checkedId == R.id.photos_never) {
                    mReachSettings.setAllowPhotosNever();
                } else if (checkedId == R.id.photos_wifi_only) {
                    mReachSettings.setAllowPhotosWifiOnly();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop call in onStop, so each visible period is reported as a start and a
        // stop.
        ReachMetrics.getInstance(this).trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReachMetrics.getInstance(this).trackActivityStop(this);
    }
}
