/*
 * Wraps an ad's readiness, loading state and top eCPM behind one type, either delegating to an
 * ATAdStatusInfo or holding fixed values passed in. The isAT flag is set only by the
 * ATAdStatusInfo constructor and picks which source isReady and isLoading read. The eCPM is copied
 * once into a TopAdInfo at construction.
 */
package com.valrera.android.sdk.mediation;

import com.anythink.core.api.ATAdStatusInfo;

public class AdStatusInfo {

    public class TopAdInfo{
        public double ecpm;
        public double getEcpm(){
            return ecpm;
        }
    }

    private boolean isAT;
    private ATAdStatusInfo atAdStatusInfo;
    private TopAdInfo info;
    private boolean ready;
    private boolean loading;


    /**
     * A null status, or one without top ad info, leaves info null, so getATTopAdInfo returns null;
     * with a null status, isReady and isLoading also report false.
     */
    public AdStatusInfo(ATAdStatusInfo atAdStatusInfo) {
        this.atAdStatusInfo = atAdStatusInfo;
        if(atAdStatusInfo != null && atAdStatusInfo.getATTopAdInfo() != null){
            info = new TopAdInfo();
            info.ecpm = atAdStatusInfo.getATTopAdInfo().getEcpm();
        }
        isAT = true;
    }

    public AdStatusInfo(boolean ready, boolean loading,double ecpm) {
        info = new TopAdInfo();
        info.ecpm = ecpm;
        this.ready = ready;
        this.loading = loading;
    }

    public TopAdInfo getATTopAdInfo() {
        return info;
    }

    public boolean isLoading() {
        if(isAT){
            if(atAdStatusInfo != null) {
                return atAdStatusInfo.isLoading();
            }
            return false;
        }
        return loading;

    }

    public boolean isReady() {
        if(isAT){
            if(atAdStatusInfo != null) {
                return atAdStatusInfo.isReady();
            }
            return false;
        }
        return ready;
    }
}
