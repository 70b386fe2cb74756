package se.melterel.reach.incomingmessage.payload;

import java.util.List;

/**
 * Data of DELETE_MESSAGES: the ids of the messages to delete.
 */
public class DeleteSms {

    private List<String> ids;

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
