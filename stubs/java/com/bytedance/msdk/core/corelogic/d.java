package com.bytedance.msdk.core.corelogic;

import com.bytedance.msdk.base.TTBaseAd;
import java.util.Collections;
import java.util.List;
import standin.AdSlot;

/**
 * STAND-IN for GroMore's ad core behind one ad object (the field "b" that the managers read by
 * reflection), served by standin.AdSlot; q() lists its loaded ads.
 */
public class d extends AdSlot {
    public d(String placementId) {
        super(placementId);
    }

    private List<TTBaseAd> q() {
        return isReady() ? Collections.singletonList(new TTBaseAd(getEcpm(), placementId)) : Collections.emptyList();
    }
}
