package se.melterel.reach.incomingmessage;

import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.ReachTestSupport;
import se.melterel.reach.backend.ReplacementBackend;
import se.melterel.reach.data.controller.ChangeRequest;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.service.ReachService;

/**
 * A signed-in phone with ReachService running against the replacement backend. Commands are
 * handed to the service as its poll hands them on: data as read from JSON, stamped with the
 * server's current time. The phone's parts that Robolectric lacks are stood in for below.
 */
@Config(shadows = {CommandTestBase.EverySms.class, CommandTestBase.PhoneTelecom.class, CommandTestBase.PhoneDownloads.class})
abstract class CommandTestBase {
    private ReplacementBackend mBackend;
    ServiceController<ReachService> mService;

    @Before
    public void startPhone() throws Exception {
        EverySms.sSent.clear();
        mBackend = ReachTestSupport.startBackend();
        ReachTestSupport.grantLoginPermissions();
        ReachTestSupport.signIn(mBackend, "commands");
        mService = ReachTestSupport.startService();
    }

    @After
    public void stopPhone() {
        try {
            mService.destroy();
        } finally {
            mBackend.stop();
        }
    }

    void command(String action, String json) throws IOException {
        mService.get().onReceivedComethMessage(message(action, json));
        idle();
    }

    /** What the handler the service uses for this command answers it: handled, failed or a reply's command. */
    static List<String> answers(String action, String json) throws IOException {
        final List<String> answers = new ArrayList<>();
        ComethMessage message = message(action, json);
        app().getAppComponent().messageHandlerFactory().get(message).handleMessage(message,
                new MessageHandler.MessageHandlerResponseListener() {
                    @Override public void onMessageHandled() {
                        answers.add("handled");
                    }

                    @Override public void onMessageHandledFailed() {
                        answers.add("failed");
                    }

                    @Override public void onMessageHandledWithChangeRequest(ChangeRequest request) {
                        answers.add(request.getCommand());
                    }
                });
        idle();
        return answers;
    }

    static ComethMessage message(String action, String json) throws IOException {
        ComethMessage message = new ComethMessage();
        message.setAction("se.melterel.reach." + action);
        message.setData(json == null ? null : new ObjectMapper().readValue(json, Object.class));
        message.setTimestamp(app().getAppComponent().reachTime().getCurrentServerTime());
        return message;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric's SmsManager keeps the last message only, and has no SMS service to split a
     * text: this keeps every message, and splits as the phone does, in parts of 160 characters.
     */
    @Implements(SmsManager.class)
    public static class EverySms extends ShadowSmsManager {
        static final List<TextMultipartParams> sSent = new ArrayList<>();

        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            for (int i = 0; i < text.length(); i += 160) {
                parts.add(text.substring(i, Math.min(text.length(), i + 160)));
            }
            return parts;
        }

        @Implementation
        @Override
        protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            super.sendMultipartTextMessage(destination, scAddress, parts, sentIntents, deliveryIntents);
            sSent.add(getLastSentMultipartTextMessageParams());
        }
    }

    /** Robolectric's TelecomManager ends no call; on the phone, endCall ends the current one. */
    @Implements(TelecomManager.class)
    public static class PhoneTelecom extends ShadowTelecomManager {
        @Implementation
        @Override
        public boolean endCall() {
            boolean inCall = isInCall();
            setIsInCall(false);
            return inCall;
        }
    }

    /**
     * Robolectric's DownloadManager knows no downloaded file's local name nor its MIME type. On the
     * phone the file lies at the request's destination, with the type its server gave it.
     */
    @Implements(DownloadManager.class)
    public static class PhoneDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override public String getString(int column) {
                    return column == getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                            ? destination(getLong(getColumnIndex(DownloadManager.COLUMN_ID))) : super.getString(column);
                }
            };
        }

        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            return URLConnection.guessContentTypeFromName(destination(id));
        }

        private String destination(long id) {
            return shadowOf(getRequest(id)).getDestination().getPath();
        }
    }
}
