/*
 * Publishes an acknowledgement as a local broadcast that carries the call id and the flag as
 * extras.
 */
package se.melterel.reach.interactor.call.acknowledge;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class AcknowledgeActionIntentImpl implements AcknowledgeAction {

    private Context mContext;

    public AcknowledgeActionIntentImpl(Context context) {
        mContext = context;
    }

    @Override public void acknowledgeCall(String id, boolean acknowledged) {
        // Receivers must register for this action through LocalBroadcastManager and read the
        // extras "id" (String) and "ack" (boolean).
        Intent intent = new Intent("se.melterel.reach.ACKNOWLEDGE_CALL");
        intent.putExtra("id", id);
        intent.putExtra("ack", acknowledged);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
