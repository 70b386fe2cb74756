/*
 * Copies text through the older android.text.ClipboardManager, which takes plain text with no
 * ClipData wrapper.
 */
package se.melterel.reach.interactor.clipdata;

import android.content.Context;
import android.text.ClipboardManager;

public class ClipDataInteractorLegacy implements ClipDataInteractor {

    private Context mContext;

    public ClipDataInteractorLegacy(Context context) {
        mContext = context;
    }

    @Override
    public void setClipData(String text) {
        // Uses the same service key as the newer API; only the class in the cast differs.
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

}
