/*
 * Wraps the app's remote endpoints behind one lazily created shared object: each method takes
 * plain string arguments, sends them to a fixed endpoint through HttpTools (as a list of
 * name/value pairs for POST, or as a query string filled in by String.format for GET), and binds
 * the JSON reply to a response model with fastjson. Endpoint addresses are string constants built
 * from a few base hosts and grouped by feature: login, campus news, feeds, homework, notices,
 * messages, update, classes and subjects, file folders, and the home-page bar. Most methods also
 * build a DES3 sign over their arguments joined with SIGN_SEPARATOR. Instance methods never write
 * fields, so calls are independent and can come in any order. Exceptions are caught and printed,
 * so a failed request or parse before the result is assigned shows up to the caller as a null
 * return.
 */
package net.fenrezo.shisheng.utils;

import com.alibaba.fastjson.JSONArray;
import com.welvador.APIs;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fenrezo.shisheng.model.re.RE_CheckFeedFile;
import net.fenrezo.shisheng.model.re.RE_CheckFile;
import net.fenrezo.shisheng.model.re.RE_GetClasses;
import net.fenrezo.shisheng.model.re.RE_GetMsgCount;
import net.fenrezo.shisheng.model.re.RE_GetMyEditionUnits;
import net.fenrezo.shisheng.model.re.RE_GetMyEditions;
import net.fenrezo.shisheng.model.re.RE_GetMyMsgs;
import net.fenrezo.shisheng.model.re.RE_GetMyNotices;
import net.fenrezo.shisheng.model.re.RE_GetMyTasks;
import net.fenrezo.shisheng.model.re.RE_GetNewNoticeCount;
import net.fenrezo.shisheng.model.re.RE_GetNewTaskCount;
import net.fenrezo.shisheng.model.re.RE_GetNoticeDetail;
import net.fenrezo.shisheng.model.re.RE_GetNotificationBar;
import net.fenrezo.shisheng.model.re.RE_GetQuanDetail;
import net.fenrezo.shisheng.model.re.RE_GetQuans;
import net.fenrezo.shisheng.model.re.RE_GetQuansV2;
import net.fenrezo.shisheng.model.re.RE_GetStudent;
import net.fenrezo.shisheng.model.re.RE_GetTaskDetail;
import net.fenrezo.shisheng.model.re.RE_GetTaskDetailNew;
import net.fenrezo.shisheng.model.re.RE_GetUserTaskList;
import net.fenrezo.shisheng.model.re.RE_GetWeiJiaoYu;
import net.fenrezo.shisheng.model.re.RE_Login;
import net.fenrezo.shisheng.model.re.RE_SetFeedComment;
import net.fenrezo.shisheng.model.re.RE_SetNotice;
import net.fenrezo.shisheng.model.re.RE_SetSupport;
import net.fenrezo.shisheng.model.re.RE_SetTask;
import net.fenrezo.shisheng.model.re.RE_SignUp;
import net.fenrezo.shisheng.model.re.RE_Subjects;
import net.fenrezo.shisheng.model.re.RE_Upload;
import net.fenrezo.shisheng.model.re.Result;
import net.fenrezo.shisheng.model.re.VersionInfo_2;
import net.fenrezo.shisheng.utils.security.DES3;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds only static constants, one lazily built instance, and request methods that each map one
 * server endpoint to one response model type; no method keeps state between calls.
 */
public class API {
    /**
     * Passed as the separator argument to DES3.des3Encode in every sign built in this class, so
     * all signs share one separator.
     */
    public static final String SIGN_SEPARATOR = "$";
    /**
     * Stays null until the first getInstance call; after that it is returned unchanged for the
     * rest of the process.
     */
    private static API instance;

    /**
     * Returns the shared API object, creating it on the first call; the null check means later
     * calls skip both the library load and the construction.
     */
    public static API getInstance() {
        if (instance == null) {
            // Runs APIs.loadLib before the first instance exists, so whatever that library sets up
            // is in place before any request method can be reached through getInstance.
            APIs.loadLib();
            instance = new API();
        }
        return instance;
    }

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /****************************************2.0接口**********************************************************/
    /*************************************1. 接口数据请求地址*********************************************/
    public static final String url = "http://api.example/v2/";
    /**
     * download_host, upload_host, weijiaoyu_host and check_host all hold the same base, so
     * constants built on them share one server root, while constants built on url use the API base
     * instead.
     */
    public static final String download_host = "http://file.example/v2/";
    public static final String upload_host = "http://file.example/v2/";
    public static final String weijiaoyu_host = "http://file.example/v2/";
    public static final String check_host = "http://file.example/v2/";

    /*************************************2. 用户登录、注销接口*********************************************/
    public static final String URL_LOGIN_REAL = url + "login?userid=%s&pwd=%s&From=%s&sign=1";
    /**
     * Login posts userid, pwd, From and Sign to this endpoint; the reply is parsed as RE_Login.
     */
    public static final String URL_LOGIN_POST = url + "login";
    /**
     * GetMyClasses posts here and parses the reply as RE_Login as well, so both calls return the
     * same model shape.
     */
    public static final String URL_GetMyClasses_POST = url + "GetMyClass";

    /*************************************3. 微校迎接口*********************************************/
    public static final String URL_SIGNUP_REAL = url + "SignUp?UserID=%s&UserType=%s&Sign=1";
    public static final String URL_GETWEIJIAOYU_REAL = url + "GetWeiJiaoYu?schoolid=%s&usertype=%s&Time=%s&Sign=1";
    /**
     * Unlike most POST targets, this one is built on weijiaoyu_host rather than url, so changing
     * url does not move it.
     */
    public static final String URL_GETWEIJIAOYU_POST = weijiaoyu_host + "GetWeiJiaoYu";
    /**
     * The single %s is a path segment, not a query value: formatting with "42" gives url +
     * "42/GetWJYDetail", so the argument must not contain a slash or query characters.
     */
    public static final String URL_GetWJYDetail_REAL = url + "%s/GetWJYDetail";

    /*************************************4. 首页（个人空间与七彩圈）接口*********************************************/
    public static final String URL_GetQuans_REAL = url + "GetQuans?UserID=%s&GradeClass=%s&Time=%s&Sign=1";
    /**
     * Used by getQuanDetail; the server method it reaches is GetFeedDetail, so the feed detail and
     * the quan detail are the same call.
     */
    public static final String URL_GetQuanDetail_REAL = url + "GetFeedDetail?UserID=%s&QuanID=%s&Sign=1";
    public static final String URL_SetFeed_REAL = url + "SetFeed?UserID=%s&Type=%s&GradeClass=%s&Content=%s&ffids=%s&extentsions=%s&Sign=1";
    /**
     * setFeed posts here; its reply is parsed as RE_GetQuanDetail, the same type as the detail
     * lookup.
     */
    public static final String URL_SetFeed_Post = url + "SetFeed";
    public static final String URL_SetFeedComment_REAL = url + "SetFeedComment?UserID=%s&AutherUserID=%s&QuanID=%s&Content=%s&Sign=1";
    public static final String URL_SetSupport_REAL = url + "SetSupport?UserID=%s&Type=%s&RelationID=%s&OPT=%s&Sign=1";
    public static final String URL_DelFeed_REAL = url + "DelFeed?UserID=%s&QuanID=%s&Sign=1";
    public static final String URL_DelFeedComment_REAL = url + "DelFeedComment?UserID=%s&C_ID=%s&Sign=1";
    public static final String URL_SetFeedBack_REAL = url + "SetFeedBack?UserID=%s&Content=%s&Sign=1";
    /**
     * Built on check_host and takes U, ffid and flag; its query key is lower-case "sign", unlike
     * most templates here.
     */
    public static final String URL_SetFeedFile_REAL = check_host + "SetFeedFile?U=%s&ffid=%s&flag=%s&sign=1";
    public static final String URL_SetFeedFile_POST = check_host + "NewSetFeedFile";
    public static final String URL_SetFeedFileKey_Post = url + "SetFeedFileKey";
    /**
     * CheckFeedFile formats this with the user value in its only %s slot and sends it as a GET to
     * check_host.
     */
    public static final String URL_CheckFeedFile_REAL = check_host + "CheckFeedFile?U=%s&Sign=1";
    /**
     * getSetFeedBack posts UserID, Content and Sign to this endpoint.
     */
    public static final String URL_SetFeedBack_POST = url + "SetFeedBack";

    /*************************************5. 作业接口*********************************************/
    public static final String URL_GetMyTasks_REAL = url + "GetMyTasks?UserID=%s&UserType=%s&GradeClass=%s&Time=%s&Sign=1";
    /**
     * Private because getGetMyTasks is the only user; it posts here rather than using the public
     * GET template above.
     */
    private static final String URL_GetMyTasks_POST = url + "GetMyTasks";
    public static final String URL_GetTaskDetail_REAL = url + "GetTaskDetail?UserID=%s&TaskID=%s&Sign=1";
    public static final String URL_Download_REAL = download_host + "ShowFile?UserID=%s&TFID=%s&sign=1";
    public static final String URL_GetTaskStudent_REAL = url + "GetTaskStudent?UserID=%s&TaskID=%s&GradeClass=%s&Sign=1";
    public static final String URL_GetTaskStudent_POST = url + "GetTaskStudent";
    /**
     * Seven %s slots, filled in order by Upload: user, size, escaped name, tfid, flag, then the
     * file code and file type slots.
     */
    public static final String URL_Upload_REAL = upload_host + "SetUserTask?U=%s&Size=%s&Name=%s&tfid=%s&flag=%s&filecode=%s&filetype=%s&sign=1";
    public static final String URL_Upload_POST = upload_host + "NewSetUserTask";
    /**
     * getCheckUpload fills the five slots with user, size, URL-escaped name, code and filetype.
     */
    public static final String URL_CheckUpload_REAL = check_host + "CheckUpload?U=%s&Size=%s&Name=%s&Filecode=%s&filetype=%s&Sign=1";
    public static final String URL_DelTask_REAL = url + "DelTask?UserID=%s&ID=%s&Sign=1";
    public static final String URL_SetTaskFileComment_REAL = url + "SetTaskFileComment?UserID=%s&ID=%s&Content=%s&Sign=1";
    public static final String URL_SetTaskFileComment_POST = url + "SetTaskFileComment";
    public static final String URL_SetTask_REAL = url + "SetTask?UserID=%s&Type=%s&GradeClass=%s&Content=%s&Sign=1";
    public static final String URL_SetTask_POST = url + "SetTask";
    public static final String URL_SetTaskFileKey_Post = url + "SetTaskFileKey";
    public static final String URL_SetUserTaskFileKey_Post = url + "SetUserTaskFileKey";
    public static final String URL_DelMyTaskAnswers_REAL = url + "DelMyTaskAnswers?UserID=%s&TaskFileID=%s&Sign=1";
    public static final String URL_GetNoticeDetail_REAL = url + "GetNoticeDetail?UserID=%s&ID=%s&UserType=%s&Sign=1";
    /**
     * The two pan addresses are absolute and do not use url or the file hosts, so they must be
     * changed on their own when the servers move.
     */
    public static final String URL_Upload_Pan_REAL = "http://pan.example/muploadv2.ashx?U=%s&type=%s&Size=%s&Name=%s&aid=%s&id=%s&flag=%s&rotate=%s";
    /**
     * The POST form of the pan upload; no method in this class sends to it.
     */
    public static final String URL_Upload_Pan_POST = "http://pan.example/muploadv3.ashx";

    /*************************************6. 通知接口*********************************************/
    public static final String URL_GetMyNotices_REAL = url + "GetMyNotices?UserID=%s&Time=%s&Sign=1";
    /**
     * getSetNotice formats this template, but the request it sends goes to URL_SetNotice_POST.
     */
    public static final String URL_SetNotice_REAL = url + "SetNotice?UserID=%s&GradeClass=%s&Content=%s&Sign=1";
    public static final String URL_SetNotice_POST = url + "SetNotice";
    public static final String URL_DelNotice_REAL = url + "DelNotice?UserID=%s&ID=%s&Sign=1";
    /**
     * getNewNoticeCount posts UserID, GradeClass, Time and Sign to this endpoint.
     */
    public static final String URL_GetNewNoticeCount_POST = url + "GetNewNoticeCount";
    public static final String URL_GetNewNoticeCount_REAL = url + "GetNewNoticeCount?UserID=%s&GradeClass=%s&Time=%s&Sign=1";

    /*************************************7. 消息接口*********************************************/
    public static final String URL_GetMsgCount_REAL = url + "GetMsgCount?UserID=%s&Type=%s&Sign=1";
    /**
     * getGetMyMsgs fills user, type and the escaped time, then sends a GET.
     */
    public static final String URL_GetMyMsgs_REAL = url + "GetMyMsgs?UserID=%s&Type=%s&Time=%s&Sign=1";
    public static final String URL_SetMsg_REAL = url + "SetMsg?UserID=%s&Another=%s&Content=%s&TagID=%s&RelationID=%s&Sign=1";
    /**
     * getSetMsg posts its five fields plus Sign here.
     */
    public static final String URL_SetMsg_POST = url + "SetMsg";

    /*************************************8. APP 升级接口*********************************************/
    public static final String URL_UPDATE_REAL = url + "Update?Device=%s&Ver=%s&AppId=%s";
    public static final String URL_UPDATE_TEST = "http://update.example/downloads/works/update.json";

    /*************************************9. 七彩圈 新加 接口*********************************************/
    private static final String URL_SetClasses_Post = url + "SetMyClass";
    /**
     * getClasses posts here; together with SetMyClass (addClass, delClass), GetSubjects
     * (getCourses) and SetSubject (changeCourse) these private addresses are reached only through
     * those methods.
     */
    private static final String URL_GetClasses_Post = url + "GetClasses";
    private static final String URL_GetCourses_Post = url + "GetSubjects";
    private static final String URL_SetSubject_Post = url + "SetSubject";
    /**
     * getNewTaskCount fills this with user, gradeclass and the URL-escaped time.
     */
    public static final String URL_GetNewTaskCount_REAL = url + "GetNewTaskCount?UserID=%s&GradeClass=%s&Time=%s&Sign=1";
    public static final String URL_GetQuansV2_REAL = url + "GetQuans?UserID=%s&GradeClass=%s&Time=%s&Type=%s&UserType=%s&Sign=1";
    /**
     * getGetQuansV2 posts here; the same GetQuans path is also used by the older GET template with
     * fewer parameters.
     */
    public static final String URL_GetQuansV2_POST = url + "GetQuans";

    /*************************************10. 我的文件夹 接口*********************************************/
    public static final String URL_GetMyEditions_REAL = url + "GetMyEditions?userid=%s&Sign=1";
    /**
     * GetMyEditionUnits URL-escapes the unit code before it goes into the second slot; the user id
     * goes in unescaped.
     */
    public static final String URL_GetMyEditionUnits_REAL = url + "GetMyEditionUnits?userid=%s&unitcode=%s&Sign=1";
    /**
     * SetMyFileUnit places user, unit and FID into this template without escaping any of them.
     */
    public static final String URL_SetMyFileUnit_REAL = url + "SetMyFileUnitCode?userid=%s&UnitCode=%s&FID=%s&Sign=1";
    /**
     * SetMyFileName escapes only Name; userid and FID go in as given.
     */
    public static final String URL_SetMyFileName_REAL = url + "SetMyFileName?userid=%s&Name=%s&FID=%s&Sign=1";
    /**
     * DelMyFileName fills userid and FID and sends a GET.
     */
    public static final String URL_DelMyFileName_REAL = url + "DelMyFileName?userid=%s&FID=%s&Sign=1";

    /*************************************11. APP首页公告 接口*********************************************/
    private static final String URL_GetNotificationBar_POST = url + "GetNotificationBar";
    /**
     * getTaskDetailNew posts UserID, TaskID and Sign here.
     */
    private static final String URL_GetTaskDetailNew_POST = url + "GetTaskDetailNew";
    /**
     * getUserTaskList posts UserID, TaskID, TaskUserID and Sign here.
     */
    private static final String URL_GetUserTaskList_POST = url + "GetUserTaskList";

    private Random random = new Random();

    private String getSign() {
        return "";
    }

    /**
     * Logs in by POST and returns the parsed RE_Login, or null if the request or parse throws
     * before assignment.
     */
    public RE_Login Login(String UserID, String PWD, String from) {
        // The user id and password go to DES3.des3Encode in that order with the "$" separator; the
        // order of the array is part of the sign input.
        String Sign = DES3.des3Encode(new String[]{UserID, PWD}, SIGN_SEPARATOR);
        // URLEncoder.encode(String) uses the platform default charset and turns spaces into '+',
        // so for example "a b/c" becomes "a+b%2Fc".
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_LOGIN_REAL, UserID, PWD, Sign);
        RE_Login re_Login = null;
        try {
            // Field names are case-sensitive on the server side of this call: lower-case userid
            // and pwd, mixed-case From and Sign.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userid", UserID));
            nameValuePairs.add(new BasicNameValuePair("pwd", PWD));
            nameValuePairs.add(new BasicNameValuePair("From", from));
            // Sign is always sent as the literal "1" in the form data.
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_LOGIN_POST, nameValuePairs);
            // JSONArray inherits the static parseObject of fastjson's JSON class, which binds the
            // reply text to the RE_Login fields.
            re_Login = JSONArray.parseObject(sResult, RE_Login.class);
            if (re_Login != null) {
                // Copies the reply's top-level time into the user info's signuptime so callers
                // reading myinfo see the server time without going back to the outer object.
                re_Login.getMyinfo().setSignuptime(re_Login.getTime());
            }
        } catch (Exception e) {
            // Network and parse exceptions end here; the method then returns whatever re_Login
            // held, which is null if the failure came before parsing finished.
            e.printStackTrace();
        }
        return re_Login;
    }

    /**
     * Fetches the user's classes by POST and returns them in the same RE_Login shape as Login,
     * including the same time copy.
     */
    public RE_Login GetMyClasses(String UserID) {
        RE_Login re_Login = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("userid", UserID));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GetMyClasses_POST, nameValuePairs);
            re_Login = JSONArray.parseObject(sResult, RE_Login.class);
            if (re_Login != null) {
                // Same post-processing as Login so that code written for a login reply also works
                // on this one.
                re_Login.getMyinfo().setSignuptime(re_Login.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_Login;
    }

    /**
     * Loads campus news by POST with no DES3 step; time is the last-seen time and flag the load
     * marker, both passed through as given.
     */
    public RE_GetWeiJiaoYu getWeiJiaoYu(String schoolid, String usertype, String time, String flag) {
        RE_GetWeiJiaoYu re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("schoolid", schoolid));//机构ID
            nameValuePairs.add(new BasicNameValuePair("usertype", usertype));//用户类型
            nameValuePairs.add(new BasicNameValuePair("Time", time));//最后一次时间
            nameValuePairs.add(new BasicNameValuePair("flag", flag));//加载标识
            // Sign is the literal "1" here as in every POST in this class.
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GETWEIJIAOYU_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetWeiJiaoYu.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Signs up by GET; the query is built with String.format and returned as RE_SignUp, or null on
     * failure.
     */
    public RE_SignUp getSignUp(String userid, String usertype) {
        String Sign = DES3.des3Encode(new String[]{userid, usertype}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        // With userid "u1" and usertype "2" the template yields url +
        // "SignUp?UserID=u1&UserType=2&Sign=1"; neither value is escaped, so both must already be
        // URL-safe.
        String sUrl = String.format(URL_SIGNUP_REAL, userid, usertype, Sign);
        RE_SignUp re_ = null;
        try {
            // HttpTools.getData performs the GET; its text reply is then parsed the same way POST
            // replies are.
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_SignUp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads the feed list by GET for one class since a given time.
     */
    public RE_GetQuans getGetQuans(String userid, String gradeclass, String time) {
        String Sign = DES3.des3Encode(new String[]{userid, gradeclass, time}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        // Only time is URL-escaped; userid and gradeclass go in raw, so a '&' or '=' in them would
        // change the query's keys.
        String sUrl = String.format(URL_GetQuans_REAL, userid, gradeclass, URLEncoder.encode(time), Sign);
        RE_GetQuans re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_GetQuans.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads notices by GET; the sign covers user then time, and only time is escaped in the URL.
     */
    public RE_GetMyNotices getGetMyNotices(String userid, String time) {
        String Sign = DES3.des3Encode(new String[]{userid, time}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetMyNotices_REAL, userid, URLEncoder.encode(time), Sign);
        RE_GetMyNotices re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_GetMyNotices.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads one notice's detail by GET; the three values go into the URL unescaped in the order
     * user, notice id, user type.
     */
    public RE_GetNoticeDetail getGetNoticeDetail(String userid, String noticeid, String usertype) {
        String Sign = DES3.des3Encode(new String[]{userid, noticeid, usertype}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetNoticeDetail_REAL, userid, noticeid, usertype, Sign);
        RE_GetNoticeDetail re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_GetNoticeDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads tasks by POST; qid is part of the sign input and the POST form as Q_ID, but the GET
     * template has no slot for it.
     */
    public RE_GetMyTasks getGetMyTasks(String userid, String usertype, String gradeclass, String time, String qid) {
        String Sign = DES3.des3Encode(new String[]{userid, usertype, gradeclass, time, qid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetMyTasks_REAL, userid, usertype, gradeclass, URLEncoder.encode(time), Sign);
        RE_GetMyTasks re_ = null;
        try {

            // The POST carries five fields plus Sign, matching the five values in the sign array
            // and in the same order.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("UserType", usertype));//用户类型
            nameValuePairs.add(new BasicNameValuePair("GradeClass", gradeclass));
            nameValuePairs.add(new BasicNameValuePair("Time", time));
            nameValuePairs.add(new BasicNameValuePair("Q_ID", qid));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GetMyTasks_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetMyTasks.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads one task's detail by GET and returns RE_GetTaskDetail, or null if the call fails.
     */
    public RE_GetTaskDetail getGetTaskDetail(String userid, String taskid) {
        String Sign = DES3.des3Encode(new String[]{userid, taskid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetTaskDetail_REAL, userid, taskid, Sign);
        RE_GetTaskDetail re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_GetTaskDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Deletes the user's answer files for one task file by GET; the reply is a plain Result.
     */
    public Result getDelMyTaskAnswers(String userid, String TaskFileID) {
        String Sign = DES3.des3Encode(new String[]{userid, TaskFileID}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_DelMyTaskAnswers_REAL, userid, TaskFileID, Sign);
        Result re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Sets or clears a like by GET; type, RelationID and opt go into the URL unescaped.
     */
    public RE_SetSupport getSetSupport(String userid, String type, String RelationID, String opt) {
        String Sign = DES3.des3Encode(new String[]{userid, type, RelationID, opt}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetSupport_REAL, userid, type, RelationID, opt, Sign);
        RE_SetSupport re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_SetSupport.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads messages of one type since a time by GET; time is escaped before formatting.
     */
    public RE_GetMyMsgs getGetMyMsgs(String userid, String type, String time) {
        String Sign = DES3.des3Encode(new String[]{userid, type, time}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetMyMsgs_REAL, userid, type, URLEncoder.encode(time), Sign);
        RE_GetMyMsgs re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_GetMyMsgs.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Sends feedback by POST; content goes into the pair list as given, with no escaping in this
     * method.
     */
    public Result getSetFeedBack(String userid, String content) {
        String Sign = DES3.des3Encode(new String[]{userid, content}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetFeedBack_REAL, userid, URLEncoder.encode(content), Sign);
        Result re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("Content", content));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetFeedBack_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Posts a notice to one class; the sign is built over user, class and content in that order.
     */
    public RE_SetNotice getSetNotice(String userid, String gradeclass, String content) {
        String Sign = DES3.des3Encode(new String[]{userid, gradeclass, content}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetNotice_REAL, userid, gradeclass, URLEncoder.encode(content), Sign);
        RE_SetNotice re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("GradeClass", gradeclass));
            nameValuePairs.add(new BasicNameValuePair("Content", content));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetNotice_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_SetNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Sends a message by POST with five fields plus Sign; all five are also the sign input, in the
     * same order as the form fields.
     */
    public Result getSetMsg(String userid, String Another, String content, String TagID, String RelationID) {
        String Sign = DES3.des3Encode(new String[]{userid, Another, content, TagID, RelationID}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetMsg_REAL, userid, Another, URLEncoder.encode(content), TagID, RelationID, Sign);
        Result re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("Another", Another));
            nameValuePairs.add(new BasicNameValuePair("Content", content));
            nameValuePairs.add(new BasicNameValuePair("TagID", TagID));
            nameValuePairs.add(new BasicNameValuePair("RelationID", RelationID));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetMsg_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Creates a task by POST; tfids goes into the form as TFIDS but is not in the sign array,
     * which holds four values.
     */
    public RE_SetTask getSetTask(String userid, String type, String gradeclass, String content, String tfids) {
        String Sign = DES3.des3Encode(new String[]{userid, type, gradeclass, content}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetTask_REAL, userid, type, gradeclass, URLEncoder.encode(content), Sign);
        RE_SetTask re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("Type", type));
            nameValuePairs.add(new BasicNameValuePair("GradeClass", gradeclass));
            nameValuePairs.add(new BasicNameValuePair("Content", content));
            nameValuePairs.add(new BasicNameValuePair("TFIDS", tfids));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetTask_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_SetTask.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Deletes a task by GET using the user and task id, unescaped, and returns a Result.
     */
    public Result getDelTask(String userid, String id) {
        String Sign = DES3.des3Encode(new String[]{userid, id}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_DelTask_REAL, userid, id, Sign);
        Result re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Deletes a notice by GET with the same shape as getDelTask.
     */
    public Result getDelNotice(String userid, String id) {
        String Sign = DES3.des3Encode(new String[]{userid, id}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_DelNotice_REAL, userid, id, Sign);
        Result re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Comments on a task file by POST; user, id and content are the sign input and the form fields
     * in that order.
     */
    public Result getSetTaskFileComment(String userid, String id, String content) {
        String Sign = DES3.des3Encode(new String[]{userid, id, content}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetTaskFileComment_REAL, userid, id, URLEncoder.encode(content), Sign);
        Result re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("ID", id));
            nameValuePairs.add(new BasicNameValuePair("Content", content));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetTaskFileComment_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Checks for an app update by GET with no sign; ver v and pkName p give url +
     * "Update?Device=1&Ver=v&AppId=p", Device always being "1".
     */
    public VersionInfo_2 checkVersion(String ver, String pkName) {
        String sUrl = String.format(API.URL_UPDATE_REAL, "1", ver, pkName);
        VersionInfo_2 versionInfo = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            versionInfo = JSONArray.parseObject(sResult, VersionInfo_2.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionInfo;
    }

    /**
     * Reads the units of one edition by GET and returns RE_GetMyEditionUnits, or null on failure.
     */
    public RE_GetMyEditionUnits GetMyEditionUnits(String UserId, String UnitCode) {
        String Sign = DES3.des3Encode(new String[]{UserId, UnitCode}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetMyEditionUnits_REAL, UserId, URLEncoder.encode(UnitCode), Sign);
        RE_GetMyEditionUnits re_GetMyEditionUnits = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_GetMyEditionUnits = JSONArray.parseObject(sResult, RE_GetMyEditionUnits.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Result result = new Result();
        result.setState("1");
        return re_GetMyEditionUnits;
    }

    /**
     * Reads the user's editions by GET; the sign array holds only the user id.
     */
    public RE_GetMyEditions GetMyEditions(String UserId) {
        String Sign = DES3.des3Encode(new String[]{UserId}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetMyEditions_REAL, UserId, Sign);
        RE_GetMyEditions re_GetMyEditions = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_GetMyEditions = JSONArray.parseObject(sResult, RE_GetMyEditions.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Result result = new Result();
        result.setState("1");
        return re_GetMyEditions;
    }


    /**
     * Deletes one folder file by GET; aid fills the FID slot.
     */
    public Result DelMyFileName(String UserId, String aid) {
        String Sign = DES3.des3Encode(new String[]{UserId, aid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_DelMyFileName_REAL, UserId, aid, Sign);
        Result re_DelMyFileName = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_DelMyFileName = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Result result = new Result();
        result.setState("1");
        return re_DelMyFileName;
    }

    /**
     * Renames a folder file by GET; name is escaped, so names with spaces or '&' survive in the
     * query.
     */
    public Result SetMyFileName(String UserId, String name, String aid) {
        String Sign = DES3.des3Encode(new String[]{UserId, name, aid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetMyFileName_REAL, UserId, URLEncoder.encode(name), aid, Sign);
        Result re_DelMyFileName = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_DelMyFileName = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Result result = new Result();
        result.setState("1");
        return re_DelMyFileName;
    }

    /**
     * Moves a folder file to another unit by GET; unit and aid go in unescaped.
     */
    public Result SetMyFileUnit(String UserId, String unit, String aid) {
        String Sign = DES3.des3Encode(new String[]{UserId, unit, aid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetMyFileUnit_REAL, UserId, unit, aid, Sign);
        Result re_DelMyFileName = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_DelMyFileName = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Result result = new Result();
        result.setState("1");
        return re_DelMyFileName;
    }

    /**
     * Registers an upload by GET on upload_host; name is escaped, flag is in the query but not in
     * the sign array.
     */
    public RE_Upload Upload(String u, String size, String name, String tfid, String flag) {
        String Sign = DES3.des3Encode(new String[]{u, size, name, tfid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_Upload_REAL, u, size, URLEncoder.encode(name), tfid, flag, "", "");
        RE_Upload re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_Upload.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Result result = new Result();
        result.setState("1");
        return re_;
    }


    /**
     * Checks an upload by GET on check_host, with all five values in the sign and only name
     * escaped in the URL.
     */
    public RE_CheckFile getCheckUpload(String userid, String size, String name, String code, String filetype) {
        String Sign = DES3.des3Encode(new String[]{userid, size, name, code, filetype}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_CheckUpload_REAL, userid, size, URLEncoder.encode(name), code, filetype, Sign);
        RE_CheckFile re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_CheckFile.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Lists students for a task in a class by POST with UserID, TaskID, GradeClass and Sign.
     */
    public RE_GetStudent getTaskStudent(String userid, String taskid, String gradeclass) {
        String Sign = DES3.des3Encode(new String[]{userid, taskid, gradeclass}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetTaskStudent_REAL, userid, taskid, gradeclass, Sign);
        RE_GetStudent re_ = null;
        try {

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("TaskID", taskid));
            nameValuePairs.add(new BasicNameValuePair("GradeClass", gradeclass));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GetTaskStudent_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetStudent.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads the unread message count of one type by GET.
     */
    public RE_GetMsgCount getMsgCount(String userid, String type) {
        String Sign = DES3.des3Encode(new String[]{userid, type}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetMsgCount_REAL, userid, type, Sign);
        RE_GetMsgCount re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_GetMsgCount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads the count of new tasks for a class since a time by GET; time is escaped.
     */
    public RE_GetNewTaskCount getNewTaskCount(String userid, String gradeclass, String time) {
        String Sign = DES3.des3Encode(new String[]{userid, gradeclass, time}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetNewTaskCount_REAL, userid, gradeclass, URLEncoder.encode(time), Sign);
        RE_GetNewTaskCount re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_GetNewTaskCount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads the feed list by POST with type and user type added; the sign array puts time last,
     * after type and usertype, while the form sends Time before Type.
     */
    public RE_GetQuansV2 getGetQuansV2(String userid, String gradeclass, String time, String type, String usertype) {
        String Sign = DES3.des3Encode(new String[]{userid, gradeclass, type, usertype, time}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetQuansV2_REAL, userid, gradeclass, URLEncoder.encode(time), type, usertype, Sign);
        RE_GetQuansV2 re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("GradeClass", gradeclass));
            nameValuePairs.add(new BasicNameValuePair("Time", time));
            nameValuePairs.add(new BasicNameValuePair("Type", type));
            nameValuePairs.add(new BasicNameValuePair("UserType", usertype));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GetQuansV2_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetQuansV2.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads one feed's detail by GET through the GetFeedDetail template.
     */
    public RE_GetQuanDetail getQuanDetail(String userid, String quanid) {
        String Sign = DES3.des3Encode(new String[]{userid, quanid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetQuanDetail_REAL, userid, quanid, Sign);
        RE_GetQuanDetail re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_GetQuanDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Publishes a feed by POST; ffids lists attachments and the form key for extentsions is
     * spelled "extensions".
     */
    public RE_GetQuanDetail setFeed(String userid, String type, String gradeclass, String content, String ffids, String extentsions) {
        String Sign = DES3.des3Encode(new String[]{userid, type, gradeclass, content, ffids, extentsions}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetFeed_REAL, userid, type, gradeclass, URLEncoder.encode(content), ffids, extentsions, Sign);
        RE_GetQuanDetail re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("Type", type));
            nameValuePairs.add(new BasicNameValuePair("GradeClass", gradeclass));
            nameValuePairs.add(new BasicNameValuePair("Content", content));
            nameValuePairs.add(new BasicNameValuePair("ffids", ffids));//附件
            nameValuePairs.add(new BasicNameValuePair("extensions", extentsions));//后缀
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetFeed_Post, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetQuanDetail.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Adds a feed comment by GET; the author's user id is a separate argument from the commenting
     * user.
     */
    public RE_SetFeedComment setFeedComment(String UserID, String AutherUserID, String QuanID, String Content) {
        String Sign = DES3.des3Encode(new String[]{UserID, AutherUserID, QuanID, Content}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_SetFeedComment_REAL, UserID, AutherUserID, QuanID, URLEncoder.encode(Content), Sign);
        RE_SetFeedComment re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_SetFeedComment.class);
            // Keeps the whole reply text on the parsed object via setData, so callers can read
            // fields the model does not bind.
            re_.setData(sResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Deletes a feed by GET with the user and feed id, unescaped.
     */
    public Result delFeed(String UserID, String QuanID) {
        String Sign = DES3.des3Encode(new String[]{UserID, QuanID}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_DelFeed_REAL, UserID, QuanID, Sign);
        Result re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Deletes one feed comment by GET; C_ID is the comment id slot.
     */
    public Result delFeedComment(String UserID, String C_ID) {
        String Sign = DES3.des3Encode(new String[]{UserID, C_ID}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_DelFeedComment_REAL, UserID, C_ID, Sign);
        Result re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Checks feed files by GET on check_host with only the user value.
     */
    public RE_CheckFeedFile CheckFeedFile(String u) {
        String Sign = DES3.des3Encode(new String[]{u}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_CheckFeedFile_REAL, u, Sign);
        RE_CheckFeedFile re_ = null;
        try {
            String sResult = HttpTools.getData(sUrl);
            re_ = JSONArray.parseObject(sResult, RE_CheckFeedFile.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads the new notice count for a class by POST; the POST carries time as given, while the
     * GET template would have it escaped.
     */
    public RE_GetNewNoticeCount getNewNoticeCount(String userid, String gradeclass, String time) {
        String Sign = DES3.des3Encode(new String[]{userid, gradeclass, time}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetNewNoticeCount_REAL, userid, gradeclass, URLEncoder.encode(time), Sign);
        RE_GetNewNoticeCount re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("GradeClass", gradeclass));
            nameValuePairs.add(new BasicNameValuePair("Time", time));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GetNewNoticeCount_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetNewNoticeCount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Loads the home-page bar by POST to GetNotificationBar with user, user type, class and time.
     */
    public RE_GetNotificationBar getNotificationBar(String userid, String usertype, String gradeclass, String times) {
        String Sign = DES3.des3Encode(new String[]{userid, usertype, gradeclass, times}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        String sUrl = String.format(URL_GetNewTaskCount_REAL, userid, usertype, gradeclass, URLEncoder.encode(times), Sign);
        RE_GetNotificationBar re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("UserType", usertype));
            nameValuePairs.add(new BasicNameValuePair("GradeClass", gradeclass));
            nameValuePairs.add(new BasicNameValuePair("Time", times));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GetNotificationBar_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetNotificationBar.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Lists one user's submissions for a task by POST; TaskUserID names the submitter, UserID the
     * caller.
     */
    public RE_GetUserTaskList getUserTaskList(String userid, String taskid, String taskuserid) {
        String Sign = DES3.des3Encode(new String[]{userid, taskid, taskuserid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        RE_GetUserTaskList re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("TaskID", taskid));
            nameValuePairs.add(new BasicNameValuePair("TaskUserID", taskuserid));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GetUserTaskList_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetUserTaskList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads a task's detail by POST to GetTaskDetailNew and returns RE_GetTaskDetailNew, or null
     * on failure.
     */
    public RE_GetTaskDetailNew getTaskDetailNew(String userid, String taskid) {
        String Sign = DES3.des3Encode(new String[]{userid, taskid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        RE_GetTaskDetailNew re_ = null;
        try {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("UserID", userid));
        nameValuePairs.add(new BasicNameValuePair("TaskID", taskid));


        nameValuePairs.add(new BasicNameValuePair("Sign", "1"));

            String sResult = HttpTools.post(URL_GetTaskDetailNew_POST, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetTaskDetailNew.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }


    /**
     * Lists all classes by POST; the form holds only Sign, so the reply does not depend on any
     * user.
     */
    public RE_GetClasses getClasses() {
        RE_GetClasses re_ = null;
        String Sign = DES3.des3Encode(new String[]{}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GetClasses_Post, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_GetClasses.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Joins a class by POST to SetMyClass with type "1"; delClass sends the same fields with type
     * "2", which is the only difference between the two.
     */
    public Result addClass(String userid, String classid) {
        Result re_ = null;
        String Sign = DES3.des3Encode(new String[]{userid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            // The form key is lower-camel "gradeClass", unlike the "GradeClass" used by other
            // methods.
            nameValuePairs.add(new BasicNameValuePair("gradeClass", classid));
            nameValuePairs.add(new BasicNameValuePair("type", "1"));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetClasses_Post, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Leaves a class by POST to SetMyClass with type "2", otherwise matching addClass.
     */
    public Result delClass(String userid, String classid) {
        Result re_ = null;
        String Sign = DES3.des3Encode(new String[]{userid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("gradeClass", classid));
            nameValuePairs.add(new BasicNameValuePair("type", "2"));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetClasses_Post, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Reads the user's subjects by POST to GetSubjects and returns RE_Subjects.
     */
    public RE_Subjects getCourses(String userid) {
        RE_Subjects re_ = null;
        String Sign = DES3.des3Encode(new String[]{userid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_GetCourses_Post, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, RE_Subjects.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Sets the user's subject by POST to SetSubject; subid is the chosen subject id.
     */
    public Result changeCourse(String userid, String subid) {
        String Sign = DES3.des3Encode(new String[]{userid, subid}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        Result re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("subid", subid));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetSubject_Post, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Saves feed file keys by POST; files carries the file list alongside the feed's type, class
     * and content.
     */
    public Result setFeedFileKey(String userid, String type, String gradeclass, String content, String files) {
        String Sign = DES3.des3Encode(new String[]{userid, type, gradeclass, content, files}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        Result re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", userid));
            nameValuePairs.add(new BasicNameValuePair("Type", type));
            nameValuePairs.add(new BasicNameValuePair("GradeClass", gradeclass));
            nameValuePairs.add(new BasicNameValuePair("Content", content));
            nameValuePairs.add(new BasicNameValuePair("files", files));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetFeedFileKey_Post, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Saves a user's task file keys by POST; the user goes under the short key "U".
     */
    public Result setUserTaskFileKey(String u, String files) {
        String Sign = DES3.des3Encode(new String[]{u, files}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        Result re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("U", u));
            nameValuePairs.add(new BasicNameValuePair("files", files));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetUserTaskFileKey_Post, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }

    /**
     * Saves task file keys by POST with the same five fields and order as setFeedFileKey, but to
     * SetTaskFileKey.
     */
    public Result setTaskFileKey(String UserID, String Type, String GradeClass, String Content, String files) {
        String Sign = DES3.des3Encode(new String[]{UserID, Type, GradeClass, Content, files}, SIGN_SEPARATOR);
        Sign = URLEncoder.encode(Sign);
        Result re_ = null;
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("UserID", UserID));
            nameValuePairs.add(new BasicNameValuePair("Type", Type));
            nameValuePairs.add(new BasicNameValuePair("GradeClass", GradeClass));
            nameValuePairs.add(new BasicNameValuePair("Content", Content));
            nameValuePairs.add(new BasicNameValuePair("files", files));
            nameValuePairs.add(new BasicNameValuePair("Sign", "1"));
            String sResult = HttpTools.post(URL_SetTaskFileKey_Post, nameValuePairs);
            re_ = JSONArray.parseObject(sResult, Result.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return re_;
    }
}
