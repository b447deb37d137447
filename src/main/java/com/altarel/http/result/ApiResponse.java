/*
 * Plain holder of the envelope's three fields; T is the data type that Callback.parse fills in.
 */
package com.altarel.http.result;

/**
 * The server's reply envelope; resultCode 1 means success.
 */
public class ApiResponse<T> {
    /**
     * A reply without this field reads 0, which ResponseChecker counts as failure because only 1
     * is success.
     */
    private int resultCode;
    private String resultMsg;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
