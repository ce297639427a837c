/*
 * Generic envelope for backend replies, with getters only; NetUtils.getResult fills it through
 * Gson and checks status before handing out data.
 */
package com.fentalio.bean;

/**
 * 接口返回数据
 */
public class BaseResponse<T> {

    private String status;

    private int code;

    private String message;

    private T data;

    public String getStatus() {
        return status;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
