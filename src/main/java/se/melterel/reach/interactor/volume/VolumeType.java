/*
 * Gives the AudioManager stream constants short names so callers can pass them as volumeType to
 * VolumeInteractor.
 */
package se.melterel.reach.interactor.volume;

import android.media.AudioManager;

public interface VolumeType {
    int VOICE_CALL = AudioManager.STREAM_VOICE_CALL;
    int SYSTEM = AudioManager.STREAM_SYSTEM;
    int RING = AudioManager.STREAM_RING;
    int MUSIC = AudioManager.STREAM_MUSIC;
    int ALARM = AudioManager.STREAM_ALARM;
    int NOTIFICATION = AudioManager.STREAM_NOTIFICATION;
}
