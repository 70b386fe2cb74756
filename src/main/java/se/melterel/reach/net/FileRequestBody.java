/*
 * Streams a file from disk as a binary HTTP request body and reads the file's EXIF orientation tag
 * so callers can send it with the upload. Each writeTo call opens the file again, so the body can
 * be written more than once, as when the request signer buffers it before the real send.
 */
package se.melterel.reach.net;

import android.media.ExifInterface;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class FileRequestBody extends RequestBody {
    private final String mFilePath;

    public FileRequestBody(String filePath) {
        mFilePath = filePath;
    }


    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {

        InputStream is = new FileInputStream(mFilePath);
        byte[] buf = new byte[8192];
        int ret;
        try {
            while ((ret = is.read(buf)) != -1)
                sink.write(buf, 0, ret);
        } finally {
            is.close();
        }
    }

    public int getFileExifRotation() {
        // Returned unchanged when the file can't be read or carries no orientation tag.
        int orientation = ExifInterface.ORIENTATION_NORMAL; 
        try {
            ExifInterface exif = new ExifInterface(mFilePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, orientation);


        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return orientation;
    }
}
