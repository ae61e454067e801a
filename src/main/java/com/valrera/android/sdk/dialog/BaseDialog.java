/*
 * Base for the SDK's popups: onCreate inflates the subclass layout and stretches the window to
 * match the parent in both directions, then each onStart calls initViews followed by onPostStart.
 * Because content is set in onCreate, subclasses can call findViewById in initViews; because
 * onStart runs on every show, initViews runs again each time.
 */
package com.valrera.android.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.valrera.android.sdk.R;

/**
 * 弹窗基类
 */
public abstract class BaseDialog extends Dialog {

	protected abstract int getLayoutId();

	public BaseDialog(Context context) {
		this(context, R.style.NormalDialog);
	}

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	protected void initViews() {
	}

	protected void onPostStart() {
	}

	protected void setFullScreen() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);
	}

	@Override
	public void dismiss() {
		// Any exception from the platform dismiss is caught and dropped, so late or repeated
		// calls, such as those from timers, raise nothing.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		setFullScreen();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initViews();
		onPostStart();
	}
}
