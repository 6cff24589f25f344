/*
 * Binds the profile layout, whose root is a ScrollView, to nine public final fields. inflate
 * builds the tree and passes it to bind. bind looks up eight children by ID, stops at the first
 * one missing with a NullPointerException naming it, and otherwise constructs the binding. The
 * root itself also fills the scrollView field, so getRoot and scrollView return the same object.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public final class ProfileBinding implements ViewBinding {
    /**
     * Same instance as the public scrollView field. Both are set from the view passed to bind.
     */
    @NonNull
    private final ScrollView root;

    @NonNull
    public final LinearLayout actionRow;

    @NonNull
    public final CircleImageView avatar;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final RelativeLayout header;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout infoRow;

    /**
     * A FontTextView bound from name_text. Its type comes from the widget package imported above.
     */
    @NonNull
    public final FontTextView nameText;

    /**
     * Not looked up by ID. bind assigns the root view here, so any change made through this field
     * also applies to getRoot.
     */
    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView titleText;

    private ProfileBinding(@NonNull ScrollView root, @NonNull LinearLayout actionRow,
            @NonNull CircleImageView avatar, @NonNull LinearLayout container,
            @NonNull RelativeLayout header, @NonNull ImageView image,
            @NonNull LinearLayout infoRow, @NonNull FontTextView nameText,
            @NonNull ScrollView scrollView, @NonNull TextView titleText) {
        this.root = root;
        this.actionRow = actionRow;
        this.avatar = avatar;
        this.container = container;
        this.header = header;
        this.image = image;
        this.infoRow = infoRow;
        this.nameText = nameText;
        this.scrollView = scrollView;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    @NonNull
    public static ProfileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only shapes the root's layout params during inflation. The view is added to
        // parent below when attachToParent is true, and that path needs parent to be non-null.
        View root = inflater.inflate(R.layout.profile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // profile_title is checked first, so it is the ID reported when several children are
            // missing at once.
            id = R.id.profile_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // This cast runs after the first lookup. A root that is not a ScrollView and lacks
            // profile_title fails with the missing-ID exception. One that has profile_title fails
            // here with a ClassCastException.
            ScrollView scrollView = (ScrollView) rootView;

            id = R.id.action_row;
            LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
            if (actionRow == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.profile_header;
            RelativeLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.profile_container;
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // info_row and action_row are both LinearLayouts, so they are kept apart only by their
            // IDs and field names.
            id = R.id.info_row;
            LinearLayout infoRow = ViewBindings.findChildViewById(rootView, id);
            if (infoRow == null) {
                break missingId;
            }

            id = R.id.avatar;
            CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.name_text;
            FontTextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            // The root is cast a second time here, so the root and scrollView arguments are the
            // same object.
            return new ProfileBinding((ScrollView) rootView, actionRow, avatar, container, header,
                    image, infoRow, nameText, scrollView, titleText);
        }
        // id holds the ID whose lookup failed. For example, if avatar is absent, the message ends
        // with the resource name for id/avatar, and name_text is never searched.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
