/*
 * Holds typed references to the views of one reader layout, so callers reach them without calling
 * findViewById themselves. inflate and inflateWithParent inflate the layout and pass its root to
 * bind, and bind can also be called on a root that is already inflated. bind looks up forty-seven
 * required IDs under the root in a fixed order and stops at the first one that is absent, throwing
 * a NullPointerException that names its resource. On success the private constructor stores each
 * view in a public final field. The root, cast to CoordinatorLayout, is stored twice, as rootView
 * and as coordinatorContent. Most field names do not follow the XML IDs, so the ID behind each
 * field is noted on that field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.R;
import com.fenrerex.reader.page.PageView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * 阅读页布局的 ViewBinding 类。
 */
public final class ReaderBinding implements ViewBinding {

    /** 整个布局的根视图。 */
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Bound to R.id.headerLayout in bind. Like every public field here, it is final and non-null
     * once bind has returned, so callers need no null checks.
     */
    @NonNull
    public final LinearLayout headerLayout;

    /**
     * Holds the TextView found under R.id.title.
     */
    @NonNull
    public final TextView titleText;

    /**
     * Holds the FrameLayout found under R.id.line. The name does not follow the ID, so when
     * editing the XML, search for the ID and not for this field name.
     */
    @NonNull
    public final FrameLayout coverFrame;

    /**
     * Holds the TextView found under R.id.subtitle.
     */
    @NonNull
    public final TextView authorText;

    /**
     * Holds the ImageView under R.id.image. The view with ID R.id.coverImage goes to backImage
     * instead, because bind passes its arguments by position, not by name.
     */
    @NonNull
    public final ImageView coverImage;

    /**
     * Holds the AppBarLayout found under R.id.zhanshiappbar.
     */
    @NonNull
    public final AppBarLayout appBar;

    /**
     * Holds the ImageView found under R.id.xiangji_shape.
     */
    @NonNull
    public final ImageView shareImage;

    /**
     * Holds the view under R.id.shuju. It is typed only as View, so any widget-specific method
     * needs a cast by the caller.
     */
    @NonNull
    public final View dividerView;

    /**
     * Holds the ImageView under R.id.coverImage, as placed by the argument order in bind.
     */
    @NonNull
    public final ImageView backImage;

    /**
     * Holds the ImageView found under R.id.nightImage.
     */
    @NonNull
    public final ImageView menuImage;

    /**
     * Holds the FrameLayout found under R.id.containerFooter.
     */
    @NonNull
    public final FrameLayout bottomFrame;

    /**
     * Not looked up by ID. bind casts the root view itself into this field, so it is the same
     * object that getRoot returns.
     */
    @NonNull
    public final CoordinatorLayout coordinatorContent;

    /**
     * Holds the ImageView found under R.id.function.
     */
    @NonNull
    public final ImageView moreImage;

    /**
     * Holds the RecyclerView under R.id.recyclerView. The binding only stores it, so any adapter
     * or layout manager must be set by the caller.
     */
    @NonNull
    public final RecyclerView chapterList;

    /**
     * Holds the LinearLayout found under R.id.linearContainer.
     */
    @NonNull
    public final LinearLayout bottomPanel;

    /**
     * Holds the ImageView under R.id.settings. The neighbouring settingsPanel takes the different
     * ID R.id.settingsContainer.
     */
    @NonNull
    public final ImageView brightnessImage;

    /**
     * Holds the LinearLayout found under R.id.settingsContainer.
     */
    @NonNull
    public final LinearLayout settingsPanel;

    /**
     * Holds the view under R.id.expand. The lookup is typed as PageView, so the view with that ID
     * in the layout must be a PageView, or the assignment in bind throws a ClassCastException.
     */
    @NonNull
    public final PageView pageView;

    /**
     * Holds the SeekBar under R.id.seekBar. Nothing here sets its range or listener.
     */
    @NonNull
    public final SeekBar progressBar;

    /**
     * Holds the FrameLayout found under R.id.process.
     */
    @NonNull
    public final FrameLayout progressFrame;

    /**
     * Holds the ImageView under R.id.leftImage. It sits next to prevText, which comes from
     * R.id.left.
     */
    @NonNull
    public final ImageView prevImage;

    /**
     * Holds the TextView found under R.id.left.
     */
    @NonNull
    public final TextView prevText;

    /**
     * Holds the ImageView under R.id.rightImage, the counterpart of prevImage.
     */
    @NonNull
    public final ImageView nextImage;

    /**
     * Holds the TextView found under R.id.right.
     */
    @NonNull
    public final TextView nextText;

    /**
     * Holds the ImageView under R.id.fontImage, one of the few fields whose name matches its ID.
     */
    @NonNull
    public final ImageView fontImage;

    /**
     * Holds the TextView found under R.id.fontText.
     */
    @NonNull
    public final TextView fontText;

    /**
     * Holds the TextView found under R.id.typographyText.
     */
    @NonNull
    public final TextView spacingText;

    /**
     * Holds the ImageView found under R.id.themeImage.
     */
    @NonNull
    public final ImageView themeImage;

    /**
     * Holds the ImageView found under R.id.markImage.
     */
    @NonNull
    public final ImageView bookmarkImage;

    /**
     * Holds the ImageView found under R.id.swImage.
     */
    @NonNull
    public final ImageView noteImage;

    /**
     * Holds the ImageView found under R.id.plusImage.
     */
    @NonNull
    public final ImageView shelfImage;

    /**
     * Holds the androidx appcompat Toolbar under R.id.toolbar. A framework android.widget.Toolbar
     * with that ID is not of this class, so the typed lookup in bind would throw a
     * ClassCastException.
     */
    @NonNull
    public final Toolbar toolbar;

    /**
     * Holds the LinearLayout found under R.id.toolName.
     */
    @NonNull
    public final LinearLayout toolbarLayout;

    /**
     * Holds the TextView found under R.id.tool_title.
     */
    @NonNull
    public final TextView toolbarTitle;

    /**
     * Holds the ImageView found under R.id.tool_leftImage.
     */
    @NonNull
    public final ImageView toolbarIcon;

    /**
     * Holds the TextView found under R.id.tool_subTitle.
     */
    @NonNull
    public final TextView toolbarSubtitle;

    /**
     * Holds the NestedScrollView found under R.id.scrollChapter.
     */
    @NonNull
    public final NestedScrollView scrollContent;

    /**
     * Holds the TextView found under R.id.tvTitle.
     */
    @NonNull
    public final TextView scrollTitle;

    /**
     * Holds the TextView found under R.id.contentText.
     */
    @NonNull
    public final TextView scrollText;

    /**
     * Holds the plain View under R.id.fgx. The separator numbering is shifted by one against the
     * IDs: separatorTwo is fgx1 and separatorThree is fgx2.
     */
    @NonNull
    public final View separatorOne;

    /**
     * Holds the plain View found under R.id.fgx1.
     */
    @NonNull
    public final View separatorTwo;

    /**
     * Holds the plain View found under R.id.fgx2.
     */
    @NonNull
    public final View separatorThree;

    /**
     * Holds the ImageView found under R.id.footerImage.
     */
    @NonNull
    public final ImageView footerIcon;

    /**
     * Holds the TextView found under R.id.footerText.
     */
    @NonNull
    public final TextView footerText;

    /**
     * Holds the LinearLayout found under R.id.footerLeftLayout.
     */
    @NonNull
    public final LinearLayout footerLeftLayout;

    /**
     * Holds the LinearLayout found under R.id.footerRightLayout.
     */
    @NonNull
    public final LinearLayout footerRightLayout;

    /**
     * Holds the TextView found under R.id.footerLeftOrRightText.
     */
    @NonNull
    public final TextView footerLabel;

    /**
     * Holds the LinearLayout under R.id.footerPanel. It is the last lookup in bind, so it is
     * checked only after all forty-six other lookups have succeeded.
     */
    @NonNull
    public final LinearLayout footerPanel;

    /**
     * Private, so the only way to get an instance is through bind, which has already found every
     * view. Parameters are tied to fields purely by position. If the order here or in bind's call
     * changes without the other, the wrong view is stored. The compiler catches this only when the
     * two types differ, and the many ImageView and TextView neighbours would swap silently.
     */
    private ReaderBinding(@NonNull CoordinatorLayout rootView,
                          @NonNull LinearLayout headerLayout,
                          @NonNull TextView titleText,
                          @NonNull FrameLayout coverFrame,
                          @NonNull TextView authorText,
                          @NonNull ImageView coverImage,
                          @NonNull AppBarLayout appBar,
                          @NonNull ImageView shareImage,
                          @NonNull View dividerView,
                          @NonNull ImageView backImage,
                          @NonNull ImageView menuImage,
                          @NonNull FrameLayout bottomFrame,
                          @NonNull CoordinatorLayout coordinatorContent,
                          @NonNull ImageView moreImage,
                          @NonNull RecyclerView chapterList,
                          @NonNull LinearLayout bottomPanel,
                          @NonNull ImageView brightnessImage,
                          @NonNull LinearLayout settingsPanel,
                          @NonNull PageView pageView,
                          @NonNull SeekBar progressBar,
                          @NonNull FrameLayout progressFrame,
                          @NonNull ImageView prevImage,
                          @NonNull TextView prevText,
                          @NonNull ImageView nextImage,
                          @NonNull TextView nextText,
                          @NonNull ImageView fontImage,
                          @NonNull TextView fontText,
                          @NonNull TextView spacingText,
                          @NonNull ImageView themeImage,
                          @NonNull ImageView bookmarkImage,
                          @NonNull ImageView noteImage,
                          @NonNull ImageView shelfImage,
                          @NonNull Toolbar toolbar,
                          @NonNull LinearLayout toolbarLayout,
                          @NonNull TextView toolbarTitle,
                          @NonNull ImageView toolbarIcon,
                          @NonNull TextView toolbarSubtitle,
                          @NonNull NestedScrollView scrollContent,
                          @NonNull TextView scrollTitle,
                          @NonNull TextView scrollText,
                          @NonNull View separatorOne,
                          @NonNull View separatorTwo,
                          @NonNull View separatorThree,
                          @NonNull ImageView footerIcon,
                          @NonNull TextView footerText,
                          @NonNull LinearLayout footerLeftLayout,
                          @NonNull LinearLayout footerRightLayout,
                          @NonNull TextView footerLabel,
                          @NonNull LinearLayout footerPanel) {
        // These are plain assignments with no checks. The non-null guarantee on every field comes
        // entirely from the lookups in bind.
        this.rootView = rootView;
        this.headerLayout = headerLayout;
        this.titleText = titleText;
        this.coverFrame = coverFrame;
        this.authorText = authorText;
        this.coverImage = coverImage;
        this.appBar = appBar;
        this.shareImage = shareImage;
        this.dividerView = dividerView;
        this.backImage = backImage;
        this.menuImage = menuImage;
        this.bottomFrame = bottomFrame;
        // bind passes the same cast root for both rootView and this field, so the two always refer
        // to one object.
        this.coordinatorContent = coordinatorContent;
        this.moreImage = moreImage;
        this.chapterList = chapterList;
        this.bottomPanel = bottomPanel;
        this.brightnessImage = brightnessImage;
        this.settingsPanel = settingsPanel;
        this.pageView = pageView;
        this.progressBar = progressBar;
        this.progressFrame = progressFrame;
        this.prevImage = prevImage;
        this.prevText = prevText;
        this.nextImage = nextImage;
        this.nextText = nextText;
        this.fontImage = fontImage;
        this.fontText = fontText;
        this.spacingText = spacingText;
        this.themeImage = themeImage;
        this.bookmarkImage = bookmarkImage;
        this.noteImage = noteImage;
        this.shelfImage = shelfImage;
        this.toolbar = toolbar;
        this.toolbarLayout = toolbarLayout;
        this.toolbarTitle = toolbarTitle;
        this.toolbarIcon = toolbarIcon;
        this.toolbarSubtitle = toolbarSubtitle;
        this.scrollContent = scrollContent;
        this.scrollTitle = scrollTitle;
        this.scrollText = scrollText;
        this.separatorOne = separatorOne;
        this.separatorTwo = separatorTwo;
        this.separatorThree = separatorThree;
        this.footerIcon = footerIcon;
        this.footerText = footerText;
        this.footerLeftLayout = footerLeftLayout;
        this.footerRightLayout = footerRightLayout;
        this.footerLabel = footerLabel;
        this.footerPanel = footerPanel;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        // Returns the CoordinatorLayout cast in bind. The narrowed return type, allowed because
        // ViewBinding declares getRoot returning View, saves callers a cast.
        return rootView;
    }

    @NonNull
    public static ReaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent and no attach, so inflation gives the root no parent layout params. The
        // caller must add getRoot() to a view hierarchy itself.
        return inflateWithParent(inflater, null, false);
    }

    @NonNull
    public static ReaderBinding inflateWithParent(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        // Inflates with attachToRoot false even when attachToParent is true. A non-null parent
        // still supplies layout params for the root, and the explicit addView below does the
        // attaching. The integer literal is the layout resource handed to LayoutInflater.inflate.
        View root = inflater.inflate(2131558621, parent, false);
        if (attachToParent) {
            // Reached only when attachToParent is true. parent is dereferenced here, so callers
            // that pass true must also pass a non-null parent.
            parent.addView(root);
        }
        // bind runs after the attach. If a required view is missing, the exception is thrown while
        // the root is already a child of parent.
        return bind(root);
    }

    /**
     * rootView must be the inflated root of this layout: every lookup searches beneath it, and it
     * is cast to CoordinatorLayout partway through. The method returns a fully populated binding
     * or throws, and never returns null.
     */
    @NonNull
    public static ReaderBinding bind(@NonNull View rootView) {
        // id is overwritten just before each lookup, and a null result skips all deeper nesting.
        // So after the nesting ends without a return, id names the first missing view. For
        // example, if R.id.line is absent, id was last set to R.id.line, the nesting unwinds from
        // that check, and the error message names that resource.
        int id;
        id = R.id.headerLayout;
        // findChildViewById returns null when no view with the ID exists under rootView, and each
        // null check below turns that into the missing-view error.
        LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
        if (headerLayout != null) {
            id = R.id.title;
            // The generic result is cast to the declared local type at this assignment. A view
            // that has the right ID but the wrong class throws a ClassCastException here, not the
            // missing-view error.
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                id = R.id.line;
                FrameLayout line = ViewBindings.findChildViewById(rootView, id);
                if (line != null) {
                    id = R.id.subtitle;
                    TextView subtitle = ViewBindings.findChildViewById(rootView, id);
                    if (subtitle != null) {
                        id = R.id.image;
                        ImageView image = ViewBindings.findChildViewById(rootView, id);
                        if (image != null) {
                            id = R.id.zhanshiappbar;
                            AppBarLayout zhanshiappbar = ViewBindings.findChildViewById(rootView, id);
                            if (zhanshiappbar != null) {
                                id = R.id.xiangji_shape;
                                ImageView xiangjiShape = ViewBindings.findChildViewById(rootView, id);
                                if (xiangjiShape != null) {
                                    id = R.id.shuju;
                                    View shuju = ViewBindings.findChildViewById(rootView, id);
                                    if (shuju != null) {
                                        id = R.id.coverImage;
                                        ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
                                        if (coverImage != null) {
                                            id = R.id.nightImage;
                                            ImageView nightImage = ViewBindings.findChildViewById(rootView, id);
                                            if (nightImage != null) {
                                                id = R.id.containerFooter;
                                                FrameLayout containerFooter = ViewBindings.findChildViewById(rootView, id);
                                                if (containerFooter != null) {
                                                    // The root itself is cast here, in the middle of the
                                                    // sequence, rather than looked up. If rootView is
                                                    // not a CoordinatorLayout, a ClassCastException is
                                                    // thrown before any later ID is checked, and the
                                                    // missing-view message is never built.
                                                    CoordinatorLayout coordinatorContent = (CoordinatorLayout) rootView;
                                                    id = R.id.function;
                                                    ImageView function = ViewBindings.findChildViewById(rootView, id);
                                                    if (function != null) {
                                                        id = R.id.recyclerView;
                                                        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                                        if (recyclerView != null) {
                                                            id = R.id.linearContainer;
                                                            LinearLayout linearContainer = ViewBindings.findChildViewById(rootView, id);
                                                            if (linearContainer != null) {
                                                                id = R.id.settings;
                                                                ImageView settings = ViewBindings.findChildViewById(rootView, id);
                                                                if (settings != null) {
                                                                    id = R.id.settingsContainer;
                                                                    LinearLayout settingsContainer = ViewBindings.findChildViewById(rootView, id);
                                                                    if (settingsContainer != null) {
                                                                        id = R.id.expand;
                                                                        PageView expand = ViewBindings.findChildViewById(rootView, id);
                                                                        if (expand != null) {
                                                                            id = R.id.seekBar;
                                                                            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
                                                                            if (seekBar != null) {
                                                                                id = R.id.process;
                                                                                FrameLayout process = ViewBindings.findChildViewById(rootView, id);
                                                                                if (process != null) {
                                                                                    id = R.id.leftImage;
                                                                                    ImageView leftImage = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (leftImage != null) {
                                                                                        id = R.id.left;
                                                                                        TextView left = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (left != null) {
                                                                                            id = R.id.rightImage;
                                                                                            ImageView rightImage = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (rightImage != null) {
                                                                                                id = R.id.right;
                                                                                                TextView right = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (right != null) {
                                                                                                    id = R.id.fontImage;
                                                                                                    ImageView fontImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (fontImage != null) {
                                                                                                        id = R.id.fontText;
                                                                                                        TextView fontText = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (fontText != null) {
                                                                                                            id = R.id.typographyText;
                                                                                                            TextView typographyText = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (typographyText != null) {
                                                                                                                id = R.id.themeImage;
                                                                                                                ImageView themeImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                if (themeImage != null) {
                                                                                                                    id = R.id.markImage;
                                                                                                                    ImageView markImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                    if (markImage != null) {
                                                                                                                        id = R.id.swImage;
                                                                                                                        ImageView swImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if (swImage != null) {
                                                                                                                            id = R.id.plusImage;
                                                                                                                            ImageView plusImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                            if (plusImage != null) {
                                                                                                                                id = R.id.toolbar;
                                                                                                                                Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                if (toolbar != null) {
                                                                                                                                    id = R.id.toolName;
                                                                                                                                    LinearLayout toolName = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if (toolName != null) {
                                                                                                                                        id = R.id.tool_title;
                                                                                                                                        TextView toolTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                        if (toolTitle != null) {
                                                                                                                                            id = R.id.tool_leftImage;
                                                                                                                                            ImageView toolLeftImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                            if (toolLeftImage != null) {
                                                                                                                                                id = R.id.tool_subTitle;
                                                                                                                                                TextView toolSubTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                if (toolSubTitle != null) {
                                                                                                                                                    id = R.id.scrollChapter;
                                                                                                                                                    NestedScrollView scrollChapter = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                    if (scrollChapter != null) {
                                                                                                                                                        id = R.id.tvTitle;
                                                                                                                                                        TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                        if (tvTitle != null) {
                                                                                                                                                            id = R.id.contentText;
                                                                                                                                                            TextView contentText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                            if (contentText != null) {
                                                                                                                                                                id = R.id.fgx;
                                                                                                                                                                View fgx = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                if (fgx != null) {
                                                                                                                                                                    id = R.id.fgx1;
                                                                                                                                                                    View fgx1 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                    if (fgx1 != null) {
                                                                                                                                                                        id = R.id.fgx2;
                                                                                                                                                                        View fgx2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                        if (fgx2 != null) {
                                                                                                                                                                            id = R.id.footerImage;
                                                                                                                                                                            ImageView footerImage = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                            if (footerImage != null) {
                                                                                                                                                                                id = R.id.footerText;
                                                                                                                                                                                TextView footerText = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                if (footerText != null) {
                                                                                                                                                                                    id = R.id.footerLeftLayout;
                                                                                                                                                                                    LinearLayout footerLeftLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                    if (footerLeftLayout != null) {
                                                                                                                                                                                        id = R.id.footerRightLayout;
                                                                                                                                                                                        LinearLayout footerRightLayout = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                        if (footerRightLayout != null) {
                                                                                                                                                                                            id = R.id.footerLeftOrRightText;
                                                                                                                                                                                            TextView footerLabel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                            if (footerLabel != null) {
                                                                                                                                                                                                id = R.id.footerPanel;
                                                                                                                                                                                                LinearLayout footerPanel = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                                                                                if (footerPanel != null) {
                                                                                                                                                                                                    // The root goes in first as rootView, and again as
                                                                                                                                                                                                    // the thirteenth argument for the coordinatorContent
                                                                                                                                                                                                    // field. Every other argument must stay aligned with
                                                                                                                                                                                                    // the constructor's parameter order.
                                                                                                                                                                                                    return new ReaderBinding(coordinatorContent,
                                                                                                                                                                                                            headerLayout, title, line, subtitle, image,
                                                                                                                                                                                                            zhanshiappbar, xiangjiShape, shuju, coverImage,
                                                                                                                                                                                                            nightImage, containerFooter, coordinatorContent,
                                                                                                                                                                                                            function, recyclerView, linearContainer,
                                                                                                                                                                                                            settings, settingsContainer, expand, seekBar,
                                                                                                                                                                                                            process, leftImage, left, rightImage, right,
                                                                                                                                                                                                            fontImage, fontText, typographyText, themeImage,
                                                                                                                                                                                                            markImage, swImage, plusImage, toolbar,
                                                                                                                                                                                                            toolName, toolTitle, toolLeftImage, toolSubTitle, scrollChapter,
                                                                                                                                                                                                            tvTitle, contentText, fgx, fgx1, fgx2, footerImage, footerText,
                                                                                                                                                                                                            footerLeftLayout, footerRightLayout, footerLabel, footerPanel);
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
        // Reached only after some lookup returned null. getResourceName turns the stored integer
        // id into a full resource name of the form package:type/entry, such as a name ending in
        // id/title when the R.id.title lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here makes a layout that lacks any required view fail at bind time, not at a
        // later field access.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
