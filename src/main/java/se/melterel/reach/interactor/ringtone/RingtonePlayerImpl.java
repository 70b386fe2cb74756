package se.melterel.reach.interactor.ringtone;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

import timber.log.Timber;

/**
 * Plays the phone's default ringtone once.
 */
public class RingtonePlayerImpl implements RingtonePlayer {

    private Context mContext;

    public RingtonePlayerImpl(Context context) {
        mContext = context;
    }

    @Override
    public void playRingtone() {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // getRingtone gives null when the ringtone cannot be loaded.
        if (ringtone != null) {
            ringtone.play();
        } else {
            Timber.w("playRingtone(): no default ringtone");
        }
    }
}
