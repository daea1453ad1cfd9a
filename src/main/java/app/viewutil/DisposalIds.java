/*
 * Two view ids reused by ViewDisposal as keys for view tags.
 */
package app.viewutil;

public abstract class DisposalIds {
    public static final int firstTagId = R.id.backwardButton;
    public static final int secondTagId = R.id.liveDialogTitle;
}
