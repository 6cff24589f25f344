/*
 * Gives typed, final references to the 32 child views of one layout whose root is a
 * RelativeLayout, so callers skip repeated ID lookups. inflate builds the view tree from a layout
 * resource, attaches it to parent if asked, and passes the root to bind. bind looks up each child
 * by resource ID in a fixed order and stops at the first one that is null. Only after every lookup
 * succeeds does it call the private constructor, so a returned instance never holds a null field.
 * Nothing here changes after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.widget.FieldView;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;

public final class BrushPanelBinding implements ViewBinding {
    /**
     * Private and reached only through getRoot. bind casts the given view to RelativeLayout before
     * storing it here, so a root of any other type fails with a ClassCastException instead of
     * producing a binding.
     */
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Typed as plain View, so bind accepts any view class under this ID without a narrowing cast.
     */
    @NonNull
    public final View view;

    @NonNull
    public final FlowLayout flowLayout;

    @NonNull
    public final RelativeLayout relativeLayout;

    @NonNull
    public final FieldView fieldView;

    @NonNull
    public final ToggleButton toggleButton;

    @NonNull
    public final LinearLayout linearLayout;

    @NonNull
    public final TextView textView;

    @NonNull
    public final RelativeLayout relativeLayout1;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final NewDrawPenView drawPenView;

    @NonNull
    public final LinearLayout linearLayout1;

    @NonNull
    public final LinearLayout linearLayout2;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final ImageView imageView1;

    @NonNull
    public final LinearLayout linearLayout3;

    @NonNull
    public final ToggleButton toggleButton1;

    @NonNull
    public final ImageView imageView2;

    @NonNull
    public final TextView textView1;

    @NonNull
    public final ImageView imageView3;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final TextView textView3;

    @NonNull
    public final FlowLayout flowLayout1;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final LinearLayout linearLayout4;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextView textView4;

    @NonNull
    public final TextView textView5;

    @NonNull
    public final TextView textView6;

    @NonNull
    public final ToggleButton toggleButton2;

    @NonNull
    public final LinearLayout linearLayout5;

    @NonNull
    public final LinearLayout linearLayout6;

    @NonNull
    public final RelativeLayout relativeLayout2;

    /**
     * Private, so instances come only from bind, which passes each argument only after its null
     * check. Several parameters share a type, so a swap in the call inside bind would still
     * compile and silently bind the wrong views to the wrong fields.
     */
    private BrushPanelBinding(@NonNull RelativeLayout rootView, @NonNull View view,
                              @NonNull FlowLayout flowLayout, @NonNull RelativeLayout relativeLayout,
                              @NonNull FieldView fieldView, @NonNull ToggleButton toggleButton,
                              @NonNull LinearLayout linearLayout, @NonNull TextView textView,
                              @NonNull RelativeLayout relativeLayout1, @NonNull ImageView imageView,
                              @NonNull NewDrawPenView drawPenView, @NonNull LinearLayout linearLayout1,
                              @NonNull LinearLayout linearLayout2, @NonNull RecyclerView recyclerView,
                              @NonNull ImageView imageView1, @NonNull LinearLayout linearLayout3,
                              @NonNull ToggleButton toggleButton1, @NonNull ImageView imageView2,
                              @NonNull TextView textView1, @NonNull ImageView imageView3,
                              @NonNull TextView textView2, @NonNull TextView textView3,
                              @NonNull FlowLayout flowLayout1, @NonNull FrameLayout frameLayout,
                              @NonNull LinearLayout linearLayout4, @NonNull SeekBar seekBar,
                              @NonNull TextView textView4, @NonNull TextView textView5,
                              @NonNull TextView textView6, @NonNull ToggleButton toggleButton2,
                              @NonNull LinearLayout linearLayout5, @NonNull LinearLayout linearLayout6,
                              @NonNull RelativeLayout relativeLayout2) {
        this.rootView = rootView;
        this.view = view;
        this.flowLayout = flowLayout;
        this.relativeLayout = relativeLayout;
        this.fieldView = fieldView;
        this.toggleButton = toggleButton;
        this.linearLayout = linearLayout;
        this.textView = textView;
        this.relativeLayout1 = relativeLayout1;
        this.imageView = imageView;
        this.drawPenView = drawPenView;
        this.linearLayout1 = linearLayout1;
        this.linearLayout2 = linearLayout2;
        this.recyclerView = recyclerView;
        this.imageView1 = imageView1;
        this.linearLayout3 = linearLayout3;
        this.toggleButton1 = toggleButton1;
        this.imageView2 = imageView2;
        this.textView1 = textView1;
        this.imageView3 = imageView3;
        this.textView2 = textView2;
        this.textView3 = textView3;
        this.flowLayout1 = flowLayout1;
        this.frameLayout = frameLayout;
        this.linearLayout4 = linearLayout4;
        this.seekBar = seekBar;
        this.textView4 = textView4;
        this.textView5 = textView5;
        this.textView6 = textView6;
        this.toggleButton2 = toggleButton2;
        this.linearLayout5 = linearLayout5;
        this.linearLayout6 = linearLayout6;
        this.relativeLayout2 = relativeLayout2;
    }

    /**
     * Returns the view given to bind, narrowing the interface's View return type so callers need
     * no cast.
     */
    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for the three-argument form with no parent and no attaching, for callers that add
     * the root to a container themselves.
     */
    @NonNull
    public static BrushPanelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false, because the true branch calls addView
     * on it.
     */
    @NonNull
    public static BrushPanelBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false means the inflater only uses parent to build the root's layout params.
        // inflate then returns the new view itself and not the parent, which is what bind needs.
        // Attaching is done separately just below.
        View root = inflater.inflate(2131558537, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any attaching, so if a child is missing it throws while the root is
        // already added to parent.
        return bind(root);
    }

    /**
     * Also works on a root that was inflated elsewhere. Each child is fetched by resource ID
     * through ViewBindings.findChildViewById, and a null from any single lookup aborts the whole
     * bind.
     */
    @NonNull
    public static BrushPanelBinding bind(@NonNull View rootView) {
        // Any missing view breaks out to the error below.
        int id;
        // id is set just before each lookup, so when a break leaves this block it still holds the
        // ID that failed. For example, if the first two views are found and the third is null, id
        // holds the third ID and the message names that view. The local String variable missingId
        // below does not clash with this label, since labels and variables have separate
        // namespaces.
        missingId: {
            id = 2131362404;
            // Looked up as plain View, so any view class carrying this ID passes.
            View view = ViewBindings.findChildViewById(rootView, 2131362404);
            if (view == null) {
                break missingId;
            }

            id = 2131362405;
            // The generic result is cast to FlowLayout at this assignment. A view with this ID but
            // of another class throws ClassCastException here instead of reaching the missing-view
            // error.
            FlowLayout flowLayout = ViewBindings.findChildViewById(rootView, 2131362405);
            if (flowLayout == null) {
                break missingId;
            }

            id = 2131362754;
            RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, 2131362754);
            if (relativeLayout == null) {
                break missingId;
            }

            id = 2131363210;
            FieldView fieldView = ViewBindings.findChildViewById(rootView, 2131363210);
            if (fieldView == null) {
                break missingId;
            }

            id = 2131363309;
            ToggleButton toggleButton = ViewBindings.findChildViewById(rootView, 2131363309);
            if (toggleButton == null) {
                break missingId;
            }

            id = 2131363310;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, 2131363310);
            if (linearLayout == null) {
                break missingId;
            }

            id = 2131363377;
            TextView textView = ViewBindings.findChildViewById(rootView, 2131363377);
            if (textView == null) {
                break missingId;
            }

            id = 2131363390;
            RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, 2131363390);
            if (relativeLayout1 == null) {
                break missingId;
            }

            id = 2131363391;
            ImageView imageView = ViewBindings.findChildViewById(rootView, 2131363391);
            if (imageView == null) {
                break missingId;
            }

            id = 2131363393;
            NewDrawPenView drawPenView = ViewBindings.findChildViewById(rootView, 2131363393);
            if (drawPenView == null) {
                break missingId;
            }

            id = 2131363394;
            LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, 2131363394);
            if (linearLayout1 == null) {
                break missingId;
            }

            id = 2131363396;
            LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, 2131363396);
            if (linearLayout2 == null) {
                break missingId;
            }

            id = 2131363399;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, 2131363399);
            if (recyclerView == null) {
                break missingId;
            }

            id = 2131363400;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, 2131363400);
            if (imageView1 == null) {
                break missingId;
            }

            id = 2131363401;
            LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, 2131363401);
            if (linearLayout3 == null) {
                break missingId;
            }

            id = 2131363405;
            ToggleButton toggleButton1 = ViewBindings.findChildViewById(rootView, 2131363405);
            if (toggleButton1 == null) {
                break missingId;
            }

            id = 2131363406;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, 2131363406);
            if (imageView2 == null) {
                break missingId;
            }

            id = 2131363407;
            TextView textView1 = ViewBindings.findChildViewById(rootView, 2131363407);
            if (textView1 == null) {
                break missingId;
            }

            id = 2131363409;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, 2131363409);
            if (imageView3 == null) {
                break missingId;
            }

            id = 2131363410;
            TextView textView2 = ViewBindings.findChildViewById(rootView, 2131363410);
            if (textView2 == null) {
                break missingId;
            }

            id = 2131364489;
            TextView textView3 = ViewBindings.findChildViewById(rootView, 2131364489);
            if (textView3 == null) {
                break missingId;
            }

            id = 2131364490;
            FlowLayout flowLayout1 = ViewBindings.findChildViewById(rootView, 2131364490);
            if (flowLayout1 == null) {
                break missingId;
            }

            // This lookup comes after the two above even though its ID is the smaller number. Only
            // the order of statements matters: it decides which ID the error names when several
            // views are missing, and only the first missing one is reported.
            id = 2131364488;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, 2131364488);
            if (frameLayout == null) {
                break missingId;
            }

            id = 2131364491;
            LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, 2131364491);
            if (linearLayout4 == null) {
                break missingId;
            }

            id = 2131364492;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, 2131364492);
            if (seekBar == null) {
                break missingId;
            }

            id = 2131364493;
            TextView textView4 = ViewBindings.findChildViewById(rootView, 2131364493);
            if (textView4 == null) {
                break missingId;
            }

            id = 2131364494;
            TextView textView5 = ViewBindings.findChildViewById(rootView, 2131364494);
            if (textView5 == null) {
                break missingId;
            }

            id = 2131364495;
            TextView textView6 = ViewBindings.findChildViewById(rootView, 2131364495);
            if (textView6 == null) {
                break missingId;
            }

            id = 2131364528;
            ToggleButton toggleButton2 = ViewBindings.findChildViewById(rootView, 2131364528);
            if (toggleButton2 == null) {
                break missingId;
            }

            id = 2131364529;
            LinearLayout linearLayout5 = ViewBindings.findChildViewById(rootView, 2131364529);
            if (linearLayout5 == null) {
                break missingId;
            }

            id = 2131365230;
            LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, 2131365230);
            if (linearLayout6 == null) {
                break missingId;
            }

            id = 2131365266;
            RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, 2131365266);
            if (relativeLayout2 == null) {
                break missingId;
            }

            // Reached only when all 32 lookups returned non-null. The cast of rootView to
            // RelativeLayout is the one check the null tests above do not cover.
            return new BrushPanelBinding((RelativeLayout) rootView, view, flowLayout, relativeLayout,
                    fieldView, toggleButton, linearLayout, textView, relativeLayout1, imageView,
                    drawPenView, linearLayout1, linearLayout2, recyclerView, imageView1, linearLayout3,
                    toggleButton1, imageView2, textView1, imageView3, textView2, textView3, flowLayout1,
                    frameLayout, linearLayout4, seekBar, textView4, textView5, textView6, toggleButton2,
                    linearLayout5, linearLayout6, relativeLayout2);
        }
        // Runs only after a break. getResourceName turns the failing id into its package:type/name
        // form so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here, not returning null, means callers never receive a partly bound object.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
