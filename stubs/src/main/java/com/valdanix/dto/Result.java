package com.valdanix.dto;

/** Stand-in for the platform's answer of a REST call: rc 0 on success, else 1 or the given code, with a message. */
public class Result<T> {
    private final int rc;
    private final String msg;
    private final T data;

    private Result(int rc, String msg, T data) {
        this.rc = rc;
        this.msg = msg;
        this.data = data;
    }

    public static <T> Result<T> newSuccess() {
        return newSuccess(null);
    }

    public static <T> Result<T> newSuccess(T data) {
        return new Result<>(0, null, data);
    }

    public static <T> Result<T> newFaild(String msg) {
        return newFaild(1, msg);
    }

    public static <T> Result<T> newFaild(int rc, String msg) {
        return new Result<>(rc, msg, null);
    }

    public int getRc() {
        return rc;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
