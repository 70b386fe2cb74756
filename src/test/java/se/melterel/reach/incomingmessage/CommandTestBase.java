package se.melterel.reach.incomingmessage;

import static org.robolectric.Shadows.shadowOf;
import static se.melterel.reach.ReachTestSupport.app;

import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.Phone;
import se.melterel.reach.ReachTestSupport;
import se.melterel.reach.backend.ReplacementBackend;
import se.melterel.reach.data.controller.ChangeRequest;
import se.melterel.reach.incomingmessage.api.MessageHandler;
import se.melterel.reach.service.ReachService;

/**
 * A signed-in phone with ReachService running against the replacement backend. Commands are
 * handed to the service as its poll hands them on: data as read from JSON, stamped with the
 * server's current time. The phone's parts that Robolectric lacks are stood in for by Phone.
 */
@Config(shadows = {Phone.EverySms.class, Phone.PhoneTelecom.class, Phone.PhoneDownloads.class})
abstract class CommandTestBase {
    private ReplacementBackend mBackend;
    ServiceController<ReachService> mService;

    @Before
    public void startPhone() throws Exception {
        Phone.EverySms.sSent.clear();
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
}
