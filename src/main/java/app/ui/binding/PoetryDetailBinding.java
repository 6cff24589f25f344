/*
 * Gives typed, non-null access to a view tree rooted at a RelativeLayout with thirty-five required
 * descendants, ranging from platform widgets and AndroidX containers to the app's own widget
 * classes such as PoetryAdFrame, FontTextView and NoScrollListView. Both inflate overloads inflate
 * one layout resource and pass the result to bind, and bind is the only caller of the private
 * constructor. bind looks up every id in a fixed order and stops at the first missing one,
 * throwing NullPointerException with that id's resource name. Fields, constructor parameters,
 * lookups and constructor arguments all follow the same order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.NoScrollListView;
import com.daltetec.com.xichuangzhu.widget.PoetryAdFrame;
import com.daltetec.com.xichuangzhu.widget.PoetryAppreciationView;
import com.daltetec.com.xichuangzhu.widget.PoetryBookView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabBotView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabView;

/**
 * Final, with a private constructor, so callers get instances only through inflate or bind.
 */
public final class PoetryDetailBinding implements ViewBinding {
    
    @NonNull
    private final RelativeLayout root;
    
    /**
     * Declared as PoetryAdFrame rather than View. findChildViewById is generic, so the cast to
     * this type happens when bind assigns the result, and a view of another class under ad_frame
     * throws ClassCastException there instead of the missing-view error.
     */
    @NonNull
    public final PoetryAdFrame adFrame;
    
    @NonNull
    public final LinearLayout containerTop;
    
    @NonNull
    public final LinearLayout containerBottom;
    
    @NonNull
    public final ImageView image;
    
    /**
     * One of two NoScrollListView fields: this one comes from list_view and secondListView from
     * second_list_view, so type alone does not tell them apart.
     */
    @NonNull
    public final NoScrollListView listView;
    
    @NonNull
    public final TextView titleView;
    
    @NonNull
    public final FontTextView fontTitle;
    
    @NonNull
    public final TextView authorView;
    
    @NonNull
    public final LinearLayout sectionLayout;
    
    /**
     * Held as a plain View, so bind accepts whatever widget class the layout puts under divider;
     * dividerBottom works the same way.
     */
    @NonNull
    public final View divider;
    
    @NonNull
    public final PoetryBookView bookView;
    
    /**
     * A CoordinatorLayout found below the RelativeLayout root, not the root itself, because
     * findChildViewById searches only the root's children and their descendants.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;
    
    @NonNull
    public final FlowLayout flowLayout;
    
    @NonNull
    public final LinearLayout leftLayout;
    
    @NonNull
    public final LinearLayout rightLayout;
    
    /**
     * One of four FontTextView fields, along with fontTitle, fontSubtitle and fontFooter, each
     * from its own font_ id.
     */
    @NonNull
    public final FontTextView fontContent;
    
    @NonNull
    public final ImageButton menuButton;
    
    @NonNull
    public final PoetryAppreciationView appreciationView;
    
    @NonNull
    public final LinearLayout tabLayout;
    
    @NonNull
    public final LinearLayout tabContainer;
    
    /**
     * Scrolls horizontally and is separate from nestedScroll, the NestedScrollView bound from
     * nested_scroll.
     */
    @NonNull
    public final HorizontalScrollView scrollHorizontal;
    
    /**
     * Looked up by detail_label_one rather than label_one, so this field and labelTwo use
     * different ids from the label fields of ButtonPanelBinding2.
     */
    @NonNull
    public final TextView labelOne;
    
    @NonNull
    public final TextView labelTwo;
    
    @NonNull
    public final NestedScrollView nestedScroll;
    
    @NonNull
    public final PoetryContentTabView contentTab;
    
    /**
     * Holds the PoetryContentTabBotView type from content_tab_bottom, which is a different class
     * from contentTab's PoetryContentTabView.
     */
    @NonNull
    public final PoetryContentTabBotView contentTabBottom;
    
    @NonNull
    public final NoScrollListView secondListView;
    
    @NonNull
    public final LinearLayout footerLayout;
    
    @NonNull
    public final LinearLayout headerLayout;
    
    @NonNull
    public final LinearLayout commentLayout;
    
    @NonNull
    public final View dividerBottom;
    
    @NonNull
    public final LinearLayout shareLayout;
    
    @NonNull
    public final FontTextView fontSubtitle;
    
    @NonNull
    public final FontTextView fontFooter;
    
    @NonNull
    public final TextView footerText;
    
    /**
     * Eleven parameters are LinearLayout and several more share TextView, FontTextView or
     * NoScrollListView, so swapping two same-typed arguments still compiles but binds views to the
     * wrong fields; keep this list in the order bind passes them.
     */
    private PoetryDetailBinding(@NonNull RelativeLayout root,
            @NonNull PoetryAdFrame adFrame, @NonNull LinearLayout containerTop,
            @NonNull LinearLayout containerBottom, @NonNull ImageView image,
            @NonNull NoScrollListView listView, @NonNull TextView titleView,
            @NonNull FontTextView fontTitle, @NonNull TextView authorView,
            @NonNull LinearLayout sectionLayout, @NonNull View divider,
            @NonNull PoetryBookView bookView,
            @NonNull CoordinatorLayout coordinatorLayout, @NonNull FlowLayout flowLayout,
            @NonNull LinearLayout leftLayout, @NonNull LinearLayout rightLayout,
            @NonNull FontTextView fontContent, @NonNull ImageButton menuButton,
            @NonNull PoetryAppreciationView appreciationView,
            @NonNull LinearLayout tabLayout, @NonNull LinearLayout tabContainer,
            @NonNull HorizontalScrollView scrollHorizontal, @NonNull TextView labelOne,
            @NonNull TextView labelTwo, @NonNull NestedScrollView nestedScroll,
            @NonNull PoetryContentTabView contentTab,
            @NonNull PoetryContentTabBotView contentTabBottom,
            @NonNull NoScrollListView secondListView, @NonNull LinearLayout footerLayout,
            @NonNull LinearLayout headerLayout, @NonNull LinearLayout commentLayout,
            @NonNull View dividerBottom, @NonNull LinearLayout shareLayout,
            @NonNull FontTextView fontSubtitle, @NonNull FontTextView fontFooter,
            @NonNull TextView footerText) {
        this.root = root;
        this.adFrame = adFrame;
        this.containerTop = containerTop;
        this.containerBottom = containerBottom;
        this.image = image;
        this.listView = listView;
        this.titleView = titleView;
        this.fontTitle = fontTitle;
        this.authorView = authorView;
        this.sectionLayout = sectionLayout;
        this.divider = divider;
        this.bookView = bookView;
        this.coordinatorLayout = coordinatorLayout;
        this.flowLayout = flowLayout;
        this.leftLayout = leftLayout;
        this.rightLayout = rightLayout;
        this.fontContent = fontContent;
        this.menuButton = menuButton;
        this.appreciationView = appreciationView;
        this.tabLayout = tabLayout;
        this.tabContainer = tabContainer;
        this.scrollHorizontal = scrollHorizontal;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.nestedScroll = nestedScroll;
        this.contentTab = contentTab;
        this.contentTabBottom = contentTabBottom;
        this.secondListView = secondListView;
        this.footerLayout = footerLayout;
        this.headerLayout = headerLayout;
        this.commentLayout = commentLayout;
        this.dividerBottom = dividerBottom;
        this.shareLayout = shareLayout;
        this.fontSubtitle = fontSubtitle;
        this.fontFooter = fontFooter;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        // Returns the same RelativeLayout that bind received, typed more narrowly than the View
        // declared by ViewBinding.
        return root;
    }

    @NonNull
    public static PoetryDetailBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the inflated root gets no layout params from a container and
        // stays unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PoetryDetailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the RelativeLayout itself; with true it
        // would return the parent. A given parent is still used for layout params.
        View root = inflater.inflate(2131559182, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true, since addView is called on
            // it without a check.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PoetryDetailBinding bind(@NonNull View rootView) {
        // Every child is required; id keeps the last one looked up for the error message.
        int id;
        // Each lookup sets id before it searches, so when a break leaves the block, id names the
        // view that was not found. Example: if container_top is absent, ad_frame has already
        // passed, id holds R.id.container_top, and none of the later thirty-three lookups run.
        missingId: {
            id = R.id.ad_frame;
            // If rootView is not a ViewGroup, findChildViewById has no children to search and
            // returns null, so the error then names ad_frame.
            PoetryAdFrame adFrame = ViewBindings.findChildViewById(rootView, id);
            if (adFrame == null) {
                break missingId;
            }

            id = R.id.container_top;
            LinearLayout containerTop = ViewBindings.findChildViewById(rootView, id);
            if (containerTop == null) {
                break missingId;
            }

            id = R.id.container_bottom;
            LinearLayout containerBottom = ViewBindings.findChildViewById(rootView, id);
            if (containerBottom == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.list_view;
            NoScrollListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            id = R.id.title_view;
            TextView titleView = ViewBindings.findChildViewById(rootView, id);
            if (titleView == null) {
                break missingId;
            }

            id = R.id.font_title;
            FontTextView fontTitle = ViewBindings.findChildViewById(rootView, id);
            if (fontTitle == null) {
                break missingId;
            }

            id = R.id.author_view;
            TextView authorView = ViewBindings.findChildViewById(rootView, id);
            if (authorView == null) {
                break missingId;
            }

            id = R.id.section_layout;
            LinearLayout sectionLayout = ViewBindings.findChildViewById(rootView, id);
            if (sectionLayout == null) {
                break missingId;
            }

            id = R.id.divider;
            // No cast narrower than View is applied here, so this lookup fails only when the id is
            // absent.
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.book_view;
            PoetryBookView bookView = ViewBindings.findChildViewById(rootView, id);
            if (bookView == null) {
                break missingId;
            }

            id = R.id.coordinator_layout;
            // Any class that is a CoordinatorLayout or a subclass passes this assignment.
            CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
            if (coordinatorLayout == null) {
                break missingId;
            }

            id = R.id.flow_layout;
            FlowLayout flowLayout = ViewBindings.findChildViewById(rootView, id);
            if (flowLayout == null) {
                break missingId;
            }

            id = R.id.left_layout;
            LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
            if (leftLayout == null) {
                break missingId;
            }

            id = R.id.right_layout;
            LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
            if (rightLayout == null) {
                break missingId;
            }

            id = R.id.font_content;
            FontTextView fontContent = ViewBindings.findChildViewById(rootView, id);
            if (fontContent == null) {
                break missingId;
            }

            id = R.id.menu_button;
            ImageButton menuButton = ViewBindings.findChildViewById(rootView, id);
            if (menuButton == null) {
                break missingId;
            }

            id = R.id.appreciation_view;
            PoetryAppreciationView appreciationView = ViewBindings.findChildViewById(rootView, id);
            if (appreciationView == null) {
                break missingId;
            }

            id = R.id.tab_layout;
            LinearLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.tab_container;
            LinearLayout tabContainer = ViewBindings.findChildViewById(rootView, id);
            if (tabContainer == null) {
                break missingId;
            }

            id = R.id.scroll_horizontal;
            HorizontalScrollView scrollHorizontal = ViewBindings.findChildViewById(rootView, id);
            if (scrollHorizontal == null) {
                break missingId;
            }

            // The detail_ prefix in these two ids decides which views are found; renaming the
            // fields does not change that.
            id = R.id.detail_label_one;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = R.id.detail_label_two;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = R.id.nested_scroll;
            NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
            if (nestedScroll == null) {
                break missingId;
            }

            id = R.id.content_tab;
            PoetryContentTabView contentTab = ViewBindings.findChildViewById(rootView, id);
            if (contentTab == null) {
                break missingId;
            }

            id = R.id.content_tab_bottom;
            PoetryContentTabBotView contentTabBottom = ViewBindings.findChildViewById(rootView, id);
            if (contentTabBottom == null) {
                break missingId;
            }

            id = R.id.second_list_view;
            NoScrollListView secondListView = ViewBindings.findChildViewById(rootView, id);
            if (secondListView == null) {
                break missingId;
            }

            id = R.id.footer_layout;
            LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
            if (footerLayout == null) {
                break missingId;
            }

            id = R.id.header_layout;
            LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }

            id = R.id.comment_layout;
            LinearLayout commentLayout = ViewBindings.findChildViewById(rootView, id);
            if (commentLayout == null) {
                break missingId;
            }

            id = R.id.divider_bottom;
            // A plain View lookup, like divider.
            View dividerBottom = ViewBindings.findChildViewById(rootView, id);
            if (dividerBottom == null) {
                break missingId;
            }

            id = R.id.share_layout;
            LinearLayout shareLayout = ViewBindings.findChildViewById(rootView, id);
            if (shareLayout == null) {
                break missingId;
            }

            id = R.id.font_subtitle;
            FontTextView fontSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (fontSubtitle == null) {
                break missingId;
            }

            id = R.id.font_footer;
            FontTextView fontFooter = ViewBindings.findChildViewById(rootView, id);
            if (fontFooter == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Thirty-five arguments in constructor order. The RelativeLayout cast runs only after
            // every child was found and throws ClassCastException if the root is of another type.
            return new PoetryDetailBinding((RelativeLayout) rootView, adFrame, containerTop,
                    containerBottom, image, listView, titleView, fontTitle, authorView,
                    sectionLayout, divider, bookView, coordinatorLayout, flowLayout,
                    leftLayout, rightLayout, fontContent, menuButton, appreciationView,
                    tabLayout, tabContainer, scrollHorizontal, labelOne, labelTwo,
                    nestedScroll, contentTab, contentTabBottom, secondListView, footerLayout,
                    headerLayout, commentLayout, dividerBottom, shareLayout, fontSubtitle,
                    fontFooter, footerText);
        }
        // getResourceName gives the package:type/entry form of the id, so a missing footer_text
        // yields a message ending in id/footer_text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
