/*
 * Handles two volume actions whose data is a single string: muting or unmuting a stream, and
 * setting a stream's level. The data is parsed once, and the method matching the action then
 * splits it on a colon. Malformed data shows up as IOException, NumberFormatException or
 * ArrayIndexOutOfBoundsException, and each of these is reported to the listener as failure. Any
 * other action only reports success.
 */
package se.melterel.reach.incomingmessage.handler;

import java.io.IOException;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.interactor.volume.VolumeInteractor;

/**
 * Mute and set volume on the phone
 */
public class VolumeHandler implements MessageHandler {
    private JsonDataParser mParser;
    private VolumeInteractor mVolumeInteractor;

    public VolumeHandler(JsonDataParser jsonDataParser, VolumeInteractor volumeInteractor) {
        mParser = jsonDataParser;
        mVolumeInteractor = volumeInteractor;
    }

    @Override
    public void handleMessage(ComethMessage comethMessage, MessageHandlerResponseListener listener) {
        try {
            String parsedValue = mParser.parseData(comethMessage.getData(), String.class);
            switch (comethMessage.getAction()){
                case "se.melterel.reach.VOLUME_MUTE":
                    muteVolume(parsedValue);
                    break;
                case "se.melterel.reach.SET_STREAMVOLUME":
                    setVolume(parsedValue);
                    break;
            }
            listener.onMessageHandled();
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            listener.onMessageHandledFailed();
        }
    }

    /**
     * Expects two integers joined by a colon, e.g. "3:7" gives setVolume(3, 7). A missing part or
     * non-number throws an unchecked exception, which handleMessage answers as a failure.
     */
    private void setVolume(String parsedValue) throws IOException {
        String[] parts = parsedValue.split(":");
        mVolumeInteractor.setVolume(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    /**
     * Expects "stream:flag". For example, "3:true" calls unMute(3), while "3:false" or "3:x" calls
     * mute(3). The flag is read before the stream number, so input like "3" fails on the missing
     * part before any volume is changed.
     */
    private void muteVolume(String parsedValue) throws IOException {
        String[] parts = parsedValue.split(":");
        boolean audioOn = Boolean.parseBoolean(parts[1]);
        if(audioOn){
            mVolumeInteractor.unMute(Integer.parseInt(parts[0]));
        } else {
            mVolumeInteractor.mute(Integer.parseInt(parts[0]));
        }
    }
}
