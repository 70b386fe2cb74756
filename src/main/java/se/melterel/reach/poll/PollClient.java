package se.melterel.reach.poll;

import retrofit2.Call;

import se.melterel.cometh.ComethMessage;
import se.melterel.reach.User;

/**
 * Http client that is used to poll for messages from the server.
 */
public class PollClient {

    private User mUser;
    private PollService mPollService;

    public PollClient(User user, PollService pollService) {
        this.mUser = user;
        this.mPollService = pollService;
    }

    /**
     * @return Call for the http get-request to the poll endpoint
     */
    public Call<ComethMessage> pollRequest() {
        // A new Call is built each time. A Retrofit Call can be executed only once, so each poll
        // needs a fresh one.
        return mPollService.poll(mUser.getCloudId(), mUser.getDeviceId());
    }
}
