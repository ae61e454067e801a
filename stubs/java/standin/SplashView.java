package standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * STAND-IN, not project code: what a splash ad shows here, a plain panel that says it is an ad.
 */
public class SplashView extends TextView {

    public SplashView(Context context) {
        super(context);
        setText("开屏广告");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(33, 97, 140));
        setGravity(Gravity.CENTER);
    }
}
