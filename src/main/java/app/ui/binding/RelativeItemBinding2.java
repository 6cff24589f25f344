/*
 * Binds an item layout with a RelativeLayout root: text views for attribute, key, extra and
 * content, two nested relative layouts, four image views, a footer toolbar row and a bottom view.
 * inflate creates the tree and passes it to bind, which searches for all twelve children in turn.
 * The binding is built only when each one exists, and callers then use the public fields and
 * getRoot.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RelativeItemBinding2 implements ViewBinding {

    @NonNull
    public final RelativeLayout contentImageName;

    @NonNull
    public final RelativeLayout contentImageThumb;

    @NonNull
    public final ImageView contentImageType;

    @NonNull
    public final TextView contentTextAttr;

    @NonNull
    public final TextView contentTextExtra;

    @NonNull
    public final TextView contentTextKey;

    @NonNull
    public final LinearLayout footerToolbarContent;

    @NonNull
    public final ImageView imageCourseinfo;

    @NonNull
    public final ImageView imageDislike;

    @NonNull
    public final ImageView imageLike;

    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView xfTextContent;

    @NonNull
    public final View xfViewBottom;

    /**
     * Arguments arrive in the lookup order of bind, not the field order; assignment is by the
     * named fields below, so a reorder here must be matched at the call site.
     */
    private RelativeItemBinding2(@NonNull RelativeLayout relativeLayout,
            @NonNull TextView textView,
            @NonNull TextView textView2, @NonNull RelativeLayout relativeLayout2,
            @NonNull ImageView imageView, @NonNull ImageView imageView2,
            @NonNull ImageView imageView3, @NonNull TextView textView3,
            @NonNull TextView textView4, @NonNull RelativeLayout relativeLayout3,
            @NonNull ImageView imageView4, @NonNull LinearLayout linearLayout,
            @NonNull View view) {
        this.rootView = relativeLayout;
        this.contentTextAttr = textView;
        this.contentTextKey = textView2;
        // The second RelativeLayout argument goes to contentImageName and the third to
        // contentImageThumb; in bind these are the views found by the third and ninth lookups.
        this.contentImageName = relativeLayout2;
        this.contentImageType = imageView;
        this.imageCourseinfo = imageView2;
        this.imageDislike = imageView3;
        this.contentImageThumb = relativeLayout3;
        this.imageLike = imageView4;
        // xfTextContent and contentTextExtra take the seventh and eighth lookups, textView3 and
        // textView4 in bind.
        this.xfTextContent = textView3;
        this.contentTextExtra = textView4;
        // Typed as plain View, so a widget of any type with this ID satisfies the lookup.
        this.xfViewBottom = view;
        this.footerToolbarContent = linearLayout;
    }

    @NonNull
    public static RelativeItemBinding2 bind(@NonNull View view) {
        // i is set to each ID just before its lookup, so when the chain stops at a null the throw
        // below reports that ID; the checks run top to bottom and stop at the first absent view.
        int i = 2131361988;
        TextView textView = ViewBindings.findChildViewById(view, 2131361988);
        if (textView != null) {
            i = 2131362001;
            TextView textView2 = ViewBindings.findChildViewById(view, 2131362001);
            if (textView2 != null) {
                i = 2131362002;
                RelativeLayout relativeLayout = ViewBindings.findChildViewById(view, 2131362002);
                if (relativeLayout != null) {
                    i = 2131361977;
                    ImageView imageView = ViewBindings.findChildViewById(view, 2131361977);
                    if (imageView != null) {
                        i = 2131361980;
                        ImageView imageView2 = ViewBindings.findChildViewById(view, 2131361980);
                        if (imageView2 != null) {
                            i = 2131361981;
                            ImageView imageView3 = ViewBindings.findChildViewById(view, 2131361981);
                            if (imageView3 != null) {
                                i = 2131362046;
                                TextView textView3 = ViewBindings.findChildViewById(view, 2131362046);
                                if (textView3 != null) {
                                    i = 2131362065;
                                    TextView textView4 = ViewBindings.findChildViewById(view, 2131362065);
                                    if (textView4 != null) {
                                        i = 2131362742;
                                        RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(view, 2131362742);
                                        if (relativeLayout2 != null) {
                                            i = 2131365260;
                                            ImageView imageView4 = ViewBindings.findChildViewById(view, 2131365260);
                                            if (imageView4 != null) {
                                                i = 2131365658;
                                                LinearLayout linearLayout = ViewBindings.findChildViewById(view, 2131365658);
                                                if (linearLayout != null) {
                                                    i = 2131366070;
                                                    // The last lookup; only after it succeeds is the
                                                    // root cast to RelativeLayout, so a wrong root type
                                                    // shows up as ClassCastException rather than as the
                                                    // missing-view message.
                                                    View bottomView = ViewBindings.findChildViewById(view, 2131366070);
                                                    if (bottomView != null) {
                                                        return new RelativeItemBinding2((RelativeLayout) view, textView,
                                                                textView2, relativeLayout, imageView,
                                                                imageView2, imageView3, textView3,
                                                                textView4, relativeLayout2, imageView4,
                                                                linearLayout, bottomView);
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
        // Thrown as NullPointerException with the resource name of i; for example, when the footer
        // row is absent, i was last set to 2131365658 and the name for that ID is reported.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static RelativeItemBinding2 inflate(@NonNull LayoutInflater layoutInflater) {
        // Passes no parent, so the root gets no layout params from a container and its layout_
        // attributes are ignored until it is attached elsewhere.
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static RelativeItemBinding2 inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // false keeps inflate returning the layout root instead of the parent; addView then
        // attaches it by hand when attachToParent is set.
        View viewInflate = layoutInflater.inflate(2131558631, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(viewInflate);
        }
        return bind(viewInflate);
    }

    @Override // androidx.viewbinding.ViewBinding
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }
}
