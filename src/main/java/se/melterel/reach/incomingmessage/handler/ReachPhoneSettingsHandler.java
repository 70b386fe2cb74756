/*
 * Answers an incoming message by reading the current media and ring volumes, ringtone mute,
 * auto-brightness, brightness level and auto-rotation from three interactors, and hands them to
 * the listener as a change request. The message itself is never read. Each call takes a fresh
 * reading, so the reply reflects the phone's state at the moment of handling. getPhoneSettings
 * gathers the values, and handleMessage wraps them in a ReachPhoneSettingsModel sent with the
 * PHONE_SETTINGS_STATUS command.
 */
package se.melterel.reach.incomingmessage.handler;

import android.media.AudioManager;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.ReachPhoneSettings;
import se.melterel.reach.data.controller.ChangeRequest;
import se.melterel.reach.data.model.ReachPhoneSettingsModel;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.interactor.brightness.BrightnessInteractor;
import se.melterel.reach.interactor.rotation.RotationInteractor;
import se.melterel.reach.interactor.volume.VolumeInteractor;

/**
 * Gets phone settings for client app.
 */
public class ReachPhoneSettingsHandler implements MessageHandler {
    private VolumeInteractor mVolumeInteractor;
    private BrightnessInteractor mBrightnessInteractor;
    private RotationInteractor mRotationInteractor;

    /**
     * The parameter order (volume, rotation, brightness) differs from the field order, so callers
     * must pass the rotation interactor second and the brightness interactor third.
     */
    public ReachPhoneSettingsHandler(VolumeInteractor volumeInteractor, RotationInteractor rotationInteractor, BrightnessInteractor brightnessInteractor) {
        mVolumeInteractor = volumeInteractor;
        mBrightnessInteractor = brightnessInteractor;
        mRotationInteractor = rotationInteractor;
    }

    @Override
    public void handleMessage(ComethMessage comethMessage, MessageHandlerResponseListener listener) {
        ReachPhoneSettingsModel reachPhoneSettingsModel = new ReachPhoneSettingsModel(getPhoneSettings());
        ChangeRequest.Builder builder = new ChangeRequest.Builder(ChangeRequest.ChangeRequestType.SERVER_REQUEST)
                .setModel(reachPhoneSettingsModel)
                .setShouldAlwaysSend(true)
                .setCommand("se.melterel.reach.PHONE_SETTINGS_STATUS");

        listener.onMessageHandledWithChangeRequest(builder.build());
    }

    private ReachPhoneSettings getPhoneSettings() {
        ReachPhoneSettings reachPhoneSettings = new ReachPhoneSettings();
        // Volumes are read per stream through the AudioManager stream constants, while mute is
        // read once with no stream argument.
        reachPhoneSettings.setMediaVolumeLevel(mVolumeInteractor.getVolume(AudioManager.STREAM_MUSIC));
        reachPhoneSettings.setRingVolumeLevel(mVolumeInteractor.getVolume(AudioManager.STREAM_RING));
        reachPhoneSettings.setRingtoneMute(mVolumeInteractor.isMuted());
        reachPhoneSettings.setAutoBrightness(mBrightnessInteractor.isAutoBrightnessOn());
        reachPhoneSettings.setScreenBrightnessLevel(mBrightnessInteractor.getBrightness());
        reachPhoneSettings.setAutoRotation(mRotationInteractor.isAutoRotateOn());
        return reachPhoneSettings;
    }
}
