/*
 * Binds a layout whose root is a SwipeMenuLayout and which contains eight required descendants: a
 * Button, four TextViews, an XCRoundRectImageView, a RelativeLayout and a LinearLayout. inflate
 * builds the tree and passes its root to bind. bind resolves each descendant, exposes the root a
 * second time as swipeMenu, and either returns a complete binding or throws, naming the first id
 * it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.widget.SwipeMenuLayout;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

public final class SwipeMenuItemBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final SwipeMenuLayout root;

    @androidx.annotation.NonNull
    public final LinearLayout actionLayout;

    @androidx.annotation.NonNull
    public final TextView authorView;

    @androidx.annotation.NonNull
    public final XCRoundRectImageView coverImage;

    @androidx.annotation.NonNull
    public final TextView countView;

    @androidx.annotation.NonNull
    public final TextView dateView;

    @androidx.annotation.NonNull
    public final Button deleteButton;

    @androidx.annotation.NonNull
    public final RelativeLayout infoLayout;

    /**
     * Same object as the root; bind assigns it from the root view rather than finding it by id.
     */
    @androidx.annotation.NonNull
    public final SwipeMenuLayout swipeMenu;

    @androidx.annotation.NonNull
    public final TextView titleView;

    /**
     * Only bind calls this private constructor, after every lookup has succeeded.
     */
    private SwipeMenuItemBinding(@androidx.annotation.NonNull SwipeMenuLayout root,
            @androidx.annotation.NonNull LinearLayout actionLayout, @androidx.annotation.NonNull TextView authorView,
            @androidx.annotation.NonNull XCRoundRectImageView coverImage, @androidx.annotation.NonNull TextView countView,
            @androidx.annotation.NonNull TextView dateView, @androidx.annotation.NonNull Button deleteButton,
            @androidx.annotation.NonNull RelativeLayout infoLayout, @androidx.annotation.NonNull SwipeMenuLayout swipeMenu,
            @androidx.annotation.NonNull TextView titleView) {
        this.root = root;
        this.actionLayout = actionLayout;
        this.authorView = authorView;
        this.coverImage = coverImage;
        this.countView = countView;
        this.dateView = dateView;
        this.deleteButton = deleteButton;
        this.infoLayout = infoLayout;
        this.swipeMenu = swipeMenu;
        this.titleView = titleView;
    }

    @Override
    @androidx.annotation.NonNull
    public SwipeMenuLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static SwipeMenuItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        // Convenience form with no parent, so there are no parent layout parameters and no
        // attachment.
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static SwipeMenuItemBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // Detached inflation means the returned view is the SwipeMenuLayout root itself; when
        // attachToParent is true, the parent must be non-null or addView throws.
        View root = inflater.inflate(2131558721, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static SwipeMenuItemBinding bind(@androidx.annotation.NonNull View rootView) {
        // A missing child breaks out with its id for the error below.
        int id;
        // The order is deleteButton, then authorView, countView, coverImage, dateView, infoLayout,
        // titleView, actionLayout; with several ids absent, only the earliest is reported.
        missingId: {
            id = 2131362004;
            Button deleteButton = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            // The cast runs after deleteButton is found, so a missing button is reported before a
            // wrong root type; a root that is not a SwipeMenuLayout throws ClassCastException
            // here.
            SwipeMenuLayout swipeMenu = (SwipeMenuLayout) rootView;

            id = 2131362107;
            TextView authorView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (authorView == null) {
                break missingId;
            }

            id = 2131363686;
            TextView countView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (countView == null) {
                break missingId;
            }

            id = 2131363687;
            // The custom image view type is enforced by this assignment; a different view class at
            // this id throws ClassCastException rather than the missing-view message.
            XCRoundRectImageView coverImage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = 2131363691;
            TextView dateView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (dateView == null) {
                break missingId;
            }

            id = 2131363693;
            RelativeLayout infoLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = 2131363697;
            TextView titleView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = 2131366097;
            LinearLayout actionLayout = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            // The root argument and swipeMenu are the same instance, so getRoot() == swipeMenu
            // holds for every binding.
            return new SwipeMenuItemBinding((SwipeMenuLayout) rootView, actionLayout, authorView,
                    coverImage, countView, dateView, deleteButton, infoLayout, swipeMenu,
                    titleView);
        }
        // id still holds the last value assigned before the break, which is the lookup that
        // returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
