package se.melterel.reach.data.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.melterel.reach.util.content.ReachBroadcastReceiver;

import timber.log.Timber;

/**
 * The Imagemodel is responsible for loading all images from a specified MMS and passing it on.
 */
public class ImageModel extends AbstractDataModel {

    private static final String TAG = ImageModel.class.getSimpleName();
    private static final String[] IMAGE_CONTENT_TYPES = {"image/jpeg", "image/jpg", "image/gif",
            "image/png"};
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");
    private static final String MMS_PART_URI_PATH = "content://mms/part/";
    private static final String MMS_CONTENT_TYPE_COLUMN = "ct";
    private static final String[] PROJECTION = {"_id", MMS_CONTENT_TYPE_COLUMN};
    private Context mContext;
    private String mImagesJson;
    private int mmsId;
    private Object mLock = new Object();

    public ImageModel(Context context, ReachModel model) {
        super(model);
        mContext = context;
        mImagesJson = "";
    }

    public void setMmsId(int mmsId) {
        this.mmsId = mmsId;
        // refresh() reads the mmsId field, so the id must be stored before doRefresh.
        doRefresh();
    }

    @Override
    protected void refresh() {
        loadMMSImages(mmsId);
    }


    /**
     * Gets all images from specified MMS as JSONArray of base64 encoded strings within a JSONObject.
     *
     * @param mmsId MMS id to get images from.
     */
    public void loadMMSImages(int mmsId) {
        // Result shape is {"images":["<base64>", ...]}; a message with no decodable images gives
        // {"images":[]}.
        List<String> partIds = getPartIds(mmsId);
        JSONObject imagesObject = new JSONObject();
        JSONArray imagesArray = new JSONArray();
        try {
            int i = 0;
            for (String partId : partIds) {
                Bitmap bitmap = loadBitmap(partId);
                if (bitmap != null) {
                    String imageString = encodeBitmap(bitmap);
                    // i counts only decoded bitmaps, so parts that fail to decode leave no gaps in
                    // the array.
                    imagesArray.put(i++, imageString);
                }
            }
            imagesObject.put("images", imagesArray);
            synchronized (mLock) {
                // The whole string is replaced at once, so readers get either the previous result
                // or the complete new one.
                mImagesJson = imagesObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a list of all ids from attached MMS images
     *
     * @param mmsId MMS id to get the image part ids from.
     * @return list of image part ids.
     */
    private List<String> getPartIds(int mmsId) {
        List<String> partIds = new ArrayList<String>();
        // For example, mmsId 42 gives "mid=42", selecting every part of message 42.
        String selectionPart = "mid=" + mmsId;
        Cursor cursor = mContext.getContentResolver().query(MMS_PART_URI, PROJECTION,
                selectionPart, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String contentType = cursor.getString(cursor.getColumnIndex(
                        MMS_CONTENT_TYPE_COLUMN));
                // Content types must match exactly, so "image/JPEG" in upper case is not treated
                // as an image.
                if (isImageContent(contentType)) {
                    // Column 0 is "_id" because of the order in PROJECTION.
                    String partId = cursor.getString(0);
                    partIds.add(partId);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return partIds;
    }

    /**
     * Get image as bitmap from the Android MMS database
     *
     * @param id id of the MMS part to get bitmap from
     * @return Bitmap
     */
    private Bitmap loadBitmap(String id) {
        Uri imageUri = Uri.parse(MMS_PART_URI_PATH + id);
        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            inputStream = mContext.getContentResolver().openInputStream(imageUri);
            // decodeStream returns null for data it cannot decode; loadMMSImages skips such parts.
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Encodes a Bitmap to base64
     *
     * @param bitmap Bitmap to encode.
     * @return base64 encoded String.
     */
    private String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Every image is re-encoded as JPEG at quality 100, whatever its original type.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT wraps output with line breaks; decoders must accept them.
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Checks if a content type is an image type or not.
     *
     * @param contentType String to check.
     * @return true if an image, false if not.
     */
    private boolean isImageContent(String contentType) {
        for (String type : IMAGE_CONTENT_TYPES) {
            if (contentType.equals(type)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getLatestData() {
        synchronized (mLock) {
            return mImagesJson;
        }
    }

    @Override
    public void onDestroy() {
        mImagesJson = null;
    }


    /**
     * Reloads images when a broadcast carries an int "id" extra naming the MMS.
     */
    public class GetMMSImageReceiver extends ReachBroadcastReceiver {
        private final String TAG = GetMMSImageReceiver.class.getSimpleName();
        @Override
        public void onReceive(Context context, Intent intent) {
            notifyEntered();
            Bundle extras = intent.getExtras();
            if(extras != null && extras.containsKey("id")) {
                int id = extras.getInt("id");
                setMmsId(id);
                notifyExiting();
                printTime(GetMMSImageReceiver.class);
            } else {
                // Without an "id" extra nothing is reloaded.
                Timber.w("Invalid extras");
            }
        }
    }
}
