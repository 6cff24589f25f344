/*
 * Gives typed access to the views of layout_banner_pager. inflate builds the view tree and passes
 * its root to bind, which finds the required SelectBannerPager child by id and wraps it together
 * with the LinearLayout root. The constructor is private, so instances come only from bind, and
 * bind throws instead of returning a binding with a missing view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.SelectBannerPager;

public final class BannerPagerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SelectBannerPager bannerPager;

    private BannerPagerBinding(@NonNull LinearLayout rootView,
            @NonNull SelectBannerPager bannerPager) {
        this.rootView = rootView;
        this.bannerPager = bannerPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BannerPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is left detached and gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BannerPagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToRoot) {
        // The parent is passed only so the inflater can supply layout params; attaching is done
        // separately below. A true attachToRoot with a null parent fails at addView.
        View root = inflater.inflate(R.layout.layout_banner_pager, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerPagerBinding bind(@NonNull View rootView) {
        // Breaks out with the id of the first missing view.
        int id;
        // With one lookup, the block has a single exit to the exception, and id can only be
        // banner_pager there.
        missingId: {
            id = R.id.banner_pager;
            SelectBannerPager bannerPager = ViewBindings.findChildViewById(rootView, id);
            if (bannerPager == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout; any other root type throws
            // ClassCastException here.
            return new BannerPagerBinding((LinearLayout) rootView, bannerPager);
        }
        // Reached only through a break, so id still holds the id whose lookup came back null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
