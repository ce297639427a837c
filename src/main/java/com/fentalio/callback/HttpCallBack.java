/*
 * Result callback for NetUtils.getResult: success carries message and data, failed carries a code
 * and error text.
 */
package com.fentalio.callback;

/**
 * 接口请求结果回调
 */
public interface HttpCallBack<T> {

    void success(String message, T data);

    void failed(String message, int code, String errorMsg);
}
