package bykvm_19do.bykvm_19do.bykvm_if122.bykvm_new1;

import com.bytedance.msdk.api.GMAdEcpmInfo;
import com.bytedance.msdk.base.TTBaseAd;

/**
 * STAND-IN for GroMore's internal helper that prices a loaded ad.
 */
public class o {
    public static GMAdEcpmInfo a(TTBaseAd ad, boolean preload) {
        return new GMAdEcpmInfo(ad.getEcpm(), ad.getPlacementId());
    }
}
