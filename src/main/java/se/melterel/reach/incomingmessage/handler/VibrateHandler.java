/*
 * Vibrates the phone and then plays the ringtone, ignoring the message content, and reports
 * success once both calls return.
 */
package se.melterel.reach.incomingmessage.handler;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.interactor.ringtone.RingtonePlayer;
import se.melterel.reach.interactor.vibrate.ReachVibrator;

/**
 * Vibrate and play ringtone on the phone.
 */
public class VibrateHandler implements MessageHandler {
    private ReachVibrator mVibrator;
    private RingtonePlayer mRingtonePlayer;

    public VibrateHandler(ReachVibrator vibrator, RingtonePlayer ringtonePlayer) {
        mVibrator = vibrator;
        mRingtonePlayer = ringtonePlayer;
    }

    @Override
    public void handleMessage(ComethMessage comethMessage, MessageHandlerResponseListener listener) {
        // The ringtone starts after vibrate returns, and neither call is checked for a result, so
        // success is reported whatever they do.
        mVibrator.vibrate(500);
        mRingtonePlayer.playRingtone();

        listener.onMessageHandled();
    }
}
