/*
 * Binds a search screen layout with a RelativeLayout root to twenty required child views. These
 * include header, history, hot-list, voice and result sections, a nested ScrollView, a FrameLayout
 * and a SearchBrowseVoiceWaveView. inflate and inflateAndAttach load the layout and pass its root
 * to bind, which finds each child by id in a fixed order. The first id bind cannot find ends the
 * run with a NullPointerException that carries that id's resource name; otherwise the binding is
 * built with every field non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.search.SearchBrowseVoiceWaveView;

public final class SearchLayoutBinding implements ViewBinding {
    /**
     * getRoot returns it typed as RelativeLayout, so callers can use RelativeLayout-specific calls
     * without a cast.
     */
    @NonNull private final RelativeLayout rootView;
    @NonNull public final TextView titleText;
    /**
     * Held as a plain View because bind asks for no more specific type for this id.
     */
    @NonNull public final View divider;
    @NonNull public final TextView backText;
    @NonNull public final LinearLayout historyContainer;
    @NonNull public final ImageView micIcon;
    @NonNull public final TextView footerText;
    @NonNull public final TextView hotTitle;
    @NonNull public final LinearLayout hotContainer;
    @NonNull public final TextView clearText;
    @NonNull public final TextView statusText;
    @NonNull public final LinearLayout voiceContainer;
    @NonNull public final LinearLayout resultContainer;
    /**
     * A ScrollView nested below the RelativeLayout root, separate from the root itself.
     */
    @NonNull public final ScrollView scrollView;
    @NonNull public final TextView tipText;
    @NonNull public final LinearLayout filterContainer;
    /**
     * Uses the app's own view class, so the lookup for this id needs that exact class or a
     * subclass, or the assignment throws ClassCastException.
     */
    @NonNull public final SearchBrowseVoiceWaveView waveView;
    /**
     * Found by its id like every other child; nothing in bind adds or removes views inside it.
     */
    @NonNull public final FrameLayout frameContainer;
    @NonNull public final TextView moreText;
    @NonNull public final ImageView searchIcon;
    @NonNull public final TextView emptyText;

    /**
     * Twenty-one parameters: the root plus one per public field, passed in the same order bind
     * looks them up.
     */
    private SearchLayoutBinding(
        @NonNull RelativeLayout rootView,
        @NonNull TextView titleText,
        @NonNull View divider,
        @NonNull TextView backText,
        @NonNull LinearLayout historyContainer,
        @NonNull ImageView micIcon,
        @NonNull TextView footerText,
        @NonNull TextView hotTitle,
        @NonNull LinearLayout hotContainer,
        @NonNull TextView clearText,
        @NonNull TextView statusText,
        @NonNull LinearLayout voiceContainer,
        @NonNull LinearLayout resultContainer,
        @NonNull ScrollView scrollView,
        @NonNull TextView tipText,
        @NonNull LinearLayout filterContainer,
        @NonNull SearchBrowseVoiceWaveView waveView,
        @NonNull FrameLayout frameContainer,
        @NonNull TextView moreText,
        @NonNull ImageView searchIcon,
        @NonNull TextView emptyText
    ) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.divider = divider;
        this.backText = backText;
        this.historyContainer = historyContainer;
        this.micIcon = micIcon;
        this.footerText = footerText;
        this.hotTitle = hotTitle;
        this.hotContainer = hotContainer;
        this.clearText = clearText;
        this.statusText = statusText;
        this.voiceContainer = voiceContainer;
        this.resultContainer = resultContainer;
        this.scrollView = scrollView;
        this.tipText = tipText;
        this.filterContainer = filterContainer;
        this.waveView = waveView;
        this.frameContainer = frameContainer;
        this.moreText = moreText;
        this.searchIcon = searchIcon;
        this.emptyText = emptyText;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SearchLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the root gets no layout params and is not added
        // anywhere.
        return inflateAndAttach(inflater, null, false);
    }

    @NonNull
    public static SearchLayoutBinding inflateAndAttach(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent,
        boolean attachToParent
    ) {
        // Inflating with attach set to false keeps this method in control of adding the view, and
        // the RelativeLayout root's params still come from parent when one is given.
        View root = inflater.inflate(R.layout.search_layout, parent, false);
        // Only when the flag is true is the view added to parent, and parent must then be
        // non-null.
        if (attachToParent) parent.addView(root);
        // bind works on whatever root was just inflated, whether or not it has been attached.
        return bind(root);
    }

    @NonNull
    public static SearchLayoutBinding bind(@NonNull View rootView) {
        // Reused for every lookup so that missing always reports the id that has just failed.
        int id;

        // The titleText field is filled from the view with id searchTitleText; this is the one
        // field in the class whose name differs from its id.
        id = R.id.searchTitleText;
        TextView titleText = ViewBindings.findChildViewById(rootView, id);
        if (titleText == null) throw missing(rootView, id);

        id = R.id.divider;
        // The assignment to View accepts any view class for this id.
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) throw missing(rootView, id);

        id = R.id.backText;
        TextView backText = ViewBindings.findChildViewById(rootView, id);
        if (backText == null) throw missing(rootView, id);

        id = R.id.historyContainer;
        LinearLayout historyContainer = ViewBindings.findChildViewById(rootView, id);
        if (historyContainer == null) throw missing(rootView, id);

        id = R.id.micIcon;
        ImageView micIcon = ViewBindings.findChildViewById(rootView, id);
        if (micIcon == null) throw missing(rootView, id);

        id = R.id.footerText;
        TextView footerText = ViewBindings.findChildViewById(rootView, id);
        if (footerText == null) throw missing(rootView, id);

        id = R.id.hotTitle;
        TextView hotTitle = ViewBindings.findChildViewById(rootView, id);
        if (hotTitle == null) throw missing(rootView, id);

        id = R.id.hotContainer;
        LinearLayout hotContainer = ViewBindings.findChildViewById(rootView, id);
        if (hotContainer == null) throw missing(rootView, id);

        id = R.id.clearText;
        TextView clearText = ViewBindings.findChildViewById(rootView, id);
        if (clearText == null) throw missing(rootView, id);

        id = R.id.statusText;
        TextView statusText = ViewBindings.findChildViewById(rootView, id);
        if (statusText == null) throw missing(rootView, id);

        id = R.id.voiceContainer;
        LinearLayout voiceContainer = ViewBindings.findChildViewById(rootView, id);
        if (voiceContainer == null) throw missing(rootView, id);

        id = R.id.resultContainer;
        LinearLayout resultContainer = ViewBindings.findChildViewById(rootView, id);
        if (resultContainer == null) throw missing(rootView, id);

        id = R.id.scrollView;
        // Found below the root just like the other children, with no check that the later
        // containers sit inside this scroll view.
        ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
        if (scrollView == null) throw missing(rootView, id);

        id = R.id.tipText;
        TextView tipText = ViewBindings.findChildViewById(rootView, id);
        if (tipText == null) throw missing(rootView, id);

        id = R.id.filterContainer;
        LinearLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
        if (filterContainer == null) throw missing(rootView, id);

        id = R.id.waveView;
        // If the view with id waveView is not a SearchBrowseVoiceWaveView, the assignment throws
        // ClassCastException here instead of the null check reporting it.
        SearchBrowseVoiceWaveView waveView = ViewBindings.findChildViewById(rootView, id);
        if (waveView == null) throw missing(rootView, id);

        id = R.id.frameContainer;
        FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
        if (frameContainer == null) throw missing(rootView, id);

        id = R.id.moreText;
        TextView moreText = ViewBindings.findChildViewById(rootView, id);
        if (moreText == null) throw missing(rootView, id);

        id = R.id.searchIcon;
        ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
        if (searchIcon == null) throw missing(rootView, id);

        id = R.id.emptyText;
        TextView emptyText = ViewBindings.findChildViewById(rootView, id);
        // emptyText is the last check; reaching the next statement means all twenty child views
        // were found.
        if (emptyText == null) throw missing(rootView, id);

        // The RelativeLayout cast is the final requirement, and it throws ClassCastException if
        // the layout's root is any other type.
        return new SearchLayoutBinding(
            (RelativeLayout) rootView,
            titleText,
            divider,
            backText,
            historyContainer,
            micIcon,
            footerText,
            hotTitle,
            hotContainer,
            clearText,
            statusText,
            voiceContainer,
            resultContainer,
            scrollView,
            tipText,
            filterContainer,
            waveView,
            frameContainer,
            moreText,
            searchIcon,
            emptyText
        );
    }

    @NonNull
    private static NullPointerException missing(@NonNull View rootView, int id) {
        // Resolves the numeric id to its resource name at the moment of failure, so the message
        // tells which of the twenty ids was absent.
        return new NullPointerException(
            "Missing required view with ID: " + rootView.getResources().getResourceName(id)
        );
    }
}
