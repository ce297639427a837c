/*
 * Sends backend requests through one lazily created Volley queue and decodes the replies.
 * addRequest builds each request: it appends the path to Constant.BASE_URL, adds JSON headers and
 * an optional encoded body, takes timeout and retry count from Constant, turns caching off and
 * tags the request so callers can cancel it as a group. getVersion and addAliyunLog only fill in
 * method, path and body. The caller passes the raw reply string to getResult, which maps the
 * envelope onto an HttpCallBack.
 */
package com.fentalio.utils;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fentalio.bean.BaseResponse;
import com.fentalio.callback.HttpCallBack;
import com.fentalio.hybrid.App;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 后台接口请求
 */
public class NetUtils {

    private static final String TAG = "NetUtils";

    /**
     * Created on first use from App's context, so App.onCreate must have run before the first
     * request.
     */
    private static RequestQueue requestQueue;

    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(App.getContext());
        }
        return requestQueue;
    }

    private static void addRequest(int method, String path, final String body, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener, String tag) {
        // BASE_URL is read each time a request is built, so tests can point it at a local server
        // before each call.
        StringRequest request = new StringRequest(method, Constant.BASE_URL + path, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Initial capacity 2 fits the two headers; the client header carries
                // Constant.PHONE_TAG.
                Map<String, String> headers = new HashMap<String, String>(2);
                headers.put("Accept", Constant.APPLICATION_JSON);
                headers.put("client", Constant.PHONE_TAG);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                return Constant.APPLICATION_JSON + "; charset=" + Constant.PARAM_CHARSET;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null body, as for GET, sends no body at all.
                    return body == null ? null : body.getBytes(Constant.PARAM_CHARSET);
                } catch (UnsupportedEncodingException e) {
                    // Rethrown as AuthFailureError because that is the only checked exception
                    // getBody may throw.
                    throw new AuthFailureError(e.getMessage());
                }
            }
        };
        // Timeout and retry count come from Constant; with Volley's default backoff multiplier,
        // each retry's timeout grows by that factor.
        request.setRetryPolicy(new DefaultRetryPolicy(Constant.NET_TIME_OUT, Constant.REQUEST_AGAIN,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off, so every call reaches the server.
        request.setShouldCache(false);
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * 获取应用最新版本
     */
    public static void getVersion(Response.Listener<String> listener, Response.ErrorListener errorListener, String tag) {
        // The app name is appended to the query string as-is, without URL encoding.
        addRequest(Request.Method.GET, "/app/version?appName=" + Constant.APP_NAME_TECHNICIAN, null, listener, errorListener, tag);
    }

    /**
     * 上传日志
     */
    public static void addAliyunLog(Response.Listener<String> listener, Response.ErrorListener errorListener, String tag,
                                    Map<String, String> params) {
        // fastjson serializes params into a JSON object that becomes the POST body.
        addRequest(Request.Method.POST, "/log", JSON.toJSONString(params), listener, errorListener, tag);
    }

    /**
     * 解析接口返回数据，status为Y时回调success，否则回调failed
     */
    public static <T> void getResult(String desc, String response, Type type, HttpCallBack<T> callBack) {
        LogUtil.d(TAG, desc + " : " + response);
        BaseResponse<T> result;
        try {
            // type must describe BaseResponse with the concrete T, for example a Gson TypeToken of
            // BaseResponse<UpdateVersion>; a raw class leaves data as generic maps.
            result = new Gson().fromJson(response, type);
        } catch (JsonParseException e) {
            callBack.failed(desc, -1, e.getMessage());
            return;
        }
        // Gson returns null for an empty reply string, so that case is reported separately, also
        // with code -1.
        if (result == null) {
            callBack.failed(desc, -1, "empty response");
        } else if (Constant.STATUS_YES.equals(result.getStatus())) {
            callBack.success(result.getMessage(), result.getData());
        } else {
            // On failure the caller's desc becomes the message and the server's message becomes
            // errorMsg; on success the server's message is passed instead.
            callBack.failed(desc, result.getCode(), result.getMessage());
        }
    }
}
