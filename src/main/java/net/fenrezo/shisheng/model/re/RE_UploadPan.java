package net.fenrezo.shisheng.model.re;

/**
 * Answer of a pan upload: id and url of the stored file. Fields stay null until their setters are
 * called, and getters return the stored value unchanged.
 */
public class RE_UploadPan extends Result {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
