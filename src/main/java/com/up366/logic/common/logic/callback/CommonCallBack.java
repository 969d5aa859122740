package com.up366.logic.common.logic.callback;

/**
 * Result of an asynchronous call; each caller overrides the form it reports with.
 */
public abstract class CommonCallBack<T> {

    public void onResult(int code) {
    }

    public void onResult(int code, T data) {
    }

    public void onResult(int code, String info, T data) {
    }
}
