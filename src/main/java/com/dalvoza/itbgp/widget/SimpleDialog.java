/*
 * Builds a dialog that shows only a message, from the simple_dialog layout with SimpleDialogStyle;
 * the Builder stores the message and the cancelable flag, and create applies them.
 */
package com.dalvoza.itbgp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvoza.itbgp.R;

public class SimpleDialog extends Dialog {


    public SimpleDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{

        private Context context;

        private String  message;

        /**
         * False unless set before create.
         */
        private boolean cancelable;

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


        /**
         * Each call inflates a new layout and dialog; the message is bound before the layout
         * becomes the content view, and an unset message is passed as null.
         */
        public SimpleDialog create(){
            View layout = LayoutInflater.from(context).inflate(R.layout.simple_dialog, null);
            SimpleDialog dialog = new SimpleDialog(context, R.style.SimpleDialogStyle);
            TextView textView = layout.findViewById(R.id.dialog_message);
            textView.setText(message);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }

    }


}
