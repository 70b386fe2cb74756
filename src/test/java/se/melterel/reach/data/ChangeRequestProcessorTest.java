/*
 * Sends change requests through the app's own ChangeRequestProcessor to the replacement backend,
 * then reads back the device's stored messages as JSON. setUp signs in and allows data so that
 * posts can go out. tearDown stops the processor before the backend. One test shows which settings
 * posts are skipped or sent without their data. The other shows how 401, 426 and 410 answers reach
 * the error handler.
 */
package se.melterel.reach.data;

import static org.junit.Assert.assertEquals;
import static se.melterel.reach.ReachTestSupport.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import se.melterel.reach.MessageTypes;
import se.melterel.reach.ReachPhoneSettings;
import se.melterel.reach.User;
import se.melterel.reach.backend.ReplacementBackend;
import se.melterel.reach.data.controller.ChangeRequest;
import se.melterel.reach.data.controller.ChangeRequest.ChangeRequestType;
import se.melterel.reach.data.controller.ChangeRequestProcessor;
import se.melterel.reach.data.model.ReachPhoneSettingsModel;

/** The processor's send rules, on the app's own processor posting to the backend. */
@RunWith(RobolectricTestRunner.class)
public class ChangeRequestProcessorTest {
    private ReplacementBackend mBackend;
    private User mUser;
    private ChangeRequestProcessor mProcessor;

    @Before
    public void setUp() throws Exception {
        mBackend = startBackend();
        // Signing in gives the processor a valid token and a registered device to post for.
        mUser = signIn(mBackend, "processor@example.com");
        // ReachService allows data when not roaming.
        app().getAppComponent().roamingManager().allowData();
        // The app's shared processor; it is stopped in tearDown.
        mProcessor = app().getAppComponent().changeRequestProcessor();
    }

    @After
    public void tearDown() {
        mProcessor.stop();
        mBackend.stop();
    }

    @Test
    public void changesArePostedWhenChangedAndRepliesLeaveOutWhatTheServerHolds() throws Exception {
        // Two settings models that differ only in media volume, so each post's volume shows which
        // one was sent.
        ReachPhoneSettingsModel ten = settings(10), twenty = settings(20);
        queue(ChangeRequestType.INTERNAL_CHANGE, ten, false, null);
        queue(ChangeRequestType.INTERNAL_CHANGE, ten, false, null);     // unchanged: not posted
        queue(ChangeRequestType.INTERNAL_CHANGE, ten, true, null);      // always sent
        queue(ChangeRequestType.INTERNAL_CHANGE, twenty, false, null);  // changed
        queue(ChangeRequestType.SERVER_REQUEST, twenty, false, twenty.getFingerprint()); // the server holds it
        queue(ChangeRequestType.SERVER_REQUEST, twenty, false, ten.getFingerprint());    // it holds another
        queue(ChangeRequestType.SERVER_REQUEST, twenty, true, twenty.getFingerprint());  // always sent whole
        // Seven requests are queued and one is dropped, so six posts are expected.
        await("six posts", () -> posts().size() >= 6);
        List<String> volumes = new ArrayList<>();
        // A post with no volume in its data gets "none": the reply left the settings out.
        for (JsonNode post : posts()) volumes.add(post.path("data").path("mediaVolumeLevel").asText("none"));
        // Traced in order: ten is sent (10); ten again is unchanged and skipped; ten with
        // always-send goes (10); twenty has changed (20). A server request whose fingerprint
        // matches twenty is sent without data (none). One naming ten's fingerprint is sent whole
        // (20), and always-send with a matching fingerprint is also whole (20).
        assertEquals(Arrays.asList("10", "10", "20", "none", "20", "20"), volumes);
    }

    @Test
    public void refusedPostsReachTheErrorHandler() throws Exception {
        // Synchronized so the adds made by the handler and the test's polling reads do not race.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        mProcessor.setErrorHandler(new ChangeRequestProcessor.ErrorHandler() {
            @Override
            public void onUnauthorized() {
                calls.add("401");
            }

            @Override
            public void onInvalidClient() {
                calls.add("426");
            }

            @Override
            public void onStopRequested() {
                calls.add("410");
            }
        });
        String token = mUser.getAccessToken();
        // A wrong token makes the backend answer 401.
        mUser.setAccessToken("not-the-token");
        queue(ChangeRequestType.INTERNAL_CHANGE, null, true, null);
        await("401", () -> calls.size() == 1);
        mUser.setAccessToken(token);
        queue(ChangeRequestType.INTERNAL_CHANGE, null, true, null);
        // With the token restored a post is stored, and it is the first, so the refused one stored
        // nothing.
        await("200", () -> posts().size() == 1);
        // A minimum version above the app's gives 426.
        mBackend.setMinVersion("999");
        queue(ChangeRequestType.INTERNAL_CHANGE, null, true, null);
        await("426", () -> calls.size() == 2);
        mBackend.setMinVersion(null);
        // With the version limit cleared, removing the device gives 410.
        mBackend.removeDevice(mUser.getDeviceId());
        queue(ChangeRequestType.INTERNAL_CHANGE, null, true, null);
        await("410", () -> calls.size() == 3);
        assertEquals(Arrays.asList("401", "426", "410"), calls);
    }

    private void queue(ChangeRequestType type, ReachPhoneSettingsModel model, boolean always, String fingerprint) {
        // Every request carries the phone settings status command; the error test passes a null
        // model and always sends.
        mProcessor.queueChangeRequest(new ChangeRequest.Builder(type).setCommand(MessageTypes.PHONE_SETTINGS_STATUS)
                .setModel(model).setShouldAlwaysSend(always).setFingerprint(fingerprint).build());
    }

    private static ReachPhoneSettingsModel settings(int mediaVolume) {
        ReachPhoneSettings settings = new ReachPhoneSettings();
        settings.setMediaVolumeLevel(mediaVolume);
        return new ReachPhoneSettingsModel(settings);
    }

    private List<JsonNode> posts() throws Exception {
        List<JsonNode> posts = new ArrayList<>();
        for (JsonNode post : new ObjectMapper().readTree(mBackend.messages(mUser.getDeviceId()))) posts.add(post);
        return posts;
    }
}
