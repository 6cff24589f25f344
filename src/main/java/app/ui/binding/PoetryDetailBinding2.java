/*
 * Gives typed, non-null access to forty-eight child views of a poetry detail layout whose root is
 * a RelativeLayout. Both inflate overloads inflate the layout without attaching it, optionally add
 * it to a parent by hand, and pass the root to bind. bind can also be called directly on a view
 * inflated elsewhere. bind resolves each child by id in one fixed sequence and throws at the first
 * absent one; otherwise it hands every result to the private constructor. An instance therefore
 * exists only when all lookups have succeeded.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.NoScrollListView;
import com.daltetec.com.xichuangzhu.widget.PoetryAdFrame;
import com.daltetec.com.xichuangzhu.widget.PoetryAppreciationView;
import com.daltetec.com.xichuangzhu.widget.PoetryBookView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabBotView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabView;

public final class PoetryDetailBinding2 implements ViewBinding {
    /**
     * Kept private and returned through getRoot. Its static type is RelativeLayout because bind
     * casts the supplied root to that class before construction.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Public final fields let callers read and change the views but not replace them. Each field
     * is set once by the constructor.
     */
    @NonNull
    public final PoetryAdFrame adFrame;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout headerLayout;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final NoScrollListView noScrollList;

    /**
     * A plain TextView, unlike poemTitle just below, which is a FontTextView. bind enforces each
     * declared class through its assignment cast.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final FontTextView poemTitle;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final LinearLayout infoLayout;

    /**
     * Declared as plain View, so any view class carrying this id satisfies bind. The same holds
     * for separatorView.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final PoetryBookView bookView;

    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    @NonNull
    public final FlowLayout tagsLayout;

    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final ImageView shareIcon;

    @NonNull
    public final TextView commentCountText;

    @NonNull
    public final LinearLayout actionLayout;

    @NonNull
    public final FontTextView bodyText;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final PoetryAppreciationView appreciationView;

    @NonNull
    public final ImageView likeIcon;

    @NonNull
    public final ImageView collectIcon;

    @NonNull
    public final ImageView moreIcon;

    @NonNull
    public final TextView ratingText;

    @NonNull
    public final LinearLayout pagerLayout;

    @NonNull
    public final LinearLayout tabLayout;

    @NonNull
    public final HorizontalScrollView tabScroll;

    @NonNull
    public final ImageView tabIcon;

    @NonNull
    public final TextView tabTitleText;

    @NonNull
    public final TextView tabSubtitleText;

    @NonNull
    public final TextView tabCountText;

    @NonNull
    public final FrameLayout overlayFrame;

    @NonNull
    public final LinearLayout footerLayout;

    /**
     * A RelativeLayout separate from rootView, found under its own id like any other child.
     */
    @NonNull
    public final RelativeLayout toolbarLayout;

    @NonNull
    public final NestedScrollView nestedScroll;

    /**
     * contentTabView and contentTabBotView are separate custom views under separate ids, and both
     * must be present for bind to succeed.
     */
    @NonNull
    public final PoetryContentTabView contentTabView;

    @NonNull
    public final PoetryContentTabBotView contentTabBotView;

    @NonNull
    public final LinearLayout sidebarLayout;

    @NonNull
    public final NoScrollListView annotationList;

    @NonNull
    public final LinearLayout emptyLayout;

    /**
     * progressLayout and progressIcon are both required. A layout variant lacking either cannot be
     * bound by this class.
     */
    @NonNull
    public final LinearLayout progressLayout;

    @NonNull
    public final ImageView progressIcon;

    @NonNull
    public final LinearLayout statusLayout;

    @NonNull
    public final View separatorView;

    @NonNull
    public final LinearLayout sheetLayout;

    @NonNull
    public final FontTextView headlineText;

    @NonNull
    public final FontTextView subheadText;

    @NonNull
    public final TextView captionText;

    /**
     * Private, so the only way to get an instance is bind. The argument order must match the call
     * at the end of bind one for one, because many neighbouring parameters share a type and a swap
     * would still compile.
     */
    private PoetryDetailBinding2(@NonNull RelativeLayout rootView, @NonNull PoetryAdFrame adFrame,
            @NonNull LinearLayout contentLayout, @NonNull LinearLayout headerLayout,
            @NonNull ImageView coverImage, @NonNull NoScrollListView noScrollList,
            @NonNull TextView titleText, @NonNull FontTextView poemTitle,
            @NonNull TextView subtitleText, @NonNull LinearLayout infoLayout, @NonNull View divider,
            @NonNull PoetryBookView bookView, @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull FlowLayout tagsLayout, @NonNull LinearLayout bottomLayout, @NonNull ImageView shareIcon,
            @NonNull TextView commentCountText, @NonNull LinearLayout actionLayout,
            @NonNull FontTextView bodyText, @NonNull ImageButton backButton,
            @NonNull PoetryAppreciationView appreciationView, @NonNull ImageView likeIcon,
            @NonNull ImageView collectIcon, @NonNull ImageView moreIcon, @NonNull TextView ratingText,
            @NonNull LinearLayout pagerLayout, @NonNull LinearLayout tabLayout,
            @NonNull HorizontalScrollView tabScroll, @NonNull ImageView tabIcon,
            @NonNull TextView tabTitleText, @NonNull TextView tabSubtitleText,
            @NonNull TextView tabCountText, @NonNull FrameLayout overlayFrame,
            @NonNull LinearLayout footerLayout, @NonNull RelativeLayout toolbarLayout,
            @NonNull NestedScrollView nestedScroll, @NonNull PoetryContentTabView contentTabView,
            @NonNull PoetryContentTabBotView contentTabBotView, @NonNull LinearLayout sidebarLayout,
            @NonNull NoScrollListView annotationList, @NonNull LinearLayout emptyLayout,
            @NonNull LinearLayout progressLayout, @NonNull ImageView progressIcon,
            @NonNull LinearLayout statusLayout, @NonNull View separatorView,
            @NonNull LinearLayout sheetLayout, @NonNull FontTextView headlineText,
            @NonNull FontTextView subheadText, @NonNull TextView captionText) {
        this.rootView = rootView;
        this.adFrame = adFrame;
        this.contentLayout = contentLayout;
        this.headerLayout = headerLayout;
        this.coverImage = coverImage;
        this.noScrollList = noScrollList;
        this.titleText = titleText;
        this.poemTitle = poemTitle;
        this.subtitleText = subtitleText;
        this.infoLayout = infoLayout;
        this.divider = divider;
        this.bookView = bookView;
        this.coordinatorLayout = coordinatorLayout;
        this.tagsLayout = tagsLayout;
        this.bottomLayout = bottomLayout;
        this.shareIcon = shareIcon;
        this.commentCountText = commentCountText;
        this.actionLayout = actionLayout;
        this.bodyText = bodyText;
        this.backButton = backButton;
        this.appreciationView = appreciationView;
        this.likeIcon = likeIcon;
        this.collectIcon = collectIcon;
        this.moreIcon = moreIcon;
        this.ratingText = ratingText;
        this.pagerLayout = pagerLayout;
        this.tabLayout = tabLayout;
        this.tabScroll = tabScroll;
        this.tabIcon = tabIcon;
        this.tabTitleText = tabTitleText;
        this.tabSubtitleText = tabSubtitleText;
        this.tabCountText = tabCountText;
        this.overlayFrame = overlayFrame;
        this.footerLayout = footerLayout;
        this.toolbarLayout = toolbarLayout;
        this.nestedScroll = nestedScroll;
        this.contentTabView = contentTabView;
        this.contentTabBotView = contentTabBotView;
        this.sidebarLayout = sidebarLayout;
        this.annotationList = annotationList;
        this.emptyLayout = emptyLayout;
        this.progressLayout = progressLayout;
        this.progressIcon = progressIcon;
        this.statusLayout = statusLayout;
        this.separatorView = separatorView;
        this.sheetLayout = sheetLayout;
        this.headlineText = headlineText;
        this.subheadText = subheadText;
        this.captionText = captionText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the root stored at construction, typed as RelativeLayout so callers need no
        // cast.
        return rootView;
    }

    @NonNull
    public static PoetryDetailBinding2 inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment, so the root's XML layout parameters are not
        // applied against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PoetryDetailBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is passed even when attaching, because inflate with attachToRoot set returns the
        // parent rather than the new layout, and bind needs the layout's own root.
        View root = inflater.inflate(2131558588, parent, false);
        // With attachToParent true, parent must be non-null, since addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any missing child makes bind throw. A layout that drops one of these ids therefore fails
        // here on first inflation rather than later when the field is used.
        return bind(root);
    }

    @NonNull
    public static PoetryDetailBinding2 bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // Every lookup writes the single id variable just before searching, so after a break it
        // holds exactly the id that failed. The statements after the block run only on such a
        // break.
        missingId: {
            id = 2131361903;
            // findChildViewById is generic, so the found view is cast to the declared variable
            // type on assignment. A view of the wrong class under this id throws
            // ClassCastException instead of taking the missing-id path.
            PoetryAdFrame adFrame = ViewBindings.findChildViewById(rootView, id);
            if (adFrame == null) {
                break missingId;
            }

            id = 2131361907;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131361908;
            // contentLayout and headerLayout are both LinearLayout, so this lookup order must
            // match the constructor's parameter order or the two fields would be crossed without
            // any error.
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = 2131362102;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = 2131362105;
            // NoScrollListView is looked up twice in this method, here and for annotationList,
            // under different ids, and each must be present.
            NoScrollListView noScrollList = ViewBindings.findChildViewById(rootView, id);
            if (noScrollList == null) {
                break missingId;
            }

            id = 2131362106;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131362113;
            // FontTextView is used for poemTitle, bodyText, headlineText and subheadText, while
            // the other text fields are plain TextView. Moving an id between the two kinds changes
            // which cast must succeed.
            FontTextView poemTitle = ViewBindings.findChildViewById(rootView, id);
            if (poemTitle == null) {
                break missingId;
            }

            id = 2131362117;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = 2131362122;
            LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = 2131362131;
            // Because the variable is a plain View, the assignment needs no narrowing cast, and
            // only the null check can reject this entry.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = 2131362204;
            PoetryBookView bookView = ViewBindings.findChildViewById(rootView, id);
            if (bookView == null) {
                break missingId;
            }

            id = 2131362229;
            // A CoordinatorLayout found beneath the RelativeLayout root, looked up like any other
            // child rather than serving as the root.
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = 2131362437;
            FlowLayout tagsLayout = ViewBindings.findChildViewById(rootView, id);
            if (tagsLayout == null) {
                break missingId;
            }

            id = 2131362439;
            LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = 2131362668;
            ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
            if (shareIcon == null) {
                break missingId;
            }

            id = 2131362669;
            TextView commentCountText = ViewBindings.findChildViewById(rootView, id);
            if (commentCountText == null) {
                break missingId;
            }

            id = 2131362918;
            LinearLayout actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            id = 2131362919;
            FontTextView bodyText = ViewBindings.findChildViewById(rootView, id);
            if (bodyText == null) {
                break missingId;
            }

            id = 2131363189;
            // The only ImageButton. A view under this id that is an ImageView but not an
            // ImageButton fails the assignment cast.
            ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = 2131363247;
            PoetryAppreciationView appreciationView = ViewBindings.findChildViewById(rootView, id);
            if (appreciationView == null) {
                break missingId;
            }

            id = 2131363420;
            ImageView likeIcon = ViewBindings.findChildViewById(rootView, id);
            if (likeIcon == null) {
                break missingId;
            }

            id = 2131363622;
            ImageView collectIcon = ViewBindings.findChildViewById(rootView, id);
            if (collectIcon == null) {
                break missingId;
            }

            id = 2131364322;
            ImageView moreIcon = ViewBindings.findChildViewById(rootView, id);
            if (moreIcon == null) {
                break missingId;
            }

            id = 2131364323;
            TextView ratingText = ViewBindings.findChildViewById(rootView, id);
            if (ratingText == null) {
                break missingId;
            }

            id = 2131364484;
            LinearLayout pagerLayout = ViewBindings.findChildViewById(rootView, id);
            if (pagerLayout == null) {
                break missingId;
            }

            id = 2131364485;
            // pagerLayout and tabLayout are both LinearLayout. Swapping their ids in the layout
            // would bind without error but wire each field to the other view.
            LinearLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = 2131364486;
            HorizontalScrollView tabScroll = ViewBindings.findChildViewById(rootView, id);
            if (tabScroll == null) {
                break missingId;
            }

            id = 2131364547;
            ImageView tabIcon = ViewBindings.findChildViewById(rootView, id);
            if (tabIcon == null) {
                break missingId;
            }

            id = 2131364589;
            TextView tabTitleText = ViewBindings.findChildViewById(rootView, id);
            if (tabTitleText == null) {
                break missingId;
            }

            id = 2131364591;
            TextView tabSubtitleText = ViewBindings.findChildViewById(rootView, id);
            if (tabSubtitleText == null) {
                break missingId;
            }

            id = 2131364592;
            TextView tabCountText = ViewBindings.findChildViewById(rootView, id);
            if (tabCountText == null) {
                break missingId;
            }

            // overlayFrame is tried before footerLayout and toolbarLayout even though their ids
            // are lower. If several of these three are absent, the exception names overlayFrame.
            id = 2131364596;
            FrameLayout overlayFrame = ViewBindings.findChildViewById(rootView, id);
            if (overlayFrame == null) {
                break missingId;
            }

            id = 2131364594;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = 2131364595;
            RelativeLayout toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }

            id = 2131364601;
            // This is the androidx.core NestedScrollView, not the framework ScrollView, so a
            // framework ScrollView under this id would fail the cast.
            NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
            if (nestedScroll == null) {
                break missingId;
            }

            id = 2131364602;
            PoetryContentTabView contentTabView = ViewBindings.findChildViewById(rootView, id);
            if (contentTabView == null) {
                break missingId;
            }

            id = 2131364603;
            PoetryContentTabBotView contentTabBotView = ViewBindings.findChildViewById(rootView, id);
            if (contentTabBotView == null) {
                break missingId;
            }

            id = 2131364604;
            LinearLayout sidebarLayout = ViewBindings.findChildViewById(rootView, id);
            if (sidebarLayout == null) {
                break missingId;
            }

            id = 2131364820;
            NoScrollListView annotationList = ViewBindings.findChildViewById(rootView, id);
            if (annotationList == null) {
                break missingId;
            }

            id = 2131364827;
            // Required regardless of visibility, since lookup by id also finds views that are not
            // shown.
            LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
            if (emptyLayout == null) {
                break missingId;
            }

            id = 2131365044;
            LinearLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
            if (progressLayout == null) {
                break missingId;
            }

            id = 2131365151;
            ImageView progressIcon = ViewBindings.findChildViewById(rootView, id);
            if (progressIcon == null) {
                break missingId;
            }

            id = 2131365444;
            LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
            if (statusLayout == null) {
                break missingId;
            }

            id = 2131366195;
            // A second plain View lookup. Like divider, it accepts any view class.
            View separatorView = ViewBindings.findChildViewById(rootView, id);
            if (separatorView == null) {
                break missingId;
            }

            id = 2131366278;
            LinearLayout sheetLayout = ViewBindings.findChildViewById(rootView, id);
            if (sheetLayout == null) {
                break missingId;
            }

            id = 2131366311;
            // headlineText and subheadText must be FontTextView instances, while captionText below
            // is a plain TextView.
            FontTextView headlineText = ViewBindings.findChildViewById(rootView, id);
            if (headlineText == null) {
                break missingId;
            }

            id = 2131366328;
            FontTextView subheadText = ViewBindings.findChildViewById(rootView, id);
            if (subheadText == null) {
                break missingId;
            }

            id = 2131366329;
            // The last lookup. If it passes, all forty-eight children are non-null and
            // construction can proceed.
            TextView captionText = ViewBindings.findChildViewById(rootView, id);
            if (captionText == null) {
                break missingId;
            }

            // The root is cast only after every child lookup has passed. A missing child is
            // therefore reported first, and a root of another class with all children present
            // throws ClassCastException.
            return new PoetryDetailBinding2((RelativeLayout) rootView, adFrame, contentLayout,
                    headerLayout, coverImage, noScrollList, titleText, poemTitle, subtitleText, infoLayout,
                    divider, bookView, coordinatorLayout, tagsLayout, bottomLayout, shareIcon, commentCountText,
                    actionLayout, bodyText, backButton, appreciationView, likeIcon, collectIcon, moreIcon, ratingText,
                    pagerLayout, tabLayout, tabScroll, tabIcon, tabTitleText, tabSubtitleText, tabCountText, overlayFrame,
                    footerLayout, toolbarLayout, nestedScroll, contentTabView, contentTabBotView, sidebarLayout, annotationList,
                    emptyLayout, progressLayout, progressIcon, statusLayout, separatorView, sheetLayout, headlineText,
                    subheadText, captionText);
        }
        // Converts the numeric id into its full resource name for the message. An id absent from
        // the resources would make getResourceName throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing view is reported even if several are absent, because the block
        // was left at that lookup.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
