/*
 * Silences a ringing phone and restores the earlier ringer mode once the call state returns to
 * idle. The old mode is saved in a field before silencing. A background thread with its own looper
 * then watches the call state until it is idle. At that point it restores the mode, stops
 * listening and ends.
 */
package se.melterel.reach.interactor.call.audio;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class AudioActionAndroid implements AudioAction {

    private AudioManager mAudioManager;
    private TelephonyManager mTelephonyManager;

    /**
     * Holds the ringer mode seen just before silencing; the listener thread reads it later.
     */
    private int mRestoreRinger;

    public AudioActionAndroid(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override public void silenceRinger() {
        // Skipped unless the phone is ringing and not already silent, which also stops a repeat
        // call from saving SILENT as the mode to restore.
        if(shouldSilence()) {
            mRestoreRinger = mAudioManager.getRingerMode();
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            listenForEndCall();
        }
    }

    private boolean shouldSilence() {
        return mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING &&
                mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }

    private void listenForEndCall() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // PhoneStateListener delivers callbacks through the looper of the thread that
                // creates it, so this thread needs a looper before the listener is built.
                Looper.prepare();

                mTelephonyManager.listen(new PhoneStateListener() {
                    @Override public void onCallStateChanged(int state, String incomingNumber) {
                        if(state == TelephonyManager.CALL_STATE_IDLE) {
                            mAudioManager.setRingerMode(mRestoreRinger);
                            mTelephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                            Looper.myLooper().quit();
                        }
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);

                // Blocks here until the idle callback quits the looper, and then the thread exits.
                Looper.loop();
            }
        });
        thread.start();
    }
}
