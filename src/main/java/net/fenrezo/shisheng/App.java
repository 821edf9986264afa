/*
 * Application subclass that holds process-wide state: onCreate stores the single instance that the
 * static helpers (toasts, network check, drawable lookup) rely on, so they fail before it runs.
 * Login data, namely user info, version, advert and the static account fields, is restored lazily
 * from the cached "RE_Login" JSON through getData and setData whenever a getter finds it empty. A
 * second JSON file, "RE_FileCache", indexes locally cached files; it is parsed once into
 * re_fileCache, and each method that changes an entry rewrites the whole file. It also shares web
 * pages to WeChat through a client registered on first use.
 */
package net.fenrezo.shisheng;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.shisheng.model.AD;
import net.fenrezo.shisheng.model.ClassInfo;
import net.fenrezo.shisheng.model.UserInfo;
import net.fenrezo.shisheng.model.re.RE_FileCache;
import net.fenrezo.shisheng.model.re.RE_Login;
import net.fenrezo.shisheng.utils.DateUtils;
import net.fenrezo.shisheng.utils.FileCache;
import net.fenrezo.shisheng.utils.SharedPref;

public class App extends Application {

    private static App instance;
    private Toast toast;

    public static final String KEY = "YOUR_KEY_HERE";

    public static float fDensity; // 屏幕密度
    private static String Sign = "1";

    /**
     * Static copies of the account, set by setData from the login response and readable without
     * the instance.
     */
    public static String UserId = "";//登录的用户账号
    public static String Password = "";//登录的用户密码

    private String ver = "";

    private List<ClassInfo> arrClassInfos = new ArrayList<ClassInfo>();

    private UserInfo userInfo = new UserInfo();//用户信息

    public HashMap<String, Drawable> imgCache = new HashMap<String, Drawable>();//图片缓存
    private RE_FileCache re_fileCache = null;//缓存文件信息


    private AD ad = new AD();//广告实体
    public AD getAd(){
        return ad;
    }

    /**
     * Scans for the first class whose grade-class code equals the argument and returns its name,
     * otherwise the argument itself; with an entry coded "0301" named "Class 1", "0301" yields
     * "Class 1" and "0302" yields "0302".
     */
    public String getClassName(String gradeclass) {
        for (int i = 0; i < arrClassInfos.size(); i++) {
            if (gradeclass.equals(arrClassInfos.get(i).getGradeClass())) {
                gradeclass = arrClassInfos.get(i).getName();
                break;
            }
        }
        return gradeclass;
    }

    public String getVer() {//获取版本信息
        // An empty version triggers a reload from the cached login; if no cache exists the result
        // stays empty.
        if (TextUtils.isEmpty(ver)) {//如果为空  重新加载用户信息
            getData();
        }
        return ver;
    }

    public List<ClassInfo> getArrClassInfos() {
        // getData only restores login fields and never fills this list, so it stays empty until
        // setArrClassInfos is called.
        if (arrClassInfos == null || arrClassInfos.size() <= 0) {
            getData();
        }
        return arrClassInfos;
    }

    public UserInfo getUserInfo() {
        // A user info without uid counts as not loaded and triggers a reload.
        if (userInfo == null || userInfo.getUid() == null) {
            getData();
        }
        return userInfo;
    }

    public RE_FileCache getRe_fileCache() {//获取缓存文件信息
        // Parsed only once per process; an empty cache file yields a new empty index, and a read
        // or parse failure is printed and falls through to the fallback below, so this method
        // never returns null.
        if (re_fileCache == null) {
            try {
                String sJson = FileCache.readFileData("RE_FileCache", this);
                if (sJson.equals("")) {
                    re_fileCache = new RE_FileCache();
                } else {
                    re_fileCache = JSONArray.parseObject(sJson, RE_FileCache.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (re_fileCache == null) {
            re_fileCache = new RE_FileCache();
        }
        return re_fileCache;
    }

    /**
     * Writes the response to the "RE_Login" cache before copying it into fields, so if the write
     * throws no field changes; getData also ends here, so restoring rewrites the same file. User
     * info, account fields and advert change only when myinfo is present, while ver always takes
     * the response's value.
     */
    public void setData(RE_Login re_Login) {//保存并设置用户信息
        if (re_Login != null) {
            try {
                FileCache.writeFileData("RE_Login", re_Login.toJson(), this);
                if (re_Login.getMyinfo() != null) {
	                userInfo = re_Login.getMyinfo();
                    UserId = re_Login.getMyinfo().getUid();
                    Password = re_Login.getPassword();
                    ad = re_Login.getAd();//广告
                }
                ver = re_Login.getVer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entries are removed by List.remove, so by equals; the whole index is then rewritten, and
     * true means the write succeeded, even when nothing matched.
     */
    public boolean remove(List<net.fenrezo.shisheng.model.FileCache> remFileCache) {
        boolean flag = false;
        RE_FileCache re_fileCache = getRe_fileCache();
        if (re_fileCache != null) {
            for (net.fenrezo.shisheng.model.FileCache f : remFileCache) {
                re_fileCache.getFilecaches().remove(f);
            }
            try {
                FileCache.writeFileData("RE_FileCache", re_fileCache.toJson(), this);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public boolean remove(net.fenrezo.shisheng.model.FileCache remFileCache) {
        boolean flag = false;
        RE_FileCache re_fileCache = getRe_fileCache();
        if (re_fileCache != null) {
            re_fileCache.getFilecaches().remove(remFileCache);
            try {
                FileCache.writeFileData("RE_FileCache", re_fileCache.toJson(), this);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Appends without looking for an entry with the same uid and fid, so duplicates can occur;
     * lookups return the first match.
     */
    public boolean add(net.fenrezo.shisheng.model.FileCache addFileCache) {
        boolean flag = false;
        RE_FileCache re_fileCache = getRe_fileCache();
        if (re_fileCache != null) {

            re_fileCache.getFilecaches().add(addFileCache);
            try {
                FileCache.writeFileData("RE_FileCache", re_fileCache.toJson(), this);
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Updates the path of the first entry with the same uid and fid, whatever its type, and saves
     * at once; otherwise creates an entry stamped with the current time, storing the type argument
     * as preview and "student" as type, and appends it through add.
     */
    public void ChangeFilePath(String uid, String fid, String path, String type) {
        RE_FileCache re_fileCache = getRe_fileCache();
        if (re_fileCache != null) {
            for (int i = 0; i < re_fileCache.getFilecaches().size(); i++) {
                if (uid.equals(re_fileCache.getFilecaches().get(i).getUid()) && fid.equals(re_fileCache.getFilecaches().get(i).getFid())) {
                    re_fileCache.getFilecaches().get(i).setPath(path);
                    FileCache.writeFileData("RE_FileCache", re_fileCache.toJson(), this);
                    return;
                }
            }
            net.fenrezo.shisheng.model.FileCache tempFileCache = new net.fenrezo.shisheng.model.FileCache();
            tempFileCache.setPath(path);
            tempFileCache.setTime(DateUtils.getNow());
            tempFileCache.setUid(uid);
            tempFileCache.setFid(fid);
            tempFileCache.setPreview(type);
            tempFileCache.setType("student");
            add(tempFileCache);
        }
    }

    /**
     * Here type is compared with the entry's type field, such as "student" set by ChangeFilePath,
     * not with its preview; null is returned when nothing qualifies.
     */
    public net.fenrezo.shisheng.model.FileCache getFileCache(String uid, String fid, String type) {
        RE_FileCache re_fileCache = getRe_fileCache();
        if (re_fileCache != null) {
            for (int i = 0; i < re_fileCache.getFilecaches().size(); i++) {
                // 返回第一个匹配且本地文件存在的缓存
                if (uid.equals(re_fileCache.getFilecaches().get(i).getUid()) && fid.equals(re_fileCache.getFilecaches().get(i).getFid())
                    && type.equals(re_fileCache.getFilecaches().get(i).getType())
                    && !"".equals(re_fileCache.getFilecaches().get(i).getPath()) && re_fileCache.getFilecaches().get(i).getPath() != null
                    && new File(re_fileCache.getFilecaches().get(i).getPath()).exists()) {
                    return re_fileCache.getFilecaches().get(i);
                }
            }
        }
        return null;
    }
    /**
     * Renames the first entry matching uid and fid and saves; when none matches nothing is added
     * or written.
     */
    public void rename(String uid,String fid,String name){
    	RE_FileCache re_fileCache = getRe_fileCache();
    	if (re_fileCache != null){
    		for (int i=0;i<re_fileCache.getFilecaches().size();i++){
    			if (re_fileCache.getFilecaches().get(i).getUid().equals(uid) && re_fileCache.getFilecaches().get(i).getFid().equals(fid)){
    				re_fileCache.getFilecaches().get(i).setName(name);
    				FileCache.writeFileData("RE_FileCache", re_fileCache.toJson(), this);
    				return;
    			}
    		}
    	}
    }
    /**
     * Same lookup as rename, but stores unit and unitname as the entry's aid and aname.
     */
    public void Change(String uid,String fid,String unit,String unitname){
    	RE_FileCache re_fileCache = getRe_fileCache();
    	if (re_fileCache != null){
    		for (int i=0;i<re_fileCache.getFilecaches().size();i++){
    			if (re_fileCache.getFilecaches().get(i).getUid().equals(uid) && re_fileCache.getFilecaches().get(i).getFid().equals(fid)){
    				re_fileCache.getFilecaches().get(i).setAid(unit);
    				re_fileCache.getFilecaches().get(i).setAname(unitname);
    				FileCache.writeFileData("RE_FileCache", re_fileCache.toJson(), this);
    				return;
    			}    		}
    	}
    }
    private IWXAPI wxApi = null;

    public void wechatShare(Activity context, int flag, String url, String title, String description, Bitmap thumb) {
        // The client is created and registered only on the first share, with the activity passed
        // then.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // flag 0 sends to a chat session; any other value posts to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    /**
     * 从缓存中读取登录信息
     */
    public void getData() {
        // Any exception while reading or parsing is printed and leaves the fields unchanged; a
        // null parse result is ignored by setData.
        try {
            String sJson = FileCache.readFileData("RE_Login", this);
            RE_Login re_Login = JSONArray.parseObject(sJson, RE_Login.class);
            setData(re_Login);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setArrClassInfos(List<ClassInfo> arrClassInfos) {
        if (arrClassInfos != null) {
            // Refills the existing list instead of replacing it, so a list obtained earlier from
            // getArrClassInfos sees the new content; a null argument is ignored.
            this.arrClassInfos.clear();
            this.arrClassInfos.addAll(arrClassInfos);
        }
    }

    public void setUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // A null user info is ignored, keeping the current one.
            this.userInfo = userInfo;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static helpers below dereference instance, so they work only after this line.
        instance = this;
        fDensity = getResources().getDisplayMetrics().density; // 获取当前屏幕密度
        SharedPref.getInstance().init(this);
    }

    /**
     * show toast
     */
    private void showTextToast(String text) {
        // One Toast is reused, so a new message replaces the text of the current one instead of
        // queuing another.
        if (toast == null) {
            toast = Toast.makeText(getApplicationContext(), text,
                Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * showTextToast
     */
    private void showTextToast(int resId) {
        showTextToast(getString(resId));
    }


    // 下列show方法，需要在主线程(Activity)里调用，否则发生崩溃

    /**
     * showToast
     */
    public static void showToast(String text) {
        instance.showTextToast(text);
    }

    /**
     * showToast
     */
    public static void showToast(int resId) {
        instance.showTextToast(resId);
    }

    /**
     * checkNetwork
     *
     * @return isNetworkEnabled
     */
    public static boolean checkNetwork() {
        NetworkInfo networkINfo = ((ConnectivityManager) instance
                .getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network yields null, counted as offline.
        return networkINfo != null && networkINfo.isConnected();
    }

    /**
     * get App instance
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * @param drawableName 图片资源的name
     * @return 返回图片资源的 id
     */
    public static int getDrawableId(String drawableName) {
        // getIdentifier returns 0 when the package has no drawable with that name.
        int iRes = instance.getResources().getIdentifier(drawableName,
                "drawable", instance.getPackageName());
        return iRes;
    }
}
