package blur

/**
 * The blur under the sticker list's popup: the same RenderScript blur as the editor's overlay.
 */
typealias BlurEffect = OverlayBlur
