/*
 * Stand-in for RxEasyHttp's SimpleCallBack: a CallBack where only onSuccess and onError matter.
 */
package com.zhouyou.http.callback;

public abstract class SimpleCallBack<T> extends CallBack<T> {

    @Override
    public void onStart() {
    }

    @Override
    public void onCompleted() {
    }
}
