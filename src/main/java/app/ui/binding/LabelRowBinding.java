/*
 * Binds a LinearLayout of six text labels, three typed as AppCompatTextView and three as plain
 * TextView, and exposes the root a second time through the layout field. Inflating the label
 * layout leads into bind, which looks the labels up in a fixed order and stops at the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBindings;

import imageloader.LayoutIds;
import imageloader.ResourceIds;

// Container for text labels.
public final class LabelRowBinding {
    private final LinearLayout root;

    /**
     * bind passes the same view as both root and layout, so the two fields point to one
     * LinearLayout.
     */
    private LabelRowBinding(
            LinearLayout root,
            AppCompatTextView firstLabel,
            AppCompatTextView secondLabel,
            AppCompatTextView thirdLabel,
            LinearLayout layout,
            TextView fourthLabel,
            TextView fifthLabel,
            TextView sixthLabel
    ) {
        this.root = root;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.layout = layout;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
        this.sixthLabel = sixthLabel;
    }

    public static LabelRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
        // Inflated detached, with parent supplying only layout params. attach triggers the manual
        // addView.
        View view = inflater.inflate(LayoutIds.labelRow, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return bind(view);
    }

    public static LabelRowBinding bind(View rootView) {
        // viewId is reassigned before each lookup, which keeps the failing id available for the
        // exception message.
        int viewId = ResourceIds.firstLabel;
        AppCompatTextView firstLabel = ViewBindings.findChildViewById(rootView, viewId);
        if (firstLabel != null) {
            viewId = ResourceIds.secondLabel;
            AppCompatTextView secondLabel = ViewBindings.findChildViewById(rootView, viewId);
            if (secondLabel != null) {
                viewId = ResourceIds.thirdLabel;
                AppCompatTextView thirdLabel = ViewBindings.findChildViewById(rootView, viewId);
                if (thirdLabel != null) {
                    // The cast comes after the first three lookups. A root of the wrong type that
                    // also lacks one of those labels therefore reports the missing label with a
                    // NullPointerException rather than a ClassCastException.
                    LinearLayout container = (LinearLayout) rootView;
                    viewId = ResourceIds.fourthLabel;
                    TextView fourthLabel = ViewBindings.findChildViewById(rootView, viewId);
                    if (fourthLabel != null) {
                        viewId = ResourceIds.fifthLabel;
                        TextView fifthLabel = ViewBindings.findChildViewById(rootView, viewId);
                        if (fifthLabel != null) {
                            viewId = ResourceIds.sixthLabel;
                            TextView sixthLabel = ViewBindings.findChildViewById(rootView, viewId);
                            if (sixthLabel != null) {
                                // container is passed twice, once as root and once as layout.
                                return new LabelRowBinding(
                                        container,
                                        firstLabel,
                                        secondLabel,
                                        thirdLabel,
                                        container,
                                        fourthLabel,
                                        fifthLabel,
                                        sixthLabel
                                );
                            }
                        }
                    }
                }
            }
        }

        // If labels one to four are found and the fifth is absent, viewId is the fifth label's id
        // and the message names its resource.
        throw new NullPointerException(
                "Missing required view with ID: "
                        .concat(rootView.getResources().getResourceName(viewId))
        );
    }

    public LinearLayout getRoot() {
        return root;
    }

    public final AppCompatTextView firstLabel;
    public final AppCompatTextView secondLabel;
    public final AppCompatTextView thirdLabel;
    /**
     * The same object that getRoot returns.
     */
    public final LinearLayout layout;
    public final TextView fourthLabel;
    public final TextView fifthLabel;
    public final TextView sixthLabel;
}
