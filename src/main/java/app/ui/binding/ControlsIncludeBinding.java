/*
 * Binds two AppCompatImageButton children and one plain View of a layout that is inflated directly
 * into a caller's parent. inflate adds the layout's views to that parent and then binds against
 * the parent itself, so getRoot returns the parent, typed only as View.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class ControlsIncludeBinding {
    private final View rootView;

    public final AppCompatImageButton firstButton;

    public final AppCompatImageButton secondButton;

    public final View bottomView;

    private ControlsIncludeBinding(View rootView, AppCompatImageButton firstButton,
            AppCompatImageButton secondButton, View bottomView) {
        this.rootView = rootView;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.bottomView = bottomView;
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The two-argument inflate attaches its result to viewGroup, so there is no attachToParent
     * choice. A null parent is refused with NullPointerException("parent") before anything is
     * inflated.
     */
    public static ControlsIncludeBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        if (viewGroup != null) {
            layoutInflater.inflate(LayoutIds.controlsInclude, viewGroup);
            return bind(viewGroup);
        }
        throw new NullPointerException("parent");
    }

    /**
     * view is not cast, so any view containing the three IDs among its children works, such as the
     * parent from inflate.
     */
    public static ControlsIncludeBinding bind(View view) {
        int i = ResourceIds.controlsFirstButton;
        AppCompatImageButton appCompatImageButton = (AppCompatImageButton) ViewBindings.findChildViewById(view, i);
        if (appCompatImageButton != null) {
            i = ResourceIds.controlsSecondButton;
            AppCompatImageButton appCompatImageButton2 = (AppCompatImageButton) ViewBindings.findChildViewById(view, i);
            if (appCompatImageButton2 != null) {
                i = ResourceIds.controlsBottom;
                // bottomView is stored as a plain View, so only its absence makes bind fail here.
                View bottomView = ViewBindings.findChildViewById(view, i);
                if (bottomView != null) {
                    return new ControlsIncludeBinding(view, appCompatImageButton, appCompatImageButton2, bottomView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
