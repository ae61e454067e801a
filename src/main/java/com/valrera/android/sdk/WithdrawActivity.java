/*
 * Runs the cash withdrawal screen: it shows the balance, lucky-draw progress and time-limited
 * rewards, a selectable set of withdrawal amounts with their conditions, and overlays for
 * withdrawal records, WeChat login and a success message. loadData starts an asynchronous config
 * fetch; its callback stores withdrawConfig, fills the amount items and the tip text, and later
 * selections and withdraw() read that stored config. Tapping withdraw runs withdraw(), whose
 * checks run in a fixed order; if WeChat is not bound it opens the login overlay, whose button
 * binds and then calls withdraw() again with the same item. The back key closes an open overlay
 * before leaving the screen.
 */
package com.valrera.android.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.sdk.view.CashWithdrawItems;
import com.valrera.android.sdk.view.WithdrawTip;
import com.valrera.android.sdk.view.WithdrawTipView;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.bridge.BridgeHelper;
import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawConfigCallback;
import com.valrera.android.xsbusi.bridge.android.WithdrawRecordCallback;
import com.valrera.android.xsbusi.gamemodule.LuckDrawResult;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.LuckDrawReward;
import com.valrera.android.xsbusi.module.WithdrawConfigBean;
import com.valrera.android.xsbusi.module.WithdrawItemV3;
import com.valrera.android.xsbusi.module.WithdrawRecord;
import com.valrera.android.xsbusi.module.WithdrawRecordList;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WithdrawActivity extends BaseActivity {
    private LinearLayout llLuckyDrawTip;
    private LinearLayout llLuckyDrawNowTip;
    private LinearLayout llLuckyWithdrawList;

    /**
     * Balance label, rebuilt as the SDK cash amount plus "元" here, after a cash-type lucky draw
     * and after every withdraw response.
     */
    TextView tvCashValue;

    private CashWithdrawItems redItemsView;

    private LinearLayout llConditionSpan;
    private TextView tvWithdrawConditionTitle;
    private TextView tvWithdrawConditionInfo;
    private TextView tvWithdrawTipInfo;

    private View withdrawRecordSpan;
    private View withdrawRecordClose;

    private ListView lvRecords;
    /**
     * Rows shown by RecordAdapter and read by the row click listener; it is emptied when the
     * record overlay opens and refilled only by a successful, non-empty record response.
     */
    private List<WithdrawRecord> curRecords = new ArrayList<>();
    private RecordAdapter recordAdapter;

    View withdrawSucTip;

    private View wxLoginSpan;
    private View wxLoginBtn;
    private CheckBox wxLoginCb;

    /**
     * Stays null until the config callback delivers a non-null bean; withdraw() refuses to proceed
     * while it is null, and showRedItemTip then skips the login-day and level lines.
     */
    private WithdrawConfigBean withdrawConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.cydxt_activity_layout_withdraw;
    }

    @Override
    protected void loadData() {
        // The loading indicator is hidden in the config callback, which is posted only while the
        // activity is not finishing.
        showLoading();
        updateWithdrawConfig();
    }

    @Override
    protected void initViews() {
        super.initViews();

        tvCashValue = findViewById(R.id.cashValue);
        tvCashValue.getPaint().setFakeBoldText(true);
        tvCashValue.setText(XSBusiSdk.getCashAmount() + "元");

        llLuckyDrawTip = findViewById(R.id.luckyDrawTip);
        llLuckyDrawNowTip = findViewById(R.id.luckyDrawNowTip);
        llLuckyWithdrawList = findViewById(R.id.luckyWithdrawList);
        // Score progress tip: value is the current score as text and the bar maximum is the score
        // needed for the next draw.
        WithdrawTip tip = new WithdrawTip();
        tip.type = WithdrawTipView.TYPE_LUCKDRAW;
        tip.value = XSBusiSdk.getScore() + "";
        tip.pbMax = XSBusiSdk.getNextDrawScore();
        new WithdrawTipView(this, tip).addToContainer(llLuckyDrawTip);

        updateLuckyDrawNowView();
        updateWithDrawNowView();

        TextView tvWithdrawRecord = findViewById(R.id.withdrawRecord);
        tvWithdrawRecord.getPaint().setFakeBoldText(true);
        tvWithdrawRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWithdrawRecord();
            }
        });

        FrameLayout container = findViewById(R.id.withdrawItemsContainer);
        // The items view reports each selection through this handler, and showRedItemTip hides the
        // condition panel when the item is null.
        redItemsView = new CashWithdrawItems(this, new CashWithdrawItems.ActionHandler() {
            @Override
            public void showItemTip(WithdrawItemV3 item) {
                showRedItemTip(item);
            }
        });
        container.addView(redItemsView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View withdraw = findViewById(R.id.withdraw);
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection may be null; withdraw() checks WeChat binding first, so an unbound
                // user sees the login overlay even with nothing selected.
                withdraw(redItemsView.getSelectedItem());
            }
        });

        llConditionSpan = findViewById(R.id.conditionSpan);
        tvWithdrawConditionTitle = findViewById(R.id.withdrawCondtionTitle);
        tvWithdrawConditionTitle.getPaint().setFakeBoldText(true);
        tvWithdrawConditionInfo = findViewById(R.id.withdrawCondtionInfo);
        tvWithdrawConditionInfo.getPaint().setFakeBoldText(true);

        tvWithdrawTipInfo = findViewById(R.id.withdrawTipInfo);
        tvWithdrawTipInfo.getPaint().setFakeBoldText(true);

        withdrawRecordSpan = findViewById(R.id.withdrawRecordSpan);
        lvRecords = findViewById(R.id.recordList);
        recordAdapter = new RecordAdapter();
        lvRecords.setAdapter(recordAdapter);
        // The position indexes curRecords directly, so the list must not change without
        // notifyDataSetChanged.
        lvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showToast(curRecords.get(position).info);
            }
        });
        withdrawRecordClose = findViewById(R.id.withdrawRecordClose);
        withdrawRecordClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithdrawRecord();
            }
        });

        initWithdrawSucTipView();
        initWxLoginView();
    }

    private void openServicePolicy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("http://gameweb.example/app/pservice.html");
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Expects the text to contain both policy phrases; only the first occurrence of each is made
     * clickable, opening the privacy page or the service page.
     */
    private SpannableString getClickableSpan(String string) {
        View.OnClickListener policyListener = view -> openPrivacyPolicy(view);
        View.OnClickListener serviceListener = view -> openServicePolicy(view);

        SpannableString spanStr = new SpannableString(string);
        int index = string.indexOf("隐私政策");
        int index_ = string.indexOf("用户协议");
        // SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start of a phrase join its span,
        // while text inserted at the end does not.
        spanStr.setSpan(new Clickable(policyListener), index,index + "隐私政策".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new Clickable(serviceListener), index_,index_ + "用户协议".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanStr;
    }

    private void initWithdrawSucTipView() {
        withdrawSucTip = findViewById(R.id.witdrawResultSpan);
        // The button on the success overlay closes the whole activity instead of only hiding the
        // overlay.
        findViewById(R.id.rewardOp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWxLoginView() {
        wxLoginSpan = findViewById(R.id.wxLoginSpan);
        ((TextView) findViewById(R.id.wxLoginText)).getPaint().setFakeBoldText(true);
        ((TextView) findViewById(R.id.wxLoginTipText)).getPaint().setFakeBoldText(true);
        findViewById(R.id.wxLoginClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLoginSpan.setVisibility(View.GONE);
            }
        });

        wxLoginCb = findViewById(R.id.wxLoginPrivacy);
        wxLoginBtn = findViewById(R.id.wxLoginBtn);
        TextView wxLoginPrivacy = findViewById(R.id.wxLoginPrivacyText);
        wxLoginPrivacy.getPaint().setFakeBoldText(true);
        // The movement method is needed for the ClickableSpan regions to receive taps.
        wxLoginPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        // Replaces the layout's plain text with the same text carrying the two clickable spans.
        wxLoginPrivacy.setText(getClickableSpan(wxLoginPrivacy.getText().toString()));
    }

    private void openPrivacyPolicy(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("http://gameweb.example/app/pprivacy.html");
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        // The account is refreshed after the activity has been asked to finish, whichever path
        // closes it.
        XSBusiSdk.refreshAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends a "refresh_home" callback with an empty JSON object through the bridge once the
        // screen is destroyed.
        BridgeHelper.getBridge().XSSdkCallback("refresh_home", "{}");
    }

    /**
     * Adapter over curRecords with no copy of its own; callers change the list and then call
     * notifyDataSetChanged.
     */
    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return curRecords.size();
        }

        @Override
        public WithdrawRecord getItem(int position) {
            return curRecords.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                // A new row is inflated only when there is no view to recycle; its child views are
                // cached in a ViewHolder stored as the tag and reused on later binds.
                itemView = LayoutInflater.from(WithdrawActivity.this).inflate(R.layout.cydxt_item_withdrawrecord_layout, null);
                ViewHolder h = new ViewHolder();
                h.itemView = itemView.findViewById(R.id.container);
                h.tvDate = itemView.findViewById(R.id.date);
                h.tvAmount = itemView.findViewById(R.id.amount);
                h.tvAmount.getPaint().setFakeBoldText(true);
                h.tvInfo = itemView.findViewById(R.id.statusInfo);
                h.vStatus = itemView.findViewById(R.id.status);
                itemView.setTag(h);
            }

            WithdrawRecord record = curRecords.get(position);
            ViewHolder holder = (ViewHolder) itemView.getTag();

            // Only the last row gets a 10dp bottom margin; other rows reset it to 0 because a
            // recycled view may still carry the margin from a previous last row.
            FrameLayout.LayoutParams params = null;
            if (position == getCount() - 1) {
                params = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                params.bottomMargin = Utils.dip2px(WithdrawActivity.this, 10);
            } else {
                params = (FrameLayout.LayoutParams) holder.itemView.getLayoutParams();
                params.bottomMargin = 0;
            }
            holder.itemView.setLayoutParams(params);

            // Each space in the date text becomes a line break, so a date and time separated by a
            // space show on two lines.
            holder.tvDate.setText(record.date.replace(" ", "\n"));
            holder.tvAmount.setText("+" + record.amount + "元");

            // Visibility and colour are reset on every bind since recycled views keep the previous
            // row's state: green by default, red only for failures.
            holder.vStatus.setVisibility(View.VISIBLE);
            holder.tvAmount.setTextColor(Color.parseColor("#1EAC20"));
            // The message is tested in order for success, failure and review, so a message
            // containing the success word uses the success icon even if it also contains another
            // word; no match hides the icon.
            if (record.msg.contains("成功")) {
                holder.vStatus.setBackgroundResource(R.mipmap.dxt_ic_withdraw_success);
            } else if (record.msg.contains("失败")) {
                holder.tvAmount.setTextColor(Color.parseColor("#AC1E39"));
                holder.vStatus.setBackgroundResource(R.mipmap.dxt_ic_withdraw_failure);
            } else if (record.msg.contains("审核")) {
                holder.vStatus.setBackgroundResource(R.mipmap.dxt_ic_withdraw_review);
            } else {
                holder.vStatus.setVisibility(View.GONE);
            }
            holder.tvInfo.setText(record.info);

            return itemView;
        }

        private class ViewHolder {
            public View itemView;
            public TextView tvDate;
            public TextView tvAmount;
            public TextView tvInfo;
            public View vStatus;
        }
    }

    private void dismissWithdrawRecord() {
        withdrawRecordSpan.setVisibility(View.GONE);
    }

    /**
     * The list is cleared before the request so stale rows are not shown while the first page (0)
     * loads.
     */
    private void showWithdrawRecord() {
        curRecords.clear();
        recordAdapter.notifyDataSetChanged();
        withdrawRecordSpan.setVisibility(View.VISIBLE);

        showLoading();
        XSBusiSdk.getWithdrawRecord(0, new WithdrawRecordCallback() {
            @Override
            public void onWithdrawRecordResult(WithdrawRecordList result) {
                // The response is handled on the UI thread and is dropped when the activity is
                // finishing.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            onWithdrawResultGet(result);
                        }
                    });
                }
            }
        });
    }

    private void onWithdrawResultGet(WithdrawRecordList list) {
        // Code "0" means success; an empty or null data list leaves the list as emptied when the
        // overlay opened. Any other code shows msg, and the appended "" turns a null msg into the
        // text "null".
        if ("0".equals(list.code)) {
            if (list.data != null && !list.data.isEmpty()) {
                curRecords.clear();
                curRecords.addAll(list.data);
                recordAdapter.notifyDataSetChanged();
            }
        } else {
            showToast(list.msg + "");
        }
    }

    /**
     * With an item of type 1, or once the correct-answer count reaches the unlock count, the real
     * description is shown; otherwise a "???" placeholder. For example, with type 2, an unlock
     * count of 20 and 12 correct answers, it shows the locked text with 20 and 12.
     */
    private void showRedItemTip(WithdrawItemV3 item) {
        if (item == null) {
            llConditionSpan.setVisibility(View.GONE);
            return;
        }
        llConditionSpan.setVisibility(View.VISIBLE);
        if (item.type == 1 || XSBusiSdk.getQuestionMarkNum() <= XSBusiSdk.getSUCCCount()) {
            tvWithdrawConditionTitle.setText(item.balance + "元提现说明：");
            tvWithdrawConditionInfo.setText(item.tipBar1 + "");

            // In withdraw mode 1 the 0.3 amount replaces tipBar1 with its correct-answer
            // requirement and the current count.
            if ("0.3".equals(item.balance) && XSBusiSdk.getWithdrawMode() == 1) {
                tvWithdrawConditionInfo.setText("累计答对" + XSBusiSdk.getWithdraw3Limit() + "题后可提现");
                tvWithdrawConditionInfo.append("\n【已累计答对】：" + XSBusiSdk.getSUCCCount() + "题");
            }

            // the remaining conditions are only listed once the balance covers the amount
            if (Utils.getFloatValue(item.balance) > Utils.getFloatValue(XSBusiSdk.getCashAmount())) {
                return;
            }
            // Login days are checked before level, so the level line appears only once the login
            // days are met; withdraw() rejects in the same order.
            if (withdrawConfig != null) {
                if (item.daysLogin < item.totalDdays) {
                    tvWithdrawConditionInfo.append("\n【已累计登录天数】：" + item.daysLogin + "天");
                    tvWithdrawConditionInfo.append("\n【今日答对题数】：" + XSBusiSdk.getDailySUCCount() + "题");
                } else {
                    if (withdrawConfig.level < item.totalLevel) {
                        tvWithdrawConditionInfo.append("\n【当前等级】：" + withdrawConfig.level + "级");
                    }
                }
            }
        } else {
            tvWithdrawConditionTitle.setText("???元提现说明：");
            tvWithdrawConditionInfo.setText("累计答对" + XSBusiSdk.getQuestionMarkNum() + "题即可解锁");
            tvWithdrawConditionInfo.append("\n【当前累计答对】：" + XSBusiSdk.getSUCCCount() + "题");
        }
    }

    /**
     * A new click listener is set on each call, so the login button always binds for the item from
     * the latest call.
     */
    final void showWXLoginView(WithdrawItemV3 item) {
        wxLoginSpan.setVisibility(View.VISIBLE);

        // Coop channels without attribution, and the default channel, clear the agreement
        // checkbox; in all other cases it keeps its previous state.
        if ((XSBusiSdk.isCoopChannel() && !XSBusiSdk.hasAttr()) ||
                "EE_DEFAUL".equals(ChannelTools.getChannel())) {
            wxLoginCb.setChecked(false);
        }

        wxLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Binding starts only after the agreement box is ticked; otherwise a toast asks
                // the user to tick it.
                if (wxLoginCb.isChecked()) {
                    wxLoginSpan.setVisibility(View.GONE);
                    tryBindWx(item);
                } else {
                    SafeToast.show(WithdrawActivity.this, "请勾选阅读隐私政策及用户协议后进行微信登录",
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void tryBindWx(WithdrawItemV3 item) {
        XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
            @Override
            public void onWxBindSuccess() {
                // Retries withdraw() with the same item, which re-runs every check now that WeChat
                // is bound.
                withdraw(item);
            }

            @Override
            public void onWxBindError(String err) {
                showToast(err + "");
            }
        });
    }

    /**
     * Binds WeChat first and calls itself again on success. With enough balance it does not
     * withdraw; it only shows the login-days and level-35 requirement and reports the LUKYWITHDRAW
     * event.
     */
    public void onLuckyWithdraw(WithdrawTip item) {
        String cashToWithdraw = item.value;

        if (!XSBusiSdk.isWXBind()) {
            XSBusiSdk.wxBind(new WxHandler.WXLoginResultCallback() {
                @Override
                public void onWxBindSuccess() {
                    onLuckyWithdraw(item);
                }

                @Override
                public void onWxBindError(String err) {
                    showToast(err + "");
                }
            });
        } else if (Utils.getFloatValue(cashToWithdraw) > Utils.getFloatValue(XSBusiSdk.getCashAmount())) {
            // Toasts here use the application instance rather than the activity.
            SafeToast.show(ValreRaApplication.mApplication,
                    "账户余额不足\n观看视频领取红包可获得更多现金奖励。", Toast.LENGTH_SHORT);
        } else {
            SafeToast.show(ValreRaApplication.mApplication,"需完成累计登录，且等级达到35级即可提现",
                    Toast.LENGTH_SHORT);
            UnityNative.OnEvent("LUKYWITHDRAW");
        }
    }

    public void onLuckyDrawSuccess(LuckDrawResult info) {
        // Reward type 1 changes cash, so only the balance label is refreshed; any other type
        // rebuilds the withdraw-now reward list.
        if (info.rewardType == 1) {
            tvCashValue.setText(XSBusiSdk.getCashAmount() + "元");
        } else {
            updateWithDrawNowView();
        }
    }

    private void updateLuckyDrawNowView() {
        // The tips are rebuilt from scratch; each chance string is parsed as an expiry time and
        // shown with a fixed bar maximum of 600.
        llLuckyDrawNowTip.removeAllViews();
        String[] items = XSBusiSdk.getLuckyDrawChance();
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                WithdrawTip tip = new WithdrawTip();
                tip.type = WithdrawTipView.TYPE_LUCKDRAWNOW;
                tip.expiredTime = Utils.getLongValue(items[i]);
                tip.pbMax = 600;
                new WithdrawTipView(this, tip).addToContainer(llLuckyDrawNowTip);
            }
        }
    }

    private void updateWithDrawNowView() {
        // Rebuilt from scratch; each reward contributes its expiry timestamp and value, with a
        // fixed bar maximum of 600.
        llLuckyWithdrawList.removeAllViews();
        List<LuckDrawReward> items = XSBusiSdk.getLuckyDrawRewards();
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                WithdrawTip tip = new WithdrawTip();
                tip.type = WithdrawTipView.TYPE_WITHDRAWNOW;
                tip.expiredTime = items.get(i).expireTimeStamp;
                tip.pbMax = 600;
                tip.value = items.get(i).rewardValue;
                new WithdrawTipView(this, tip).addToContainer(llLuckyWithdrawList);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each back press closes one overlay in the order records, success, WeChat login; only
        // when none is visible does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (withdrawRecordSpan.getVisibility() == View.VISIBLE) {
                dismissWithdrawRecord();
                return true;
            } else if (withdrawSucTip.getVisibility() == View.VISIBLE) {
                withdrawSucTip.setVisibility(View.GONE);
                return true;
            } else if (wxLoginSpan.getVisibility() == View.VISIBLE) {
                wxLoginSpan.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Config is stored and applied only when non-null; a null config shows a failure toast and
     * keeps any earlier config.
     */
    final void updateWithdrawConfig() {
        XSBusiSdk.getNewWithdrawConfig(new WithdrawConfigCallback() {
            @Override
            public void onWithdrawConfigGet(WithdrawConfigBean config) {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            if (config != null) {
                                withdrawConfig = config;
                                redItemsView.updateItems(config.withdrawConfigs);
                                updateWithdrawInfo(config);
                            } else {
                                showToast("获取提现配置失败");
                            }
                        }
                    });
                }
            }
        });
    }

    private void updateWithdrawInfo(WithdrawConfigBean info) {
        // Joins the tip lines with newlines and drops the trailing one, so {"a","b"} becomes
        // "a\nb"; a null or empty list leaves the current text unchanged.
        if (info.tipBarList != null && info.tipBarList.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (String s : info.tipBarList) {
                builder.append(s).append("\n");
            }
            builder.deleteCharAt(builder.length() - 1);
            tvWithdrawTipInfo.setText(builder.toString());
        }
    }

    private void withdraw(WithdrawItemV3 item) {
        // The checks run in this order: WeChat binding, selection, loaded config, the 0.3 answer
        // limit, balance, login days, level; the first failure shows its message and stops.
        if (!XSBusiSdk.isWXBind()) {
            showWXLoginView(item);
            return;
        }

        if (item == null) {
            showToast("请选择您要提现的额度");
            return;
        }

        if (withdrawConfig == null) {
            showToast("读取提现配置失败，请稍后重试");
            return;
        }

        if ("0.3".equals(item.balance) && XSBusiSdk.getWithdrawMode() == 1 &&
                XSBusiSdk.getWithdraw3Limit() > XSBusiSdk.getSUCCCount()) {
            showToast("累计答对" + XSBusiSdk.getWithdraw3Limit() + "题后可提现");
            return;
        }

        // Amounts are compared as floats, so a balance of "5" against a cash amount of "3" is
        // rejected as insufficient.
        if (Utils.getFloatValue(item.balance) > Utils.getFloatValue(XSBusiSdk.getCashAmount())) {
            if (withdrawConfig != null) {
                showToast("账户余额不足");
                return;
            }
        }
        if (item.daysLogin < item.totalDdays) {
            showToast("提现须满足登录天数条件");
            return;
        }
        if (withdrawConfig.level < item.totalLevel) {
            showToast("提现须满足用户等级条件");
            return;
        }

        showLoading();
        // The server message is always toasted; code "1007" reopens the WeChat login overlay, code
        // "0" shows the success overlay with the amount, and a refresh flag fetches the config
        // again.
        XSBusiSdk.withdraw(item.id, new WithdrawCallback() {
            @Override
            public void onWithdrawResult(WithdrawResult result) {
                hideLoading();
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvCashValue.setText(XSBusiSdk.getCashAmount() + "元");
                            showToast(result.msg);
                            if (result.code.equals("1007")) {
                                showWXLoginView(item);
                                return;
                            } else if (result.code.equals("0")) {
                                withdrawSucTip.setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.rewardText)).setText(
                                        Html.fromHtml("恭喜成功提现<font color=#E41E0B>" + item.balance + "</font>元"));
                            }
                            // Reached for any code except "1007", which returns early.
                            if (result.refresh) {
                                updateWithdrawConfig();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Span that forwards clicks to the given listener and is drawn red without an underline.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener{
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener l){
            mListener = l;
        }
        @Override
        public void onClick(@NonNull View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#FF3020"));
            ds.setUnderlineText(false);
        }
    }
}
