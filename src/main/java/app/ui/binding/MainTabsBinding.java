/*
 * Binds a LinearLayout-rooted layout with nine required children: a container LinearLayout, three
 * ImageViews, a RadioGroup, two RadioButtons, a title TextView and a ViewPager. The one-argument
 * inflate delegates to the three-argument one, which inflates and then calls bind. bind looks up
 * every child in a fixed order and throws on the first absent one. The binding only hands out
 * references; nothing here links the radio buttons to the pager.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MainTabsBinding implements ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final LinearLayout containerLayout;

    @androidx.annotation.NonNull
    public final ImageView iconFirst;

    @androidx.annotation.NonNull
    public final RadioGroup tabGroup;

    @androidx.annotation.NonNull
    public final RadioButton firstTab;

    @androidx.annotation.NonNull
    public final ImageView iconSecond;

    @androidx.annotation.NonNull
    public final TextView titleText;

    @androidx.annotation.NonNull
    public final ImageView iconThird;

    @androidx.annotation.NonNull
    public final ViewPager pager;

    @androidx.annotation.NonNull
    public final RadioButton secondTab;

    /**
     * Private and reached only from bind, so each final field is set once with a view already
     * checked to be non-null.
     */
    private MainTabsBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull LinearLayout containerLayout, @androidx.annotation.NonNull ImageView iconFirst, @androidx.annotation.NonNull RadioGroup tabGroup, @androidx.annotation.NonNull RadioButton firstTab, @androidx.annotation.NonNull ImageView iconSecond, @androidx.annotation.NonNull TextView titleText, @androidx.annotation.NonNull ImageView iconThird, @androidx.annotation.NonNull ViewPager pager, @androidx.annotation.NonNull RadioButton secondTab) {
        this.root = root;
        this.containerLayout = containerLayout;
        this.iconFirst = iconFirst;
        this.tabGroup = tabGroup;
        this.firstTab = firstTab;
        this.iconSecond = iconSecond;
        this.titleText = titleText;
        this.iconThird = iconThird;
        this.pager = pager;
        this.secondTab = secondTab;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return this.root;
    }

    @androidx.annotation.NonNull
    public static MainTabsBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Same as passing a null parent with attachToParent false: the root stays detached and has
        // no parent-derived layout params.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static MainTabsBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater, @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so that the returned view is the layout root rather than the parent.
        // parent, if given, only supplies layout params.
        View root = inflater.inflate(2131558564, parent, false);
        // Attached manually after inflating. This path needs a non-null parent, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static MainTabsBinding bind(@androidx.annotation.NonNull View rootView) {
        int id;
        // Each lookup stores its id in id before searching, so a break leaves id pointing at the
        // first view that was not found. For example, if tabGroup is absent, the message names
        // tabGroup and the six later lookups never run.
        missingId: {
            id = 2131362654;
            LinearLayout containerLayout = ViewBindings.findChildViewById(rootView, id);
            if (containerLayout == null) {
                break missingId;
            }

            id = 2131363722;
            ImageView iconFirst = ViewBindings.findChildViewById(rootView, id);
            if (iconFirst == null) {
                break missingId;
            }

            id = 2131364145;
            RadioGroup tabGroup = ViewBindings.findChildViewById(rootView, id);
            if (tabGroup == null) {
                break missingId;
            }

            id = 2131364175;
            RadioButton firstTab = ViewBindings.findChildViewById(rootView, id);
            if (firstTab == null) {
                break missingId;
            }

            id = 2131364551;
            ImageView iconSecond = ViewBindings.findChildViewById(rootView, id);
            if (iconSecond == null) {
                break missingId;
            }

            id = 2131364560;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131364563;
            ImageView iconThird = ViewBindings.findChildViewById(rootView, id);
            if (iconThird == null) {
                break missingId;
            }

            id = 2131364577;
            ViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = 2131365394;
            RadioButton secondTab = ViewBindings.findChildViewById(rootView, id);
            if (secondTab == null) {
                break missingId;
            }

            // Reached only after all nine lookups succeed. The cast requires the root to be a
            // LinearLayout, and the argument order must match the constructor's, since several
            // arguments share the type ImageView or RadioButton.
            return new MainTabsBinding((LinearLayout) rootView, containerLayout, iconFirst, tabGroup, firstTab, iconSecond, titleText, iconThird, pager, secondTab);
        }
        // Resolves the failing id to its resource name for the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
