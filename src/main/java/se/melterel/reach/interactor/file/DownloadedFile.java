package se.melterel.reach.interactor.file;

import android.net.Uri;

/**
 * A completed download: where the file is and its MIME type, to open it with.
 */
public class DownloadedFile {

    private Uri mUri;
    private String mMimeType;

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        mMimeType = mimeType;
    }
}
