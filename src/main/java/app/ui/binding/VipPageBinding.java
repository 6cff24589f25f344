/*
 * Binds a page layout rooted in a LinearLayout that contains thirty-five required views: texts,
 * images, two tab bars, several RecyclerViews, a NestedScrollView and many LinearLayout sections.
 * inflate builds the tree and calls bind, which looks up each view in a fixed sequence and throws,
 * naming the first absent id. Otherwise bind passes every view to the constructor, whose parameter
 * order differs from the lookup order. The binding only stores references and adds no behaviour of
 * its own.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.vip.widget.VipIntroRecycleView;
import com.daltetec.com.xichuangzhu.vip.widget.VipTabLayout;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VipPageBinding implements ViewBinding {
    /**
     * getRoot returns this view, and every public field below refers to a view found beneath it.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final MaterialButton actionButton;

    @NonNull
    public final ImageView avatarImage;

    @NonNull
    public final VipTabLayout secondaryTabs;

    @NonNull
    public final LinearLayout giftLayout;

    @NonNull
    public final LinearLayout trialLayout;

    @NonNull
    public final LinearLayout agreementLayout;

    /**
     * Filled from the lookup under R.id.benefitRecycler, which bind holds in the local
     * benefitRecycler2, not from bind's local named benefitRecycler.
     */
    @NonNull
    public final RecyclerView benefitRecycler;

    @NonNull
    public final LinearLayout yearlyLayout;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final LinearLayout couponLayout;

    @NonNull
    public final RelativeLayout priceLayout;

    /**
     * Typed as plain View, as is bottomDivider, so any view class under its id is accepted and
     * only its absence fails bind.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final NestedScrollView scrollView;

    @NonNull
    public final RecyclerView footerRecycler;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final VipIntroRecycleView introRecycler;

    /**
     * Filled from the fourth lookup in bind, which uses a literal numeric id rather than an R.id
     * constant.
     */
    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final XCRoundRectImageView bannerImage;

    @NonNull
    public final View bottomDivider;

    @NonNull
    public final TextView originalPriceText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final LinearLayout planLayout;

    @NonNull
    public final TextView discountText;

    @NonNull
    public final ImageView noteIcon;

    @NonNull
    public final LinearLayout lifetimeLayout;

    @NonNull
    public final LinearLayout footerLayout;

    @NonNull
    public final TextView noteText;

    @NonNull
    public final LinearLayout bannerLayout;

    @NonNull
    public final TextView planText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final LinearLayout monthlyLayout;

    /**
     * primaryTabs and secondaryTabs share the VipTabLayout type, so the compiler cannot catch them
     * being swapped in the constructor call.
     */
    @NonNull
    public final VipTabLayout primaryTabs;

    @NonNull
    public final LinearLayout payLayout;

    /**
     * Filled from the first lookup in bind, the one made with a literal numeric id and held in the
     * local benefitRecycler.
     */
    @NonNull
    public final RecyclerView topRecycler;

    /**
     * Filled from the view found under R.id.empty_text.
     */
    @NonNull
    public final TextView titleText;

    /**
     * Parameters follow the order the fields are declared, not the order bind finds the views in.
     * Arguments are matched only by position, so adding or moving a view means changing the field,
     * this signature and the call in bind together.
     */
    private VipPageBinding(@NonNull LinearLayout root, @NonNull MaterialButton actionButton, @NonNull ImageView avatarImage, @NonNull VipTabLayout secondaryTabs, @NonNull LinearLayout giftLayout, @NonNull LinearLayout trialLayout, @NonNull LinearLayout agreementLayout, @NonNull RecyclerView benefitRecycler, @NonNull LinearLayout yearlyLayout, @NonNull ImageView badgeImage, @NonNull LinearLayout couponLayout, @NonNull RelativeLayout priceLayout, @NonNull View divider, @NonNull NestedScrollView scrollView, @NonNull RecyclerView footerRecycler, @NonNull LinearLayout headerLayout, @NonNull VipIntroRecycleView introRecycler, @NonNull ImageView coverImage, @NonNull XCRoundRectImageView bannerImage, @NonNull View bottomDivider, @NonNull TextView originalPriceText, @NonNull TextView priceText, @NonNull LinearLayout planLayout, @NonNull TextView discountText, @NonNull ImageView noteIcon, @NonNull LinearLayout lifetimeLayout, @NonNull LinearLayout footerLayout, @NonNull TextView noteText, @NonNull LinearLayout bannerLayout, @NonNull TextView planText, @NonNull TextView subtitleText, @NonNull LinearLayout monthlyLayout, @NonNull VipTabLayout primaryTabs, @NonNull LinearLayout payLayout, @NonNull RecyclerView topRecycler, @NonNull TextView titleText) {
        this.root = root;
        this.actionButton = actionButton;
        this.avatarImage = avatarImage;
        this.secondaryTabs = secondaryTabs;
        this.giftLayout = giftLayout;
        this.trialLayout = trialLayout;
        this.agreementLayout = agreementLayout;
        this.benefitRecycler = benefitRecycler;
        this.yearlyLayout = yearlyLayout;
        this.badgeImage = badgeImage;
        this.couponLayout = couponLayout;
        this.priceLayout = priceLayout;
        this.divider = divider;
        this.scrollView = scrollView;
        this.footerRecycler = footerRecycler;
        this.headerLayout = headerLayout;
        this.introRecycler = introRecycler;
        this.coverImage = coverImage;
        this.bannerImage = bannerImage;
        this.bottomDivider = bottomDivider;
        this.originalPriceText = originalPriceText;
        this.priceText = priceText;
        this.planLayout = planLayout;
        this.discountText = discountText;
        this.noteIcon = noteIcon;
        this.lifetimeLayout = lifetimeLayout;
        this.footerLayout = footerLayout;
        this.noteText = noteText;
        this.bannerLayout = bannerLayout;
        this.planText = planText;
        this.subtitleText = subtitleText;
        this.monthlyLayout = monthlyLayout;
        this.primaryTabs = primaryTabs;
        this.payLayout = payLayout;
        this.topRecycler = topRecycler;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static VipPageBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root is not attached and gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VipPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes the inflater return the page root itself, and a non-null parent
        // still supplies layout params. Attaching is handled separately.
        View root = inflater.inflate(2131558675, parent, false);
        // A true attachToParent requires a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VipPageBinding bind(@NonNull View rootView) {
        // id holds the first required view that is missing
        int id;
        // The block runs thirty-five lookups. The first null breaks out with id naming that view,
        // so views later in the sequence are never searched for.
        missingId: {
            // This lookup uses a literal id, not an R.id constant. Whatever RecyclerView it finds
            // becomes the topRecycler field, despite the local's name.
            id = 2131362180;
            RecyclerView benefitRecycler = ViewBindings.findChildViewById(rootView, id);
            if (benefitRecycler == null) {
                break missingId;
            }

            // Checked second, so a layout missing both the first RecyclerView and this one reports
            // only the literal id above.
            id = R.id.headerLayout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.actionButton;
            MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }

            // Another literal id. The view found here is stored as the coverImage field.
            id = 2131362522;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.avatar_image;
            ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.badgeImage;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            // This second RecyclerView lookup, held as benefitRecycler2, is the one the
            // benefitRecycler field receives.
            id = R.id.benefitRecycler;
            RecyclerView benefitRecycler2 = ViewBindings.findChildViewById(rootView, id);
            if (benefitRecycler2 == null) {
                break missingId;
            }

            id = R.id.priceLayout;
            RelativeLayout priceLayout = ViewBindings.findChildViewById(rootView, id);
            if (priceLayout == null) {
                break missingId;
            }

            // The view under empty_text is kept in the local titleText and becomes the titleText
            // field.
            id = R.id.empty_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.subtitle_text;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.priceText;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.originalPriceText;
            TextView originalPriceText = ViewBindings.findChildViewById(rootView, id);
            if (originalPriceText == null) {
                break missingId;
            }

            id = R.id.discountText;
            TextView discountText = ViewBindings.findChildViewById(rootView, id);
            if (discountText == null) {
                break missingId;
            }

            id = R.id.bannerImage;
            // findChildViewById is generic and casts at the assignment. A view under this id that
            // is not an XCRoundRectImageView therefore throws ClassCastException here rather than
            // the missing-view error.
            XCRoundRectImageView bannerImage = ViewBindings.findChildViewById(rootView, id);
            if (bannerImage == null) {
                break missingId;
            }

            id = R.id.bannerLayout;
            LinearLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
            if (bannerLayout == null) {
                break missingId;
            }

            id = R.id.noteText;
            TextView noteText = ViewBindings.findChildViewById(rootView, id);
            if (noteText == null) {
                break missingId;
            }

            id = R.id.noteIcon;
            ImageView noteIcon = ViewBindings.findChildViewById(rootView, id);
            if (noteIcon == null) {
                break missingId;
            }

            id = R.id.planLayout;
            LinearLayout planLayout = ViewBindings.findChildViewById(rootView, id);
            if (planLayout == null) {
                break missingId;
            }

            id = R.id.planText;
            TextView planText = ViewBindings.findChildViewById(rootView, id);
            if (planText == null) {
                break missingId;
            }

            id = R.id.monthlyLayout;
            LinearLayout monthlyLayout = ViewBindings.findChildViewById(rootView, id);
            if (monthlyLayout == null) {
                break missingId;
            }

            id = R.id.introRecycler;
            // The same unchecked cast applies to this custom VipIntroRecycleView type, and to the
            // two VipTabLayout lookups further down.
            VipIntroRecycleView introRecycler = ViewBindings.findChildViewById(rootView, id);
            if (introRecycler == null) {
                break missingId;
            }

            id = R.id.yearlyLayout;
            LinearLayout yearlyLayout = ViewBindings.findChildViewById(rootView, id);
            if (yearlyLayout == null) {
                break missingId;
            }

            id = R.id.lifetimeLayout;
            LinearLayout lifetimeLayout = ViewBindings.findChildViewById(rootView, id);
            if (lifetimeLayout == null) {
                break missingId;
            }

            id = R.id.giftLayout;
            LinearLayout giftLayout = ViewBindings.findChildViewById(rootView, id);
            if (giftLayout == null) {
                break missingId;
            }

            id = R.id.couponLayout;
            LinearLayout couponLayout = ViewBindings.findChildViewById(rootView, id);
            if (couponLayout == null) {
                break missingId;
            }

            id = R.id.payLayout;
            LinearLayout payLayout = ViewBindings.findChildViewById(rootView, id);
            if (payLayout == null) {
                break missingId;
            }

            id = R.id.divider;
            // Declared as View, so this lookup can fail only by finding nothing.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.agreementLayout;
            LinearLayout agreementLayout = ViewBindings.findChildViewById(rootView, id);
            if (agreementLayout == null) {
                break missingId;
            }

            id = R.id.trialLayout;
            LinearLayout trialLayout = ViewBindings.findChildViewById(rootView, id);
            if (trialLayout == null) {
                break missingId;
            }

            id = R.id.bottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = R.id.scrollView;
            // Lookups search all descendants of rootView, so their order here need not follow how
            // the views nest in the layout.
            NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.primaryTabs;
            // primaryTabs is looked up before secondaryTabs, so if both are absent the error names
            // primaryTabs.
            VipTabLayout primaryTabs = ViewBindings.findChildViewById(rootView, id);
            if (primaryTabs == null) {
                break missingId;
            }

            id = R.id.secondaryTabs;
            VipTabLayout secondaryTabs = ViewBindings.findChildViewById(rootView, id);
            if (secondaryTabs == null) {
                break missingId;
            }

            id = R.id.footerRecycler;
            RecyclerView footerRecycler = ViewBindings.findChildViewById(rootView, id);
            if (footerRecycler == null) {
                break missingId;
            }

            id = R.id.footerLayout;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            // Arguments follow the constructor's parameter order. benefitRecycler2 fills the
            // benefitRecycler field, and the literal-id RecyclerView is the second-to-last
            // argument, filling topRecycler. The root cast throws ClassCastException for a root
            // that is not a LinearLayout.
            return new VipPageBinding((LinearLayout) rootView, actionButton, avatarImage, secondaryTabs, giftLayout, trialLayout, agreementLayout, benefitRecycler2, yearlyLayout, badgeImage, couponLayout, priceLayout, divider, scrollView, footerRecycler, headerLayout, introRecycler, coverImage, bannerImage, bottomDivider, originalPriceText, priceText, planLayout, discountText, noteIcon, lifetimeLayout, footerLayout, noteText, bannerLayout, planText, subtitleText, monthlyLayout, primaryTabs, payLayout, benefitRecycler, titleText);
        }
        // getResourceName also resolves the two literal ids, and it throws
        // Resources.NotFoundException instead if an id is unknown to the resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
