/*
 * Gives typed, non-null access to the views of one inflated layout whose root is a LinearLayout.
 * Callers either use inflate or inflateAndAttach, which inflate the layout resource and then hand
 * its root to bind, or call bind directly on a view tree they already have. bind looks up each
 * required descendant by id in a fixed order and builds the holder only when every lookup
 * succeeds. The first missing id aborts with a NullPointerException naming that resource. The
 * resulting object never changes: each field is final and set once by the private constructor, and
 * getRoot returns the root given to bind.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import app.ui.binding.SingleTextBinding4;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements ViewBinding by keeping the root plus one public final reference per required
 * descendant. Instances exist only through bind, since the constructor is private and nothing else
 * calls it.
 */
public final class SearchHistory implements ViewBinding {
    /**
     * The top-level view handed to bind, kept private and exposed through getRoot; every other
     * view field holds a descendant found under it.
     */
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * A nested binding built over the header view rather than the plain view, so callers reach the
     * header's content through this object instead of through a View field.
     */
    @NonNull
    public final SingleTextBinding4 headerBinding;
    /**
     * Like every public field here, the four MaterialButton fields are final and assigned once in
     * the constructor, so they keep pointing at the views found by bind even if those views are
     * later removed from the tree.
     */
    @NonNull
    public final MaterialButton buttonFirst;
    @NonNull
    public final MaterialButton buttonSecond;
    @NonNull
    public final MaterialButton buttonThird;
    @NonNull
    public final MaterialButton buttonFourth;
    /**
     * The chip groups are looked up in bind right after the buttons; an absent chip group stops
     * binding with its own id in the exception message.
     */
    @NonNull
    public final ChipGroup chipGroupFirst;
    @NonNull
    public final ChipGroup chipGroupSecond;
    @NonNull
    public final ChipGroup chipGroupThird;
    @NonNull
    public final ChipGroup chipGroupFourth;
    /**
     * Held separately from inputLayout; bind finds each by its own id and does not check that this
     * edit text sits inside that layout.
     */
    @NonNull
    public final TextInputEditText inputEditText;
    @NonNull
    public final FrameLayout frameFirst;
    @NonNull
    public final FrameLayout frameSecond;
    /**
     * Each HorizontalScrollView is required; none of the fields here is optional, because bind
     * treats a null lookup for any id as fatal.
     */
    @NonNull
    public final HorizontalScrollView scrollViewFirst;
    @NonNull
    public final HorizontalScrollView scrollViewSecond;
    @NonNull
    public final HorizontalScrollView scrollViewThird;
    @NonNull
    public final HorizontalScrollView scrollViewFourth;
    @NonNull
    public final ImageView imageView;
    /**
     * Six LinearLayout fields distinct from the root; rootLayout has the same type but is the view
     * passed to bind, not one found by id.
     */
    @NonNull
    public final LinearLayout linearLayoutFirst;
    @NonNull
    public final LinearLayout linearLayoutSecond;
    @NonNull
    public final LinearLayout linearLayoutThird;
    @NonNull
    public final LinearLayout linearLayoutFourth;
    @NonNull
    public final LinearLayout linearLayoutFifth;
    @NonNull
    public final LinearLayout linearLayoutSixth;
    @NonNull
    public final ProgressBar progressFirst;
    @NonNull
    public final ProgressBar progressSecond;
    /**
     * This class only holds the three RecyclerView references, so adapters and layout managers
     * must be set by the caller.
     */
    @NonNull
    public final RecyclerView recyclerFirst;
    @NonNull
    public final RecyclerView recyclerSecond;
    @NonNull
    public final RecyclerView recyclerThird;
    @NonNull
    public final NestedScrollView nestedScrollView;
    @NonNull
    public final Slider slider;
    @NonNull
    public final TabLayout tabLayout;
    @NonNull
    public final MaterialButtonToggleGroup toggleGroup;
    @NonNull
    public final TextInputLayout inputLayout;
    /**
     * The sixteen TextView fields are numbered in the same order as their lookups in bind, where
     * the ids rise from textView1 to textView16.
     */
    @NonNull
    public final TextView textView1;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView textView3;
    @NonNull
    public final TextView textView4;
    @NonNull
    public final TextView textView5;
    @NonNull
    public final TextView textView6;
    @NonNull
    public final TextView textView7;
    @NonNull
    public final TextView textView8;
    @NonNull
    public final TextView textView9;
    @NonNull
    public final TextView textView10;
    @NonNull
    public final TextView textView11;
    @NonNull
    public final TextView textView12;
    @NonNull
    public final TextView textView13;
    @NonNull
    public final TextView textView14;
    @NonNull
    public final TextView textView15;
    @NonNull
    public final TextView textView16;
    /**
     * The last view looked up in bind, so a layout missing only this view still runs all
     * forty-nine earlier lookups before failing.
     */
    @NonNull
    public final VideoView videoView;

    /**
     * Private, so the only caller is bind, which has already rejected every null before calling
     * it; the constructor itself performs no checks. Its parameter order must match both the field
     * list and the argument list in bind.
     */
    private SearchHistory(
            @NonNull LinearLayout rootLayout,
            @NonNull SingleTextBinding4 headerBinding,
            @NonNull MaterialButton buttonFirst,
            @NonNull MaterialButton buttonSecond,
            @NonNull MaterialButton buttonThird,
            @NonNull MaterialButton buttonFourth,
            @NonNull ChipGroup chipGroupFirst,
            @NonNull ChipGroup chipGroupSecond,
            @NonNull ChipGroup chipGroupThird,
            @NonNull ChipGroup chipGroupFourth,
            @NonNull TextInputEditText inputEditText,
            @NonNull FrameLayout frameFirst,
            @NonNull FrameLayout frameSecond,
            @NonNull HorizontalScrollView scrollViewFirst,
            @NonNull HorizontalScrollView scrollViewSecond,
            @NonNull HorizontalScrollView scrollViewThird,
            @NonNull HorizontalScrollView scrollViewFourth,
            @NonNull ImageView imageView,
            @NonNull LinearLayout linearLayoutFirst,
            @NonNull LinearLayout linearLayoutSecond,
            @NonNull LinearLayout linearLayoutThird,
            @NonNull LinearLayout linearLayoutFourth,
            @NonNull LinearLayout linearLayoutFifth,
            @NonNull LinearLayout linearLayoutSixth,
            @NonNull ProgressBar progressFirst,
            @NonNull ProgressBar progressSecond,
            @NonNull RecyclerView recyclerFirst,
            @NonNull RecyclerView recyclerSecond,
            @NonNull RecyclerView recyclerThird,
            @NonNull NestedScrollView nestedScrollView,
            @NonNull Slider slider,
            @NonNull TabLayout tabLayout,
            @NonNull MaterialButtonToggleGroup toggleGroup,
            @NonNull TextInputLayout inputLayout,
            @NonNull TextView textView1,
            @NonNull TextView textView2,
            @NonNull TextView textView3,
            @NonNull TextView textView4,
            @NonNull TextView textView5,
            @NonNull TextView textView6,
            @NonNull TextView textView7,
            @NonNull TextView textView8,
            @NonNull TextView textView9,
            @NonNull TextView textView10,
            @NonNull TextView textView11,
            @NonNull TextView textView12,
            @NonNull TextView textView13,
            @NonNull TextView textView14,
            @NonNull TextView textView15,
            @NonNull TextView textView16,
            @NonNull VideoView videoView) {
        // Plain stores with no copying or validation; the @NonNull annotations rest entirely on
        // bind having tested each value.
        this.rootLayout = rootLayout;
        this.headerBinding = headerBinding;
        this.buttonFirst = buttonFirst;
        this.buttonSecond = buttonSecond;
        this.buttonThird = buttonThird;
        this.buttonFourth = buttonFourth;
        this.chipGroupFirst = chipGroupFirst;
        this.chipGroupSecond = chipGroupSecond;
        this.chipGroupThird = chipGroupThird;
        this.chipGroupFourth = chipGroupFourth;
        this.inputEditText = inputEditText;
        this.frameFirst = frameFirst;
        this.frameSecond = frameSecond;
        this.scrollViewFirst = scrollViewFirst;
        this.scrollViewSecond = scrollViewSecond;
        this.scrollViewThird = scrollViewThird;
        this.scrollViewFourth = scrollViewFourth;
        this.imageView = imageView;
        this.linearLayoutFirst = linearLayoutFirst;
        this.linearLayoutSecond = linearLayoutSecond;
        this.linearLayoutThird = linearLayoutThird;
        this.linearLayoutFourth = linearLayoutFourth;
        this.linearLayoutFifth = linearLayoutFifth;
        this.linearLayoutSixth = linearLayoutSixth;
        this.progressFirst = progressFirst;
        this.progressSecond = progressSecond;
        this.recyclerFirst = recyclerFirst;
        this.recyclerSecond = recyclerSecond;
        this.recyclerThird = recyclerThird;
        this.nestedScrollView = nestedScrollView;
        this.slider = slider;
        this.tabLayout = tabLayout;
        this.toggleGroup = toggleGroup;
        this.inputLayout = inputLayout;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.textView9 = textView9;
        this.textView10 = textView10;
        this.textView11 = textView11;
        this.textView12 = textView12;
        this.textView13 = textView13;
        this.textView14 = textView14;
        this.textView15 = textView15;
        this.textView16 = textView16;
        this.videoView = videoView;
    }

    /**
     * Returns the same LinearLayout that was passed to bind, which is the freshly inflated root
     * when the holder came from inflate or inflateAndAttach. The return type narrows ViewBinding's
     * View to LinearLayout.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent and without attaching, so LayoutInflater has no parent from which to
     * build layout params for the root's layout_ attributes. The caller must add getRoot() to a
     * container itself and may need to supply params then.
     */
    @NonNull
    public static SearchHistory inflate(@NonNull LayoutInflater inflater) {
        return inflateAndAttach(inflater, null, false);
    }

    /**
     * Inflates the layout, optionally adds it to parent, and binds it. When attachToParent is
     * false, parent only serves as the source of layout params and may be null.
     */
    @NonNull
    public static SearchHistory inflateAndAttach(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with the real parent but attachToRoot false lets LayoutInflater create layout
        // params for the root from that parent while still returning the inflated root itself.
        // With attachToRoot true it would return the parent instead, and bind would then search
        // and cast the wrong view.
        View root = inflater.inflate(2131558448, parent, false);
        // Attaching happens here by hand after inflation. When attachToParent is true, parent is
        // dereferenced, so it must not be null in that case despite the @Nullable annotation.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after addView, so if a required view is missing the exception is thrown after
        // the root has already been added to parent.
        return bind(root);
    }

    /**
     * Accepts any view whose own class is LinearLayout and whose descendants carry all the
     * required ids. Lookups run one at a time in the order written, and any null result leaves the
     * labeled block. Only the first missing view is reported: a layout lacking both buttonSecond
     * and slider fails naming buttonSecond's resource, because its lookup comes first.
     */
    @NonNull
    public static SearchHistory bind(@NonNull View view) {
        // Declared outside the labeled block so the throw after it can still read it. Each lookup
        // assigns it first, so at any break it holds the id whose lookup just returned null.
        int id;
        // Leaves the block with the id of the first required view that is missing.
        missingId:
        {
            // The header is looked up first. Its null test comes before its binding is built, so
            // SingleTextBinding4.bind is only called with a non-null view.
            id = 2131362167;
            View headerView = ViewBindings.findChildViewById(view, id);
            if (headerView == null) {
                break missingId;
            }
            // The header view is not kept itself; only the nested binding made from it is passed
            // on. If SingleTextBinding4.bind throws, that exception propagates out of this method
            // and no SearchHistory is built.
            final var headerBinding = SingleTextBinding4.bind(headerView);
            id = 2131362299;
            // The cast does not check the view against the layout. If a view with this id exists
            // but has another class, a ClassCastException is thrown here instead of the
            // NullPointerException below. Casting null succeeds, so the null test that follows
            // still works.
            final var buttonFirst = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (buttonFirst == null) {
                break missingId;
            }
            id = 2131362304;
            final var buttonSecond = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (buttonSecond == null) {
                break missingId;
            }
            id = 2131362346;
            final var buttonThird = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (buttonThird == null) {
                break missingId;
            }
            id = 2131362347;
            final var buttonFourth = (MaterialButton) ViewBindings.findChildViewById(view, id);
            if (buttonFourth == null) {
                break missingId;
            }
            // Each remaining step repeats the same three moves: assign id, look up and cast, break
            // on null. Moving a step changes which id is reported when several are missing.
            id = 2131362450;
            final var chipGroupFirst = (ChipGroup) ViewBindings.findChildViewById(view, id);
            if (chipGroupFirst == null) {
                break missingId;
            }
            id = 2131362451;
            final var chipGroupSecond = (ChipGroup) ViewBindings.findChildViewById(view, id);
            if (chipGroupSecond == null) {
                break missingId;
            }
            id = 2131362452;
            final var chipGroupThird = (ChipGroup) ViewBindings.findChildViewById(view, id);
            if (chipGroupThird == null) {
                break missingId;
            }
            id = 2131362453;
            final var chipGroupFourth = (ChipGroup) ViewBindings.findChildViewById(view, id);
            if (chipGroupFourth == null) {
                break missingId;
            }
            id = 2131362969;
            final var inputEditText = (TextInputEditText) ViewBindings.findChildViewById(view, id);
            if (inputEditText == null) {
                break missingId;
            }
            id = 2131363253;
            final var frameFirst = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (frameFirst == null) {
                break missingId;
            }
            id = 2131363254;
            final var frameSecond = (FrameLayout) ViewBindings.findChildViewById(view, id);
            if (frameSecond == null) {
                break missingId;
            }
            id = 2131363541;
            final var scrollViewFirst = (HorizontalScrollView) ViewBindings.findChildViewById(view, id);
            if (scrollViewFirst == null) {
                break missingId;
            }
            id = 2131363542;
            final var scrollViewSecond = (HorizontalScrollView) ViewBindings.findChildViewById(view, id);
            if (scrollViewSecond == null) {
                break missingId;
            }
            id = 2131363543;
            final var scrollViewThird = (HorizontalScrollView) ViewBindings.findChildViewById(view, id);
            if (scrollViewThird == null) {
                break missingId;
            }
            id = 2131363544;
            final var scrollViewFourth = (HorizontalScrollView) ViewBindings.findChildViewById(view, id);
            if (scrollViewFourth == null) {
                break missingId;
            }
            id = 2131363714;
            final var imageView = (ImageView) ViewBindings.findChildViewById(view, id);
            if (imageView == null) {
                break missingId;
            }
            // From here the six inner LinearLayouts are matched. These lookups do not return the
            // root itself even though it is also a LinearLayout, because findChildViewById
            // searches below the view it is given.
            id = 2131363963;
            final var linearLayoutFirst = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayoutFirst == null) {
                break missingId;
            }
            id = 2131363980;
            final var linearLayoutSecond = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayoutSecond == null) {
                break missingId;
            }
            id = 2131363981;
            final var linearLayoutThird = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayoutThird == null) {
                break missingId;
            }
            id = 2131363982;
            final var linearLayoutFourth = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayoutFourth == null) {
                break missingId;
            }
            id = 2131364003;
            final var linearLayoutFifth = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayoutFifth == null) {
                break missingId;
            }
            id = 2131364016;
            final var linearLayoutSixth = (LinearLayout) ViewBindings.findChildViewById(view, id);
            if (linearLayoutSixth == null) {
                break missingId;
            }
            id = 2131364456;
            final var progressFirst = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressFirst == null) {
                break missingId;
            }
            id = 2131364457;
            final var progressSecond = (ProgressBar) ViewBindings.findChildViewById(view, id);
            if (progressSecond == null) {
                break missingId;
            }
            id = 2131365102;
            final var recyclerFirst = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerFirst == null) {
                break missingId;
            }
            id = 2131365103;
            final var recyclerSecond = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerSecond == null) {
                break missingId;
            }
            id = 2131365104;
            final var recyclerThird = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (recyclerThird == null) {
                break missingId;
            }
            id = 2131365144;
            final var nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, id);
            if (nestedScrollView == null) {
                break missingId;
            }
            id = 2131365336;
            final var slider = (Slider) ViewBindings.findChildViewById(view, id);
            if (slider == null) {
                break missingId;
            }
            id = 2131365520;
            final var tabLayout = (TabLayout) ViewBindings.findChildViewById(view, id);
            if (tabLayout == null) {
                break missingId;
            }
            id = 2131365609;
            final var toggleGroup = (MaterialButtonToggleGroup) ViewBindings.findChildViewById(view, id);
            if (toggleGroup == null) {
                break missingId;
            }
            id = 2131365621;
            final var inputLayout = (TextInputLayout) ViewBindings.findChildViewById(view, id);
            if (inputLayout == null) {
                break missingId;
            }
            // The sixteen text views follow in field order. A null from any of them breaks out
            // before the constructor runs, so a partly filled holder is never created.
            id = 2131365825;
            final var textView1 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView1 == null) {
                break missingId;
            }
            id = 2131365828;
            final var textView2 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView2 == null) {
                break missingId;
            }
            id = 2131365870;
            final var textView3 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView3 == null) {
                break missingId;
            }
            id = 2131365905;
            final var textView4 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView4 == null) {
                break missingId;
            }
            id = 2131365906;
            final var textView5 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView5 == null) {
                break missingId;
            }
            id = 2131365917;
            final var textView6 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView6 == null) {
                break missingId;
            }
            id = 2131365918;
            final var textView7 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView7 == null) {
                break missingId;
            }
            id = 2131365919;
            final var textView8 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView8 == null) {
                break missingId;
            }
            id = 2131365920;
            final var textView9 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView9 == null) {
                break missingId;
            }
            id = 2131365921;
            final var textView10 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView10 == null) {
                break missingId;
            }
            id = 2131365922;
            final var textView11 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView11 == null) {
                break missingId;
            }
            id = 2131365923;
            final var textView12 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView12 == null) {
                break missingId;
            }
            id = 2131365952;
            final var textView13 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView13 == null) {
                break missingId;
            }
            id = 2131365953;
            final var textView14 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView14 == null) {
                break missingId;
            }
            id = 2131365954;
            final var textView15 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView15 == null) {
                break missingId;
            }
            id = 2131365963;
            final var textView16 = (TextView) ViewBindings.findChildViewById(view, id);
            if (textView16 == null) {
                break missingId;
            }
            // Last lookup: if the layout lacks only the video view, id still holds this value at
            // the break, and the exception message names this resource.
            id = 2131366211;
            final var videoView = (VideoView) ViewBindings.findChildViewById(view, id);
            if (videoView == null) {
                break missingId;
            }
            // Reached only when every lookup above returned non-null. The root is cast to
            // LinearLayout, so bind requires the passed view to be one. Arguments follow the
            // constructor's parameter order, and swapping two of the same type would compile but
            // wire the wrong views.
            return new SearchHistory(
                    (LinearLayout) view,
                    headerBinding,
                    buttonFirst,
                    buttonSecond,
                    buttonThird,
                    buttonFourth,
                    chipGroupFirst,
                    chipGroupSecond,
                    chipGroupThird,
                    chipGroupFourth,
                    inputEditText,
                    frameFirst,
                    frameSecond,
                    scrollViewFirst,
                    scrollViewSecond,
                    scrollViewThird,
                    scrollViewFourth,
                    imageView,
                    linearLayoutFirst,
                    linearLayoutSecond,
                    linearLayoutThird,
                    linearLayoutFourth,
                    linearLayoutFifth,
                    linearLayoutSixth,
                    progressFirst,
                    progressSecond,
                    recyclerFirst,
                    recyclerSecond,
                    recyclerThird,
                    nestedScrollView,
                    slider,
                    tabLayout,
                    toggleGroup,
                    inputLayout,
                    textView1,
                    textView2,
                    textView3,
                    textView4,
                    textView5,
                    textView6,
                    textView7,
                    textView8,
                    textView9,
                    textView10,
                    textView11,
                    textView12,
                    textView13,
                    textView14,
                    textView15,
                    textView16,
                    videoView);
        }
        // Reached only through break missingId. getResourceName turns the numeric id into its
        // package:type/name form for the message. If the id is unknown to the view's resources,
        // Resources throws NotFoundException instead.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
}
