/*
 * Binds a LinearLayout-rooted screen made of seven LinearLayout sections, a further LinearLayout
 * named waveView1, a divider and a ScrollView. bind looks up the ten children by resource ID in a
 * fixed chain, where each lookup runs only if the one before succeeded. The binding is built only
 * at the innermost level. A missing child ends the chain and leads to a single
 * NullPointerException naming that child, so callers get either every field set or no binding at
 * all. The inflate overloads inflate the layout and then call bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollableSectionsBinding implements ViewBinding {
    /**
     * Declared as View, so the lookup asks only that a view with this ID exists, not that it is a
     * particular widget class.
     */
    @NonNull
    public final View divider;
    @NonNull
    private final LinearLayout root;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final LinearLayout sectionEight;
    @NonNull
    public final LinearLayout sectionFive;
    @NonNull
    public final LinearLayout sectionFour;
    @NonNull
    public final LinearLayout sectionSeven;
    @NonNull
    public final LinearLayout sectionSix;
    @NonNull
    public final LinearLayout sectionThree;
    @NonNull
    public final LinearLayout sectionTwo;
    @NonNull
    public final LinearLayout waveView1;

    private ScrollableSectionsBinding(@NonNull LinearLayout root, @NonNull LinearLayout sectionTwo, @NonNull LinearLayout sectionThree, @NonNull LinearLayout sectionFour, @NonNull LinearLayout sectionFive, @NonNull LinearLayout sectionSix, @NonNull LinearLayout sectionSeven, @NonNull LinearLayout sectionEight, @NonNull LinearLayout waveView1, @NonNull View divider, @NonNull ScrollView scrollView) {
        this.root = root;
        this.sectionTwo = sectionTwo;
        this.sectionThree = sectionThree;
        this.sectionFour = sectionFour;
        this.sectionFive = sectionFive;
        this.sectionSix = sectionSix;
        this.sectionSeven = sectionSeven;
        this.sectionEight = sectionEight;
        this.waveView1 = waveView1;
        this.divider = divider;
        this.scrollView = scrollView;
    }

    @NonNull
    public static ScrollableSectionsBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress. If sections two to five are found but sectionSix is
        // not, id is 2131363995 when control falls through to the throw.
        int id = 2131363934;
        // The result is cast to the declared type of the local. A child with this ID that is not a
        // LinearLayout therefore throws ClassCastException instead of being reported as missing.
        LinearLayout sectionTwo = ViewBindings.findChildViewById(rootView, 2131363934);
        if (sectionTwo != null) {
            id = 2131363986;
            LinearLayout sectionThree = ViewBindings.findChildViewById(rootView, 2131363986);
            if (sectionThree != null) {
                id = 2131363993;
                LinearLayout sectionFour = ViewBindings.findChildViewById(rootView, 2131363993);
                if (sectionFour != null) {
                    id = 2131363994;
                    LinearLayout sectionFive = ViewBindings.findChildViewById(rootView, 2131363994);
                    if (sectionFive != null) {
                        id = 2131363995;
                        LinearLayout sectionSix = ViewBindings.findChildViewById(rootView, 2131363995);
                        if (sectionSix != null) {
                            id = 2131363996;
                            LinearLayout sectionSeven = ViewBindings.findChildViewById(rootView, 2131363996);
                            if (sectionSeven != null) {
                                id = 2131363997;
                                LinearLayout sectionEight = ViewBindings.findChildViewById(rootView, 2131363997);
                                if (sectionEight != null) {
                                    id = 2131363998;
                                    LinearLayout waveView1 = ViewBindings.findChildViewById(rootView, 2131363998);
                                    if (waveView1 != null) {
                                        id = 2131364762;
                                        View divider = ViewBindings.findChildViewById(rootView, 2131364762);
                                        if (divider != null) {
                                            id = 2131365147;
                                            ScrollView scrollView = ViewBindings.findChildViewById(rootView, 2131365147);
                                            if (scrollView != null) {
                                                // Reached only when all ten lookups succeed. The
                                                // root is cast, so it must be a LinearLayout.
                                                return new ScrollableSectionsBinding((LinearLayout) rootView, sectionTwo, sectionThree, sectionFour, sectionFive, sectionSix, sectionSeven, sectionEight, waveView1, divider, scrollView);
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
        // The message names the resource that id last held, which is the first child in the chain
        // found missing.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    @NonNull
    public static ScrollableSectionsBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and no attachment.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ScrollableSectionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates against parent without attaching, so parent layout params apply. If
        // attachToParent is true, the view is added afterwards, and parent must then be non-null.
        View root = inflater.inflate(2131560527, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }
}
