package net.fenrezo.shisheng.model;

/**
 * contet is a text with an {X} placeholder for count. Fields stay null until their setters are
 * called, and getters return the stored value unchanged.
 */
public class Notification {
    private String localtype;
    private String type;
    private String title;
    private String contet;
    private String count;

    public String getLocaltype() {
        return localtype;
    }

    public void setLocaltype(String localtype) {
        this.localtype = localtype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContet() {
        return contet;
    }

    public void setContet(String contet) {
        this.contet = contet;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
