/*
 * Builds a modal loading dialog. Builder collects the message and two cancel flags, and create()
 * makes a LoadingDialog, sets the dxt_dialog_loading layout, fills tv_message and applies both
 * flags through BaseDialog's chained calls. The constructor is private, so create() is the only
 * way to get one, and it returns the dialog unshown.
 */
package com.fenvotix.android.cyuniversity.shell.widget;

import android.content.Context;

import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.base.BaseDialog;

/**
 * A dialog with a spinner and a message, made through its Builder.
 */
public class LoadingDialog extends BaseDialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Both flags default to true, so without the setters the back key and a tap outside both
         * close the dialog.
         */
        private boolean cancelable = true;
        private boolean cancelOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        public LoadingDialog create() {
            LoadingDialog dialog = new LoadingDialog(context);
            // The layout is set first, because the next call writes the message into a view inside
            // it. A message never set reaches setText as null.
            dialog.contentView(R.layout.dxt_dialog_loading)
                    .setText(R.id.tv_message, message)
                    .cancelable(cancelable)
                    .canceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
