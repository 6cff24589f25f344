/*
 * Holds direct references to the views of one inflated layout whose root is a LinearLayout, so
 * callers reach them without searching the tree again. Both inflate overloads end in bind. bind
 * finds the eleven child views by id and stops at the first one that is absent, and only when all
 * are found does it call the private constructor. The fields are final and set once, so every
 * child field of a returned instance holds a view that bind actually found. The caller reaches the
 * top of the tree through getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AuthorProfileBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, the ViewBinding accessor; it is the very
     * object passed to bind, cast to LinearLayout.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final FontTextView nameText;

    @NonNull
    public final TextView badgeText;

    @NonNull
    public final LinearLayout badgeLayout;

    @NonNull
    public final FontTextView bioText;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final ImageView avatarIcon;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final CircleImageView avatarImage;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final FontTextView followText;

    @NonNull
    public final FontTextView fansText;

    /**
     * Private, so bind and its null checks are the only way to obtain an instance.
     */
    private AuthorProfileBinding(@NonNull LinearLayout root, @NonNull FontTextView nameText,
            @NonNull TextView badgeText, @NonNull LinearLayout badgeLayout,
            @NonNull FontTextView bioText, @NonNull LinearLayout infoLayout,
            @NonNull ImageView avatarIcon, @NonNull LinearLayout headerLayout,
            @NonNull CircleImageView avatarImage, @NonNull LinearLayout footerLayout,
            @NonNull FontTextView followText, @NonNull FontTextView fansText) {
        this.root = root;
        this.nameText = nameText;
        this.badgeText = badgeText;
        this.badgeLayout = badgeLayout;
        this.bioText = bioText;
        this.infoLayout = infoLayout;
        this.avatarIcon = avatarIcon;
        this.headerLayout = headerLayout;
        this.avatarImage = avatarImage;
        this.footerLayout = footerLayout;
        this.followText = followText;
        this.fansText = fansText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static AuthorProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the inflated root gets no layout params from a container and is not
        // added to any view.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AuthorProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach is always passed as false, so inflate returns the layout's own root rather than
        // the parent; the parent, if any, only supplies layout params, and attaching is done by
        // hand below.
        View root = inflater.inflate(2131560563, parent, false);
        // Passing true with a null parent fails here, because addView is called on parent
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AuthorProfileBinding bind(@NonNull View rootView) {
        // Each lookup records its id so that a missing view can be reported by name.
        int id;
        // The labeled block gives the method one failure exit: any null lookup breaks out to the
        // throw below, skipping construction entirely.
        missingId: {
            // id is set before each lookup, so after a break it still names the view that failed;
            // e.g. if 2131362113 and 2131362618 resolve but 2131362918 returns null, the message
            // reports the resource name of 2131362918.
            id = 2131362113;
            FontTextView nameText = ViewBindings.findChildViewById(rootView, 2131362113);
            if (nameText == null) {
                break missingId;
            }

            id = 2131362618;
            TextView badgeText = ViewBindings.findChildViewById(rootView, 2131362618);
            if (badgeText == null) {
                break missingId;
            }

            id = 2131362918;
            LinearLayout badgeLayout = ViewBindings.findChildViewById(rootView, 2131362918);
            if (badgeLayout == null) {
                break missingId;
            }

            id = 2131362919;
            FontTextView bioText = ViewBindings.findChildViewById(rootView, 2131362919);
            if (bioText == null) {
                break missingId;
            }

            id = 2131365268;
            LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, 2131365268);
            if (infoLayout == null) {
                break missingId;
            }

            id = 2131365271;
            ImageView avatarIcon = ViewBindings.findChildViewById(rootView, 2131365271);
            if (avatarIcon == null) {
                break missingId;
            }

            id = 2131365276;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, 2131365276);
            if (headerLayout == null) {
                break missingId;
            }

            id = 2131365587;
            CircleImageView avatarImage = ViewBindings.findChildViewById(rootView, 2131365587);
            if (avatarImage == null) {
                break missingId;
            }

            id = 2131366278;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, 2131366278);
            if (footerLayout == null) {
                break missingId;
            }

            id = 2131366311;
            FontTextView followText = ViewBindings.findChildViewById(rootView, 2131366311);
            if (followText == null) {
                break missingId;
            }

            id = 2131366328;
            FontTextView fansText = ViewBindings.findChildViewById(rootView, 2131366328);
            if (fansText == null) {
                break missingId;
            }

            // The root cast runs only after all eleven lookups succeed; a root of another type
            // raises ClassCastException here instead of the missing-view error.
            return new AuthorProfileBinding((LinearLayout) rootView, nameText, badgeText,
                    badgeLayout, bioText, infoLayout, avatarIcon, headerLayout, avatarImage,
                    footerLayout, followText, fansText);
        }
        // Reached only through a break; getResourceName turns the saved int into a readable name,
        // and since lookups stop at the first failure, only one missing view is reported even when
        // several are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
