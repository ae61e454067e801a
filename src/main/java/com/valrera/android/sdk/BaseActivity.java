/*
 * Base for the SDK's screens. onCreate sets the subclass's layout, then runs initViews and
 * loadData in that order, so views exist before data is loaded. showLoading and hideLoading share
 * one loading dialog per activity, built on first use, and showToast goes through SafeToast.
 */
package com.valrera.android.sdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.fenvotix.android.cyuniversity.shell.widget.LoadingDialog;
import com.valrera.android.sdk.utils.SafeToast;

/**
 * A screen of the SDK: sets its layout, then initViews and loadData; shows a loading dialog and
 * toasts.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private LoadingDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    protected void loadData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();
        loadData();
    }

    protected void showLoading() {
        // Built once and reused. It closes on neither the back key nor an outside tap, so only
        // hideLoading dismisses it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this).setMessage("加载中...")
                    .setCancelable(false).setCancelOutside(false).create();
        }
        // The isShowing check makes repeated showLoading calls harmless. hideLoading before any
        // showLoading does nothing, because the dialog is still null.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void showToast(String msg) {
        SafeToast.show(this, msg, Toast.LENGTH_SHORT);
    }
}
