/*
 * Wraps one inflated complex_item layout as a view binding. inflate builds the view tree from
 * R.layout.complex_item and hands its root to bind, which looks up sixteen required child views by
 * ID and stores them in final fields alongside the root. A caller holding an already-inflated view
 * can pass it straight to bind instead. Every lookup must succeed: the first absent ID stops
 * binding with a NullPointerException naming that ID, so no field is null once an instance exists.
 * The root must also be a LinearLayout, because bind casts it after all the lookups pass.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

public final class ComplexItemBinding implements ViewBinding {
    /**
     * The view passed to bind, kept private and exposed through getRoot; it is the layout's outer
     * LinearLayout, not one of the looked-up children.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView action;

    @NonNull
    public final ImageView arrow;

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final TextView caption;

    @NonNull
    public final ImageView check;

    @NonNull
    public final ImageView cover;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView label;

    @NonNull
    public final LinearLayout layout;

    @NonNull
    public final TextView note;

    @NonNull
    public final RelativeLayout overlay;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView thumbnail;

    /**
     * Parameters follow the lookup order in bind rather than the order the fields are declared in.
     * Eight are ImageViews and five are TextViews, so the compiler cannot catch two swapped
     * arguments of the same type; keep bind's call and this list in step when adding a view.
     */
    private ComplexItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layout, @NonNull ImageView avatar, @NonNull ImageView icon, @NonNull ImageView badge, @NonNull TextView title, @NonNull ImageView thumbnail, @NonNull TextView subtitle, @NonNull ImageView arrow, @NonNull TextView label, @NonNull RelativeLayout overlay, @NonNull ImageView cover, @NonNull FrameLayout frame, @NonNull ImageView action, @NonNull TextView caption, @NonNull TextView note, @NonNull ImageView check) {
        this.rootView = rootView;
        this.layout = layout;
        this.avatar = avatar;
        this.icon = icon;
        this.badge = badge;
        this.title = title;
        this.thumbnail = thumbnail;
        this.subtitle = subtitle;
        this.arrow = arrow;
        this.label = label;
        this.overlay = overlay;
        this.cover = cover;
        this.frame = frame;
        this.action = action;
        this.caption = caption;
        this.note = note;
        this.check = check;
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public LinearLayout getRoot() {
        // Overrides ViewBinding's getRoot with the narrower LinearLayout return type, so callers
        // can use the root as a LinearLayout without casting.
        return this.rootView;
    }

    @NonNull
    public static ComplexItemBinding bind(@NonNull View view) {
        // missingId is set to each ID just before that ID is looked up, so when the chain stops it
        // still holds the first ID that was not found. For example, if layout and avatar are found
        // but icon is not, missingId is R.id.icon when control reaches the throw.
        int missingId = R.id.layout;
        // findChildViewById searches beneath view, so the root itself is never matched; a null
        // result skips every nested block below it and falls through to the throw.
        LinearLayout layout = ViewBindings.findChildViewById(view, R.id.layout);
        if (layout != null) {
            missingId = R.id.avatar;
            ImageView avatar = ViewBindings.findChildViewById(view, R.id.avatar);
            if (avatar != null) {
                missingId = R.id.icon;
                ImageView icon = ViewBindings.findChildViewById(view, R.id.icon);
                if (icon != null) {
                    missingId = R.id.badge;
                    ImageView badge = ViewBindings.findChildViewById(view, R.id.badge);
                    if (badge != null) {
                        missingId = R.id.title;
                        TextView title = ViewBindings.findChildViewById(view, R.id.title);
                        if (title != null) {
                            missingId = R.id.thumbnail;
                            ImageView thumbnail = ViewBindings.findChildViewById(view, R.id.thumbnail);
                            if (thumbnail != null) {
                                missingId = R.id.subtitle;
                                TextView subtitle = ViewBindings.findChildViewById(view, R.id.subtitle);
                                if (subtitle != null) {
                                    missingId = R.id.arrow;
                                    ImageView arrow = ViewBindings.findChildViewById(view, R.id.arrow);
                                    if (arrow != null) {
                                        missingId = R.id.label;
                                        TextView label = ViewBindings.findChildViewById(view, R.id.label);
                                        if (label != null) {
                                            missingId = R.id.overlay;
                                            RelativeLayout overlay = ViewBindings.findChildViewById(view, R.id.overlay);
                                            if (overlay != null) {
                                                missingId = R.id.cover;
                                                ImageView cover = ViewBindings.findChildViewById(view, R.id.cover);
                                                if (cover != null) {
                                                    missingId = R.id.frame;
                                                    FrameLayout frame = ViewBindings.findChildViewById(view, R.id.frame);
                                                    if (frame != null) {
                                                        missingId = R.id.action;
                                                        ImageView action = ViewBindings.findChildViewById(view, R.id.action);
                                                        if (action != null) {
                                                            missingId = R.id.caption;
                                                            TextView caption = ViewBindings.findChildViewById(view, R.id.caption);
                                                            if (caption != null) {
                                                                missingId = R.id.note;
                                                                TextView note = ViewBindings.findChildViewById(view, R.id.note);
                                                                if (note != null) {
                                                                    missingId = R.id.check;
                                                                    ImageView check = ViewBindings.findChildViewById(view, R.id.check);
                                                                    if (check != null) {
                                                                        // Reached only when all sixteen lookups returned
                                                                        // non-null. The cast of view to LinearLayout comes
                                                                        // last, so a root of another type shows up as a
                                                                        // ClassCastException only after every child was
                                                                        // found.
                                                                        return new ComplexItemBinding((LinearLayout) view, layout, avatar, icon, badge, title, thumbnail, subtitle, arrow, label, overlay, cover, frame, action, caption, note, check);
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
                    }
                }
            }
        }
        // getResourceName turns the integer ID into its package:type/name form, so the message
        // names the missing view as it appears in the layout resources.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @NonNull
    public static ComplexItemBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // Inflates with no parent, so the root gets no layout params derived from a container and
        // is not attached anywhere.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ComplexItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Passing viewGroup with attachToRoot false lets the inflater build layout params suited
        // to that parent while still returning the layout's own root rather than the parent;
        // attaching, when asked, is then done by hand below.
        View inflate = layoutInflater.inflate(R.layout.complex_item, viewGroup, false);
        if (attachToParent) {
            // The view is added before binding, so it is already a child of viewGroup even if bind
            // then throws for a missing view.
            viewGroup.addView(inflate);
        }
        // Binds the freshly inflated root rather than viewGroup, so the lookups stay inside this
        // layout's own tree.
        return bind(inflate);
    }
}
