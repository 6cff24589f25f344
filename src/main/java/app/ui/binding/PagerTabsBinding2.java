/*
 * Binds the pager_tabs layout: a RelativeLayout root holding an ImageButton, three LinearLayout
 * tabs, two ImageViews and a NoScrollViewPager, each exposed as a final field. The inflate methods
 * create the tree and hand it to bind, which looks the seven children up in a fixed order through
 * a chain of nested null checks. bind calls the private constructor only when every lookup
 * succeeds, so any returned binding has all seven fields filled. Otherwise it throws, naming the
 * first missing ID.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PagerTabsBinding2 implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final LinearLayout firstTab;

    @NonNull
    public final LinearLayout secondTab;

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final LinearLayout thirdTab;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final NoScrollViewPager viewPager;

    /**
     * Argument order matches the lookup order in bind, with the icons placed between the tabs.
     * Swapping two arguments of the same type would compile but assign the wrong views.
     */
    private PagerTabsBinding2(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton,
                              @NonNull LinearLayout firstTab, @NonNull LinearLayout secondTab,
                              @NonNull ImageView firstIcon, @NonNull LinearLayout thirdTab,
                              @NonNull ImageView secondIcon, @NonNull NoScrollViewPager viewPager) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.firstTab = firstTab;
        this.secondTab = secondTab;
        this.firstIcon = firstIcon;
        this.thirdTab = thirdTab;
        this.secondIcon = secondIcon;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerTabsBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerTabsBinding2 inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach false lets the inflater size the root with parent's layout
        // parameters. The explicit addView then attaches it when requested, which needs parent to
        // be non-null.
        View root = inflater.inflate(R.layout.pager_tabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerTabsBinding2 bind(@NonNull View rootView) {
        // id tracks the current lookup, so whichever of the seven checks fails, the code after the
        // labeled block reports that one.
        int id;
        missingId: {
            id = R.id.back_button;
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton != null) {
                id = R.id.first_tab;
                LinearLayout firstTab = ViewBindings.findChildViewById(rootView, id);
                if (firstTab != null) {
                    id = R.id.second_tab;
                    LinearLayout secondTab = ViewBindings.findChildViewById(rootView, id);
                    if (secondTab != null) {
                        id = R.id.first_icon;
                        ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
                        if (firstIcon != null) {
                            id = R.id.third_tab;
                            LinearLayout thirdTab = ViewBindings.findChildViewById(rootView, id);
                            if (thirdTab != null) {
                                id = R.id.second_icon;
                                ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
                                if (secondIcon != null) {
                                    id = R.id.view_pager;
                                    NoScrollViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
                                    if (viewPager != null) {
                                        // The RelativeLayout cast assumes the layout's root type;
                                        // a different root throws ClassCastException.
                                        return new PagerTabsBinding2((RelativeLayout) rootView, backButton, firstTab,
                                                secondTab, firstIcon, thirdTab, secondIcon, viewPager);
                                    }
                                    break missingId;
                                }
                                break missingId;
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // Lookups run in a fixed order, so when several views are missing only the first is
        // reported. For example, if both first_icon and view_pager are absent, id holds
        // R.id.first_icon.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
