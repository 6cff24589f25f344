/*
 * Wraps a ConstraintLayout-rooted view tree that contains an R2ViewPager, giving callers typed
 * access to both. Inflating R.layout.c and binding an existing view share one path through bind.
 * bind casts the root and rejects a tree lacking the pager by throwing a NullPointerException with
 * the id's resource name.
 */
package app.reader.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import com.daltetec.com.xichuangzhu.R;
import org.readium.r2.navigator.pager.R2ViewPager;

public final class ReaderPagerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootLayout;

    /**
     * Holds the same ConstraintLayout that getRoot returns, since bind passes the root for both
     * fields.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final R2ViewPager pager;

    private ReaderPagerBinding(@NonNull ConstraintLayout root,
            @NonNull ConstraintLayout contentLayout,
            @NonNull R2ViewPager pager) {
        this.rootLayout = root;
        this.contentLayout = contentLayout;
        this.pager = pager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static ReaderPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ReaderPagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating against parent without attaching gives the root layout params suited to that
        // parent. Adding it is left to the explicit addView below.
        View root = inflater.inflate(R.layout.c, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ReaderPagerBinding bind(@NonNull View rootView) {
        // The cast happens first, so a root of another type fails with ClassCastException before
        // the pager lookup.
        ConstraintLayout root = (ConstraintLayout) rootView;
        int id = R.id.g;
        R2ViewPager pager = (R2ViewPager) ViewBindings.findChildViewById(rootView, id);
        if (pager == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        return new ReaderPagerBinding(root, root, pager);
    }
}
