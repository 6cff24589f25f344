/*
 * Gives typed access to twelve child views that a layout resource places inside a caller-supplied
 * container. Unlike inflate-then-return, its inflate method adds the layout's views straight into
 * the parent and binds the parent itself, so the root is the container, typed only as View. bind
 * resolves each child by resource ID in a fixed order and throws an exception naming the first ID
 * it cannot find; only after every lookup succeeds does it build the holder.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.widget.PoetryAppConView;
import com.daltetec.com.xichuangzhu.widget.PoetryAppreciationView;
import com.daltetec.com.xichuangzhu.widget.PoetryBotSheetScroll;

public final class PoetryDetailBinding4 implements ViewBinding {
    @NonNull
    public final PoetryBotSheetScroll bottomSheet;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final LinearLayout contentPanel;

    @NonNull
    public final RelativeLayout toolbarLayout;

    @NonNull
    public final View dividerOne;

    @NonNull
    public final PoetryAppConView appConViewOne;

    @NonNull
    public final PoetryAppConView appConViewTwo;

    @NonNull
    public final PoetryAppreciationView appreciationView;

    @NonNull
    public final View dividerTwo;

    @NonNull
    public final LinearLayout headerRow;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ImageView shareImage;

    /**
     * Typed as View because bind does not cast it; after inflate it is the parent container the
     * layout was added to.
     */
    @NonNull
    private final View root;

    /**
     * Called only from bind. Parameters run in lookup order, not field order; the two
     * PoetryAppConView, two LinearLayout, two ImageView and two plain View parameters can be
     * swapped without a compile error, so keep the order aligned with bind.
     */
    private PoetryDetailBinding4(@NonNull View root, @NonNull LinearLayout headerRow, @NonNull ImageView coverImage, @NonNull LinearLayout contentPanel, @NonNull PoetryBotSheetScroll bottomSheet, @NonNull RelativeLayout toolbarLayout, @NonNull View dividerOne, @NonNull PoetryAppConView appConViewOne, @NonNull PoetryAppConView appConViewTwo, @NonNull PoetryAppreciationView appreciationView, @NonNull View dividerTwo, @NonNull TabLayout tabLayout, @NonNull ImageView shareImage) {
        this.root = root;
        this.headerRow = headerRow;
        this.coverImage = coverImage;
        this.contentPanel = contentPanel;
        this.bottomSheet = bottomSheet;
        this.toolbarLayout = toolbarLayout;
        this.dividerOne = dividerOne;
        this.appConViewOne = appConViewOne;
        this.appConViewTwo = appConViewTwo;
        this.appreciationView = appreciationView;
        this.dividerTwo = dividerTwo;
        this.tabLayout = tabLayout;
        this.shareImage = shareImage;
    }

    @NonNull
    public static PoetryDetailBinding4 bind(@NonNull View view) {
        // Before each lookup, viewId is set to the ID being tried, so the error built after the
        // nested ifs reports the first missing view. For example, a missing dividerOne leaves
        // viewId at its ID even though the five earlier lookups succeeded.
        int viewId = 2131362231;
        // findChildViewById searches below the given view rather than the view itself and returns
        // null for no match; every check below depends on that null.
        LinearLayout headerRow = ViewBindings.findChildViewById(view, 2131362231);
        if (headerRow != null) {
            viewId = 2131362232;
            ImageView coverImage = ViewBindings.findChildViewById(view, 2131362232);
            if (coverImage != null) {
                viewId = 2131362234;
                LinearLayout contentPanel = ViewBindings.findChildViewById(view, 2131362234);
                if (contentPanel != null) {
                    viewId = 2131362235;
                    PoetryBotSheetScroll bottomSheet = ViewBindings.findChildViewById(view, 2131362235);
                    if (bottomSheet != null) {
                        viewId = 2131362236;
                        RelativeLayout toolbarLayout = ViewBindings.findChildViewById(view, 2131362236);
                        if (toolbarLayout != null) {
                            viewId = 2131364611;
                            View dividerOne = ViewBindings.findChildViewById(view, 2131364611);
                            if (dividerOne != null) {
                                viewId = 2131364612;
                                PoetryAppConView appConViewOne = ViewBindings.findChildViewById(view, 2131364612);
                                if (appConViewOne != null) {
                                    viewId = 2131364613;
                                    PoetryAppConView appConViewTwo = ViewBindings.findChildViewById(view, 2131364613);
                                    if (appConViewTwo != null) {
                                        viewId = 2131364614;
                                        PoetryAppreciationView appreciationView = ViewBindings.findChildViewById(view, 2131364614);
                                        if (appreciationView != null) {
                                            viewId = 2131364619;
                                            View dividerTwo = ViewBindings.findChildViewById(view, 2131364619);
                                            if (dividerTwo != null) {
                                                viewId = 2131364631;
                                                TabLayout tabLayout = ViewBindings.findChildViewById(view, 2131364631);
                                                if (tabLayout != null) {
                                                    viewId = 2131365532;
                                                    ImageView shareImage = ViewBindings.findChildViewById(view, 2131365532);
                                                    if (shareImage != null) {
                                                        // No cast is needed: the root is stored as a plain
                                                        // View, so bind accepts any view type as long as all
                                                        // twelve children are found beneath it.
                                                        return new PoetryDetailBinding4(view, headerRow, coverImage, contentPanel, bottomSheet, toolbarLayout, dividerOne, appConViewOne, appConViewTwo, appreciationView, dividerTwo, tabLayout, shareImage);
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

        // Only reached after a null lookup. getResourceName maps the ID to its resource name for
        // the message and throws NotFoundException if these resources lack that ID.
        String missingId = view.getResources().getResourceName(viewId);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static PoetryDetailBinding4 inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // @NonNull is not enforced at run time, so a null parent is rejected here with a
        // NullPointerException whose message is the parameter name.
        if (parent != null) {
            // The two-argument inflate attaches the inflated views to parent because parent is
            // non-null. Binding parent afterwards makes the container the root, and the lookups
            // search everything inside it, including children it already held.
            inflater.inflate(2131559835, parent);
            return bind(parent);
        } else {
            throw new NullPointerException("parent");
        }
    }

    @Override
    @NonNull
    public View getRoot() {
        // After inflate, this is the caller's parent container rather than a view created from the
        // layout.
        return this.root;
    }
}
