package blur

import android.content.Context
import eightbitlab.com.blurview.RenderScriptBlur

/**
 * The blur under the editor's exit overlay: BlurView's RenderScript blur.
 */
class OverlayBlur(context: Context) : RenderScriptBlur(context)
