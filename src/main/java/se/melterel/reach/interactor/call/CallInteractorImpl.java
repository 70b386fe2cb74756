/*
 * Sends each call-control request to one of four action objects. The actions are either passed in
 * or built for Android from a Context. The interactor keeps no state beyond those actions, and
 * reject and hang-up share one hangup path.
 */
package se.melterel.reach.interactor.call;

import android.content.Context;

import se.melterel.reach.interactor.call.acknowledge.AcknowledgeAction;
import se.melterel.reach.interactor.call.acknowledge.AcknowledgeActionIntentImpl;
import se.melterel.reach.interactor.call.audio.AudioAction;
import se.melterel.reach.interactor.call.audio.AudioActionAndroid;
import se.melterel.reach.interactor.call.call.CallAction;
import se.melterel.reach.interactor.call.call.CallActionIntentImpl;
import se.melterel.reach.interactor.call.hangup.HangupAction;
import se.melterel.reach.interactor.call.hangup.HangupActionReflection;

public class CallInteractorImpl implements CallInteractor {

    private AudioAction mAudioAction;
    private CallAction mCallAction;
    private HangupAction mHangupAction;
    private AcknowledgeAction mAcknowledgeAction;

    /**
     * Takes the actions as given, so other setups can supply their own; nulls are not checked
     * here.
     */
    public CallInteractorImpl(AudioAction audioAction, CallAction callAction, HangupAction hangupAction, AcknowledgeAction acknowledgeAction) {
        mAudioAction = audioAction;
        mCallAction = callAction;
        mHangupAction = hangupAction;
        mAcknowledgeAction = acknowledgeAction;
    }

    /**
     * Builds the default set: ringer control through AudioActionAndroid, dialing and
     * acknowledgement through intents, and hangup through HangupActionReflection.
     */
    public CallInteractorImpl(Context context) {
        mAudioAction = new AudioActionAndroid(context);
        mCallAction = new CallActionIntentImpl(context);
        mHangupAction = new HangupActionReflection();
        mAcknowledgeAction = new AcknowledgeActionIntentImpl(context);
    }

    /**
     * Always throws, so callers must catch NoSuchMethodException; no action object is involved.
     */
    @Override public void answerCall() throws NoSuchMethodException {
        throw new NoSuchMethodException("Answering calls, not supported");
    }

    /**
     * Rejecting a ringing call uses the same hangup action as ending an active one.
     */
    @Override public void rejectCall() {
        mHangupAction.hangup();
    }

    @Override public void hangup() {
        mHangupAction.hangup();
    }

    @Override public void silenceRinger() {
        mAudioAction.silenceRinger();
    }

    @Override public void makeCall(String number) {
        mCallAction.startCall(number);
    }

    @Override public void acknowledgeCall(String callId, boolean acknowledged) {
        mAcknowledgeAction.acknowledgeCall(callId, acknowledged);
    }

}
