/*
 * Binds a layout whose root is a RelativeLayout to forty-two required child views, so callers
 * reach each one through a typed final field. The children are of mixed types: linear, relative
 * and frame layouts, seek bars, text views, toggle buttons, image views, a RecyclerView, and the
 * FlowLayout, TabletFieldView, NewDrawPenView and TouchBar types. The inflate overloads create the
 * tree and hand it to bind. bind fetches every child by id in a fixed sequence and then either
 * calls the private constructor or throws on the first id it cannot find. Once built, the instance
 * never changes.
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
import com.daltetec.com.xichuangzhu.handpractice.TabletFieldView;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.TouchBar;

/**
 * The constructor is private, so instances come only from bind. Holding an instance keeps the
 * whole bound view tree reachable through its fields.
 */
public final class PracticeBrushBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which the ViewBinding interface requires; here
   * getRoot returns the narrower type RelativeLayout.
   */
  @NonNull
  private final RelativeLayout root;

  /**
   * Typed as plain View, so the child with this id passes the lookup whatever its class. Every
   * other field needs its child to be an instance of the declared class, or the assignment in bind
   * throws ClassCastException.
   */
  @NonNull
  public final View view;

  /**
   * Fields follow the same order as the constructor parameters and the lookups in bind. Adding or
   * removing a child means changing the field, the parameter, the lookup and the constructor call
   * together.
   */
  @NonNull
  public final FlowLayout flowLayout;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TabletFieldView tabletFieldView;

  @NonNull
  public final ToggleButton toggleButton;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout3;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final NewDrawPenView newDrawPenView;

  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final LinearLayout linearLayout7;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final ToggleButton toggleButton2;

  @NonNull
  public final LinearLayout linearLayout8;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final FlowLayout flowLayout2;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final LinearLayout linearLayout9;

  @NonNull
  public final SeekBar seekBar2;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final LinearLayout linearLayout10;

  @NonNull
  public final RelativeLayout relativeLayout4;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TouchBar touchBar;

  @NonNull
  public final TouchBar touchBar2;

  /**
   * Takes the root and then the 42 children in field order. Many parameters share a type (eleven
   * TextViews, ten LinearLayouts, four ImageViews), so swapping two arguments of one type still
   * compiles but silently binds the wrong view to a field.
   */
  private PracticeBrushBinding(@NonNull RelativeLayout root, @NonNull View view,
      @NonNull FlowLayout flowLayout, @NonNull RelativeLayout relativeLayout,
      @NonNull RelativeLayout relativeLayout2, @NonNull SeekBar seekBar,
      @NonNull TextView textView, @NonNull TextView textView2, @NonNull TextView textView3,
      @NonNull TabletFieldView tabletFieldView, @NonNull ToggleButton toggleButton,
      @NonNull LinearLayout linearLayout, @NonNull LinearLayout linearLayout2,
      @NonNull LinearLayout linearLayout3, @NonNull TextView textView4,
      @NonNull RelativeLayout relativeLayout3, @NonNull ImageView imageView,
      @NonNull NewDrawPenView newDrawPenView, @NonNull LinearLayout linearLayout4,
      @NonNull LinearLayout linearLayout5, @NonNull LinearLayout linearLayout6,
      @NonNull RecyclerView recyclerView, @NonNull ImageView imageView2,
      @NonNull LinearLayout linearLayout7, @NonNull ImageView imageView3,
      @NonNull ImageView imageView4, @NonNull TextView textView5,
      @NonNull ToggleButton toggleButton2, @NonNull LinearLayout linearLayout8,
      @NonNull TextView textView6, @NonNull FlowLayout flowLayout2,
      @NonNull FrameLayout frameLayout, @NonNull LinearLayout linearLayout9,
      @NonNull SeekBar seekBar2, @NonNull TextView textView7, @NonNull TextView textView8,
      @NonNull TextView textView9, @NonNull LinearLayout linearLayout10,
      @NonNull RelativeLayout relativeLayout4, @NonNull TextView textView10,
      @NonNull TextView textView11, @NonNull TouchBar touchBar, @NonNull TouchBar touchBar2) {
    // Assignments only, with no checks: every field's non-null guarantee rests on bind having
    // tested each lookup before calling here.
    this.root = root;
    this.view = view;
    this.flowLayout = flowLayout;
    this.relativeLayout = relativeLayout;
    this.relativeLayout2 = relativeLayout2;
    this.seekBar = seekBar;
    this.textView = textView;
    this.textView2 = textView2;
    this.textView3 = textView3;
    this.tabletFieldView = tabletFieldView;
    this.toggleButton = toggleButton;
    this.linearLayout = linearLayout;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.textView4 = textView4;
    this.relativeLayout3 = relativeLayout3;
    this.imageView = imageView;
    this.newDrawPenView = newDrawPenView;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.linearLayout6 = linearLayout6;
    this.recyclerView = recyclerView;
    this.imageView2 = imageView2;
    this.linearLayout7 = linearLayout7;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.textView5 = textView5;
    this.toggleButton2 = toggleButton2;
    this.linearLayout8 = linearLayout8;
    this.textView6 = textView6;
    this.flowLayout2 = flowLayout2;
    this.frameLayout = frameLayout;
    this.linearLayout9 = linearLayout9;
    this.seekBar2 = seekBar2;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.linearLayout10 = linearLayout10;
    this.relativeLayout4 = relativeLayout4;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.touchBar = touchBar;
    this.touchBar2 = touchBar2;
  }

  /**
   * Returns the root passed in at construction, the same object on every call.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflates with no parent, so the root gets no parent-derived layout params and stays detached
   * until the caller adds it somewhere.
   */
  @NonNull
  public static PracticeBrushBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PracticeBrushBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Even when attachToParent is false, parent is passed so the inflater can build the root's
    // layout params from it. Attaching is done separately below, so parent must be non-null
    // whenever attachToParent is true, or addView throws.
    View root = inflater.inflate(2131559195, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a child is missing the exception is thrown with the root
    // already attached to parent.
    return bind(root);
  }

  /**
   * Also usable on a tree inflated elsewhere. The lookups search only rootView's descendants, so
   * rootView itself never matches an id. rootView must be a RelativeLayout for the final cast to
   * pass.
   */
  @NonNull
  public static PracticeBrushBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first one missing leaves the block
    // and its id is reported.
    int id;
    // id always holds the last id tried. The block ends in a return, so the code after it runs
    // only through a break, and then id is the child just found missing.
    missingId: {
      id = 2131362404;
      // findChildViewById returns null when no descendant has this id. A descendant with a
      // matching id but the wrong class fails the assignment with ClassCastException instead of
      // reaching the null check; this one cannot, since any View fits.
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      id = 2131362405;
      FlowLayout flowLayout = ViewBindings.findChildViewById(rootView, id);
      if (flowLayout == null) {
        break missingId;
      }

      id = 2131362754;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = 2131362853;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      // The order of lookups decides which id is reported. For example, if both this SeekBar and
      // the TextView just below were absent, the exception names only this one, and no later child
      // is searched at all.
      id = 2131363185;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = 2131363186;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = 2131363187;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131363188;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      // App view classes are matched by id just like framework widgets; only the assignment to the
      // declared class checks their type.
      id = 2131363210;
      TabletFieldView tabletFieldView = ViewBindings.findChildViewById(rootView, id);
      if (tabletFieldView == null) {
        break missingId;
      }

      id = 2131363309;
      ToggleButton toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = 2131363310;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = 2131363319;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = 2131363341;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = 2131363377;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = 2131363390;
      RelativeLayout relativeLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout3 == null) {
        break missingId;
      }

      id = 2131363391;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = 2131363393;
      NewDrawPenView newDrawPenView = ViewBindings.findChildViewById(rootView, id);
      if (newDrawPenView == null) {
        break missingId;
      }

      id = 2131363394;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = 2131363396;
      LinearLayout linearLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout5 == null) {
        break missingId;
      }

      id = 2131363398;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = 2131363399;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = 2131363400;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = 2131363401;
      LinearLayout linearLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout7 == null) {
        break missingId;
      }

      id = 2131363406;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = 2131363409;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = 2131363410;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = 2131363894;
      ToggleButton toggleButton2 = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton2 == null) {
        break missingId;
      }

      id = 2131363895;
      LinearLayout linearLayout8 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout8 == null) {
        break missingId;
      }

      id = 2131364489;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = 2131364490;
      FlowLayout flowLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (flowLayout2 == null) {
        break missingId;
      }

      // This id is numerically lower than the two looked up before it. The position in this
      // sequence, not the numeric value, sets when it is checked and so whether it is the one
      // reported.
      id = 2131364488;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = 2131364491;
      LinearLayout linearLayout9 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout9 == null) {
        break missingId;
      }

      id = 2131364492;
      SeekBar seekBar2 = ViewBindings.findChildViewById(rootView, id);
      if (seekBar2 == null) {
        break missingId;
      }

      id = 2131364493;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = 2131364494;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = 2131364495;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = 2131365230;
      LinearLayout linearLayout10 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout10 == null) {
        break missingId;
      }

      id = 2131365266;
      RelativeLayout relativeLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout4 == null) {
        break missingId;
      }

      id = 2131365524;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = 2131365529;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = 2131365731;
      TouchBar touchBar = ViewBindings.findChildViewById(rootView, id);
      if (touchBar == null) {
        break missingId;
      }

      id = 2131365732;
      TouchBar touchBar2 = ViewBindings.findChildViewById(rootView, id);
      if (touchBar2 == null) {
        break missingId;
      }

      // Reached only after all 42 lookups succeed. Arguments must stay in constructor parameter
      // order, and the cast here is the only check that the root is a RelativeLayout.
      return new PracticeBrushBinding((RelativeLayout) rootView, view, flowLayout, relativeLayout, relativeLayout2, seekBar, textView, textView2, textView3, tabletFieldView, toggleButton, linearLayout, linearLayout2, linearLayout3, textView4, relativeLayout3, imageView, newDrawPenView, linearLayout4, linearLayout5, linearLayout6, recyclerView, imageView2, linearLayout7, imageView3, imageView4, textView5, toggleButton2, linearLayout8, textView6, flowLayout2, frameLayout, linearLayout9, seekBar2, textView7, textView8, textView9, linearLayout10, relativeLayout4, textView10, textView11, touchBar, touchBar2);
    }
    // The message carries the id's resource name rather than its number, so the missing child can
    // be matched against the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
