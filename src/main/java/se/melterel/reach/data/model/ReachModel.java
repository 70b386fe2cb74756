/*
 * Creates and owns the app's six data models and relays their events to registered
 * ReachModelListeners. It listens to every model for changes and passes each one on unchanged.
 * Incoming SMS and call-state events from the messages and calls models are wrapped into messages
 * from the MessageFactory with a fixed action string. Commands arrive as action strings, which a
 * static table maps to a model class and getModelByClass maps to the live instance. onDestroy
 * detaches and destroys the models in creation order and then drops all listeners.
 */
package se.melterel.reach.data.model;

import android.content.Context;

import java.util.HashMap;
import java.util.Vector;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.ReachCallState;
import se.melterel.reach.ReachIncomingSMS;
import se.melterel.reach.data.controller.MessageFactory;

public class ReachModel implements AbstractModel.ModelListener {
    /**
     * Two actions point at each mapped model class; no entry names ImageModel, so it is reachable
     * only through getModelByClass.
     */
    private static HashMap<String, Class> sCommandToDataModelMap = new HashMap<>();

    static {
        sCommandToDataModelMap.put("se.melterel.reach.GET_CONTACTS_ALL"   , ContactsModel     .class);
        sCommandToDataModelMap.put("se.melterel.reach.CONTACTS_POST"      , ContactsModel     .class);
        sCommandToDataModelMap.put("se.melterel.reach.GET_MESSAGE_LOG"    , MessagesModel     .class);
        sCommandToDataModelMap.put("se.melterel.reach.SMS_LOG_POST"       , MessagesModel     .class);
        sCommandToDataModelMap.put("se.melterel.reach.GET_CALL_LOG"       , CallsModel        .class);
        sCommandToDataModelMap.put("se.melterel.reach.CALL_LOG_POST"      , CallsModel        .class);
        sCommandToDataModelMap.put("se.melterel.reach.GET_STATUS"         , StatusModel       .class);
        sCommandToDataModelMap.put("se.melterel.reach.STATUS_CHANGED"     , StatusModel       .class);
        sCommandToDataModelMap.put("se.melterel.reach.GET_PHOTOS"         , PhotoGalleryModel .class);
        sCommandToDataModelMap.put("se.melterel.reach.PHOTOS_POST"        , PhotoGalleryModel .class);
    }

    private ContactsModel mContactsModel;
    private MessagesModel mMessagesModel;
    private CallsModel mCallsModel;
    private StatusModel mStatusModel;
    private ImageModel mImageModel;
    private PhotoGalleryModel mPhotoGalleryModel;

    private Vector<ReachModelListener> mListeners;

    private final MessageFactory mMessageFactory;
    private Context mContext;

    public ReachModel(Context context, MessageFactory messageFactory) {
        mContext = context;
        mMessageFactory = messageFactory;
        mListeners = new Vector<>();

        mContactsModel = new ContactsModel(mContext, this);
        mContactsModel.addModelListener(this);

        mMessagesModel = new MessagesModel(mContext, this);
        mMessagesModel.addModelListener(this);
        mMessagesModel.registerMessageActionListener(new MessagesModel.MessageActionListener() {
            @Override
            public void onMessageArrived(ReachIncomingSMS sms) {
                // Each incoming SMS becomes one message with action INCOMING_SMS and the SMS as
                // data, handed to every listener registered at that moment.
                final ComethMessage message = mMessageFactory.getReachMessage();
                message.setAction("se.melterel.reach.INCOMING_SMS");
                message.setData(sms);
                for (ReachModelListener listener : mListeners) {
                    listener.onMessageArrived(message);
                }
            }
        });

        mCallsModel = new CallsModel(mContext, this);
        mCallsModel.addModelListener(this);
        mCallsModel.registerCallStateListener(new CallsModel.CallStateListener() {
            @Override
            public void onCallState(ReachCallState state) {
                // Same pattern for call-state changes, with action CALL_STATE_CHANGED and the
                // state as data.
                final ComethMessage message = mMessageFactory.getReachMessage();
                message.setAction("se.melterel.reach.CALL_STATE_CHANGED");
                message.setData(state);
                for (ReachModelListener listener : mListeners) {
                    listener.onCallStateChange(message);
                }
            }
        });

        // Unlike the other models, StatusModel is built without a reference back to this hub.
        mStatusModel = new StatusModel(mContext);
        mStatusModel.addModelListener(this);

        mImageModel = new ImageModel(mContext, this);
        mImageModel.addModelListener(this);

        mPhotoGalleryModel = new PhotoGalleryModel(mContext, this);
        mPhotoGalleryModel.addModelListener(this);
    }

    /**
     * Each model is detached from this hub and then destroyed, in the same order the constructor
     * created them.
     */
    public void onDestroy() {
        mContactsModel.removeModelListener(this);
        mContactsModel.onDestroy();
        mMessagesModel.removeModelListener(this);
        mMessagesModel.onDestroy();
        mCallsModel.removeModelListener(this);
        mCallsModel.onDestroy();
        mStatusModel.removeModelListener(this);
        mStatusModel.onDestroy();
        mImageModel.removeModelListener(this);
        mImageModel.onDestroy();
        mPhotoGalleryModel.removeModelListener(this);
        mPhotoGalleryModel.onDestroy();

        // After this, model changes, SMS and call events are no longer relayed to any outside
        // listener.
        mListeners.clear();
    }

    @Override
    public void onModelChanged(AbstractModel model) {
        for (ReachModelListener listener : mListeners) {
            listener.onModelChanged(model);
        }
    }

    /**
     * Compares exact classes, so a subclass does not match; null or an unknown class returns null.
     */
    public AbstractModel getModelByClass(Class clazz) {
        if (ContactsModel      .class.equals(clazz)) { return mContactsModel;     }
        if (MessagesModel      .class.equals(clazz)) { return mMessagesModel;     }
        if (CallsModel         .class.equals(clazz)) { return mCallsModel;        }
        if (StatusModel        .class.equals(clazz)) { return mStatusModel;       }
        if (ImageModel         .class.equals(clazz)) { return mImageModel;        }
        if (PhotoGalleryModel  .class.equals(clazz)) { return mPhotoGalleryModel; }
        return null;
    }

    public AbstractModel getModelForAction(String action) {
        // An unmapped action gives null from the map, which matches no class, so the result is
        // null.
        return getModelByClass(sCommandToDataModelMap.get(action));
    }

    public void addReachModelListener(ReachModelListener listener) {
        // Listeners are never removed one by one; only onDestroy clears them, and adding the same
        // listener twice makes it notified twice.
        mListeners.add(listener);
    }

    public StatusModel getStatusModel() {
        return mStatusModel;
    }

    /**
     * The two message callbacks receive ready-built messages rather than the raw SMS or call
     * state.
     */
    public interface ReachModelListener {
        void onModelChanged(AbstractModel model);
        void onCallStateChange(ComethMessage message);
        void onMessageArrived(ComethMessage message);
    }
}
