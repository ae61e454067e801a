package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN, not project code: the ad network behind the TopOn and GroMore stand-ins. There is no
 * ad server here, so a load ends on the main looper after loadMillis, and succeeds unless its
 * placement is set to fail; a show starts at once and closes after playMillis. Each placement has an eCPM (10 unless set)
 * so that bidding can be exercised; tests and the example set these knobs.
 */
public class AdSlot {

    public static final Map<String, Double> ECPM = new HashMap<>();
    /** Placement id to the error code its loads fail with. */
    public static final Map<String, String> FAILING = new HashMap<>();
    /** Placement ids in the order their ads were shown. */
    public static final List<String> SHOWN = new ArrayList<>();
    public static long playMillis = 15000;
    public static long loadMillis = 0;
    /** When set, the player closes each rewarded video before its end: it earns no reward. */
    public static boolean skip = false;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final String placementId;
    private boolean ready;
    private boolean loading;
    private LoadListener listener;

    public interface LoadListener {
        void onLoaded();

        void onFailed(String code);
    }

    public AdSlot(String placementId) {
        this.placementId = placementId;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isLoading() {
        return loading;
    }

    public double getEcpm() {
        Double ecpm = ECPM.get(placementId);
        return ecpm == null ? 10 : ecpm;
    }

    /**
     * A load asked while one is under way starts none: the outcome goes, once, to the listener
     * given last.
     */
    public void load(LoadListener listener) {
        this.listener = listener;
        if (loading) {
            return;
        }
        loading = true;
        MAIN.postDelayed(() -> {
            loading = false;
            String code = FAILING.get(placementId);
            if (code != null) {
                this.listener.onFailed(code);
            } else {
                ready = true;
                this.listener.onLoaded();
            }
        }, loadMillis);
    }

    /**
     * Plays the ready ad: onStart now, onClose after playMillis. False when no ad is ready.
     */
    public boolean show(Runnable onStart, Runnable onClose) {
        if (!ready) {
            return false;
        }
        ready = false;
        SHOWN.add(placementId);
        MAIN.post(onStart);
        MAIN.postDelayed(onClose, playMillis);
        return true;
    }
}
