/*
 * Result subtype holding a login response: ad, time, ver, the user's UserInfo, a class list and a
 * password string. toJson serializes the whole object with fastjson and fromJson parses it back,
 * each catching its own errors, while getErrorInfo turns the inherited state into a message.
 */
package net.fenrezo.shisheng.model.re;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

import net.fenrezo.shisheng.model.AD;
import net.fenrezo.shisheng.model.ClassInfo;
import net.fenrezo.shisheng.model.UserInfo;

public class RE_Login extends Result {
    public static final String TAG = "RE_Login";
    private AD ad;
    private String time;
    private String ver;
    private UserInfo myinfo;
    private String password;
    private List<ClassInfo> myclass;

    public AD getAd() {
        return ad;
    }

    public void setAd(AD ad) {
        this.ad = ad;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public UserInfo getMyinfo() {
        return myinfo;
    }

    public void setMyinfo(UserInfo myinfo) {
        this.myinfo = myinfo;
    }

    public List<ClassInfo> getMyclass() {
        return myclass;
    }

    public void setMyclass(List<ClassInfo> myclass) {
        this.myclass = myclass;
    }

    /**
     * If serialization throws, the stack trace is printed and an empty string is returned.
     */
    public String toJson() {
        String json = "";
        try {
            json = JSONArray.toJSONString(this, SerializerFeature.WriteDateUseDateFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds a new object from the text and leaves the receiver unchanged; input that fails to
     * parse yields a fresh empty RE_Login.
     */
    public RE_Login fromJson(String json) {
        RE_Login login;
        try {
            login = JSONArray.parseObject(json, RE_Login.class);
        } catch (Exception e) {
            login = new RE_Login();
        }
        return login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Maps state "1" to a login-success message, "0" to a wrong username-or-password message, and
     * anything else, null included, to a general login-failure message.
     */
    public String getErrorInfo() {

        return "1".equals(state) ? "登陆成功" : ("0".equals(state) ? "用户名或密码不正确" : "登录失败");
    }
}
