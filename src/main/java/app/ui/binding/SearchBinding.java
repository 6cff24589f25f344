/*
 * Holds typed references to the views of one inflated layout, so callers reach them without doing
 * their own lookups. The two inflate overloads load that layout with a LayoutInflater and pass the
 * result to bind. bind finds each required child by id, wraps included sub-layouts through
 * IncludeBinding.bind, and hands everything to the private constructor. Since bind is the only
 * place an instance is built, every field is set once and is non-null afterwards. A missing child
 * instead raises a NullPointerException that names the first absent id in lookup order, and
 * getRoot returns the top-level RelativeLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.search.SearchBrowseLandingView;
import com.daltetec.com.xichuangzhu.textviewselected.SelectionCiView;
import com.daltetec.com.xichuangzhu.utils.CustomListView;
import com.daltetec.com.xichuangzhu.widget.SearchHistoryView;

/**
 * Implements ViewBinding by returning, from getRoot, the RelativeLayout that bind received.
 * Instances do not change after construction: the constructor is private and every field is final.
 */
public final class SearchBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot. It is the rootView given to bind, cast to
     * RelativeLayout there, so a layout whose top element is of another class fails in bind with
     * ClassCastException.
     */
    @NonNull
    private final RelativeLayout rootLayout;

    /**
     * Holds the wrapper returned by IncludeBinding.bind for the view found at its id, not that raw
     * view. The other IncludeBinding fields are filled the same way from their own ids.
     */
    @NonNull
    public final IncludeBinding bindingOne;

    @NonNull
    public final LinearLayout containerOne;

    @NonNull
    public final IncludeBinding bindingTwo;

    @NonNull
    public final LinearLayout containerTwo;

    @NonNull
    public final RelativeLayout relativeTwo;

    @NonNull
    public final LinearLayout containerThree;

    @NonNull
    public final LinearLayout containerFour;

    @NonNull
    public final IncludeBinding bindingThree;

    @NonNull
    public final LinearLayout containerFive;

    @NonNull
    public final IncludeBinding bindingFour;

    @NonNull
    public final LinearLayout containerSix;

    @NonNull
    public final IncludeBinding bindingFive;

    @NonNull
    public final LinearLayout containerSeven;

    @NonNull
    public final RelativeLayout relativeThree;

    @NonNull
    public final LinearLayout containerEight;

    /**
     * Filled from the constructor parameter textOne, the TextView that bind finds at 2131362944.
     * Field and parameter names differ here, so match them by position when editing the
     * constructor.
     */
    @NonNull
    public final TextView titleText;

    @NonNull
    public final ScrollView scrollOne;

    @NonNull
    public final IncludeBinding bindingSix;

    @NonNull
    public final LinearLayout containerNine;

    @NonNull
    public final LinearLayout containerTen;

    @NonNull
    public final LinearLayout containerEleven;

    @NonNull
    public final ScrollView scrollTwo;

    @NonNull
    public final LinearLayout containerTwelve;

    @NonNull
    public final IncludeBinding bindingSeven;

    @NonNull
    public final LinearLayout containerThirteen;

    @NonNull
    public final RecyclerView recyclerOne;

    @NonNull
    public final RelativeLayout relativeFour;

    @NonNull
    public final ImageView imageOne;

    /**
     * Declared with an app-defined view class, so the layout must place that class, or a subclass,
     * at this id. bind depends on this through its typed assignment.
     */
    @NonNull
    public final SearchBrowseLandingView searchBrowseView;

    @NonNull
    public final LinearLayout containerFourteen;

    @NonNull
    public final HorizontalScrollView horizontalScroll;

    @NonNull
    public final TextView textTwo;

    @NonNull
    public final ImageView imageTwo;

    /**
     * The only EditText this binding looks up. Like every field, it refers to the view inside the
     * inflated tree itself, so changes made through it act on that tree.
     */
    @NonNull
    public final EditText searchEditText;

    @NonNull
    public final TextView textThree;

    @NonNull
    public final SearchHistoryView searchHistory;

    @NonNull
    public final LinearLayout containerFifteen;

    @NonNull
    public final LinearLayout containerSixteen;

    @NonNull
    public final RelativeLayout relativeFive;

    @NonNull
    public final RecyclerView recyclerTwo;

    @NonNull
    public final RecyclerView recyclerThree;

    /**
     * First of three CustomListView fields. bind fills them from three distinct ids, in the same
     * order as declared here.
     */
    @NonNull
    public final CustomListView customListOne;

    @NonNull
    public final RecyclerView recyclerFour;

    @NonNull
    public final RecyclerView recyclerFive;

    @NonNull
    public final RecyclerView recyclerSix;

    @NonNull
    public final RecyclerView recyclerSeven;

    @NonNull
    public final RecyclerView recyclerEight;

    @NonNull
    public final RecyclerView recyclerNine;

    @NonNull
    public final CustomListView customListTwo;

    @NonNull
    public final CustomListView customListThree;

    @NonNull
    public final FrameLayout frameContainer;

    @NonNull
    public final TextView textFour;

    @NonNull
    public final ImageView imageThree;

    @NonNull
    public final TextView textFive;

    @NonNull
    public final LinearLayout containerSeventeen;

    @NonNull
    public final LinearLayout containerEighteen;

    @NonNull
    public final ImageView imageFour;

    @NonNull
    public final ImageView imageFive;

    @NonNull
    public final ImageView imageSix;

    /**
     * Typed as the Material TabLayout, so the view at its id must be that class or a subclass;
     * otherwise the assignment in bind throws ClassCastException.
     */
    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ImageView imageSeven;

    @NonNull
    public final LinearLayout containerNineteen;

    @NonNull
    public final LinearLayout containerTwenty;

    @NonNull
    public final LinearLayout containerTwentyOne;

    @NonNull
    public final TextView textSix;

    @NonNull
    public final LinearLayout containerTwentyTwo;

    @NonNull
    public final SelectionCiView selectionView;

    @NonNull
    public final IncludeBinding bindingEight;

    @NonNull
    public final LinearLayout containerTwentyThree;

    @NonNull
    public final TextView textSeven;

    @NonNull
    public final RelativeLayout relativeSix;

    @NonNull
    public final LinearLayout containerTwentyFour;

    @NonNull
    public final LinearLayout containerTwentyFive;

    @NonNull
    public final IncludeBinding bindingNine;

    @NonNull
    public final RecyclerView recyclerTen;

    /**
     * Last in declaration, constructor and bind order. Adding a view means adding it in all three
     * places at matching positions.
     */
    @NonNull
    public final LinearLayout containerTwentySix;

    /**
     * Only bind calls this, after every lookup has succeeded, so each argument is non-null as
     * annotated. Parameters are positional and many share a type (LinearLayout, RecyclerView,
     * IncludeBinding). Swapping two arguments of the same type still compiles but ties fields to
     * the wrong views.
     */
    private SearchBinding(@NonNull RelativeLayout relativeOne,
            @NonNull IncludeBinding bindingOne,
            @NonNull LinearLayout containerOne, @NonNull IncludeBinding bindingTwo,
            @NonNull LinearLayout containerTwo, @NonNull RelativeLayout relativeTwo,
            @NonNull LinearLayout containerThree, @NonNull LinearLayout containerFour,
            @NonNull IncludeBinding bindingThree, @NonNull LinearLayout containerFive,
            @NonNull IncludeBinding bindingFour, @NonNull LinearLayout containerSix,
            @NonNull IncludeBinding bindingFive, @NonNull LinearLayout containerSeven,
            @NonNull RelativeLayout relativeThree, @NonNull LinearLayout containerEight,
            @NonNull TextView textOne, @NonNull ScrollView scrollOne,
            @NonNull IncludeBinding bindingSix, @NonNull LinearLayout containerNine,
            @NonNull LinearLayout containerTen, @NonNull LinearLayout containerEleven,
            @NonNull ScrollView scrollTwo, @NonNull LinearLayout containerTwelve,
            @NonNull IncludeBinding bindingSeven, @NonNull LinearLayout containerThirteen,
            @NonNull RecyclerView recyclerOne, @NonNull RelativeLayout relativeFour,
            @NonNull ImageView imageOne, @NonNull SearchBrowseLandingView searchBrowseView,
            @NonNull LinearLayout containerFourteen, @NonNull HorizontalScrollView horizontalScroll,
            @NonNull TextView textTwo, @NonNull ImageView imageTwo,
            @NonNull EditText searchEditText, @NonNull TextView textThree,
            @NonNull SearchHistoryView searchHistory, @NonNull LinearLayout containerFifteen,
            @NonNull LinearLayout containerSixteen, @NonNull RelativeLayout relativeFive,
            @NonNull RecyclerView recyclerTwo, @NonNull RecyclerView recyclerThree,
            @NonNull CustomListView customListOne, @NonNull RecyclerView recyclerFour,
            @NonNull RecyclerView recyclerFive, @NonNull RecyclerView recyclerSix,
            @NonNull RecyclerView recyclerSeven, @NonNull RecyclerView recyclerEight,
            @NonNull RecyclerView recyclerNine, @NonNull CustomListView customListTwo,
            @NonNull CustomListView customListThree, @NonNull FrameLayout frameContainer,
            @NonNull TextView textFour, @NonNull ImageView imageThree,
            @NonNull TextView textFive, @NonNull LinearLayout containerSeventeen,
            @NonNull LinearLayout containerEighteen, @NonNull ImageView imageFour,
            @NonNull ImageView imageFive, @NonNull ImageView imageSix,
            @NonNull TabLayout tabLayout, @NonNull ImageView imageSeven,
            @NonNull LinearLayout containerNineteen, @NonNull LinearLayout containerTwenty,
            @NonNull LinearLayout containerTwentyOne, @NonNull TextView textSix,
            @NonNull LinearLayout containerTwentyTwo, @NonNull SelectionCiView selectionView,
            @NonNull IncludeBinding bindingEight, @NonNull LinearLayout containerTwentyThree,
            @NonNull TextView textSeven, @NonNull RelativeLayout relativeSix,
            @NonNull LinearLayout containerTwentyFour, @NonNull LinearLayout containerTwentyFive,
            @NonNull IncludeBinding bindingNine, @NonNull RecyclerView recyclerTen,
            @NonNull LinearLayout containerTwentySix) {
        // relativeOne becomes the private root returned by getRoot. Every other assignment copies
        // an argument into the public field at the matching position.
        this.rootLayout = relativeOne;
        this.bindingOne = bindingOne;
        this.containerOne = containerOne;
        this.bindingTwo = bindingTwo;
        this.containerTwo = containerTwo;
        this.relativeTwo = relativeTwo;
        this.containerThree = containerThree;
        this.containerFour = containerFour;
        this.bindingThree = bindingThree;
        this.containerFive = containerFive;
        this.bindingFour = bindingFour;
        this.containerSix = containerSix;
        this.bindingFive = bindingFive;
        this.containerSeven = containerSeven;
        this.relativeThree = relativeThree;
        this.containerEight = containerEight;
        // textOne is stored as titleText; apart from relativeOne it is the only parameter whose
        // field name differs.
        this.titleText = textOne;
        this.scrollOne = scrollOne;
        this.bindingSix = bindingSix;
        this.containerNine = containerNine;
        this.containerTen = containerTen;
        this.containerEleven = containerEleven;
        this.scrollTwo = scrollTwo;
        this.containerTwelve = containerTwelve;
        this.bindingSeven = bindingSeven;
        this.containerThirteen = containerThirteen;
        this.recyclerOne = recyclerOne;
        this.relativeFour = relativeFour;
        this.imageOne = imageOne;
        this.searchBrowseView = searchBrowseView;
        this.containerFourteen = containerFourteen;
        this.horizontalScroll = horizontalScroll;
        this.textTwo = textTwo;
        this.imageTwo = imageTwo;
        this.searchEditText = searchEditText;
        this.textThree = textThree;
        this.searchHistory = searchHistory;
        this.containerFifteen = containerFifteen;
        this.containerSixteen = containerSixteen;
        this.relativeFive = relativeFive;
        this.recyclerTwo = recyclerTwo;
        this.recyclerThree = recyclerThree;
        this.customListOne = customListOne;
        this.recyclerFour = recyclerFour;
        this.recyclerFive = recyclerFive;
        this.recyclerSix = recyclerSix;
        this.recyclerSeven = recyclerSeven;
        this.recyclerEight = recyclerEight;
        this.recyclerNine = recyclerNine;
        this.customListTwo = customListTwo;
        this.customListThree = customListThree;
        this.frameContainer = frameContainer;
        this.textFour = textFour;
        this.imageThree = imageThree;
        this.textFive = textFive;
        this.containerSeventeen = containerSeventeen;
        this.containerEighteen = containerEighteen;
        this.imageFour = imageFour;
        this.imageFive = imageFive;
        this.imageSix = imageSix;
        this.tabLayout = tabLayout;
        this.imageSeven = imageSeven;
        this.containerNineteen = containerNineteen;
        this.containerTwenty = containerTwenty;
        this.containerTwentyOne = containerTwentyOne;
        this.textSix = textSix;
        this.containerTwentyTwo = containerTwentyTwo;
        this.selectionView = selectionView;
        this.bindingEight = bindingEight;
        this.containerTwentyThree = containerTwentyThree;
        this.textSeven = textSeven;
        this.relativeSix = relativeSix;
        this.containerTwentyFour = containerTwentyFour;
        this.containerTwentyFive = containerTwentyFive;
        this.bindingNine = bindingNine;
        this.recyclerTen = recyclerTen;
        this.containerTwentySix = containerTwentySix;
    }

    /**
     * Returns the same RelativeLayout on every call; no view is created here.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootLayout;
    }

    /**
     * Inflates with no parent and without attaching. The root therefore gets no LayoutParams from
     * a parent, and the caller must add it to a hierarchy itself.
     */
    @NonNull
    public static SearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, because attaching calls
     * parent.addView. A null parent with true fails with NullPointerException before bind runs.
     */
    @NonNull
    public static SearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater build LayoutParams for the root, but attachToRoot is
        // always false. With that setting inflate returns the inflated root rather than parent,
        // and bind needs that root as its rootView.
        View root = inflater.inflate(2131558636, parent, false);
        // Attaching is done here by hand after inflation, so the same root view goes into parent
        // and into bind.
        if (attachToParent) {
            parent.addView(root);
        }
        // Any missing child makes bind throw. When attachToParent was true, the root has already
        // been added to parent by that point.
        return bind(root);
    }

    /**
     * Also works on a view inflated elsewhere, as long as it is a RelativeLayout holding every
     * required id. Lookups run in ascending id order, so when several views are absent only the
     * lowest of their ids is reported. Example: if 2131362074 and 2131365167 are both missing, the
     * block breaks with id 2131362074 and the message names that id's resource.
     */
    @NonNull
    public static SearchBinding bind(@NonNull View rootView) {
        // Each required child is looked up in turn; the first missing one leaves the block
        // with its id kept for the error message.
        int id;
        // A labeled block: break leaves it with id still holding the failing value, and because
        // the block ends in a return, the code after it runs only through a break. The label
        // shares its name with the String declared after the block; Java keeps labels and
        // variables in separate namespaces, so the two do not clash.
        missingId: {
            // id is assigned before each lookup, so at any break it names the view that was just
            // not found.
            id = 2131361961;
            // findChildViewById searches below rootView and returns null when nothing there has
            // this id. An included layout is fetched as a plain View and handed to
            // IncludeBinding.bind.
            View bindingOne = ViewBindings.findChildViewById(rootView, id);
            if (bindingOne == null) {
                break missingId;
            }
            // The include is wrapped only after its null check, so IncludeBinding.bind never
            // receives null. The wrapper, not the raw view, is what reaches the constructor.
            IncludeBinding binding = IncludeBinding.bind(bindingOne);

            id = 2131361962;
            // The generic return type is inferred from the declared LinearLayout. A view of
            // another class at this id therefore throws ClassCastException here instead of the
            // missing-view error.
            LinearLayout containerOne = ViewBindings.findChildViewById(rootView, id);
            if (containerOne == null) {
                break missingId;
            }

            id = 2131362074;
            View bindingTwo = ViewBindings.findChildViewById(rootView, id);
            if (bindingTwo == null) {
                break missingId;
            }
            // Local include names lag the field names by two: binding0 belongs to bindingTwo, and
            // so on up to binding7 for bindingNine, while the first is plain binding. Pair them by
            // position in the final constructor call.
            IncludeBinding binding0 = IncludeBinding.bind(bindingTwo);

            id = 2131362078;
            LinearLayout containerTwo = ViewBindings.findChildViewById(rootView, id);
            if (containerTwo == null) {
                break missingId;
            }

            // A RelativeLayout child is found the same way. Only its existence somewhere below
            // rootView is checked, not its place in the tree.
            id = 2131362124;
            RelativeLayout relativeTwo = ViewBindings.findChildViewById(rootView, id);
            if (relativeTwo == null) {
                break missingId;
            }

            id = 2131362129;
            LinearLayout containerThree = ViewBindings.findChildViewById(rootView, id);
            if (containerThree == null) {
                break missingId;
            }

            id = 2131362225;
            LinearLayout containerFour = ViewBindings.findChildViewById(rootView, id);
            if (containerFour == null) {
                break missingId;
            }

            // Each include id here is followed by a container id one higher (2131362226 then
            // 2131362227). Both are required, and a missing container is reported only after its
            // include has been found and wrapped.
            id = 2131362226;
            View bindingThree = ViewBindings.findChildViewById(rootView, id);
            if (bindingThree == null) {
                break missingId;
            }
            IncludeBinding binding1 = IncludeBinding.bind(bindingThree);

            id = 2131362227;
            LinearLayout containerFive = ViewBindings.findChildViewById(rootView, id);
            if (containerFive == null) {
                break missingId;
            }

            id = 2131362393;
            View bindingFour = ViewBindings.findChildViewById(rootView, id);
            if (bindingFour == null) {
                break missingId;
            }
            IncludeBinding binding2 = IncludeBinding.bind(bindingFour);

            id = 2131362394;
            LinearLayout containerSix = ViewBindings.findChildViewById(rootView, id);
            if (containerSix == null) {
                break missingId;
            }

            id = 2131362435;
            View bindingFive = ViewBindings.findChildViewById(rootView, id);
            if (bindingFive == null) {
                break missingId;
            }
            IncludeBinding binding3 = IncludeBinding.bind(bindingFive);

            id = 2131362436;
            LinearLayout containerSeven = ViewBindings.findChildViewById(rootView, id);
            if (containerSeven == null) {
                break missingId;
            }

            id = 2131362637;
            RelativeLayout relativeThree = ViewBindings.findChildViewById(rootView, id);
            if (relativeThree == null) {
                break missingId;
            }

            id = 2131362640;
            LinearLayout containerEight = ViewBindings.findChildViewById(rootView, id);
            if (containerEight == null) {
                break missingId;
            }

            id = 2131362944;
            TextView textOne = ViewBindings.findChildViewById(rootView, id);
            if (textOne == null) {
                break missingId;
            }

            id = 2131363520;
            ScrollView scrollOne = ViewBindings.findChildViewById(rootView, id);
            if (scrollOne == null) {
                break missingId;
            }

            id = 2131363661;
            View bindingSix = ViewBindings.findChildViewById(rootView, id);
            if (bindingSix == null) {
                break missingId;
            }
            IncludeBinding binding4 = IncludeBinding.bind(bindingSix);

            id = 2131363662;
            LinearLayout containerNine = ViewBindings.findChildViewById(rootView, id);
            if (containerNine == null) {
                break missingId;
            }

            id = 2131363920;
            LinearLayout containerTen = ViewBindings.findChildViewById(rootView, id);
            if (containerTen == null) {
                break missingId;
            }

            id = 2131363921;
            LinearLayout containerEleven = ViewBindings.findChildViewById(rootView, id);
            if (containerEleven == null) {
                break missingId;
            }

            // A ScrollView with this id may sit at any depth below rootView; the lookup does not
            // require it to be a direct child.
            id = 2131364620;
            ScrollView scrollTwo = ViewBindings.findChildViewById(rootView, id);
            if (scrollTwo == null) {
                break missingId;
            }

            id = 2131364812;
            LinearLayout containerTwelve = ViewBindings.findChildViewById(rootView, id);
            if (containerTwelve == null) {
                break missingId;
            }

            id = 2131364835;
            View bindingSeven = ViewBindings.findChildViewById(rootView, id);
            if (bindingSeven == null) {
                break missingId;
            }
            IncludeBinding binding5 = IncludeBinding.bind(bindingSeven);

            id = 2131364836;
            LinearLayout containerThirteen = ViewBindings.findChildViewById(rootView, id);
            if (containerThirteen == null) {
                break missingId;
            }

            // Only the view is fetched. bind attaches no adapter or layout manager to this or any
            // other RecyclerView.
            id = 2131364992;
            RecyclerView recyclerOne = ViewBindings.findChildViewById(rootView, id);
            if (recyclerOne == null) {
                break missingId;
            }

            id = 2131365050;
            RelativeLayout relativeFour = ViewBindings.findChildViewById(rootView, id);
            if (relativeFour == null) {
                break missingId;
            }

            id = 2131365153;
            ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne == null) {
                break missingId;
            }

            id = 2131365156;
            // The typed-lookup rule applies equally to app-defined classes, here and in the
            // SearchHistoryView, CustomListView and SelectionCiView lookups below.
            SearchBrowseLandingView searchBrowseView = ViewBindings.findChildViewById(rootView, id);
            if (searchBrowseView == null) {
                break missingId;
            }

            id = 2131365159;
            LinearLayout containerFourteen = ViewBindings.findChildViewById(rootView, id);
            if (containerFourteen == null) {
                break missingId;
            }

            id = 2131365160;
            HorizontalScrollView horizontalScroll = ViewBindings.findChildViewById(rootView, id);
            if (horizontalScroll == null) {
                break missingId;
            }

            id = 2131365162;
            TextView textTwo = ViewBindings.findChildViewById(rootView, id);
            if (textTwo == null) {
                break missingId;
            }

            id = 2131365163;
            ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
            if (imageTwo == null) {
                break missingId;
            }

            id = 2131365167;
            // Looked up like any other child; bind sets no text, listener or input option on it.
            EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
            if (searchEditText == null) {
                break missingId;
            }

            id = 2131365168;
            TextView textThree = ViewBindings.findChildViewById(rootView, id);
            if (textThree == null) {
                break missingId;
            }

            id = 2131365170;
            SearchHistoryView searchHistory = ViewBindings.findChildViewById(rootView, id);
            if (searchHistory == null) {
                break missingId;
            }

            id = 2131365172;
            LinearLayout containerFifteen = ViewBindings.findChildViewById(rootView, id);
            if (containerFifteen == null) {
                break missingId;
            }

            id = 2131365174;
            LinearLayout containerSixteen = ViewBindings.findChildViewById(rootView, id);
            if (containerSixteen == null) {
                break missingId;
            }

            id = 2131365175;
            RelativeLayout relativeFive = ViewBindings.findChildViewById(rootView, id);
            if (relativeFive == null) {
                break missingId;
            }

            // From here the ids mostly step by one, with gaps such as 2131365185 to 2131365187. An
            // id in a gap is never looked up by this binding.
            id = 2131365176;
            RecyclerView recyclerTwo = ViewBindings.findChildViewById(rootView, id);
            if (recyclerTwo == null) {
                break missingId;
            }

            id = 2131365177;
            RecyclerView recyclerThree = ViewBindings.findChildViewById(rootView, id);
            if (recyclerThree == null) {
                break missingId;
            }

            id = 2131365178;
            CustomListView customListOne = ViewBindings.findChildViewById(rootView, id);
            if (customListOne == null) {
                break missingId;
            }

            id = 2131365179;
            RecyclerView recyclerFour = ViewBindings.findChildViewById(rootView, id);
            if (recyclerFour == null) {
                break missingId;
            }

            id = 2131365180;
            RecyclerView recyclerFive = ViewBindings.findChildViewById(rootView, id);
            if (recyclerFive == null) {
                break missingId;
            }

            id = 2131365181;
            RecyclerView recyclerSix = ViewBindings.findChildViewById(rootView, id);
            if (recyclerSix == null) {
                break missingId;
            }

            id = 2131365182;
            RecyclerView recyclerSeven = ViewBindings.findChildViewById(rootView, id);
            if (recyclerSeven == null) {
                break missingId;
            }

            id = 2131365183;
            RecyclerView recyclerEight = ViewBindings.findChildViewById(rootView, id);
            if (recyclerEight == null) {
                break missingId;
            }

            id = 2131365184;
            RecyclerView recyclerNine = ViewBindings.findChildViewById(rootView, id);
            if (recyclerNine == null) {
                break missingId;
            }

            id = 2131365185;
            // Second of three CustomListView lookups. They are passed to the constructor in the
            // order customListOne, customListTwo, customListThree, matching their ascending ids.
            CustomListView customListTwo = ViewBindings.findChildViewById(rootView, id);
            if (customListTwo == null) {
                break missingId;
            }

            id = 2131365187;
            CustomListView customListThree = ViewBindings.findChildViewById(rootView, id);
            if (customListThree == null) {
                break missingId;
            }

            id = 2131365190;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = 2131365191;
            TextView textFour = ViewBindings.findChildViewById(rootView, id);
            if (textFour == null) {
                break missingId;
            }

            id = 2131365193;
            ImageView imageThree = ViewBindings.findChildViewById(rootView, id);
            if (imageThree == null) {
                break missingId;
            }

            id = 2131365194;
            TextView textFive = ViewBindings.findChildViewById(rootView, id);
            if (textFive == null) {
                break missingId;
            }

            id = 2131365197;
            LinearLayout containerSeventeen = ViewBindings.findChildViewById(rootView, id);
            if (containerSeventeen == null) {
                break missingId;
            }

            id = 2131365198;
            LinearLayout containerEighteen = ViewBindings.findChildViewById(rootView, id);
            if (containerEighteen == null) {
                break missingId;
            }

            id = 2131365200;
            ImageView imageFour = ViewBindings.findChildViewById(rootView, id);
            if (imageFour == null) {
                break missingId;
            }

            id = 2131365201;
            ImageView imageFive = ViewBindings.findChildViewById(rootView, id);
            if (imageFive == null) {
                break missingId;
            }

            id = 2131365202;
            ImageView imageSix = ViewBindings.findChildViewById(rootView, id);
            if (imageSix == null) {
                break missingId;
            }

            // Bound like any other view; no tabs are created or selected here.
            id = 2131365204;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = 2131365205;
            ImageView imageSeven = ViewBindings.findChildViewById(rootView, id);
            if (imageSeven == null) {
                break missingId;
            }

            id = 2131365206;
            LinearLayout containerNineteen = ViewBindings.findChildViewById(rootView, id);
            if (containerNineteen == null) {
                break missingId;
            }

            id = 2131365209;
            LinearLayout containerTwenty = ViewBindings.findChildViewById(rootView, id);
            if (containerTwenty == null) {
                break missingId;
            }

            id = 2131365210;
            LinearLayout containerTwentyOne = ViewBindings.findChildViewById(rootView, id);
            if (containerTwentyOne == null) {
                break missingId;
            }

            id = 2131365211;
            TextView textSix = ViewBindings.findChildViewById(rootView, id);
            if (textSix == null) {
                break missingId;
            }

            id = 2131365217;
            LinearLayout containerTwentyTwo = ViewBindings.findChildViewById(rootView, id);
            if (containerTwentyTwo == null) {
                break missingId;
            }

            id = 2131365309;
            SelectionCiView selectionView = ViewBindings.findChildViewById(rootView, id);
            if (selectionView == null) {
                break missingId;
            }

            // As with the other includes, the raw view goes to IncludeBinding.bind and only the
            // resulting binding6 is passed on.
            id = 2131365763;
            View bindingEight = ViewBindings.findChildViewById(rootView, id);
            if (bindingEight == null) {
                break missingId;
            }
            IncludeBinding binding6 = IncludeBinding.bind(bindingEight);

            id = 2131365764;
            LinearLayout containerTwentyThree = ViewBindings.findChildViewById(rootView, id);
            if (containerTwentyThree == null) {
                break missingId;
            }

            id = 2131365814;
            TextView textSeven = ViewBindings.findChildViewById(rootView, id);
            if (textSeven == null) {
                break missingId;
            }

            id = 2131366088;
            RelativeLayout relativeSix = ViewBindings.findChildViewById(rootView, id);
            if (relativeSix == null) {
                break missingId;
            }

            id = 2131366093;
            LinearLayout containerTwentyFour = ViewBindings.findChildViewById(rootView, id);
            if (containerTwentyFour == null) {
                break missingId;
            }

            id = 2131366309;
            LinearLayout containerTwentyFive = ViewBindings.findChildViewById(rootView, id);
            if (containerTwentyFive == null) {
                break missingId;
            }

            // Final include: the view for bindingNine is wrapped into binding7, the last
            // IncludeBinding passed to the constructor.
            id = 2131366322;
            View bindingNine = ViewBindings.findChildViewById(rootView, id);
            if (bindingNine == null) {
                break missingId;
            }
            IncludeBinding binding7 = IncludeBinding.bind(bindingNine);

            id = 2131366323;
            RecyclerView recyclerTen = ViewBindings.findChildViewById(rootView, id);
            if (recyclerTen == null) {
                break missingId;
            }

            // Last lookup; reaching the return below means every required view was found.
            id = 2131366332;
            LinearLayout containerTwentySix = ViewBindings.findChildViewById(rootView, id);
            if (containerTwentySix == null) {
                break missingId;
            }

            // rootView is cast to RelativeLayout only here, after all lookups. A root of another
            // class that also lacks a child therefore gets the missing-view error first. Arguments
            // follow constructor order exactly, and includes pass their wrapped bindings rather
            // than raw views.
            return new SearchBinding((RelativeLayout) rootView, binding, containerOne, binding0,
                    containerTwo, relativeTwo, containerThree, containerFour, binding1, containerFive,
                    binding2, containerSix, binding3, containerSeven, relativeThree, containerEight,
                    textOne, scrollOne, binding4, containerNine, containerTen, containerEleven,
                    scrollTwo, containerTwelve, binding5, containerThirteen, recyclerOne, relativeFour,
                    imageOne, searchBrowseView, containerFourteen, horizontalScroll, textTwo, imageTwo,
                    searchEditText, textThree, searchHistory, containerFifteen, containerSixteen,
                    relativeFive, recyclerTwo, recyclerThree, customListOne, recyclerFour, recyclerFive,
                    recyclerSix, recyclerSeven, recyclerEight, recyclerNine, customListTwo,
                    customListThree, frameContainer, textFour, imageThree, textFive, containerSeventeen,
                    containerEighteen, imageFour, imageFive, imageSix, tabLayout, imageSeven,
                    containerNineteen, containerTwenty, containerTwentyOne, textSix, containerTwentyTwo,
                    selectionView, binding6, containerTwentyThree, textSeven, relativeSix,
                    containerTwentyFour, containerTwentyFive, binding7, recyclerTen, containerTwentySix
            );
        }
        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name for the message; an id with no resource name throws
        // Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports a layout that lacks a required view; no partly filled binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
