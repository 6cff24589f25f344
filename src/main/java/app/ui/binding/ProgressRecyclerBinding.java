/*
 * Wraps the progress_recycler layout, a LinearLayout root with a ProgressBar, a RecyclerView and
 * three TextViews, in typed fields. Views are created by inflate or supplied to bind. bind
 * resolves the five children in order through nested null checks and creates the binding only when
 * all are found. A missing child ends the chain at once and is reported by its resource name in a
 * NullPointerException.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProgressRecyclerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RecyclerView list;

    @NonNull
    public final TextView headerText;

    @NonNull
    public final TextView bodyText;

    @NonNull
    public final TextView footerText;

    /**
     * Argument order follows the lookup order in bind. The three TextView parameters share a type,
     * so swapping them would compile and silently mix up header, body and footer.
     */
    private ProgressRecyclerBinding(@NonNull LinearLayout rootView,
                                    @NonNull ProgressBar progressBar, @NonNull RecyclerView list,
                                    @NonNull TextView headerText, @NonNull TextView bodyText,
                                    @NonNull TextView footerText) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.list = list;
        this.headerText = headerText;
        this.bodyText = bodyText;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProgressRecyclerBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Inflating with attach false leaves attachment to the code below. When attachToParent is
        // true, parent must be non-null since addView is called on it.
        View root = inflater.inflate(R.layout.progress_recycler, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProgressRecyclerBinding bind(@NonNull View rootView) {
        int id;
        // Each nested check sets id before its lookup and breaks out on null, so after a break id
        // names the view that failed.
        missingId: {
            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) {
                id = R.id.progress_list;
                RecyclerView list = ViewBindings.findChildViewById(rootView, id);
                if (list != null) {
                    id = R.id.header_text;
                    TextView headerText = ViewBindings.findChildViewById(rootView, id);
                    if (headerText != null) {
                        id = R.id.body_text;
                        TextView bodyText = ViewBindings.findChildViewById(rootView, id);
                        if (bodyText != null) {
                            id = R.id.footer_text;
                            TextView footerText = ViewBindings.findChildViewById(rootView, id);
                            if (footerText != null) {
                                // The root is cast to LinearLayout; any other root type throws
                                // ClassCastException here.
                                return new ProgressRecyclerBinding((LinearLayout) rootView, progressBar, list,
                                        headerText, bodyText, footerText);
                            }
                            break missingId;
                        }
                        break missingId;
                    }
                    break missingId;
                }
                break missingId;
            }
        }
        // For example, with progress_bar, progress_list and header_text found but body_text
        // absent, id is R.id.body_text and footer_text is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
