/*
 * Holds a phone settings object given at construction; getLatestData returns it as is, and
 * teardown does nothing.
 */
package se.melterel.reach.data.model;

import se.melterel.reach.ReachPhoneSettings;

public class ReachPhoneSettingsModel extends AbstractModel {
    private ReachPhoneSettings mReachPhoneSettings;

    public ReachPhoneSettingsModel(ReachPhoneSettings settings) {
        mReachPhoneSettings = settings;
    }

    @Override
    public Object getLatestData() {
        return mReachPhoneSettings;
    }

    @Override
    public void onDestroy() {
    }
}
