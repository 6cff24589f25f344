/*
 * Gives typed, non-null access to eight child views of a dictionary search layout whose root is a
 * LinearLayout. Both inflate overloads end in bind, and bind can also be called on a view inflated
 * elsewhere. bind resolves each child by id in a fixed sequence and throws at the first absent
 * one, so a returned instance never holds a null view.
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

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.daltetec.com.xichuangzhu.textviewselected.DictionaryPreviewView;
import com.daltetec.com.xichuangzhu.widget.SearchHistoryView;

public final class DictionarySearchBinding implements ViewBinding {
    /**
     * Kept private and reached only through getRoot. Its type is LinearLayout because bind casts
     * the supplied root to that class.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialCardView resultCard;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView wordText;

    @NonNull
    public final LinearProgressIndicator loadingIndicator;

    @NonNull
    public final DictionaryPreviewView previewView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final SearchHistoryView historyView;

    /**
     * Private, so every instance comes from bind, which passes each argument only after its null
     * check.
     */
    private DictionarySearchBinding(@NonNull LinearLayout rootView, @NonNull MaterialCardView resultCard,
            @NonNull LinearLayout contentLayout, @NonNull ScrollView scrollView,
            @NonNull TextView wordText, @NonNull LinearProgressIndicator loadingIndicator,
            @NonNull DictionaryPreviewView previewView, @NonNull TextView titleText,
            @NonNull SearchHistoryView historyView) {
        this.rootView = rootView;
        this.resultCard = resultCard;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.wordText = wordText;
        this.loadingIndicator = loadingIndicator;
        this.previewView = previewView;
        this.titleText = titleText;
        this.historyView = historyView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DictionarySearchBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflating with no parent means the root's XML layout parameters are not resolved against
        // any container, and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DictionarySearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // false is passed even when attaching, because inflate with attachToRoot set returns the
        // parent, while bind needs the inflated layout's own root.
        View root = inflater.inflate(2131558643, parent, false);
        // When attachToParent is true the caller has to supply a parent, since addView is called
        // on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DictionarySearchBinding bind(@NonNull View rootView) {
        // Leaves the block with the id of the first view that is missing.
        int id;
        // The single id variable is overwritten before each lookup, and the only way out of the
        // block besides a break is the return. The code after the block therefore runs only on a
        // failed lookup.
        missingId: {
            id = 2131362632;
            // findChildViewById is generic, so the result is cast to the variable's type on
            // assignment. A view of another class under this id throws ClassCastException instead
            // of taking the missing-id path.
            MaterialCardView resultCard = ViewBindings.findChildViewById(rootView, id);
            if (resultCard == null) {
                break missingId;
            }

            id = 2131362633;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131362634;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = 2131362635;
            TextView wordText = ViewBindings.findChildViewById(rootView, id);
            if (wordText == null) {
                break missingId;
            }

            id = 2131362638;
            LinearProgressIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
            if (loadingIndicator == null) {
                break missingId;
            }

            id = 2131362639;
            DictionaryPreviewView previewView = ViewBindings.findChildViewById(rootView, id);
            if (previewView == null) {
                break missingId;
            }

            id = 2131365162;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = 2131365170;
            SearchHistoryView historyView = ViewBindings.findChildViewById(rootView, id);
            if (historyView == null) {
                break missingId;
            }

            // The root is cast only after all children are found. A root that is not a
            // LinearLayout then throws ClassCastException.
            return new DictionarySearchBinding((LinearLayout) rootView, resultCard, contentLayout,
                    scrollView, wordText, loadingIndicator, previewView, titleText, historyView);
        }
        // Converts the numeric id into its full resource name for the message. An id with no
        // resource entry would make getResourceName throw Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // Only the first missing view is named, even if several are absent.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
