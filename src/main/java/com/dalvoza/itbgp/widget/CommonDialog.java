/*
 * Builds a two-button dialog from the common_dialog layout. The Builder collects title, message,
 * button texts, a DialogButtonListener and the cancel flags. create inflates the layout, makes a
 * CommonDialog with CommonDialogStyle, and binds the texts and clicks. The buttons do not close
 * the dialog themselves; the listener gets the dialog and decides.
 */
package com.dalvoza.itbgp.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalvoza.itbgp.R;

public class CommonDialog extends Dialog {


    public CommonDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder{

        private Context context;

        private String  title;

        private String  message;

        private String  positiveText;

        private String  negativeText;

        private DialogButtonListener listener;

        private TextView messageView;

        /**
         * Both flags are false unless set before create.
         */
        private boolean cancelable;

        private boolean canceledOnTouchOutside;

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder(Context context){
            this.context=context;
        }

        /**
         * Null until create runs, then the message view of the latest dialog this builder created,
         * so its text can be changed later.
         */
        public TextView getMessageView() {
            return messageView;
        }

        public Builder setMessage(String message){
            this.message=message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title=title;
            return this;
        }


        public Builder setButtonListener(DialogButtonListener listener){
            this.listener=listener;
            return this;
        }


        public Builder setCancelable(boolean cancelable){
            this.cancelable=cancelable;
            return this;
        }


        public Builder setNegativeText(String text){
            this.negativeText=text;
            return this;
        }

        public Builder setPositiveText(String text){
            this.positiveText=text;
            return this;
        }


        /**
         * Each call inflates a new layout and dialog from the builder's current values; texts left
         * unset are passed as null.
         */
        public CommonDialog create(){
            // instantiate the dialog with the custom Theme
            View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
            final CommonDialog dialog = new CommonDialog(context, R.style.CommonDialogStyle);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            TextView positive = layout.findViewById(R.id.button_positive);
            positive.setText(positiveText);
            // Clicks do nothing while no listener is set; the listener field is read at click
            // time, so one set after create still receives them.
            positive.setOnClickListener(v -> {
                if (listener!=null){
                    listener.onPositiveClick(dialog);
                }
            });
            TextView negative = layout.findViewById(R.id.button_negative);
            negative.setText(negativeText);
            negative.setOnClickListener(v -> {
                if (listener!=null){
                    listener.onNegativeClick(dialog);
                }
            });

            TextView titleText = layout.findViewById(R.id.dialog_title);
            titleText.setText(title);

            messageView = layout.findViewById(R.id.dialog_text_message);
            messageView.setText(message);

            return dialog;
        }

    }

    /**
     * Both methods receive the dialog that was clicked so the caller can dismiss or keep it.
     */
    public interface DialogButtonListener{
        void onPositiveClick(Dialog dialog);

        void onNegativeClick(Dialog dialog);
    }


}
