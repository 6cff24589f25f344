/*
 * Wraps a screen layout into one object of final fields: a header label, a pager, and a footer
 * with two panels and two labels. inflate builds the tree from a layout resource and hands it to
 * bind. bind looks up seven children in a fixed order and builds the binding only when every one
 * is found. At the first absent child it stops and throws a NullPointerException that carries that
 * child's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;

/**
 * View binding for a screen with a header label, a non-scrolling pager and a footer
 * holding two panels with their labels.
 */
public final class ViewPagerScreenBinding implements ViewBinding {

    /**
     * Returned by getRoot. This is the cast root view, separate from footer, which is a
     * LinearLayout found among the descendants.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final TextView header;

    @NonNull
    public final RelativeLayout leftPanel;

    @NonNull
    public final RelativeLayout rightPanel;

    @NonNull
    public final NoScrollViewPager pager;

    @NonNull
    public final LinearLayout footer;

    @NonNull
    public final TextView leftLabel;

    @NonNull
    public final TextView rightLabel;

    private ViewPagerScreenBinding(@NonNull LinearLayout root, @NonNull TextView header,
            @NonNull RelativeLayout leftPanel, @NonNull RelativeLayout rightPanel,
            @NonNull NoScrollViewPager pager, @NonNull LinearLayout footer,
            @NonNull TextView leftLabel, @NonNull TextView rightLabel) {
        this.root = root;
        this.header = header;
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.pager = pager;
        this.footer = footer;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewPagerScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPagerScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // With attachToRoot false the parent only supplies layout parameters, and the inflated
        // root itself is returned. Attaching is a separate addView, so a true attachToParent needs
        // a non-null parent.
        View root = inflater.inflate(2131559154, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPagerScreenBinding bind(@NonNull View rootView) {
        // Reassigned before each of the seven lookups. When header, both panels and the pager are
        // found but footer is not, the message names footer and the two label IDs are never tried.
        int id;
        id = 2131362481;
        TextView header = ViewBindings.findChildViewById(rootView, id);
        if (header != null) {
            id = 2131362818;
            RelativeLayout leftPanel = ViewBindings.findChildViewById(rootView, id);
            if (leftPanel != null) {
                id = 2131362819;
                RelativeLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
                if (rightPanel != null) {
                    id = 2131363335;
                    NoScrollViewPager pager = ViewBindings.findChildViewById(rootView, id);
                    if (pager != null) {
                        id = 2131364850;
                        LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
                        if (footer != null) {
                            id = 2131364951;
                            TextView leftLabel = ViewBindings.findChildViewById(rootView, id);
                            if (leftLabel != null) {
                                id = 2131365248;
                                TextView rightLabel = ViewBindings.findChildViewById(rootView, id);
                                if (rightLabel != null) {
                                    // Reached only when all seven lookups succeeded. The root is
                                    // cast to LinearLayout here, so a root of another type throws
                                    // ClassCastException rather than the missing-view error.
                                    return new ViewPagerScreenBinding((LinearLayout) rootView, header, leftPanel,
                                            rightPanel, pager, footer, leftLabel, rightLabel);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the stored ID into its resource name, so the message identifies
        // the missing view by name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
