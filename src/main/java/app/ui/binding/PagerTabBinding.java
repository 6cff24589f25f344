/*
 * Binds a LinearLayout-rooted layout with a NoScrollViewPager and a TextView, both required.
 * inflate builds the view tree and calls bind, which checks the pager first and then the text view
 * before constructing the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.widget.NoScrollViewPager;

public final class PagerTabBinding implements androidx.viewbinding.ViewBinding {
    @androidx.annotation.NonNull
    private final LinearLayout root;

    @androidx.annotation.NonNull
    public final NoScrollViewPager pager;

    @androidx.annotation.NonNull
    public final TextView tabTitle;

    private PagerTabBinding(@androidx.annotation.NonNull LinearLayout root, @androidx.annotation.NonNull NoScrollViewPager pager,
            @androidx.annotation.NonNull TextView tabTitle) {
        this.root = root;
        this.pager = pager;
        this.tabTitle = tabTitle;
    }

    @Override
    @androidx.annotation.NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @androidx.annotation.NonNull
    public static PagerTabBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static PagerTabBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
            @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
        // The tree is inflated detached and attached by hand only when asked, so bind always gets
        // the layout's own root; asking to attach with a null parent throws at addView.
        View root = inflater.inflate(2131558613, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @androidx.annotation.NonNull
    public static PagerTabBinding bind(@androidx.annotation.NonNull View rootView) {
        // A missing child breaks out with its id for the error below.
        int id;
        // If both children are absent, the pager's id is the one named in the exception, because
        // it is checked first.
        missingId: {
            id = 2131364808;
            NoScrollViewPager pager = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = 2131365661;
            TextView tabTitle = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
            if (tabTitle == null) {
                break missingId;
            }

            // Only a LinearLayout root passes this cast; other root types throw
            // ClassCastException.
            return new PagerTabBinding((LinearLayout) rootView, pager, tabTitle);
        }
        // getResourceName turns the failing id into a readable name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
