/*
 * Downloads a URL into the public Downloads directory with DownloadManager. It hands the finished
 * file to a callback as a file URI with its MIME type. download stores the callback, registers a
 * completion receiver and enqueues the request. The receiver passes the finished id to
 * onFileDownloadComplete, which ignores other ids, checks the status row, reports success or
 * failure and unregisters the receiver. open stands apart: it starts a viewer for a DownloadedFile
 * and reports whether one was found.
 */
package se.melterel.reach.interactor.file;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import se.melterel.reach.interactor.InteractorCallback;

import timber.log.Timber;

/**
 * Holds state for one pending download. Each call to download replaces the callback, receiver and
 * id; the receiver of a download still pending is unregistered, so its completion is not reported.
 */
public class FileInteractorImpl implements FileInteractor {

    private static final String TAG = FileInteractorImpl.class.getSimpleName();

    private Context mContext;
    private DownloadManager mDownloadManager;
    /**
     * Null when no receiver is registered. This keeps later code from unregistering the same
     * receiver twice, which would throw.
     */
    private BroadcastReceiver mReceiver;
    private InteractorCallback<DownloadedFile> mDownloadCallback;
    /**
     * Id returned by the latest enqueue; completion broadcasts for any other id are ignored.
     */
    private long mDownloadId;

    public FileInteractorImpl(Context context, DownloadManager downloadManager) {
        mContext = context;
        mDownloadManager = downloadManager;
    }

    @Override public void download(String fileName, String url, InteractorCallback<DownloadedFile> callback) {
        mDownloadCallback = callback;
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        mReceiver = new DownloadCompleteListener();
        // Registered before enqueueing, and unregistered when the download with the matching id
        // completes or the next download replaces it.
        mContext.registerReceiver(mReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        mDownloadId = mDownloadManager.enqueue(request);
    }

    @Override public boolean open(DownloadedFile downloadedFile) {
        boolean startedActivity = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(downloadedFile.getUri(), downloadedFile.getMimeType());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
            startedActivity = true;
        } catch (ActivityNotFoundException e) {
            Timber.e("no activity found for file " + downloadedFile.getUri().toString() +
                    " with mimetype = " + downloadedFile.getMimeType());
        }
        // True only when a matching activity was started; false when no app handles that URI and
        // type.
        return startedActivity;
    }

    private class DownloadCompleteListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null arguments and unrelated actions before reading the id; a missing id
            // extra yields -1.
            if(context != null && intent != null && DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                onFileDownloadComplete(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            }
        }

    }

    private void onFileDownloadComplete(long id) {
        if(id == mDownloadId) {
            // Below Honeycomb the result is always reported as failure, so the helpers that need
            // the newer API are never reached there.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && downloadSuccess(id)) {
                mDownloadCallback.onSuccess(getFileForDownloadedId(id));
            } else {
                mDownloadCallback.onFailure();
            }
            // The receiver is unregistered after the callback, so each registration serves only
            // the download it was made for.
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private boolean downloadSuccess(long id) {
        boolean downloadSuccess = false;

        // Queries only the row for this id. A null cursor, an empty result, or any status other
        // than STATUS_SUCCESSFUL, such as failed or paused, gives false.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);

        Cursor c = mDownloadManager.query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    downloadSuccess = DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex);
                }
            } finally {
                c.close();
            }
        }

        return downloadSuccess;
    }

    /**
     * Reached only after the Honeycomb check in onFileDownloadComplete.
     */
    @SuppressLint("NewApi")
    private DownloadedFile getFileForDownloadedId(long id) {
        DownloadedFile downloadedFile = new DownloadedFile();
        downloadedFile.setMimeType(mDownloadManager.getMimeTypeForDownloadedFile(id));
        downloadedFile.setUri(getFileUriFromDownload(id));
        return downloadedFile;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Uri getFileUriFromDownload(long id) {
        // DownloadManager's own URI is the result when the status row cannot be read.
        Uri uri = mDownloadManager.getUriForDownloadedFile(id);
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String scheme = "file://";
                    int filenameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    uri = Uri.parse(scheme + cursor.getString(filenameIndex));
                }
            } finally {
                cursor.close();
            }
        }
        return uri;
    }
}
