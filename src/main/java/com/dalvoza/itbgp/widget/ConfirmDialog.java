/*
 * Builds a message dialog from the confirm_dialog layout with CommonDialogStyle. The Builder
 * stores a message and two cancel flags, and create inflates the layout, applies them and binds
 * the message text.
 */
package com.dalvoza.itbgp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvoza.itbgp.R;

public class ConfirmDialog extends Dialog {



    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{

        private Context context;

        private String  message;

        private boolean cancelable;

        /**
         * Both flags stay false unless set before create.
         */
        private boolean canceledOnTouchOutside;

        public Builder(Context context){
            this.context=context;
        }

        public Builder setMessage(String message){
            this.message=message;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable=cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Each call makes a new dialog; the cancel view is the only view given a click handler
         * here, and it dismisses the dialog.
         */
        public ConfirmDialog create(){
            //加载对话框定义布局
            View layout = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
            final ConfirmDialog dialog = new ConfirmDialog(context, R.style.CommonDialogStyle);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            //取消按钮
            View  cancel = layout.findViewById(R.id.cancel);
            cancel.setOnClickListener(v -> dialog.dismiss());

            //对话框内容
            TextView msg = layout.findViewById(R.id.message);
            // A message left unset is passed to setText as null.
            msg.setText(message);

            return dialog;
        }

    }
}
