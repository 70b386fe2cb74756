/*
 * Holds one gallery photo's metadata and thumbnail bytes; each setter stores exactly what it is
 * given.
 */
package se.melterel.reach;

/**
 * A photo in the gallery: its file, size, modification time (ms, as a string) and JPEG thumbnail.
 */
public class ReachPhoto {

    private String filePath;
    private String name;
    /**
     * An int, so it cannot hold values above Integer.MAX_VALUE.
     */
    private int size;
    private String timestamp;
    private byte[] data;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(final String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(final int size) {
        this.size = size;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the array reference itself, so later writes by the caller to that array show through
     * getData.
     */
    public void setData(final byte[] data) {
        this.data = data;
    }

}
