/*
 * Wraps AudioManager. Mute and unmute map to the ringer mode, and volume is handled as a 0–100
 * percentage of each stream's maximum index.
 */
package se.melterel.reach.interactor.volume;

import android.media.AudioManager;

import timber.log.Timber;

public class VolumeInteractorImpl implements VolumeInteractor {

    private static final String TAG = VolumeInteractorImpl.class.getSimpleName();

    private AudioManager mAudioManager;

    public VolumeInteractorImpl(AudioManager audioManager) {
        mAudioManager = audioManager;
    }

    @Override
    public void mute(int volumeType) {
        Timber.d("mute volume for type = " + volumeType);
        // Only the ring stream is acted on; any other type is logged and otherwise ignored.
        if (volumeType == AudioManager.STREAM_RING) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        }
    }

    @Override
    public void unMute(int volumeType) {
        Timber.d("unmute volume for type = " + volumeType);
        if (volumeType == AudioManager.STREAM_RING) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    @Override
    public void setVolume(int volumeType, int volume) {
        Timber.d("set volume to " + volume + " for type = " + volumeType);
        // Scales the percentage to a stream index and truncates. For example, 50 with a maximum of
        // 7 gives 3.5, which is set as 3.
        int volumeToSet = (int) (((double) volume / 100) * mAudioManager.getStreamMaxVolume(volumeType));
        mAudioManager.setStreamVolume(volumeType, volumeToSet, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public int getVolume(int volumeType) {
        int volumeIndex = mAudioManager.getStreamVolume(volumeType);
        // Reverses setVolume and also truncates. Index 3 of 7 gives 300/7 = 42.86, returned as 42,
        // so a 50 written earlier reads back as 42.
        return (int) ((double) volumeIndex * 100 / mAudioManager.getStreamMaxVolume(volumeType));
    }

    @Override
    public boolean isMuted() {
        // Silent and vibrate modes both count as muted, because any mode other than normal returns
        // true.
        return mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
