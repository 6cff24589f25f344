/*
 * Binds the refresh_scroll layout, whose LinearLayout root must contain six views: a
 * RelativeLayout header, an ImageView back button, a title TextView, a SmartRefreshLayout from the
 * scwang refresh library, a content LinearLayout and a ScrollView. inflate builds the tree and
 * hands the root to bind. bind looks the six up in a fixed order and either returns a binding
 * holding them all or throws a NullPointerException naming the first ID it could not find. Callers
 * with an already-inflated view can call bind directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RefreshScrollBinding implements ViewBinding {
    /**
     * The view handed to bind, cast to LinearLayout and returned by getRoot; none of the six child
     * fields refers to it.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final RelativeLayout header;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView titleText;

    /**
     * Argument order matches the lookup order in bind, header first and scrollView last; keep the
     * two in step, because the two LinearLayout-typed values are root and contentLayout.
     */
    private RefreshScrollBinding(@NonNull LinearLayout rootView, @NonNull RelativeLayout header, @NonNull ImageView backButton, @NonNull TextView titleText, @NonNull SmartRefreshLayout refreshLayout, @NonNull LinearLayout contentLayout, @NonNull ScrollView scrollView) {
        this.rootView = rootView;
        this.header = header;
        this.backButton = backButton;
        this.titleText = titleText;
        this.refreshLayout = refreshLayout;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static RefreshScrollBinding bind(@NonNull View view) {
        // If header, back_button and title_text are found but refresh_layout is not, missingId
        // still holds R.id.refresh_layout and the throw names it.
        int missingId = R.id.header;
        RelativeLayout header = ViewBindings.findChildViewById(view, R.id.header);
        if (header != null) {
            missingId = R.id.back_button;
            ImageView backButton = ViewBindings.findChildViewById(view, R.id.back_button);
            if (backButton != null) {
                missingId = R.id.title_text;
                TextView titleText = ViewBindings.findChildViewById(view, R.id.title_text);
                if (titleText != null) {
                    missingId = R.id.refresh_layout;
                    // The lookup's type comes from the assignment, so a view with this ID that is
                    // not a SmartRefreshLayout fails here with ClassCastException rather than
                    // reaching the NullPointerException below.
                    SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(view, R.id.refresh_layout);
                    if (refreshLayout != null) {
                        missingId = R.id.content_layout;
                        LinearLayout contentLayout = ViewBindings.findChildViewById(view, R.id.content_layout);
                        if (contentLayout != null) {
                            missingId = R.id.scroll_view;
                            ScrollView scrollView = ViewBindings.findChildViewById(view, R.id.scroll_view);
                            if (scrollView != null) {
                                // Reached only once all six lookups are non-null; the root is cast
                                // to LinearLayout only at this point.
                                return new RefreshScrollBinding((LinearLayout) view, header, backButton, titleText, refreshLayout, contentLayout, scrollView);
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @NonNull
    public static RefreshScrollBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Parentless inflate: the root gets no container-derived layout params and stays detached
        // until the caller adds it somewhere.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static RefreshScrollBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // viewGroup only supplies layout params here; the view joins it through addView below, and
        // only when attachToParent is true.
        View inflate = layoutInflater.inflate(R.layout.refresh_scroll, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
}
