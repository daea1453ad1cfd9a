/*
 * Holds typed references to the views of one screen layout rooted in a ConstraintLayout: a
 * BlurView, header controls, four images, labels, value and footer texts, a RecyclerView and
 * purchase controls. inflate creates the layout, adds it to a parent if asked, then passes it to
 * bind. bind runs one nested lookup per child ID and stops at the first null. It either returns a
 * binding whose fields are all non-null or throws, with a NullPointerException naming the missing
 * ID when a child is absent. The root itself is reused as contentLayout, so two fields point to
 * one object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import eightbitlab.com.blurview.BlurView;

import imageloader.LayoutIds;
import imageloader.ResourceIds;
import androidx.viewbinding.ViewBindings;

public final class BlurListBinding {
    /**
     * The ConstraintLayout passed to bind; exposed through getRoot() and also stored as
     * contentLayout.
     */
    private final ConstraintLayout rootView;

    /**
     * The first child bind checks; if it is missing, no later lookup runs and the error names
     * blurView.
     */
    public final BlurView blurView;

    public final ImageButton actionButton;

    public final TextView titleText;

    public final ImageView imageViewOne;

    public final ImageView imageViewTwo;

    public final ImageView imageViewThree;

    public final ImageView imageViewFour;

    public final LinearLayout topPanel;

    /**
     * Not found by an ID lookup: bind fills it with the root view, so it is the same object as
     * getRoot(), and changes made through either reference apply to both.
     */
    public final ConstraintLayout contentLayout;

    public final AppCompatTextView labelOne;

    /**
     * Found through ResourceIds.listView; because bind throws when it is absent, code holding a
     * binding can use it without a null check.
     */
    public final RecyclerView listView;

    public final AppCompatTextView labelTwo;

    public final AppCompatTextView labelThree;

    public final AppCompatTextView labelFour;

    public final AppCompatTextView labelFive;

    public final AppCompatTextView labelSix;

    public final TextView valueOne;

    public final TextView valueTwo;

    public final TextView valueThree;

    public final TextView valueFour;

    public final LinearLayout bottomPanel;

    public final TextView footerOne;

    public final TextView footerTwo;

    public final TextView footerThree;

    /**
     * Typed as plain View because bind stores the listDivider lookup without a cast, so any view
     * class may carry that ID.
     */
    public final View dividerView;

    /**
     * The three price labels and the purchase button are the last children bind checks, so a
     * layout missing one of them fails only after every earlier lookup has succeeded.
     */
    public final AppCompatTextView purchasePrice;

    public final AppCompatTextView purchasePriceMonth;

    public final AppCompatTextView purchasePricePro;

    public final Button purchaseButton;

    /**
     * Private, so instances come only from bind, which has already checked that all twenty-nine
     * views were found.
     */
    private BlurListBinding(ConstraintLayout rootView, BlurView blurView, ImageButton actionButton,
            TextView titleText, ImageView imageViewOne, ImageView imageViewTwo,
            ImageView imageViewThree, ImageView imageViewFour, LinearLayout topPanel,
            ConstraintLayout contentLayout, AppCompatTextView labelOne, RecyclerView listView,
            AppCompatTextView labelTwo, AppCompatTextView labelThree, AppCompatTextView labelFour,
            AppCompatTextView labelFive, AppCompatTextView labelSix, TextView valueOne,
            TextView valueTwo, TextView valueThree, TextView valueFour, LinearLayout bottomPanel,
            TextView footerOne, TextView footerTwo, TextView footerThree, View dividerView,
            AppCompatTextView purchasePrice, AppCompatTextView purchasePriceMonth,
            AppCompatTextView purchasePricePro, Button purchaseButton) {
        this.rootView = rootView;
        this.blurView = blurView;
        this.actionButton = actionButton;
        this.titleText = titleText;
        this.imageViewOne = imageViewOne;
        this.imageViewTwo = imageViewTwo;
        this.imageViewThree = imageViewThree;
        this.imageViewFour = imageViewFour;
        this.topPanel = topPanel;
        this.contentLayout = contentLayout;
        this.labelOne = labelOne;
        this.listView = listView;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.labelFive = labelFive;
        this.labelSix = labelSix;
        this.valueOne = valueOne;
        this.valueTwo = valueTwo;
        this.valueThree = valueThree;
        this.valueFour = valueFour;
        this.bottomPanel = bottomPanel;
        this.footerOne = footerOne;
        this.footerTwo = footerTwo;
        this.footerThree = footerThree;
        this.dividerView = dividerView;
        this.purchasePrice = purchasePrice;
        this.purchasePriceMonth = purchasePriceMonth;
        this.purchasePricePro = purchasePricePro;
        this.purchaseButton = purchaseButton;
    }

    /**
     * Returns the ConstraintLayout given to bind; through inflate, that is the freshly inflated
     * layout.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment, so no parent is there to give the root layout
     * params; the three-argument form suits cases where the parent is known.
     */
    public static BlurListBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static BlurListBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup,
            boolean attachToParent) {
        // Inflating against viewGroup with attachToRoot false lets the parent generate layout
        // params for the root without adding it, so attaching depends on attachToParent alone.
        View inflate = layoutInflater.inflate(LayoutIds.blurList, viewGroup, false);
        if (attachToParent) {
            // With attachToParent true the parent must be non-null, or this call throws
            // NullPointerException; with false, a null parent is allowed.
            viewGroup.addView(inflate);
        }
        // bind runs after any addView, so if a child is missing, the exception is thrown while the
        // view is already attached to viewGroup.
        return bind(inflate);
    }

    /**
     * Accepts any view whose children include all the required IDs and whose root is a
     * ConstraintLayout. Each lookup is nested inside the previous null check, so it runs only when
     * every earlier one succeeded. The order is blurView, actionButton, titleText, the four images
     * and topPanel, then the labels, listView, values, bottomPanel, footers, divider, prices and
     * purchaseButton.
     */
    public static BlurListBinding bind(View view) {
        // i holds the ID of the latest lookup and is what the final throw reports, so every new
        // lookup must assign i first or a failure would name the wrong view. Example: with
        // titleText absent, i was last set to ResourceIds.titleText, and the message names that
        // resource.
        int i = ResourceIds.blurView;
        // findChildViewById returns null when no child has the ID, and the null check turns that
        // into the missing-view error. The cast assumes the found view is a BlurView; a view of
        // another class throws ClassCastException instead.
        BlurView blurView = (BlurView) ViewBindings.findChildViewById(view, i);
        if (blurView != null) {
            i = ResourceIds.actionButton;
            // Cast to ImageButton, so the view under actionButton must be an ImageButton or a
            // subclass of it.
            ImageButton imageButton = (ImageButton) ViewBindings.findChildViewById(view, i);
            if (imageButton != null) {
                i = ResourceIds.titleText;
                TextView textView = (TextView) ViewBindings.findChildViewById(view, i);
                if (textView != null) {
                    i = ResourceIds.imageViewOne;
                    ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, i);
                    if (imageView != null) {
                        i = ResourceIds.imageViewTwo;
                        ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, i);
                        if (imageView2 != null) {
                            i = ResourceIds.imageViewThree;
                            ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, i);
                            if (imageView3 != null) {
                                i = ResourceIds.imageViewFour;
                                ImageView imageView4 = (ImageView) ViewBindings.findChildViewById(view, i);
                                if (imageView4 != null) {
                                    i = ResourceIds.topPanel;
                                    // topPanel is the last lookup before the root cast; if it
                                    // fails, the root's type is never checked.
                                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                    if (linearLayout != null) {
                                        // The root is cast here, midway through the chain, with no
                                        // ID lookup, so i keeps the topPanel ID. A root that is
                                        // not a ConstraintLayout throws ClassCastException before
                                        // labelOne and the rest are looked up.
                                        ConstraintLayout constraintLayout = (ConstraintLayout) view;
                                        i = ResourceIds.labelOne;
                                        AppCompatTextView appCompatTextView = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                        if (appCompatTextView != null) {
                                            i = ResourceIds.listView;
                                            // The RecyclerView is checked like the text views;
                                            // bind sets no adapter or layout manager on it.
                                            RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, i);
                                            if (recyclerView != null) {
                                                i = ResourceIds.labelTwo;
                                                AppCompatTextView appCompatTextView2 = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                                if (appCompatTextView2 != null) {
                                                    i = ResourceIds.labelThree;
                                                    AppCompatTextView appCompatTextView3 = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                                    if (appCompatTextView3 != null) {
                                                        i = ResourceIds.labelFour;
                                                        AppCompatTextView appCompatTextView4 = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                                        if (appCompatTextView4 != null) {
                                                            i = ResourceIds.labelFive;
                                                            AppCompatTextView appCompatTextView5 = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                                            if (appCompatTextView5 != null) {
                                                                i = ResourceIds.labelSix;
                                                                AppCompatTextView appCompatTextView6 = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                                                if (appCompatTextView6 != null) {
                                                                    i = ResourceIds.valueOne;
                                                                    // The value and footer views from here on are read
                                                                    // as TextView, while the labels above are
                                                                    // AppCompatTextView. A cast to TextView accepts any
                                                                    // TextView subclass, so the layout may use either
                                                                    // class for these IDs.
                                                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, i);
                                                                    if (textView2 != null) {
                                                                        i = ResourceIds.valueTwo;
                                                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, i);
                                                                        if (textView3 != null) {
                                                                            i = ResourceIds.valueThree;
                                                                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, i);
                                                                            if (textView4 != null) {
                                                                                i = ResourceIds.valueFour;
                                                                                TextView textView5 = (TextView) ViewBindings.findChildViewById(view, i);
                                                                                if (textView5 != null) {
                                                                                    i = ResourceIds.bottomPanel;
                                                                                    LinearLayout linearLayout2 = (LinearLayout) ViewBindings.findChildViewById(view, i);
                                                                                    if (linearLayout2 != null) {
                                                                                        i = ResourceIds.footerOne;
                                                                                        TextView textView6 = (TextView) ViewBindings.findChildViewById(view, i);
                                                                                        if (textView6 != null) {
                                                                                            i = ResourceIds.footerTwo;
                                                                                            TextView textView7 = (TextView) ViewBindings.findChildViewById(view, i);
                                                                                            if (textView7 != null) {
                                                                                                i = ResourceIds.footerThree;
                                                                                                TextView textView8 = (TextView) ViewBindings.findChildViewById(view, i);
                                                                                                if (textView8 != null) {
                                                                                                    i = ResourceIds.listDivider;
                                                                                                    // The divider is kept as a plain View without a
                                                                                                    // cast, so at this step only its absence, not its
                                                                                                    // class, can make bind fail.
                                                                                                    View divider = ViewBindings.findChildViewById(view, i);
                                                                                                    if (divider != null) {
                                                                                                        i = ResourceIds.purchasePrice;
                                                                                                        AppCompatTextView price = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                                                                                        if (price != null) {
                                                                                                            i = ResourceIds.purchasePriceMonth;
                                                                                                            AppCompatTextView priceMonth = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                                                                                            if (priceMonth != null) {
                                                                                                                i = ResourceIds.purchasePricePro;
                                                                                                                AppCompatTextView pricePro = (AppCompatTextView) ViewBindings.findChildViewById(view, i);
                                                                                                                if (pricePro != null) {
                                                                                                                    i = ResourceIds.purchaseButton;
                                                                                                                    // purchaseButton is the final lookup; reaching the
                                                                                                                    // constructor means all the preceding lookups
                                                                                                                    // succeeded.
                                                                                                                    Button button = (Button) ViewBindings.findChildViewById(view, i);
                                                                                                                    if (button != null) {
                                                                                                                        // constraintLayout is passed twice, as rootView and
                                                                                                                        // as contentLayout. Many neighbouring parameters
                                                                                                                        // share a type, so swapping two of them would still
                                                                                                                        // compile; argument order must stay in step with the
                                                                                                                        // constructor's parameter list.
                                                                                                                        return new BlurListBinding(constraintLayout, blurView, imageButton, textView, imageView, imageView2, imageView3, imageView4, linearLayout, constraintLayout, appCompatTextView, recyclerView, appCompatTextView2, appCompatTextView3, appCompatTextView4, appCompatTextView5, appCompatTextView6, textView2, textView3, textView4, textView5, linearLayout2, textView6, textView7, textView8, divider, price, priceMonth, pricePro, button);
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after some lookup returned null. getResourceName turns the integer in i
        // into the resource's name, so the error reads as a layout ID rather than a number.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
