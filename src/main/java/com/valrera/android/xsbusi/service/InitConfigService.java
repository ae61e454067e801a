/*
 * Start-up switches and limits, read through getters that all go through data(), which falls back
 * to a fresh Data holding its field defaults while no answer is present. Because isExpired() stays
 * true until the first successful load in this run, prepare reads the cached copy and still
 * requests a fresh one, and the cached copy serves until the fresh one arrives. isAutoLoad makes
 * startAutoLoad register this service.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.module.LuckyDrawRules;

import java.util.List;

/**
 * The SDK's start-up switches and limits, loaded from the server at start-up.
 */
public class InitConfigService extends BaseService<InitConfig> {

    /**
     * The cached copy only stands in until this start's config has loaded.
     */
    private boolean loaded;

    @Override
    protected String getConfigPath() {
        return "xigua/init/config/v1";
    }

    @Override
    protected boolean isExpired() {
        // The flag is set only on success, so after a failed request a later checkConfigUpdate
        // call asks again.
        return !loaded;
    }

    @Override
    protected void onConfigLoaded() {
        super.onConfigLoaded();
        // onConfigUpdated has already persisted the new answer before this runs, so the cache is
        // written before the flag is set.
        loaded = true;
    }

    @Override
    protected boolean isAutoLoad() {
        return true;
    }

    private InitConfig.Data data() {
        // With no config, every call builds a new Data, so awCount reads 10, luckACount reads
        // "5,10", insertionConfig reads "", and luckyDrawRules reads null.
        return config != null && config.data != null ? config.data : new InitConfig.Data();
    }

    public int getMediation() {
        return data().mediation;
    }

    public boolean isBiddingOpen() {
        return data().biddingOpen;
    }

    public int getAdCd() {
        return data().adCd;
    }

    public boolean isAnswerInsertion() {
        return data().answerInsertion;
    }

    public boolean isLuckyInsertion() {
        return data().luckyInsertion;
    }

    public boolean isTaskInsertion() {
        return data().taskInsertion;
    }

    public String getInsertionConfig() {
        return data().insertionConfig;
    }

    public int awCount() {
        return data().awCount;
    }

    public List<LuckyDrawRules> getLuckyDrawRules() {
        return data().luckyDrawRules;
    }

    public int getWithdrawMode() {
        return data().withdrawMode;
    }

    public int getWithdrawLimit() {
        return data().withdrawLimit;
    }

    public int getWithdrawSecondLimit() {
        return data().withdrawSecondLimit;
    }

    public double getWarningDiffAmount() {
        return data().warningDiffAmount;
    }

    public boolean isQtsOpen() {
        return data().qtsOpen;
    }

    public String getLuckACount() {
        return data().luckACount;
    }

    public int getQuestionMarkNum() {
        return data().questionMarkNum;
    }

    public boolean isCoopChannel() {
        return data().coopChannel;
    }

    public boolean hasAttr() {
        return data().attr;
    }

    public boolean hasRealAttr() {
        return data().realAttr;
    }

    public boolean getForecast() {
        return data().forecast;
    }

    public int getFloatRedUI() {
        return data().floatRedUI;
    }
}
