/*
 * Binds a detail panel layout whose root is a ScrollView and holds every required child view as a
 * final field. inflate and inflateAndAttach load the layout resource and hand the new view tree to
 * bind, which looks up each child by id, wraps four included sub-layouts with IncludeBinding.bind,
 * and stops at the first id it cannot find. The binding keeps no other state, so each call to
 * inflate builds a separate view tree and a separate binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;

/**
 * The object is immutable once built, and its fields stay tied to the one view tree passed to
 * bind.
 */
public final class DetailPanelBinding implements ViewBinding {
    /**
     * Exposed only through getRoot, which returns this ScrollView typed exactly instead of as a
     * plain View.
     */
    @NonNull private final ScrollView rootView;

    /**
     * The fields are declared in the reverse of the order bind looks them up, but the constructor
     * assigns each one by name, so the order makes no difference.
     */
    @NonNull public final LinearLayout eighthSection;
    /**
     * Holds the IncludeBinding returned for the view with id fourthInclude, not that view itself;
     * the other three include fields work the same way.
     */
    @NonNull public final IncludeBinding fourthInclude;
    @NonNull public final LinearLayout seventhSection;
    @NonNull public final TextView sixthTitle;
    @NonNull public final LinearLayout sixthSection;
    @NonNull public final IncludeBinding thirdInclude;
    @NonNull public final LinearLayout fifthSection;
    @NonNull public final TextView fourthTitle;
    @NonNull public final LinearLayout fourthSection;
    @NonNull public final IncludeBinding secondInclude;
    @NonNull public final LinearLayout thirdSection;
    @NonNull public final TextView secondTitle;
    @NonNull public final LinearLayout secondSection;
    @NonNull public final IncludeBinding firstInclude;
    @NonNull public final LinearLayout firstSection;
    @NonNull public final TextView headerText;

    /**
     * Private, so instances come only from bind, after every lookup has succeeded; a half-bound
     * instance cannot exist.
     */
    private DetailPanelBinding(
        @NonNull ScrollView rootView,
        @NonNull TextView headerText,
        @NonNull LinearLayout firstSection,
        @NonNull IncludeBinding firstInclude,
        @NonNull LinearLayout secondSection,
        @NonNull TextView secondTitle,
        @NonNull LinearLayout thirdSection,
        @NonNull IncludeBinding secondInclude,
        @NonNull LinearLayout fourthSection,
        @NonNull TextView fourthTitle,
        @NonNull LinearLayout fifthSection,
        @NonNull IncludeBinding thirdInclude,
        @NonNull LinearLayout sixthSection,
        @NonNull TextView sixthTitle,
        @NonNull LinearLayout seventhSection,
        @NonNull IncludeBinding fourthInclude,
        @NonNull LinearLayout eighthSection
    ) {
        this.rootView = rootView;
        this.headerText = headerText;
        this.firstSection = firstSection;
        this.firstInclude = firstInclude;
        this.secondSection = secondSection;
        this.secondTitle = secondTitle;
        this.thirdSection = thirdSection;
        this.secondInclude = secondInclude;
        this.fourthSection = fourthSection;
        this.fourthTitle = fourthTitle;
        this.fifthSection = fifthSection;
        this.thirdInclude = thirdInclude;
        this.sixthSection = sixthSection;
        this.sixthTitle = sixthTitle;
        this.seventhSection = seventhSection;
        this.fourthInclude = fourthInclude;
        this.eighthSection = eighthSection;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static DetailPanelBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attachToParent false means the view is inflated with no parent layout
        // params and is added to nothing.
        return inflateAndAttach(inflater, null, false);
    }

    @NonNull
    public static DetailPanelBinding inflateAndAttach(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Passing parent with attachToParent false lets the inflater build layout params from
        // parent without adding the view, so the add on the next line can be left to the caller's
        // flag.
        View root = inflater.inflate(R.layout.detail_panel, parent, false);
        // parent must be non-null whenever attachToParent is true, because addView is called on it
        // with no null check.
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    @NonNull
    public static DetailPanelBinding bind(@NonNull View rootView) {
        // One variable is reused for every lookup, so the id passed to missing is always the id of
        // the lookup that just failed.
        int id;

        id = R.id.headerText;
        // findChildViewById searches below rootView and returns null when nothing matches, which
        // the next line turns into an exception.
        TextView headerText = ViewBindings.findChildViewById(rootView, id);
        if (headerText == null) throw missing(rootView, id);

        id = R.id.firstSection;
        LinearLayout firstSection = ViewBindings.findChildViewById(rootView, id);
        // Lookups run in layout order and the first null throws at once. For example, if
        // secondTitle were absent, headerText, firstSection, firstInclude and secondSection would
        // be found and the exception would name secondTitle.
        if (firstSection == null) throw missing(rootView, id);

        id = R.id.firstInclude;
        // Included sub-layouts are first found as plain Views, because their wrapper type comes
        // from IncludeBinding.bind and not from the view class.
        View firstIncludeView = ViewBindings.findChildViewById(rootView, id);
        if (firstIncludeView == null) throw missing(rootView, id);
        // Runs only after the null check above, so IncludeBinding.bind is never given a null view.
        IncludeBinding firstInclude = IncludeBinding.bind(firstIncludeView);

        id = R.id.secondSection;
        LinearLayout secondSection = ViewBindings.findChildViewById(rootView, id);
        if (secondSection == null) throw missing(rootView, id);

        id = R.id.secondTitle;
        TextView secondTitle = ViewBindings.findChildViewById(rootView, id);
        if (secondTitle == null) throw missing(rootView, id);

        id = R.id.thirdSection;
        LinearLayout thirdSection = ViewBindings.findChildViewById(rootView, id);
        if (thirdSection == null) throw missing(rootView, id);

        id = R.id.secondInclude;
        View secondIncludeView = ViewBindings.findChildViewById(rootView, id);
        if (secondIncludeView == null) throw missing(rootView, id);
        IncludeBinding secondInclude = IncludeBinding.bind(secondIncludeView);

        id = R.id.fourthSection;
        LinearLayout fourthSection = ViewBindings.findChildViewById(rootView, id);
        if (fourthSection == null) throw missing(rootView, id);

        id = R.id.fourthTitle;
        TextView fourthTitle = ViewBindings.findChildViewById(rootView, id);
        if (fourthTitle == null) throw missing(rootView, id);

        id = R.id.fifthSection;
        LinearLayout fifthSection = ViewBindings.findChildViewById(rootView, id);
        if (fifthSection == null) throw missing(rootView, id);

        id = R.id.thirdInclude;
        View thirdIncludeView = ViewBindings.findChildViewById(rootView, id);
        if (thirdIncludeView == null) throw missing(rootView, id);
        IncludeBinding thirdInclude = IncludeBinding.bind(thirdIncludeView);

        id = R.id.sixthSection;
        LinearLayout sixthSection = ViewBindings.findChildViewById(rootView, id);
        if (sixthSection == null) throw missing(rootView, id);

        id = R.id.sixthTitle;
        TextView sixthTitle = ViewBindings.findChildViewById(rootView, id);
        if (sixthTitle == null) throw missing(rootView, id);

        id = R.id.seventhSection;
        LinearLayout seventhSection = ViewBindings.findChildViewById(rootView, id);
        if (seventhSection == null) throw missing(rootView, id);

        id = R.id.fourthInclude;
        View fourthIncludeView = ViewBindings.findChildViewById(rootView, id);
        if (fourthIncludeView == null) throw missing(rootView, id);
        IncludeBinding fourthInclude = IncludeBinding.bind(fourthIncludeView);

        id = R.id.eighthSection;
        LinearLayout eighthSection = ViewBindings.findChildViewById(rootView, id);
        if (eighthSection == null) throw missing(rootView, id);

        // The cast needs the layout's root to be a ScrollView; any other root type throws
        // ClassCastException here, after all child lookups have passed.
        return new DetailPanelBinding(
            (ScrollView) rootView,
            headerText,
            firstSection,
            firstInclude,
            secondSection,
            secondTitle,
            thirdSection,
            secondInclude,
            fourthSection,
            fourthTitle,
            fifthSection,
            thirdInclude,
            sixthSection,
            sixthTitle,
            seventhSection,
            fourthInclude,
            eighthSection
        );
    }

    @NonNull
    private static NullPointerException missing(@NonNull View rootView, int id) {
        // getResourceName turns the numeric id into its full resource name, so the message names
        // the missing view instead of giving a bare integer.
        return new NullPointerException(
            "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
