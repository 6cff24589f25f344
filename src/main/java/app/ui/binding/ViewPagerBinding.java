/*
 * Binds a LinearLayout root that holds a FrameLayout, a RecyclerView, a ViewPager and a footer
 * LinearLayout. The header field is not looked up but is the root cast to LinearLayout, so header
 * and getRoot() are the same object. inflate creates the root and optionally attaches it, then
 * bind resolves the four children in order and builds the binding only if all of them exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

public final class ViewPagerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout header;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ViewPager viewPager;

    @NonNull
    public final LinearLayout footer;

    private ViewPagerBinding(
            @NonNull LinearLayout root,
            @NonNull LinearLayout header,
            @NonNull FrameLayout frame,
            @NonNull RecyclerView recyclerView,
            @NonNull ViewPager viewPager,
            @NonNull LinearLayout footer) {
        this.root = root;
        this.header = header;
        this.frame = frame;
        this.recyclerView = recyclerView;
        this.viewPager = viewPager;
        this.footer = footer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static ViewPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewPagerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the returned view as the layout root. When attachToParent is
        // true, the root is added by addView, which requires a non-null parent.
        View root = inflater.inflate(2131560509, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewPagerBinding bind(@NonNull View rootView) {
        // Any missing child view jumps to the error below with its ID.
        int id;
        missingId: {
            // This root cast runs before any lookup, so a root that is not a LinearLayout throws
            // ClassCastException before a missing child can be reported.
            LinearLayout header = (LinearLayout) rootView;

            // The lookups go frame, recyclerView, viewPager, footer, which is not ascending ID
            // order. The error names the first view missing in this sequence; for example, it
            // names the RecyclerView's ID if the frame exists but the RecyclerView does not.
            id = 2131365236;
            FrameLayout frame = ViewBindings.findChildViewById(rootView, id);
            if (frame == null) {
                break missingId;
            }

            id = 2131365234;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131365235;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            id = 2131365239;
            LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
            if (footer == null) {
                break missingId;
            }

            return new ViewPagerBinding((LinearLayout) rootView, header, frame, recyclerView,
                    viewPager, footer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
