/*
 * Mutes, unmutes, and sets or reads volume for each audio stream type.
 */
package se.melterel.reach.interactor.volume;

public interface VolumeInteractor {
    void mute(int volumeType);

    void unMute(int volumeType);

    boolean isMuted();

    void setVolume(int volumeType, int volume);

    int getVolume(int volumeType);
}
