/*
 * Settings-style screen. Three rows open fixed web pages in whatever app handles ACTION_VIEW. On
 * devices whose brand string contains "vivo", two more rows appear; each shows a non-cancelable
 * loading dialog for 1.5 seconds and then a short toast, with no other work done. showLoading
 * stores the dialog, Handler and Runnable in fields so onDestroyView can cancel the pending
 * callback.
 */
package com.fenvotix.android.cyuniversity.shell.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenvotix.android.cyuniversity.shell.R;
import com.fenvotix.android.cyuniversity.shell.widget.LoadingDialog;

public class ThirdFragment extends Fragment {
    private Handler handler;
    private Runnable runnable;
    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dxt_fragment_third, container, false);
        initView(view);
        return view;
    }

    /**
     * Each of these three handlers ignores the clicked view and starts an implicit ACTION_VIEW
     * intent for a fixed URL; if no installed app can handle it, startActivity throws
     * ActivityNotFoundException.
     */
    private void openUserAgreement(View v) {
        Uri uri = Uri.parse("http://app-docs.example/service.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void openPrivacyPolicy(View v) {
        Uri uri = Uri.parse("http://app-docs.example/privacy.html");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void openFeedback(View v) {
        Uri uri = Uri.parse("http://feedback.example/msg/index");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * logout and cancelAccount differ only in the word they pass on, which becomes part of both
     * the dialog message and the later toast.
     */
    private void logout(View v) {
        showLoading("退出登录");
    }

    private void cancelAccount(View v) {
        showLoading("注销账号");
    }

    private void initView(View v) {
        RelativeLayout rl_agreement = v.findViewById(R.id.rl_user_agreement);
        RelativeLayout rl_privacy = v.findViewById(R.id.rl_privacy);
        RelativeLayout rl_feedback = v.findViewById(R.id.rl_feedback);
        rl_agreement.setOnClickListener((view) -> openUserAgreement(view));
        rl_privacy.setOnClickListener((view) -> openPrivacyPolicy(view));
        rl_feedback.setOnClickListener((view) -> openFeedback(view));
        // contains("vivo") is case-sensitive, so only a brand string with that lowercase text
        // matches; on any other brand the two rows keep whatever visibility the layout gives them
        // and get no listeners.
        if (Build.BRAND.contains("vivo")) {
            RelativeLayout rl_cancellation = v.findViewById(R.id.rl_cancellation);
            RelativeLayout rl_logout = v.findViewById(R.id.rl_logout);
            rl_cancellation.setVisibility(View.VISIBLE);
            rl_logout.setVisibility(View.VISIBLE);
            rl_logout.setOnClickListener((view) -> logout(view));
            rl_cancellation.setOnClickListener((view) -> cancelAccount(view));
        }
    }

    /**
     * Runs on the main looper after the delay. The isShowing check means a dialog already
     * dismissed, for example by onDestroyView, gets no toast and no second dismiss.
     */
    private void onLoadingDone(LoadingDialog loadingDialog, String s) {
        if (loadingDialog.isShowing()) {
            Toast.makeText(getActivity(), "已" + s, Toast.LENGTH_SHORT).show();
            loadingDialog.dismiss();
        }
    }

    private void showLoading(String s) {
        // A new dialog is built on every call, so the isShowing check below is always false and
        // show runs each time.
        LoadingDialog loadingDialog = new LoadingDialog.Builder(getActivity())
                .setMessage("正在" + s + "...")
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Each call replaces handler, runnable and loadingDialog, so onDestroyView removes only the
        // most recent pending callback and dismisses only the most recent dialog.
        this.loadingDialog = loadingDialog;
        handler = new Handler(Looper.getMainLooper());
        // The lambda captures the local loadingDialog and s, not the fields, so 1500 ms later it
        // closes this call's own dialog even if a later call has replaced the fields.
        runnable = () -> onLoadingDone(loadingDialog, s);
        handler.postDelayed(runnable, 1500);
    }

    @Override
    public void onDestroyView() {
        // Removing the pending callback keeps the toast from running after the view is gone; the
        // dialog it would have closed is dismissed here instead.
        super.onDestroyView();
        // handler stays null until showLoading has run once, and showLoading assigns loadingDialog
        // before handler, so the dismiss below never sees a null dialog.
        if (handler != null) {
            handler.removeCallbacks(runnable);
            loadingDialog.dismiss();
        }
    }
}
