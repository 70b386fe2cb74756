/*
 * Copies text to the clipboard as a plain-text ClipData item, using the clipboard API available
 * from Honeycomb onward.
 */
package se.melterel.reach.interactor.clipdata;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipDataInteractorImpl implements ClipDataInteractor {

    private Context mContext;

    public ClipDataInteractorImpl(Context context) {
        mContext = context;
    }

    @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setClipData(String text) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Reach pasted label", text);
            // setPrimaryClip replaces whatever the clipboard held before; the label is metadata,
            // and only the text is the copied content.
            clipboard.setPrimaryClip(clip);
    }

}
