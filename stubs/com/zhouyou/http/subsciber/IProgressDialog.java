/*
 * Stand-in for RxEasyHttp's IProgressDialog: gives the dialog that ProgressDialogCallBack shows.
 */
package com.zhouyou.http.subsciber;

import android.app.Dialog;

public interface IProgressDialog {
    Dialog getDialog();
}
