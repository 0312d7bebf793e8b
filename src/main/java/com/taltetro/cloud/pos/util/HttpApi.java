/*
 * Sends JSON POST and plain GET requests through Apache HttpClient and reports outcomes to callers
 * through an Android Handler, using what = 1001 for a non-OK HTTP status or a response whose Code
 * is not "0", 1002 for local or network failures, and 999 or 998 for GET results. The JSON request
 * methods serialize their parameters, hand the text to postJsonRaw or postJsonWithContentType,
 * parse the returned body, and return it only when its Code equals "0" ignoring case, otherwise
 * null. Requests use a fresh DefaultHttpClient with a 10 s connect and 15 s read timeout, and its
 * connection manager is shut down once the request completes. requestApi and requestWithTenant
 * record their method name in the shared static apiMethod, which getApiMethod reads back.
 */
package com.taltetro.cloud.pos.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.rpos.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance; apiMethod is its only state.
 */
public final class HttpApi {

    /**
     * Empty until requestApi or requestWithTenant runs; each such call overwrites it, even when
     * the request that follows fails.
     */
    private static String apiMethod = "";

    /**
     * Returns true only when a POST with an empty JSON body gets HTTP 200 back; any other status,
     * and any exception such as a timeout or a URL the HttpPost constructor rejects, yield false.
     * The response body is never read.
     */
    public static Boolean pingServer(String url) {
        Log.d("Http Request API", url);
        Boolean result = false;
        try {
            HttpPost ansyHttpPost = new HttpPost(url);
            StringEntity strEntity = new StringEntity("", HTTP.UTF_8);
            strEntity.setContentEncoding(HTTP.UTF_8);
            strEntity.setContentType("application/json");
            ansyHttpPost.setEntity(strEntity);
            ansyHttpPost.addHeader("Accept-Encoding", "gzip");

            HttpClient client = new DefaultHttpClient();
            // An unreachable host fails after 10000 ms, while a server that accepts the connection
            // but stays silent fails after 15000 ms without data.
            client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 15);
            HttpResponse response = client.execute(ansyHttpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = true;
            }
            // Runs only after a response arrives; when execute throws, control jumps to the catch
            // and this line is skipped.
            client.getConnectionManager().shutdown();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Returns the method name most recently set by requestApi, or by a requestWithTenant call that
     * passed its TenantCode check, or "" if neither has run.
     */
    public static String getApiMethod() {
        return apiMethod;
    }

    /**
     * Returns the raw response text from postJsonRaw: the body on HTTP 200, "" on any other status
     * after postJsonRaw has sent what = 1001, or null when an exception is caught here, in which
     * case the handler receives what = 1002. The handler must be non-null on every failure path,
     * since it is dereferenced there.
     */
    public static String postJson(String url, String strJson, Handler handler) {
        try {
            Log.d("Http Request POST", url);
            return postJsonRaw(url, strJson, handler);
        } catch (IllegalArgumentException e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.toString();
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            // When the exception carries a detail message it is appended after a line break, so
            // the handler shows either the fixed text alone or the fixed text followed by the
            // cause.
            msg.obj = (e.getMessage() == null) ? "连接服务失败!" : "连接服务失败!\n" + e.getMessage();
            handler.sendMessage(msg);
        } catch (SocketTimeoutException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = (e.getMessage() == null) ? "操作超时!" : "操作超时:\n" + e.getMessage();
            handler.sendMessage(msg);
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = e.toString();
            handler.sendMessage(msg);
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject requestApi(Context context, String apiMethod, JSONObject params, Handler handler) {
        JSONObject result = null;
        try {
            HttpApi.apiMethod = apiMethod;
            // The platform base URL is the PlatformUrl setting, so a run can point it at another server.
            String url = context.getSharedPreferences(ApplicationExt.SETTINGS_PREFS, Context.MODE_PRIVATE)
                    .getString("PlatformUrl", "http://api.platform.example/") + apiMethod;
            String strResult = HttpApi.postJsonObject(url, params, handler);
            // postJsonObject never returns null, so this check catches the "" it returns after a
            // non-200 status, which has already sent its own 1001, and an empty 200 body, which
            // returns null with no message at all.
            if (strResult == null || "".equals(strResult)) return result;

            // A body that is not JSON, or one lacking Code or Message, throws JSONException, which
            // is reported through the final Exception branch.
            JSONObject ret = new JSONObject(strResult);
            // the parsed response is returned only when its Code is 0
            if (!ret.getString("Code").equalsIgnoreCase("0")) {
                Message msg = new Message();
                msg.what = 1001;
                msg.obj = ret.getString("Message");
                handler.sendMessage(msg);
                result = null;
            } else {
                result = ret;
            }
        } catch (IllegalArgumentException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.IllegalArgumentException);
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.HttpHostConnectException);
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.ConnectTimeoutException);
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.SocketTimeoutException);
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (IOException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.IOException);
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (Exception e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.Exception);
            handler.sendMessage(msg);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Applies the same Code check as requestApi, but to a caller-supplied full URL posted through
     * postJsonWithContentType. Every exception is only printed, so the handler gets no 1002 and
     * the caller just sees null; a non-200 status still yields 1001 from postJsonWithContentType.
     */
    public static JSONObject requestJsonByIp(String url, JSONObject params, Handler handler) {
        JSONObject result = null;
        try {
            LogUtil.info("--------updateOrderWithIp------------");
            LogUtil.info("url=" + url);
            LogUtil.info("url=" + params.toString());
            String strResult = HttpApi.postJsonWithContentType(url, params.toString(), handler);
            LogUtil.info("--------updateOrderWithIp------------");
            if (strResult == null || "".equals(strResult)) return result;

            JSONObject ret = new JSONObject(strResult);
            // the parsed response is returned only when its Code is 0
            if (!ret.getString("Code").equalsIgnoreCase("0")) {
                Message msg = new Message();
                msg.what = 1001;
                msg.obj = ret.getString("Message");
                handler.sendMessage(msg);
                result = null;
            } else {
                result = ret;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (HttpHostConnectException e) {

            e.printStackTrace();
        } catch (ConnectTimeoutException e) {

            e.printStackTrace();
        } catch (SocketTimeoutException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a GET request and posts the response body, or the name of the
     * failure, to the handler with what = 999.
     *
     * @param url
     * @param handler
     */
    @SuppressWarnings("resource")
    public static void getRequestByIp(String url, Handler handler) {
        // Lines of the body are concatenated with their line breaks dropped, so "a\nb" arrives as
        // "ab". A non-200 status leaves result "" and the handler still gets what = 999 with an
        // empty string, so an empty obj means either an empty body or a failed status.
        String result = "";
        LogUtil.info("HttpGetRequestByIp: url=" + url);

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        // These charset settings affect only the request; the response is decoded as UTF-8
        // whatever charset it declares, and since no gzip is requested the stream is read without
        // decompression.
        httpClient.getParams().setParameter(HttpProtocolParams.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        httpClient.getParams().setParameter(HttpProtocolParams.HTTP_ELEMENT_CHARSET, HTTP.UTF_8);
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 15);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                // 将输入流转化为 String 型
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        inputStream, HTTP.UTF_8));
                String tempStr = "";
                while ((tempStr = bufferedReader.readLine()) != null) {
                    result += tempStr;
                }
            }
            LogUtil.info("HttpGetRequestByIp: statusCode=" + statusCode);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "ClientProtocolException";
            Message msg = handler.obtainMessage();
            msg.what = 999;
            msg.obj = "ClientProtocolException";
            LogUtil.info("----------" + "ClientProtocolException");
            handler.sendMessage(msg);
            return;
        } catch (ConnectException e) {
            e.printStackTrace();
            result = "ConnectException";
            Message msg = handler.obtainMessage();
            msg.what = 999;
            msg.obj = "ConnectException";
            LogUtil.info("----------" + "ConnectException");
            handler.sendMessage(msg);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            result = "IOException";
            Message msg = handler.obtainMessage();
            msg.what = 999;
            msg.obj = "IOException";
            LogUtil.info("----------" + "IOException");
            handler.sendMessage(msg);
            return;
        } catch (Exception e) {
            result = "Exception";
            Message msg = handler.obtainMessage();
            msg.what = 999;
            msg.obj = "Exception";
            LogUtil.info("----------" + "Exception");
            handler.sendMessage(msg);
            return;
        } finally {
            // Runs on the success path before the result is sent and on each failure branch after
            // its message is sent, as part of the early return.
            httpClient.getConnectionManager().shutdown();
        }
        // Reached only when no exception was thrown, including the non-200 case.
        LogUtil.info("HttpGetRequestByIp: result=" + result);
        Message msg = handler.obtainMessage();
        msg.what = 999;
        msg.obj = result;
        LogUtil.info("----------" + result);
        handler.sendMessage(msg);
    }

    /**
     * Core POST behind postJson, requestApi and requestWithTenant. It sends strJson as a UTF-8
     * application/json entity with gzip accepted, and returns the body on HTTP 200, or "" after
     * sending what = 1001 with "status  reason", such as "500  Internal Server Error", for any
     * other status. Transport errors propagate to the caller, which chooses how to report them.
     * strJson must be non-null because its length is logged first.
     */
    private static String postJsonRaw(String url, String strJson, Handler handler)
            throws IOException {
        Log.d("Http Request API", url);
        Log.d("Http Request POST", "length=" + strJson.length());
        HttpPost ansyHttpPost = new HttpPost(url);
        StringEntity strEntify = new StringEntity(strJson, HTTP.UTF_8);
        strEntify.setContentEncoding(HTTP.UTF_8);
        strEntify.setContentType("application/json");
        ansyHttpPost.setEntity(strEntify);
        ansyHttpPost.addHeader("Accept-Encoding", "gzip");

        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 15);
        try {
            HttpResponse response = client.execute(ansyHttpPost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                String strCharset = HTTP.UTF_8;
                // Decodes with the charset from the response Content-Type when it names one, and
                // UTF-8 otherwise.
                if (!TextUtils.isEmpty(EntityUtils.getContentCharSet(entity)))
                    strCharset = EntityUtils.getContentCharSet(entity);
                String responseJson = "";
                InputStream is = entity.getContent();
                Header header = entity.getContentEncoding();
                // The stream is wrapped in GZIPInputStream only when Content-Encoding contains
                // "gzip"; otherwise compressed bytes would be decoded as text. The log line below
                // fires for any Content-Encoding header, gzip or not.
                if (header != null) {
                    if (header.getValue() != null && header.getValue().contains("gzip"))
                        is = new GZIPInputStream(is);
                    Log.d("header", "request header is not null");
                }

                // Lines are joined without separators; JSON strings cannot hold raw line breaks,
                // so only layout whitespace disappears and the parsed meaning stays the same.
                BufferedReader in = new BufferedReader(new InputStreamReader(is, strCharset));

                String strTmp = "";
                while ((strTmp = in.readLine()) != null) {
                    responseJson += strTmp;
                }
                in.close();
                Log.d("Http Response Get", responseJson);
                return responseJson;
            } else {
                String strMsg = response.getStatusLine().getStatusCode() + "  "
                        + response.getStatusLine().getReasonPhrase();
                Message msg = handler.obtainMessage();
                msg.what = 1001;
                msg.obj = strMsg;
                handler.sendMessage(msg);
            }
            // Reached only on a non-200 status; the empty string tells callers the server answered
            // but gave no usable body.
            return "";
        } finally {
            // Runs on every path, including after the return value has been computed and when
            // execute or reading throws.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Serializes the JSONObject with toString and delegates, so a null params object throws
     * NullPointerException before any request is built.
     */
    private static String postJsonObject(String url, JSONObject strJson, Handler handler) throws IOException {
        return postJsonRaw(url, strJson.toString(), handler);
    }

    /**
     * Builds the four common fields from a fresh CloudUtil. With the platform's org.json, putting
     * a null value removes the key, so a null tenant code leaves TenantCode absent and
     * requestWithTenant then refuses the params.
     */
    public static JSONObject buildCommonParams() throws JSONException {
        JSONObject params = new JSONObject();
        CloudUtil nycls = new CloudUtil();
        params.put("AppName", nycls.AppName());
        params.put("PKV", nycls.PKV());
        params.put("TenantCode", nycls.RequestTenantCode());
        params.put("SessionKey", nycls.RequestSessionKey());
        return params;
    }

    /**
     * Sends nothing unless params carries a non-empty TenantCode, posting what = 1002 instead;
     * otherwise it posts to the application's serverUrl joined with apiMethod and applies the same
     * Code check as requestApi. Its connection-failure branch reports the exception detail rather
     * than a resource string, and other I/O errors fall to the generic Exception string.
     */
    public static JSONObject requestWithTenant(Context context, String apiMethod, JSONObject params, Handler handler) {
        JSONObject result = null;
        // optString yields "" for a missing key, so a missing key and an empty value both fail the
        // isEmpty check.
        String strTenantCode = params.optString("TenantCode");
        if (TextUtils.isEmpty(strTenantCode)) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = "检测到TenantCode值为空,请先重新登录";
            handler.sendMessage(msg);
            return result;
        }

        try {
            // The application object must be an ApplicationExt; otherwise the ClassCastException
            // is reported through the final generic branch.
            ApplicationExt app = (ApplicationExt) context.getApplicationContext();
            // Set only after the TenantCode check, so a rejected call leaves getApiMethod
            // unchanged.
            HttpApi.apiMethod = apiMethod;
            String url = app.serverUrl + apiMethod;
            String strResult = HttpApi.postJsonObject(url, params, handler);
            if (strResult == null || "".equals(strResult)) return result;

            JSONObject ret = new JSONObject(strResult);
            // the parsed response is returned only when its Code is 0
            if (!ret.getString("Code").equalsIgnoreCase("0")) {
                Message msg = new Message();
                msg.what = 1001;
                msg.obj = ret.getString("Message");
                handler.sendMessage(msg);
                result = null;
            } else {
                result = ret;
            }
        } catch (IllegalArgumentException e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.IllegalArgumentException);
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (HttpHostConnectException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = (e.getMessage() == null) ? "连接服务失败!" : "连接服务失败!\n" + e.getMessage();
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.SocketTimeoutException);
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            Message msg = handler.obtainMessage();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.ConnectTimeoutException);
            handler.sendMessage(msg);
            e.printStackTrace();
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = context.getResources().getString(R.string.Exception);
            handler.sendMessage(msg);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends a GET request and posts the response body, or the name of the
     * failure, to the handler with what = 998.
     *
     * @param url
     * @param handler
     */
    @SuppressWarnings("resource")
    public static void getTableRequestByIp(String url, Handler handler) {
        // Follows the same flow as getRequestByIp and differs only in using what = 998, so one
        // handler can tell the two kinds of GET result apart.
        String result = "";
        LogUtil.info("HttpGetTableRequestByIp: url=" + url);

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        httpClient.getParams().setParameter(HttpProtocolParams.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        httpClient.getParams().setParameter(HttpProtocolParams.HTTP_ELEMENT_CHARSET, HTTP.UTF_8);
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 15);
        try {
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                HttpEntity httpEntity = httpResponse.getEntity();
                InputStream inputStream = httpEntity.getContent();
                // 将输入流转化为 String 型
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        inputStream, HTTP.UTF_8));
                String tempStr = "";
                while ((tempStr = bufferedReader.readLine()) != null) {
                    result += tempStr;
                }
            }
            LogUtil.info("HttpGetRequestByIp: statusCode=" + statusCode);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            result = "ClientProtocolException";
            Message msg = handler.obtainMessage();
            msg.what = 998;
            msg.obj = "ClientProtocolException";
            LogUtil.info("----------" + "ClientProtocolException");
            handler.sendMessage(msg);
            return;
        } catch (ConnectException e) {
            e.printStackTrace();
            result = "ConnectException";
            Message msg = handler.obtainMessage();
            msg.what = 998;
            msg.obj = "ConnectException";
            LogUtil.info("----------" + "ConnectException");
            handler.sendMessage(msg);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            result = "IOException";
            Message msg = handler.obtainMessage();
            msg.what = 998;
            msg.obj = "IOException";
            LogUtil.info("----------" + "IOException");
            handler.sendMessage(msg);
            return;
        } catch (Exception e) {
            result = "Exception";
            Message msg = handler.obtainMessage();
            msg.what = 998;
            msg.obj = "Exception";
            LogUtil.info("----------" + "Exception");
            handler.sendMessage(msg);
            return;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        LogUtil.info("HttpGetRequestByIp: result=" + result);
        Message msg = handler.obtainMessage();
        msg.what = 998;
        msg.obj = result;
        LogUtil.info("----------" + result);
        handler.sendMessage(msg);
    }

    /**
     * Works like postJsonRaw, but also adds an explicit Content-Type header and a UTF-8 content
     * charset on the client, and logs the whole request body instead of its length. It returns the
     * body on HTTP 200, or "" after sending what = 1001 with the status and reason.
     */
    private static String postJsonWithContentType(String url, String strJson, Handler handler) throws IOException {
        Log.d("Http Request API", url);
        Log.d("Http Request POST", strJson);
        HttpPost ansyHttpPost = new HttpPost(url);
        StringEntity strEntify = new StringEntity(strJson, HTTP.UTF_8);
        strEntify.setContentEncoding(HTTP.UTF_8);
        strEntify.setContentType("application/json");
        ansyHttpPost.setEntity(strEntify);
        ansyHttpPost.addHeader("Content-Type", "application/json");
        ansyHttpPost.addHeader("Accept-Encoding", "gzip");

        HttpClient client = new DefaultHttpClient();
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1000 * 15);
        client.getParams().setParameter(HttpProtocolParams.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
        try {
            HttpResponse response = client.execute(ansyHttpPost);
            response.getStatusLine();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                String strCharset = HTTP.UTF_8;
                if (!TextUtils.isEmpty(EntityUtils.getContentCharSet(entity)))
                    strCharset = EntityUtils.getContentCharSet(entity);
                String responseJson = "";
                InputStream is = entity.getContent();
                Header header = entity.getContentEncoding();
                // Applies the same gzip rule as postJsonRaw, folded into one condition and without
                // the log line.
                if (header != null && header.getValue() != null && header.getValue().contains("gzip"))
                    is = new GZIPInputStream(is);

                BufferedReader in = new BufferedReader(new InputStreamReader(is, strCharset));

                String strTmp = "";
                while ((strTmp = in.readLine()) != null) {
                    responseJson += strTmp;
                }
                in.close();
                Log.d("Http Response Get", responseJson);
                return responseJson;
            } else {
                String strMsg = response.getStatusLine().getStatusCode() + "  "
                        + response.getStatusLine().getReasonPhrase();
                Message msg = handler.obtainMessage();
                msg.what = 1001;
                msg.obj = strMsg;
                handler.sendMessage(msg);
            }
            return "";
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

}
