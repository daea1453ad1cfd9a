// Stand-in for BlurView's RenderScript blur (eightbitlab.com.blurview, not served here). The
// stand-in BlurView blurs nothing, so this only has the constructor the project calls.
package eightbitlab.com.blurview;

import android.content.Context;

public class RenderScriptBlur implements BlurAlgorithm {
    public RenderScriptBlur(Context context) {
    }
}
