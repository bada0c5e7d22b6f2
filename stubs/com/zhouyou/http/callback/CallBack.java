/*
 * Stand-in for RxEasyHttp's CallBack: what a request reports, in order onStart, then onSuccess with
 * the decoded body or onError, then onCompleted (after a success).
 */
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {

    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
