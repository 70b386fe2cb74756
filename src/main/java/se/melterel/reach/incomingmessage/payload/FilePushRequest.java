package se.melterel.reach.incomingmessage.payload;

/**
 * Data of DOWNLOAD_FILE: the file name to save as, and its url relative to the server's base URL.
 */
public class FilePushRequest {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
