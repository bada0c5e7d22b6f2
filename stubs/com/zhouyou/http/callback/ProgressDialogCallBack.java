/*
 * Stand-in for RxEasyHttp's ProgressDialogCallBack: shows the IProgressDialog's dialog while the
 * request runs and closes it on error or completion; a cancelable dialog, when cancelled, disposes
 * the request.
 */
package com.zhouyou.http.callback;

import android.app.Dialog;

import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.subsciber.IProgressDialog;

import io.reactivex.disposables.Disposable;

public abstract class ProgressDialogCallBack<T> extends CallBack<T> {

    private final Dialog dialog;
    private final boolean showProgress;
    private Disposable disposable;

    public ProgressDialogCallBack(IProgressDialog progressDialog, boolean showProgress, boolean cancelable) {
        this.dialog = progressDialog == null ? null : progressDialog.getDialog();
        this.showProgress = showProgress;
        if (dialog != null) {
            dialog.setCancelable(cancelable);
            if (cancelable) {
                dialog.setOnCancelListener(d -> {
                    if (disposable != null) {
                        disposable.dispose();
                    }
                });
            }
        }
    }

    public void setDisposable(Disposable disposable) {
        this.disposable = disposable;
    }

    @Override
    public void onStart() {
        if (showProgress && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onCompleted() {
        dismiss();
    }

    @Override
    public void onError(ApiException e) {
        dismiss();
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
