/*
 * Applies brightness commands: the payload is parsed as a string, then read as an integer level
 * for SET_BRIGHTNESS or as a boolean for AUTO_BRIGHTNESS, and the listener is told of success or
 * failure.
 */
package se.melterel.reach.incomingmessage.handler;

import java.io.IOException;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.interactor.brightness.BrightnessInteractor;

public class BrightnessHandler implements MessageHandler {

    private JsonDataParser mParser;
    private BrightnessInteractor mBrightnessInteractor;


    public BrightnessHandler(JsonDataParser parser, BrightnessInteractor brightnessInteractor) {
        mParser = parser;
        mBrightnessInteractor = brightnessInteractor;
    }

    @Override
    public void handleMessage(ComethMessage message, MessageHandlerResponseListener responseListener) {
        try {

            // Parsing happens before the switch, so unreadable data fails the same way for both
            // actions.
            String data = mParser.parseData(message.getData(), String.class);

            // An action matching neither case changes nothing but still reports success below.
            switch (message.getAction()) {
                case "se.melterel.reach.SET_BRIGHTNESS":
                    setBrightness(data);
                    break;
                case "se.melterel.reach.AUTO_BRIGHTNESS":
                    setAutoBrightness(data);
                    break;
            }

            responseListener.onMessageHandled();


        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            responseListener.onMessageHandledFailed();
        }
    }

    private void setAutoBrightness(String data) throws IOException {
        // parseBoolean is true only for "true" in any letter case; anything else, such as "yes" or
        // null, turns auto brightness off.
        boolean autoBrightnessOn = Boolean.parseBoolean(data);
        if(autoBrightnessOn) {
            mBrightnessInteractor.setAutoBrightnessOn();
        } else {
            mBrightnessInteractor.setAutoBrightnessOff();
        }

    }

    private void setBrightness(String brightness) throws IOException {
        // A non-numeric value throws NumberFormatException, which handleMessage answers as a
        // failure.
        mBrightnessInteractor.setBrightness(Integer.parseInt(brightness));

    }


}
