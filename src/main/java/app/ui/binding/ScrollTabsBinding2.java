/*
 * Inflates scroll_tabs directly into a parent the caller supplies, then binds that parent. The
 * binding exposes a LinearLayout container, a HorizontalScrollView, a TextView title and a
 * LinearLayout tab container, all found by id beneath the parent. There is no detached variant:
 * the parent is required and becomes the root. bind checks the four views in a fixed order and
 * throws naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class ScrollTabsBinding2 implements ViewBinding {
    /**
     * Typed as a plain View because the root is whatever view bind receives, which after inflate
     * is the parent.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final HorizontalScrollView scrollView;

    @NonNull
    public final TextView title;

    @NonNull
    public final LinearLayout tabContainer;

    private ScrollTabsBinding2(@NonNull View rootView, @NonNull LinearLayout container,
            @NonNull HorizontalScrollView scrollView, @NonNull TextView title,
            @NonNull LinearLayout tabContainer) {
        this.rootView = rootView;
        this.container = container;
        this.scrollView = scrollView;
        this.title = title;
        this.tabContainer = tabContainer;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ScrollTabsBinding2 inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // Rejected up front because the parent is both the attach target and the view later bound.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate adds the layout's views to parent, so bind must search parent
        // rather than a separately returned view.
        inflater.inflate(R.layout.scroll_tabs, parent);
        return bind(parent);
    }

    @NonNull
    public static ScrollTabsBinding2 bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        missingId: {
            // The order is container, scrollview, title, tab_container. For example, with
            // container present and scrollview absent, the message names scrollview and title is
            // never checked.
            id = R.id.container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.scrollview;
            HorizontalScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tab_container;
            LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabContainer == null) {
                break missingId;
            }

            // rootView is passed uncast, so any View type is accepted as the root.
            return new ScrollTabsBinding2(rootView, container, scrollView, title, tabContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
