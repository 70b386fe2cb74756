/*
 * Dials directly by starting an ACTION_CALL intent on a tel: URI built from the number.
 */
package se.melterel.reach.interactor.call.call;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import timber.log.Timber;

public class CallActionIntentImpl implements CallAction {

    private static final String TAG = CallActionIntentImpl.class.getSimpleName();

    private Context mContext;

    public CallActionIntentImpl(Context context) {
        mContext = context;
    }

    @Override public void startCall(String number) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        // Required because mContext need not be an Activity.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(callIntent);
        } catch (SecurityException e) {
            Timber.e("call permission not granted");
        }

    }

}
