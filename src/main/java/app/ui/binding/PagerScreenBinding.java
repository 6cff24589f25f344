/*
 * Provides typed, non-null references to seventeen views in a layout whose root is a
 * RelativeLayout: eight ImageViews, three TextViews, four container layouts and a SafeViewPager.
 * inflate produces the root view, and bind looks up sixteen child IDs one after another. When all
 * sixteen are present it builds the binding; otherwise it reports the first ID that was absent.
 * The fields are declared alphabetically, so their order differs from both the lookup order and
 * the constructor order.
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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.SafeViewPager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PagerScreenBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The numbered image fields map to IDs as follows: One is arrow_left, Two is
     * background_top_bg, Three is cu_bg, Four is footer_logo, Five is footer_qr_img, Six is
     * side_bg, Seven is web_logo and Eight is web_plate.
     */
    @NonNull
    public final ImageView imageEight;

    @NonNull
    public final ImageView imageFive;

    @NonNull
    public final ImageView imageFour;

    @NonNull
    public final ImageView imageOne;

    @NonNull
    public final ImageView imageSeven;

    @NonNull
    public final ImageView imageSix;

    @NonNull
    public final ImageView imageThree;

    @NonNull
    public final ImageView imageTwo;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final LinearLayout linearContainer;

    @NonNull
    public final RelativeLayout relativeFirst;

    @NonNull
    public final RelativeLayout relativeSecond;

    /**
     * textOne is arrow_left_text, textTwo is footer_qr_desc and textThree is footer_qr_text.
     */
    @NonNull
    public final TextView textOne;

    @NonNull
    public final TextView textThree;

    @NonNull
    public final TextView textTwo;

    /**
     * Bound to R.id.view_pager_third and typed as SafeViewPager, so the view at that ID must be
     * that class or a subclass.
     */
    @NonNull
    public final SafeViewPager pager;

    /**
     * Parameters follow bind's lookup order (arrow_left through web_plate), which is neither
     * alphabetical nor the field order; when adding a view, update the parameter, the assignment
     * and the call in bind together.
     */
    private PagerScreenBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageOne,
            @NonNull TextView textOne, @NonNull ImageView imageTwo, @NonNull ImageView imageThree,
            @NonNull ImageView imageFour, @NonNull TextView textTwo, @NonNull ImageView imageFive,
            @NonNull TextView textThree, @NonNull FrameLayout frameContainer,
            @NonNull LinearLayout linearContainer, @NonNull RelativeLayout relativeFirst,
            @NonNull RelativeLayout relativeSecond, @NonNull ImageView imageSix,
            @NonNull SafeViewPager pager, @NonNull ImageView imageSeven, @NonNull ImageView imageEight) {
        this.rootView = rootView;
        this.imageEight = imageEight;
        this.imageFive = imageFive;
        this.imageFour = imageFour;
        this.imageOne = imageOne;
        this.imageSeven = imageSeven;
        this.imageSix = imageSix;
        this.imageThree = imageThree;
        this.imageTwo = imageTwo;
        this.frameContainer = frameContainer;
        this.linearContainer = linearContainer;
        this.relativeFirst = relativeFirst;
        this.relativeSecond = relativeSecond;
        this.textOne = textOne;
        this.textThree = textThree;
        this.textTwo = textTwo;
        this.pager = pager;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated without attaching it; if attachToParent is true it is added with
        // addView, which needs a non-null parent.
        View root = inflater.inflate(2131558598, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerScreenBinding bind(@NonNull View rootView) {
        int id;
        // id is overwritten just before each of the sixteen lookups, so at the break it holds the
        // ID whose lookup returned null; with arrow_left missing the chain ends at once and
        // nothing else is looked up.
        missingId: {
            id = R.id.arrow_left;
            ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne != null) {
                id = R.id.arrow_left_text;
                // Each nested if runs only when every earlier view was found, which is why only
                // one missing ID is ever reported.
                TextView textOne = ViewBindings.findChildViewById(rootView, id);
                if (textOne != null) {
                    id = R.id.background_top_bg;
                    ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
                    if (imageTwo != null) {
                        id = R.id.cu_bg;
                        ImageView imageThree = ViewBindings.findChildViewById(rootView, id);
                        if (imageThree != null) {
                            // The three footer lookups (logo, QR description, QR image, QR text)
                            // come before the container lookups, so a missing footer view is
                            // reported ahead of a missing container.
                            id = R.id.footer_logo;
                            ImageView imageFour = ViewBindings.findChildViewById(rootView, id);
                            if (imageFour != null) {
                                id = R.id.footer_qr_desc;
                                TextView textTwo = ViewBindings.findChildViewById(rootView, id);
                                if (textTwo != null) {
                                    id = R.id.footer_qr_img;
                                    ImageView imageFive = ViewBindings.findChildViewById(rootView, id);
                                    if (imageFive != null) {
                                        id = R.id.footer_qr_text;
                                        TextView textThree = ViewBindings.findChildViewById(rootView, id);
                                        if (textThree != null) {
                                            id = R.id.frame_container;
                                            // Each lookup casts to the declared type, so an ID
                                            // that resolves to a view of another class throws
                                            // ClassCastException here instead of the missing-ID
                                            // exception.
                                            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
                                            if (frameContainer != null) {
                                                id = R.id.linear_container;
                                                LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
                                                if (linearContainer != null) {
                                                    id = R.id.relative_first;
                                                    RelativeLayout relativeFirst = ViewBindings.findChildViewById(rootView, id);
                                                    if (relativeFirst != null) {
                                                        id = R.id.relative_second;
                                                        RelativeLayout relativeSecond = ViewBindings.findChildViewById(rootView, id);
                                                        if (relativeSecond != null) {
                                                            id = R.id.side_bg;
                                                            ImageView imageSix = ViewBindings.findChildViewById(rootView, id);
                                                            if (imageSix != null) {
                                                                id = R.id.view_pager_third;
                                                                // If this lookup fails, id is R.id.view_pager_third
                                                                // and the two logo and plate lookups that follow are
                                                                // skipped.
                                                                SafeViewPager pager = ViewBindings.findChildViewById(rootView, id);
                                                                if (pager != null) {
                                                                    id = R.id.web_logo;
                                                                    ImageView imageSeven = ViewBindings.findChildViewById(rootView, id);
                                                                    if (imageSeven != null) {
                                                                        id = R.id.web_plate;
                                                                        ImageView imageEight = ViewBindings.findChildViewById(rootView, id);
                                                                        if (imageEight != null) {
                                                                            // The root must be a RelativeLayout for this cast to
                                                                            // succeed; the seventeen references are then fixed
                                                                            // for the life of the binding.
                                                                            return new PagerScreenBinding((RelativeLayout) rootView,
                                                                                    imageOne, textOne, imageTwo,
                                                                                    imageThree, imageFour, textTwo,
                                                                                    imageFive, textThree,
                                                                                    frameContainer, linearContainer,
                                                                                    relativeFirst, relativeSecond,
                                                                                    imageSix, pager, imageSeven,
                                                                                    imageEight);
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
            break missingId;
        }
        // The numeric ID is turned into its full resource name so the exception message is
        // readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
