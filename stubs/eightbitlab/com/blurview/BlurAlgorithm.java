// Stand-in for BlurView's blur algorithm type (eightbitlab.com.blurview, not served here). Nothing
// in the project calls its members, and the stand-in BlurView blurs nothing, so it has none.
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
