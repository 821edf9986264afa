package net.fenrezo.shisheng.model;

/**
 * Splash advert: show is "1" when it is shown, img and closeimg are image URLs, location is the
 * page opened on a click. Fields stay null until their setters are called, and getters return the
 * stored value unchanged.
 */
public class AD {
    private String img;
    private String closeimg;
    private String show;
    private String location;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCloseimg() {
        return closeimg;
    }

    public void setCloseimg(String closeimg) {
        this.closeimg = closeimg;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
