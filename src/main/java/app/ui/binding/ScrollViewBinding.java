/*
 * Binds a layout whose root is a ScrollView holding an author text, a recommend-type row, a
 * thumbnail, a toolbar, a horizontal scroller, two toolbar rows, a share icon and a FontTextView
 * for content. inflate makes the view tree, and bind resolves the nine children by ID in order,
 * building the binding once all exist. The root scroll view is exposed twice, privately as
 * rootView and publicly as collLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.widget.FontTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScrollViewBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView collAuthor;

    /**
     * Same object as rootView: bind passes the cast root for both, so no child lookup backs this
     * field.
     */
    @NonNull
    public final ScrollView collLayout;

    @NonNull
    public final LinearLayout collRecommendType;

    @NonNull
    public final ImageView collThumb;

    @NonNull
    public final RelativeLayout collToolbar;

    @NonNull
    public final HorizontalScrollView groupItemContainer;

    @NonNull
    public final LinearLayout layoutRelationCollToolbar;

    @NonNull
    public final LinearLayout recommendCollToolbar;

    @NonNull
    public final ImageView shareIcon;

    /**
     * Declared as FontTextView, so the view found by ID must be that type; a plain TextView with
     * the same ID makes the assignment in bind fail with ClassCastException.
     */
    @NonNull
    public final FontTextView xfTextContent;

    private ScrollViewBinding(@NonNull ScrollView scrollView, @NonNull TextView textView,
            @NonNull ScrollView scrollView2, @NonNull LinearLayout linearLayout,
            @NonNull ImageView imageView, @NonNull RelativeLayout relativeLayout,
            @NonNull HorizontalScrollView horizontalScrollView,
            @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3,
            @NonNull ImageView imageView2, @NonNull FontTextView fontTextView) {
        rootView = scrollView;
        collAuthor = textView;
        collLayout = scrollView2;
        collRecommendType = linearLayout;
        collThumb = imageView;
        collToolbar = relativeLayout;
        groupItemContainer = horizontalScrollView;
        layoutRelationCollToolbar = linearLayout2;
        recommendCollToolbar = linearLayout3;
        shareIcon = imageView2;
        xfTextContent = fontTextView;
    }

    @NonNull
    public static ScrollViewBinding bind(@NonNull View view) {
        // i follows the ID of each lookup, so a null result leaves the ID of the first missing
        // view in i for the exception message.
        int i = 2131362619;
        TextView textView = ViewBindings.findChildViewById(view, 2131362619);
        if (textView != null) {
            // The root is cast after the first lookup succeeds and before the rest, so a root that
            // is not a ScrollView throws ClassCastException once the author text is found, ahead
            // of any missing-view check for the later children.
            ScrollView scrollView = (ScrollView) view;
            i = 2131363971;
            LinearLayout linearLayout = ViewBindings.findChildViewById(view, 2131363971);
            if (linearLayout != null) {
                i = 2131364034;
                ImageView imageView = ViewBindings.findChildViewById(view, 2131364034);
                if (imageView != null) {
                    i = 2131364809;
                    RelativeLayout relativeLayout = ViewBindings.findChildViewById(view, 2131364809);
                    if (relativeLayout != null) {
                        i = 2131364815;
                        HorizontalScrollView horizontalScrollView = ViewBindings.findChildViewById(view, 2131364815);
                        if (horizontalScrollView != null) {
                            i = 2131365268;
                            LinearLayout linearLayout2 = ViewBindings.findChildViewById(view, 2131365268);
                            if (linearLayout2 != null) {
                                i = 2131365276;
                                LinearLayout linearLayout3 = ViewBindings.findChildViewById(view, 2131365276);
                                if (linearLayout3 != null) {
                                    i = 2131365587;
                                    ImageView imageView2 = ViewBindings.findChildViewById(view, 2131365587);
                                    if (imageView2 != null) {
                                        i = 2131366004;
                                        FontTextView fontTextView = ViewBindings.findChildViewById(view, 2131366004);
                                        if (fontTextView != null) {
                                            // scrollView fills both the rootView and the
                                            // collLayout parameters.
                                            return new ScrollViewBinding(scrollView, textView, scrollView,
                                                    linearLayout, imageView, relativeLayout, horizontalScrollView,
                                                    linearLayout2, linearLayout3, imageView2, fontTextView);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup; the message carries the resource name resolved from i.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @NonNull
    public static ScrollViewBinding inflate(@NonNull LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    @NonNull
    public static ScrollViewBinding inflate(@NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // Inflated with attach set to false so bind receives the scroll view itself; the parent,
        // when given, only shapes layout params before addView attaches the view.
        View inflate = layoutInflater.inflate(2131560566, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }
}
