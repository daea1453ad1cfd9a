package blur

/**
 * The blur under the projects screen's popup: the same RenderScript blur as the editor's overlay.
 */
typealias ContextBlurAlgorithm = OverlayBlur
