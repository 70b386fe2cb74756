/*
 * Builds the list of the newest device photos with small JPEG thumbnails and keeps it current as
 * media changes. The constructor registers a content observer on external image media and starts a
 * first refresh. Refresh scans the primary DCIM folder and a DCIM folder on a second storage
 * volume, sorts newest first, keeps at most 144 and attaches thumbnails taken from a cache or
 * freshly rendered. The finished list replaces the shared one under a lock, and getLatestData
 * reads it. The observer throttles bursts of changes, and onDestroy unregisters it and drops any
 * pending delayed refresh.
 */
package se.melterel.reach.data.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.melterel.reach.ReachPhoto;
import se.melterel.reach.data.ThumbnailCache;
import se.melterel.reach.util.content.ReachContentObserver;

import timber.log.Timber;

public class PhotoGalleryModel extends AbstractDataModel {
    private static final String TAG = PhotoGalleryModel.class.getSimpleName();

    private static final int COMPRESSION_QUALITY = 90;
    private static final int THUMBNAIL_SIZE = 214;
    /**
     * Cap on photos kept after sorting: if 200 files are found, only the 144 newest get thumbnails
     * and are published.
     */
    private static final int NBR_PHOTOS = 144;

    private static final String[] IMAGE_FILE_EXTENSIONS = {".jpg", ".png", ".gif", ".jpeg"};

    private final Object mLock = new Object();

    private Context mContext;
    private List<ReachPhoto> mPhotos;
    private PhotoGalleryObserver mPhotoObserver;

    private FileFilter mFileFilter;

    public PhotoGalleryModel(Context context, ReachModel reachModel) {
        super(reachModel);
        mContext = context;
        mPhotos = new ArrayList<>();

        // A file passes when its lowercased name ends with one of the extensions, so "IMG_1.JPG"
        // matches; a directory passes unless its name is exactly ".thumbnails".
        mFileFilter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (!pathname.isDirectory()) {
                    for (String extension : IMAGE_FILE_EXTENSIONS) {
                        if (pathname.getName().toLowerCase().endsWith(extension)) {
                            return true;
                        }
                    }
                    return false;
                }
                return !pathname.getName().equals(".thumbnails");
            }
        };

        mPhotoObserver = new PhotoGalleryObserver();
        // The true flag also reports changes under descendant URIs of the image collection.
        mContext.getContentResolver()
                .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mPhotoObserver);
        // Starts the first scan at once, so data is loaded from construction on rather than
        // waiting for a media change.
        doRefresh();
    }

    @Override
    protected void refresh() {
        Timber.d("refresh(): Starting");
        List<ReachPhoto> photos = new ArrayList<>();

        File storage = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        addImagesInDirectory(photos, storage);

        addImagesFromSecondaryStorage(photos);

        // Sort the photo list, descending on the timestamp
        Collections.sort(photos, new Comparator<ReachPhoto>() {
            @Override
            public int compare(ReachPhoto lhs, ReachPhoto rhs) {
                return rhs.getTimestamp().compareTo(lhs.getTimestamp());
            }
        });

        Timber.d("Found " + photos.size() + " photos. Computing thumbnails... ");
        // The list is already newest first, so the head is what survives the cap.
        int max = Math.min(photos.size(), NBR_PHOTOS);
        photos = photos.subList(0, max);
        addThumbnails(photos);

        // The list is fully built before the swap, so a reader of getLatestData sees either the
        // old list or the finished new one, never a partly filled one.
        synchronized (mLock) {
            mPhotos = photos;
        }
        Timber.d("refresh() done");
    }

    private void addImagesFromSecondaryStorage(List<ReachPhoto> photos) {
        try {
            // Index 0 is the primary volume's app files directory; a second entry means another
            // mounted volume such as a removable card.
            File[] files = ContextCompat.getExternalFilesDirs(mContext, null);
            if(files.length > 1) {
                File storage = new File(files[1], Environment.DIRECTORY_DCIM);
                String p = storage.toString();
                // Cuts the app-specific path back to the volume root, so
                // "/storage/sd/Android/data/pkg/files/DCIM" becomes "/storage/sd/DCIM"; an index
                // of 0 or -1 skips the volume.
                int idx = p.indexOf("Android");
                if (idx > 0) {
                    String path = p.substring(0, idx) + "DCIM";
                    File folder = new File(path);
                    addImagesInDirectory(photos, folder);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Recursive strategy to list all image files in a directory.
     * Directories named ".thumbnails" are ignored, and only subdirectories
     * whose path contains "dcim" are descended into.
     */
    private void addImagesInDirectory(List<ReachPhoto> photoList, File file) {
        // listFiles returns null when the path is not a readable directory, such as a missing
        // folder, so that case ends the recursion quietly.
        File[] files = file.listFiles(mFileFilter);
        if (files == null) {
            return;
        }
        for(File f : files) {
            if(f.isDirectory()) {
                if(f.getAbsolutePath().toLowerCase().contains("dcim")) {
                    addImagesInDirectory(photoList, f);
                }
            } else {
                ReachPhoto photo = new ReachPhoto();
                photo.setFilePath(f.getAbsolutePath());
                photo.setName(f.getName());
                photo.setSize((int)f.length());
                // The timestamp is the last-modified time in epoch milliseconds as a decimal
                // string, which the sort in refresh uses.
                photo.setTimestamp(Long.toString(f.lastModified()));
                photoList.add(photo);
            }
        }
    }

    private void addThumbnails(List<ReachPhoto> photos) {
        ThumbnailCache thumbnailCache = new ThumbnailCache(mContext);
        // The cache is marked all dirty before the pass and clearDirty is called after it,
        // bracketing the lookups and puts for the current photos.
        thumbnailCache.setAllDirty();
        // One buffer is shared by every thumbnail render and reset before each, so no new stream
        // is allocated per photo.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        for (ReachPhoto photo : photos) {
            String filePath = photo.getFilePath();

            byte[] thumbnail = thumbnailCache.getThumbnail(filePath);
            if (thumbnail == null) {
                // A render failure yields null, which is still stored in the cache and set on the
                // photo.
                thumbnail = getThumbnailFromFilePath(filePath, baos);
                thumbnailCache.putThumbnail(filePath, thumbnail);
            }
            photo.setData(thumbnail);
        }
        try {
            baos.close();
        } catch (IOException ignore) {
        }
        thumbnailCache.clearDirty();
    }

    private byte[] getThumbnailFromFilePath(String filePath, ByteArrayOutputStream baos) {
        byte[] ret;
        try {
            // Picasso decodes the file, scales and center-crops it to 214 by 214 pixels, and get()
            // blocks the calling thread until the bitmap is ready.
            Bitmap bmp = Picasso.with(mContext)
                    .load(new File(filePath))
                    .centerCrop()
                    .resize(THUMBNAIL_SIZE, THUMBNAIL_SIZE)
                    .get();
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, baos);
            ret = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    @Override
    public List<ReachPhoto> getLatestData() {
        synchronized (mLock) {
            // Returns the list itself, not a copy; the lock only orders this read against the swap
            // in refresh.
            return mPhotos;
        }
    }

    @Override
    public void onDestroy() {
        mContext.getContentResolver().unregisterContentObserver(mPhotoObserver);
        // Removing the pending runnable keeps a throttled refresh from firing after teardown.
        mPhotoObserver.mHandler.removeCallbacks(mPhotoObserver.mDelayedRefresh);
    }

    class PhotoGalleryObserver extends ReachContentObserver {
        private static final int MIN_REFRESH_INTERVAL = 5000; // ms
        private long mLastChange;
        /**
         * Posting on the main looper means delayed refreshes run doRefresh on the main thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper());
        private final Runnable mDelayedRefresh = new Runnable() {
            @Override
            public void run() {
                doRefresh();
            }
        };

        public PhotoGalleryObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            Timber.d("Detecting change in local photo files");
            super.onChange(selfChange);
            // Example: with mLastChange at 0, changes at uptime 10000, 12000 and 14000 ms give an
            // immediate refresh, then a delayed one due at 17000, which is replaced by one due at
            // 19000.
            long timeNow = SystemClock.uptimeMillis();
            // mLastChange moves on every notification. A change less than 5 s after the previous
            // one replaces any pending delayed refresh with one 5 s later, so the last change of a
            // burst is always refreshed. uptimeMillis does not advance during deep sleep.
            if (timeNow - mLastChange > MIN_REFRESH_INTERVAL) {
                doRefresh();
            } else {
                mHandler.removeCallbacks(mDelayedRefresh);
                mHandler.postDelayed(mDelayedRefresh, MIN_REFRESH_INTERVAL);
            }
            mLastChange = timeNow;
        }
    }
}
