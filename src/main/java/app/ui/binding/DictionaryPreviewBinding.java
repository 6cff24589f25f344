/*
 * Wraps an inflated layout whose root is a LinearLayout and holds typed references to thirteen of
 * its child views plus that root. bind looks up each child by resource ID in a fixed order and
 * builds the holder only when every lookup succeeds; otherwise it throws an exception naming the
 * first ID it could not find. Both inflate methods turn the layout resource into views and then
 * pass the root to bind, so every instance goes through the same lookup. All references are final
 * and set once by the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.textviewselected.DictionaryPreviewView;

public final class DictionaryPreviewBinding implements ViewBinding {
    @NonNull
    public final DictionaryPreviewView dictionaryPreview;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final LinearLayout firstRow;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final HorizontalScrollView scrollRow;

    @NonNull
    public final LinearLayout rowOne;

    @NonNull
    public final LinearLayout rowTwo;

    @NonNull
    public final LinearLayout rowThree;

    @NonNull
    public final LinearLayout rowFour;

    @NonNull
    public final LinearLayout rowFive;

    @NonNull
    public final LinearLayout rowSix;

    @NonNull
    public final LinearLayout rowSeven;

    @NonNull
    public final LinearLayout rowEight;

    /**
     * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
     * LinearLayout.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * Only bind calls this. The parameters follow bind's lookup order, not the field declaration
     * order, and several share a type (two ImageViews, nine LinearLayouts), so swapping two
     * arguments would still compile but would wire the wrong views.
     */
    private DictionaryPreviewBinding(@NonNull LinearLayout root, @NonNull ImageView firstImage, @NonNull ImageView secondImage, @NonNull DictionaryPreviewView dictionaryPreview, @NonNull LinearLayout firstRow, @NonNull HorizontalScrollView scrollRow, @NonNull LinearLayout rowOne, @NonNull LinearLayout rowTwo, @NonNull LinearLayout rowThree, @NonNull LinearLayout rowFour, @NonNull LinearLayout rowFive, @NonNull LinearLayout rowSix, @NonNull LinearLayout rowSeven, @NonNull LinearLayout rowEight) {
        this.root = root;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.dictionaryPreview = dictionaryPreview;
        this.firstRow = firstRow;
        this.scrollRow = scrollRow;
        this.rowOne = rowOne;
        this.rowTwo = rowTwo;
        this.rowThree = rowThree;
        this.rowFour = rowFour;
        this.rowFive = rowFive;
        this.rowSix = rowSix;
        this.rowSeven = rowSeven;
        this.rowEight = rowEight;
    }

    @NonNull
    public static DictionaryPreviewBinding bind(@NonNull View view) {
        // viewId is reassigned before each lookup, so when a lookup returns null and control falls
        // out of the nested ifs it still holds the ID of the missing view. For example, if both
        // images are found but dictionaryPreview is not, viewId keeps the third ID and the message
        // names that one.
        int viewId = 2131362837;
        // findChildViewById searches the views below the given view and returns null rather than
        // throwing when nothing matches; each null check below depends on that.
        ImageView firstImage = ViewBindings.findChildViewById(view, 2131362837);
        if (firstImage != null) {
            viewId = 2131362838;
            ImageView secondImage = ViewBindings.findChildViewById(view, 2131362838);
            if (secondImage != null) {
                viewId = 2131362858;
                DictionaryPreviewView dictionaryPreview = ViewBindings.findChildViewById(view, 2131362858);
                if (dictionaryPreview != null) {
                    viewId = 2131364367;
                    LinearLayout firstRow = ViewBindings.findChildViewById(view, 2131364367);
                    if (firstRow != null) {
                        viewId = 2131364368;
                        HorizontalScrollView scrollRow = ViewBindings.findChildViewById(view, 2131364368);
                        if (scrollRow != null) {
                            viewId = 2131365856;
                            LinearLayout rowOne = ViewBindings.findChildViewById(view, 2131365856);
                            if (rowOne != null) {
                                viewId = 2131365807;
                                LinearLayout rowTwo = ViewBindings.findChildViewById(view, 2131365807);
                                if (rowTwo != null) {
                                    viewId = 2131365913;
                                    LinearLayout rowThree = ViewBindings.findChildViewById(view, 2131365913);
                                    if (rowThree != null) {
                                        viewId = 2131365928;
                                        LinearLayout rowFour = ViewBindings.findChildViewById(view, 2131365928);
                                        if (rowFour != null) {
                                            viewId = 2131365947;
                                            LinearLayout rowFive = ViewBindings.findChildViewById(view, 2131365947);
                                            if (rowFive != null) {
                                                viewId = 2131365970;
                                                LinearLayout rowSix = ViewBindings.findChildViewById(view, 2131365970);
                                                if (rowSix != null) {
                                                    viewId = 2131365971;
                                                    LinearLayout rowSeven = ViewBindings.findChildViewById(view, 2131365971);
                                                    if (rowSeven != null) {
                                                        viewId = 2131366027;
                                                        LinearLayout rowEight = ViewBindings.findChildViewById(view, 2131366027);
                                                        if (rowEight != null) {
                                                            // The cast assumes the bound view is itself a
                                                            // LinearLayout. Any other root type fails here with
                                                            // ClassCastException, even after every child was
                                                            // found.
                                                            return new DictionaryPreviewBinding((LinearLayout)view, firstImage, secondImage, dictionaryPreview, firstRow, scrollRow, rowOne, rowTwo, rowThree, rowFour, rowFive, rowSix, rowSeven, rowEight);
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

        // Reached only after some lookup returned null. getResourceName turns the numeric ID into
        // its resource name for the message, and it throws NotFoundException itself if these
        // resources do not know the ID.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static DictionaryPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and stays detached.
        return inflate(inflater, (ViewGroup)null, false);
    }

    @NonNull
    public static DictionaryPreviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToRoot false lets the inflater build layout params suited
        // to that parent while leaving the view detached; attaching happens below, and only on
        // request. The inflated root, not the parent, is what bind needs.
        View root = inflater.inflate(2131559680, parent, false);
        // When attachToParent is true, parent must not be null, or addView throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }

        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // This is the same LinearLayout that bind received as its argument.
        return this.root;
    }
}
