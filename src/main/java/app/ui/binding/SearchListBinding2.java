/*
 * Binds a LinearLayout-rooted layout made of a text input, a bar container, an icon, an included
 * sub-layout and a RecyclerView. bind looks these up in order. For the included view it creates a
 * nested RelativeItemBinding and stores it as includedBar, so that part is reached through its own
 * binding rather than as a plain View.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class SearchListBinding2 implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView icon;

    /**
     * This field holds a binding, not a view; its views come from RelativeItemBinding.bind applied
     * to the view at R.id.shade_title.
     */
    @NonNull
    public final RelativeItemBinding includedBar;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final EditText searchInput;

    /**
     * The constructor takes its arguments in lookup order, with searchInput first and list last.
     */
    private SearchListBinding2(@NonNull LinearLayout rootView,
            @NonNull EditText searchInput, @NonNull LinearLayout container,
            @NonNull ImageView icon, @NonNull RelativeItemBinding includedBar,
            @NonNull RecyclerView list) {
        this.rootView = rootView;
        this.container = container;
        this.icon = icon;
        this.includedBar = includedBar;
        this.list = list;
        this.searchInput = searchInput;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchListBinding2 inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SearchListBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only shapes the root's layout parameters during inflation; adding to it is a
        // separate addView step that requires parent to be non-null.
        View root = inflater.inflate(2131558545, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SearchListBinding2 bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Order is etInput, searchbar, searchbar_switch, shade_title, list_view, and the first
            // null stops the chain with id set to that entry.
            id = R.id.etInput;
            EditText searchInput = ViewBindings.findChildViewById(rootView, id);
            if (searchInput != null) {
                id = R.id.searchbar;
                LinearLayout container = ViewBindings.findChildViewById(rootView, id);
                if (container != null) {
                    id = R.id.searchbar_switch;
                    ImageView icon = ViewBindings.findChildViewById(rootView, id);
                    if (icon != null) {
                        id = R.id.shade_title;
                        // Looked up as a plain View, because only its presence is checked here;
                        // its own children are resolved by the nested bind.
                        View includedBarView = ViewBindings.findChildViewById(rootView, id);
                        if (includedBarView != null) {
                            // The nested binding is created before list_view is checked, so when
                            // list_view is missing it has already been built and is then dropped
                            // as the exception is thrown.
                            RelativeItemBinding includedBar = RelativeItemBinding.bind(includedBarView);
                            id = R.id.list_view;
                            RecyclerView list = ViewBindings.findChildViewById(rootView, id);
                            if (list != null) {
                                // The root must be a LinearLayout for this cast to succeed.
                                return new SearchListBinding2((LinearLayout) rootView, searchInput,
                                        container, icon, includedBar, list);
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Names only the first missing ID from the chain in the exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
