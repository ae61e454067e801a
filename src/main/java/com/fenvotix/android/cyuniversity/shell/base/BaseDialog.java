/*
 * A Dialog with no title bar, a see-through background and light dimming, configured through
 * chainable setters that each return this. Child views are found once and kept in a SparseArray
 * keyed by id, so repeated setText or setImg calls skip the tree search. The content view must be
 * set before any lookup or click wiring, because all of them search the dialog's view tree.
 */
package com.fenvotix.android.cyuniversity.shell.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseDialog extends Dialog {

    /**
     * Cache from view id to view. It is created lazily because the two-argument constructor never
     * creates it.
     */
    private SparseArray<View> mViews;

    public BaseDialog(Context context) {
        // Theme id 0 lets Dialog apply its default dialog theme.
        this(context, 0);
        if (mViews == null) {
            mViews = new SparseArray<>();
        }
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Window features must be requested before any content is added, which is why this runs
        // first in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        GradientDrawable gradientDrawable = new GradientDrawable();
        // The color has zero alpha, so the window background is fully transparent and only the
        // content layout's own background shows.
        gradientDrawable.setColor(0x0000000);//透明
        getWindow().setBackgroundDrawable(gradientDrawable);
        // A dim of 0.2 darkens the screen behind the dialog only slightly; 0 means no dimming and
        // 1 means fully black.
        dimAmount(0.2f);
    }

    /**
     * 借用 dialog 的实例，自动根据view的 ID 进行查找控件(不能是 list 等可以复用的)
     */
    public <T extends View> T getView(int viewId) {
        // This guard is needed because a dialog built with the two-argument constructor reaches
        // here with no map yet.
        if (mViews == null) {
            mViews = new SparseArray<>();
        }
        View view = mViews.get(viewId);
        // On a cache miss the result of findViewById is stored even when it is null. A missing id
        // therefore keeps returning null, and the caller's use of it throws.
        if (view == null) {
            view = findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked. Asking for the wrong view type fails with a ClassCastException at
        // the caller's assignment.
        return (T) view;
    }

    public BaseDialog setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseDialog setText(int viewId, int textId) {
        TextView view = getView(viewId);
        view.setText(textId);
        return this;
    }

    public BaseDialog setImgResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public BaseDialog setImgBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    /**
     * 支持多个view才一次设置点击事件
     */
    public BaseDialog addDialogOnClick(DialogOnClick click, int... ids) {
        if (click == null) {
            return this;
        }
        // Every id gets the same callback, and the clicked view is passed through so one handler
        // can tell the views apart. These lookups bypass the view cache.
        for (int id : ids) {
            findViewById(id).setOnClickListener(v -> click.onDialogClick(v));
        }
        return this;
    }

    /**
     * 支持多个view才一次设置点击事件
     */
    public BaseDialog addDialogOnLongClick(DialogOnLongClick onLongClick, int... ids) {
        if (onLongClick == null) {
            return this;
        }
        for (int id : ids) {
            findViewById(id).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onLongClick.onDialogLongClick(v);
                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // handling can still run afterwards.
                    return false;
                }
            });
        }
        return this;
    }


    public BaseDialog gravity(int gravity) {
        getWindow().setGravity(gravity);
        return this;
    }

    public BaseDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public BaseDialog canceledOnTouchOutside(boolean canceledOnTouchOutside) {
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }

    public BaseDialog dimAmount(float dimAmount) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dim value is written into the window's attribute object. It takes effect with the
        // other attributes when the window is laid out.
        params.dimAmount = dimAmount;
        return this;
    }

    /**
     * 用当前界面成满屏幕(要用Activity)
     */
    public BaseDialog layoutParams(Activity activity, @LayoutRes int layoutResId) {
        // Inflating with no parent drops the layout's root parameters, so explicit width and
        // height are supplied instead.
        View decorView = LayoutInflater.from(activity).inflate(layoutResId, null);
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        // The width and height come from the default display, so the content is sized to fill the
        // whole screen.
        int height = display.getHeight();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        getWindow().setContentView(decorView, params);
        return this;
    }

    /**
     * width = 屏幕宽度, height = wrap_content(要用Activity)
     */
    public BaseDialog layoutParamsByWidth(Activity activity, @LayoutRes int layoutResId) {
        View decorView = LayoutInflater.from(activity).inflate(layoutResId, null);
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        // Only the width is pinned to the screen width; the height wraps the layout's content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setContentView(decorView, params);
        return this;
    }

    public BaseDialog layoutParams(@Nullable ViewGroup.LayoutParams params) {
        // Only width and height are copied onto the window; any other fields in params are
        // ignored.
        getWindow().setLayout(params.width, params.height);
        return this;
    }

    /**
     * 位置偏移
     */
    public BaseDialog offset(int x, int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Window x and y shift the dialog from the position chosen by its gravity, in pixels.
        params.x = x;
        params.y = y;
        return this;
    }

    public BaseDialog contentView(@NonNull View decorView) {
        getWindow().setContentView(decorView);
        return this;
    }

    public BaseDialog contentView(@LayoutRes int layoutResId) {
        getWindow().setContentView(layoutResId);
        return this;
    }

    /**
     * 覆盖系统 contentView，需要手动指定布局参数
     */
    public BaseDialog contentView(@NonNull View decorView, @Nullable ViewGroup.LayoutParams params) {
        getWindow().setContentView(decorView, params);
        return this;
    }

    public BaseDialog setVisibility(int viewId, int visibility) {
        // A missing id returns null here, and the call throws a NullPointerException.
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public interface DialogOnClick {
        void onDialogClick(View view);
    }

    public interface DialogOnLongClick {
        void onDialogLongClick(View view);
    }
}
