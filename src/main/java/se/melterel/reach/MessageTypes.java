package se.melterel.reach;

/**
 * List of all known message types.
 */
public interface MessageTypes {
    /**
     * Messages are matched on these full strings. Renaming a constant is harmless, but changing a
     * value changes the type sent or recognised.
     */
    String MAKE_CALL = "se.melterel.reach.MAKE_CALL";
    String HANGUP_CALL = "se.melterel.reach.HANGUP_CALL";
    String ANSWER_CALL = "se.melterel.reach.ANSWER_CALL";
    String SILENCE_CALL = "se.melterel.reach.SILENCE_CALL";
    String SEND_SMS = "se.melterel.reach.SEND_SMS";
    String VOLUME_MUTE = "se.melterel.reach.VOLUME_MUTE";
    String VIBRATE = "se.melterel.reach.VIBRATE";
    String INCOMING_SMS = "se.melterel.reach.INCOMING_SMS";
    String CALL_STATE_CHANGED = "se.melterel.reach.CALL_STATE_CHANGED";
    String CALL_LOG_CHANGED = "se.melterel.reach.CALL_LOG_CHANGED";
    String PING = "se.melterel.reach.PING";
    String PONG = "se.melterel.reach.PONG";
    String STATUS_CHECK = "se.melterel.reach.STATUS_CHECK";
    String CONTACTS_POST = "se.melterel.reach.CONTACTS_POST";
    String REJECT_CALL = "se.melterel.reach.REJECT_CALL";
    String SHAKE_MOTION = "se.melterel.reach.SHAKE_MOTION";
    String GET_BATTERY_STATUS = "se.melterel.reach.GET_BATTERY_STATUS";
    String INCOMING_PHOTO = "se.melterel.reach.INCOMING_PHOTO";
    String AUTO_ROTATION = "se.melterel.reach.AUTO_ROTATION";
    String AUTO_BRIGHTNESS = "se.melterel.reach.AUTO_BRIGHTNESS";
    String GET_NETWORK_STATUS = "se.melterel.reach.GET_NETWORK_STATUS";
    String SET_STREAMVOLUME = "se.melterel.reach.SET_STREAMVOLUME";
    String DEVICE_CHANGED_EXTERNALLY = "se.melterel.reach.DEVICE_CHANGED_EXTERNALLY";
    String BATTERY_CHANGED = "se.melterel.reach.BATTERY_CHANGED";
    String NETWORK_CHANGED = "se.melterel.reach.NETWORK_CHANGED";
    String MESSAGE_SENT = "se.melterel.reach.MESSAGE_SENT";
    String GET_CONTACTS_ALL = "se.melterel.reach.GET_CONTACTS_ALL";
    String STATUS_CHANGED = "se.melterel.reach.STATUS_CHANGED";
    String SET_BRIGHTNESS = "se.melterel.reach.SET_BRIGHTNESS";
    String GET_PHONE_SETTINGS = "se.melterel.reach.GET_PHONE_SETTINGS";
    String PHONE_SETTINGS_STATUS = "se.melterel.reach.PHONE_SETTINGS_STATUS";
    String DELETE_PHOTOS = "se.melterel.reach.DELETE_PHOTOS";
    String MARK_MESSAGE = "se.melterel.reach.MARK_MESSAGE";
    String DELETE_MESSAGES = "se.melterel.reach.DELETE_MESSAGES";
    String GET_MESSAGE_LOG = "se.melterel.reach.GET_MESSAGE_LOG";
    String SMS_LOG_POST = "se.melterel.reach.SMS_LOG_POST";
    String GET_CALL_LOG = "se.melterel.reach.GET_CALL_LOG";
    String CALL_LOG_POST = "se.melterel.reach.CALL_LOG_POST";
    String GET_STATUS = "se.melterel.reach.GET_STATUS";
    String ACCOUNTS_META_INFO = "se.melterel.reach.ACCOUNTS_META_INFO";
    String GET_PHOTOS = "se.melterel.reach.GET_PHOTOS";
    String GET_PHOTO = "se.melterel.reach.GET_PHOTO";
    String PHOTOS_POST = "se.melterel.reach.PHOTOS_POST";
    /**
     * Each constant is independent. Keep values unique, or two message types become
     * indistinguishable.
     */
    String ACKNOWLEDGE_CALL = "se.melterel.reach.ACKNOWLEDGE_CALL";
    String DOWNLOAD_FILE = "se.melterel.reach.DOWNLOAD_FILE";
    String PASTE_DATA = "se.melterel.reach.PASTE_DATA";
}
