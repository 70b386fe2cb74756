/*
 * Maps each incoming message's action string to a MessageHandler and keeps the handler for reuse.
 * get looks the action up in a per-factory cache and, on a miss, calls create, which builds the
 * matching handler with a fresh JSON parser and the interactors it needs; it also wraps some
 * handlers so a notification is shown after they run. Shared services come from the application's
 * component, so the context's application context must be a ReachApplication for those branches.
 * Actions no case names get a handler that does nothing visible.
 */
package se.melterel.reach.incomingmessage;

import android.app.DownloadManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import java.util.HashMap;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.ReachApplication;
import se.melterel.reach.incomingmessage.api.JsonDataParser;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.incomingmessage.handler.BrightnessHandler;
import se.melterel.reach.incomingmessage.handler.CallActionHandler;
import se.melterel.reach.incomingmessage.handler.FilepushHandler;
import se.melterel.reach.incomingmessage.handler.GetPhotoHandler;
import se.melterel.reach.incomingmessage.handler.NotificationActionHandler;
import se.melterel.reach.incomingmessage.handler.PasteDataHandler;
import se.melterel.reach.incomingmessage.handler.PingHandler;
import se.melterel.reach.incomingmessage.handler.ReachListCacheInfoHandler;
import se.melterel.reach.incomingmessage.handler.ReachPhoneSettingsHandler;
import se.melterel.reach.incomingmessage.handler.RotationHandler;
import se.melterel.reach.incomingmessage.handler.SilentHandler;
import se.melterel.reach.incomingmessage.handler.SmsHandler;
import se.melterel.reach.incomingmessage.handler.StatusHandler;
import se.melterel.reach.incomingmessage.handler.VibrateHandler;
import se.melterel.reach.incomingmessage.handler.VolumeHandler;
import se.melterel.reach.incomingmessage.parse.JsonDataParserImpl;
import se.melterel.reach.interactor.brightness.BrightnessInteractor;
import se.melterel.reach.interactor.brightness.BrightnessInteractorImpl;
import se.melterel.reach.interactor.call.CallInteractor;
import se.melterel.reach.interactor.call.CallInteractorImpl;
import se.melterel.reach.interactor.clipdata.ClipDataInteractor;
import se.melterel.reach.interactor.clipdata.ClipDataInteractorImpl;
import se.melterel.reach.interactor.clipdata.ClipDataInteractorLegacy;
import se.melterel.reach.interactor.file.FileInteractor;
import se.melterel.reach.interactor.file.FileInteractorImpl;
import se.melterel.reach.interactor.ringtone.RingtonePlayerImpl;
import se.melterel.reach.interactor.rotation.RotationInteractorImpl;
import se.melterel.reach.interactor.sms.SmsInteractorImpl;
import se.melterel.reach.interactor.vibrate.ReachVibratorImpl;
import se.melterel.reach.interactor.volume.VolumeInteractorImpl;
import se.melterel.reach.service.ReachNotificationManager;
import se.melterel.reach.service.SmsSender;

import timber.log.Timber;

public class MessageHandlerFactory {

    /**
     * Used to build interactors and to reach the application component; every handler created here
     * shares it.
     */
    private Context mContext;
    /**
     * Cache keyed by action string; each action gets its own instance, even when several actions
     * use the same handler class.
     */
    private HashMap<String, MessageHandler> mHandlers;

    public MessageHandlerFactory(Context context) {
        mContext = context;
        mHandlers = new HashMap<>();
    }

    /**
     * Returns the cached handler for the message's action, creating and storing it on first use.
     * Example: the first PING builds a PingHandler and stores it under that action; every later
     * PING gets that same object back, so handlers must not keep state from one message that would
     * break the next.
     */
    public MessageHandler get(ComethMessage comethMessage) {
        MessageHandler messageHandler = mHandlers.get(comethMessage.getAction());
        if(messageHandler == null) {
            messageHandler = create(comethMessage);
            // Stored even for unknown actions, so the default branch logs only the first time each
            // unknown action arrives.
            mHandlers.put(comethMessage.getAction(), messageHandler);
        }

        return messageHandler;

    }




    /**
     * Picks the handler purely from the action; the message's data is not read here.
     */
    private MessageHandler create(ComethMessage comethMessage) {
        MessageHandler handler;
        // A new parser is created for each handler, so handlers never share parser instances.
        JsonDataParser parser = new JsonDataParserImpl();

        switch (comethMessage.getAction()) {
            case "se.melterel.reach.GET_CONTACTS_ALL":
            case "se.melterel.reach.GET_MESSAGE_LOG":
            case "se.melterel.reach.GET_CALL_LOG":
            case "se.melterel.reach.GET_PHOTOS":
                handler = new ReachListCacheInfoHandler(parser);
                break;
            case "se.melterel.reach.GET_BATTERY_STATUS":
            case "se.melterel.reach.GET_STATUS":
            case "se.melterel.reach.GET_NETWORK_STATUS":
                handler = new StatusHandler();
                break;
            case "se.melterel.reach.PING":
                handler = new PingHandler();
                break;
            case "se.melterel.reach.PASTE_DATA":
                ClipDataInteractor clipDataInteractor;
                // Devices below API level 11 (Honeycomb) get the legacy clipboard interactor, the
                // rest get the standard one.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    clipDataInteractor = new ClipDataInteractorLegacy(mContext);
                } else {
                    clipDataInteractor = new ClipDataInteractorImpl(mContext);
                }
                handler = new PasteDataHandler(parser, clipDataInteractor);
                break;
            // Marking a message uses a bare SmsHandler, while sending and deleting below are
            // wrapped so the thanks notification follows.
            case "se.melterel.reach.MARK_MESSAGE":
                handler = new SmsHandler(parser, new SmsInteractorImpl(mContext, getSmsSender()));
                break;
            case "se.melterel.reach.SEND_SMS":
            case "se.melterel.reach.DELETE_MESSAGES":
                SmsHandler smsHandler = new SmsHandler(parser, new SmsInteractorImpl(mContext, getSmsSender()));
                // The wrapper passes the message to the SMS handler first, then shows the
                // notification.
                handler = new NotificationActionHandler(getReachNotificationManager(), smsHandler);
                break;
            // These call actions share one handler class without the notification wrapper; only
            // MAKE_CALL below gets it.
            case "se.melterel.reach.ANSWER_CALL":
            case "se.melterel.reach.HANGUP_CALL":
            case "se.melterel.reach.REJECT_CALL":
            case "se.melterel.reach.SILENCE_CALL":
            case "se.melterel.reach.ACKNOWLEDGE_CALL":
                CallInteractor callInteractor = new CallInteractorImpl(mContext);
                handler = new CallActionHandler(parser, callInteractor);
                break;
            case "se.melterel.reach.MAKE_CALL":
                CallActionHandler callActionHandler =
                        new CallActionHandler(parser, new CallInteractorImpl(mContext));
                handler = new NotificationActionHandler(getReachNotificationManager(), callActionHandler);
                break;
            case "se.melterel.reach.VIBRATE":
                handler = new VibrateHandler(new ReachVibratorImpl(mContext), new RingtonePlayerImpl(mContext));
                break;
            case "se.melterel.reach.DOWNLOAD_FILE":
                FileInteractor fileInteractor = new FileInteractorImpl(mContext,
                    (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE));
                handler = new FilepushHandler(parser, fileInteractor);
                break;
            case "se.melterel.reach.GET_PHOTO":
                // Cast requires the application context to be a ReachApplication; the photo
                // interactor comes from its component.
                ReachApplication context = (ReachApplication) mContext.getApplicationContext();
                handler = new GetPhotoHandler(parser, context.getAppComponent().fullSizePhotoInteractor());
                break;
            case "se.melterel.reach.AUTO_BRIGHTNESS":
            case "se.melterel.reach.SET_BRIGHTNESS":
                BrightnessInteractor brightnessInteractor = new BrightnessInteractorImpl(mContext);
                handler = new BrightnessHandler(parser, brightnessInteractor);
                break;
            case "se.melterel.reach.AUTO_ROTATION":
                handler = new RotationHandler(parser, new RotationInteractorImpl(mContext, getReachNotificationManager()));
                break;
            case "se.melterel.reach.VOLUME_MUTE":
            case "se.melterel.reach.SET_STREAMVOLUME":
                handler = new VolumeHandler(parser,
                        new VolumeInteractorImpl((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)));

                break;
            // Builds its own volume, rotation and brightness interactors, separate from those made
            // for the single-setting actions.
            case "se.melterel.reach.GET_PHONE_SETTINGS":
                handler = new ReachPhoneSettingsHandler(
                        new VolumeInteractorImpl((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE)),
                        new RotationInteractorImpl(mContext, getReachNotificationManager()),
                        new BrightnessInteractorImpl(mContext));
                break;
            // Unknown actions are logged at debug level and answered by a SilentHandler.
            default:
                Timber.d("no handler for action = " + comethMessage.getAction());
                handler = new SilentHandler();

        }

        return handler;
    }

    /**
     * Fetched from the application component each time it is needed, not held by the factory.
     */
    private SmsSender getSmsSender() {
        ReachApplication context = (ReachApplication) mContext.getApplicationContext();
        return context.getAppComponent().smsSender();
    }

    /**
     * Same lookup as getSmsSender; shared by the rotation, settings and notification-wrapping
     * branches.
     */
    private ReachNotificationManager getReachNotificationManager() {
        ReachApplication context = (ReachApplication) mContext.getApplicationContext();
        return context.getAppComponent().reachNotificationManager();
    }


}
