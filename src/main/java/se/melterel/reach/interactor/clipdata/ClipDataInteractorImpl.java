package se.melterel.reach.interactor.clipdata;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipDataInteractorImpl implements ClipDataInteractor {

    private Context mContext;

    public ClipDataInteractorImpl(Context context) {
        mContext = context;
    }

    /**
     * Uses the API 11 ClipboardManager. The clip description is fixed, and the argument becomes
     * the clip text.
     */
    @Override @TargetApi(11)
    public void setClipData(String label) {
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Reach pasted label", label);
            clipboard.setPrimaryClip(clip);
    }

}
