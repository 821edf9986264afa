/*
 * Sends a GET or a UTF-8 form POST, each with its own DefaultHttpClient, and returns the whole
 * body decoded as UTF-8. I/O failures reach the caller as IOException.
 */
package net.fenrezo.shisheng.utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求，返回响应内容（UTF-8）。状态码不检查。
 */
public class HttpTools {

    public static String getData(String url) throws IOException {
        // Callers leave the "|" of pipe-joined values (CheckUpload's U) unescaped; URI rejects it.
        return execute(new HttpGet(url.replace("|", "%7C")));
    }

    // 表单 POST（application/x-www-form-urlencoded，UTF-8）
    public static String post(String url, List<NameValuePair> params) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return execute(post);
    }

    private static String execute(HttpUriRequest request) throws IOException {
        // A new client per call means no connection is reused between requests. The finally block
        // shuts it down after the body has been read into the string, whether the call succeeded
        // or threw.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(request);
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
