/*
 * Wraps one inflated layout whose root is a LinearLayout and exposes 78 of its descendant views as
 * typed final fields. Callers enter through inflate, which inflates the layout resource and can
 * add it to a parent, or through bind when a view tree already exists. Both paths end in bind. It
 * looks up each child by id and stops at the first lookup that returns null; otherwise it passes
 * every reference to the private constructor. So a binding exists only when all lookups succeed,
 * and afterwards callers use getRoot and the public fields; there is no other state.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.membership.MembershipAdBannerView;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

public final class MembershipBinding implements ViewBinding {
  /**
   * The root of the bound tree, returned by getRoot. It is the same view passed to bind, cast to
   * LinearLayout, and is reached only through the ViewBinding interface method.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final LinearLayout linearLayout3;

  /**
   * Field order matches both the constructor parameter order and the order of the checks in bind.
   * When adding or removing a view, all three lists must stay aligned by position, because the
   * constructor call passes arguments positionally.
   */
  @NonNull
  public final TextView textView1;

  /**
   * imageView1 through imageView28 form a run of plain ImageView references. Because they share a
   * type, swapping two of them in the constructor call would still compile, and each field would
   * then point at the other view.
   */
  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final ImageView imageView2;

  @NonNull
  public final ImageView imageView3;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView imageView7;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ImageView imageView10;

  @NonNull
  public final ImageView imageView11;

  @NonNull
  public final ImageView imageView12;

  @NonNull
  public final ImageView imageView13;

  @NonNull
  public final ImageView imageView14;

  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final ImageView imageView16;

  @NonNull
  public final ImageView imageView17;

  @NonNull
  public final ImageView imageView18;

  @NonNull
  public final ImageView imageView19;

  @NonNull
  public final ImageView imageView20;

  @NonNull
  public final ImageView imageView21;

  @NonNull
  public final ImageView imageView22;

  @NonNull
  public final ImageView imageView23;

  @NonNull
  public final ImageView imageView24;

  @NonNull
  public final ImageView imageView25;

  @NonNull
  public final ImageView imageView26;

  @NonNull
  public final ImageView imageView27;

  @NonNull
  public final ImageView imageView28;

  /**
   * From here LinearLayout, TextView and ImageView fields are mixed. Each field's declared type is
   * what bind casts to, so changing a view's class in the layout means changing this field, its
   * constructor parameter and its local in bind together.
   */
  @NonNull
  public final LinearLayout linearLayout4;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final TextView textView2;

  @NonNull
  public final LinearLayout linearLayout6;

  @NonNull
  public final LinearLayout linearLayout7;

  @NonNull
  public final LinearLayout linearLayout8;

  @NonNull
  public final LinearLayout linearLayout9;

  @NonNull
  public final LinearLayout linearLayout10;

  /**
   * imageView29 to imageView33 are spread among the containers rather than placed in the run
   * above; their numbering follows declaration order, which is also the lookup order in bind.
   */
  @NonNull
  public final ImageView imageView29;

  @NonNull
  public final LinearLayout linearLayout11;

  @NonNull
  public final LinearLayout linearLayout12;

  @NonNull
  public final LinearLayout linearLayout13;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final LinearLayout linearLayout14;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final LinearLayout linearLayout15;

  @NonNull
  public final LinearLayout linearLayout16;

  @NonNull
  public final LinearLayout linearLayout17;

  @NonNull
  public final LinearLayout linearLayout18;

  @NonNull
  public final ImageView imageView30;

  @NonNull
  public final LinearLayout linearLayout19;

  @NonNull
  public final LinearLayout linearLayout20;

  @NonNull
  public final LinearLayout linearLayout21;

  @NonNull
  public final ImageView imageView31;

  /**
   * The only ScrollView among the bound views. Like the others it is found by id, not by position,
   * so it can move within the hierarchy without changes here as long as its id and type stay the
   * same.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final LinearLayout linearLayout22;

  @NonNull
  public final LinearLayout linearLayout23;

  @NonNull
  public final ImageView imageView32;

  @NonNull
  public final LinearLayout linearLayout24;

  /**
   * relativeLayout1 to relativeLayout3 are typed as RelativeLayout, so the element carrying each
   * id must be a RelativeLayout or a subclass. A different container type with the same id makes
   * the implicit cast in bind throw ClassCastException.
   */
  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final LinearLayout linearLayout25;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final LinearLayout linearLayout26;

  @NonNull
  public final TextView textView6;

  /**
   * Typed as XCRoundRectImageView rather than ImageView, so callers can use that class's methods
   * without casting. The element with this id must be of that class or a subclass.
   */
  @NonNull
  public final XCRoundRectImageView roundRectImageView;

  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final RelativeLayout relativeLayout3;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final LinearLayout linearLayout27;

  @NonNull
  public final ImageView imageView33;

  /**
   * Also a custom view type. bind only requires that a view of this type exists under its id and
   * sets up nothing on it.
   */
  @NonNull
  public final MembershipAdBannerView adBannerView;

  @NonNull
  public final LinearLayout linearLayout28;

  @NonNull
  public final LinearLayout linearLayout29;

  @NonNull
  public final LinearLayout linearLayout30;

  @NonNull
  public final LinearLayout linearLayout31;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * It only stores references and does no lookup, inflation or validation of its own.
   */
  private MembershipBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearLayout1,
      @NonNull LinearLayout linearLayout2, @NonNull LinearLayout linearLayout3, @NonNull TextView textView1,
      @NonNull ImageView imageView1, @NonNull ImageView imageView2, @NonNull ImageView imageView3,
      @NonNull ImageView imageView4, @NonNull ImageView imageView5, @NonNull ImageView imageView6,
      @NonNull ImageView imageView7, @NonNull ImageView imageView8, @NonNull ImageView imageView9,
      @NonNull ImageView imageView10, @NonNull ImageView imageView11, @NonNull ImageView imageView12,
      @NonNull ImageView imageView13, @NonNull ImageView imageView14, @NonNull ImageView imageView15,
      @NonNull ImageView imageView16, @NonNull ImageView imageView17, @NonNull ImageView imageView18,
      @NonNull ImageView imageView19, @NonNull ImageView imageView20, @NonNull ImageView imageView21,
      @NonNull ImageView imageView22, @NonNull ImageView imageView23, @NonNull ImageView imageView24,
      @NonNull ImageView imageView25, @NonNull ImageView imageView26, @NonNull ImageView imageView27,
      @NonNull ImageView imageView28, @NonNull LinearLayout linearLayout4, @NonNull LinearLayout linearLayout5,
      @NonNull TextView textView2, @NonNull LinearLayout linearLayout6, @NonNull LinearLayout linearLayout7,
      @NonNull LinearLayout linearLayout8, @NonNull LinearLayout linearLayout9, @NonNull LinearLayout linearLayout10,
      @NonNull ImageView imageView29, @NonNull LinearLayout linearLayout11, @NonNull LinearLayout linearLayout12,
      @NonNull LinearLayout linearLayout13, @NonNull TextView textView3, @NonNull LinearLayout linearLayout14,
      @NonNull TextView textView4, @NonNull LinearLayout linearLayout15, @NonNull LinearLayout linearLayout16,
      @NonNull LinearLayout linearLayout17, @NonNull LinearLayout linearLayout18, @NonNull ImageView imageView30,
      @NonNull LinearLayout linearLayout19, @NonNull LinearLayout linearLayout20, @NonNull LinearLayout linearLayout21,
      @NonNull ImageView imageView31, @NonNull ScrollView scrollView, @NonNull LinearLayout linearLayout22,
      @NonNull LinearLayout linearLayout23, @NonNull ImageView imageView32, @NonNull LinearLayout linearLayout24,
      @NonNull RelativeLayout relativeLayout1, @NonNull LinearLayout linearLayout25, @NonNull TextView textView5,
      @NonNull LinearLayout linearLayout26, @NonNull TextView textView6, @NonNull XCRoundRectImageView roundRectImageView,
      @NonNull RelativeLayout relativeLayout2, @NonNull RelativeLayout relativeLayout3, @NonNull TextView textView7,
      @NonNull TextView textView8, @NonNull LinearLayout linearLayout27, @NonNull ImageView imageView33,
      @NonNull MembershipAdBannerView adBannerView, @NonNull LinearLayout linearLayout28,
      @NonNull LinearLayout linearLayout29, @NonNull LinearLayout linearLayout30, @NonNull LinearLayout linearLayout31) {
    // Assignments follow the parameters one to one. Nothing here reads another field, so the order
    // of the assignments carries no dependency.
    this.rootView = rootView;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.linearLayout3 = linearLayout3;
    this.textView1 = textView1;
    this.imageView1 = imageView1;
    this.imageView2 = imageView2;
    this.imageView3 = imageView3;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.imageView10 = imageView10;
    this.imageView11 = imageView11;
    this.imageView12 = imageView12;
    this.imageView13 = imageView13;
    this.imageView14 = imageView14;
    this.imageView15 = imageView15;
    this.imageView16 = imageView16;
    this.imageView17 = imageView17;
    this.imageView18 = imageView18;
    this.imageView19 = imageView19;
    this.imageView20 = imageView20;
    this.imageView21 = imageView21;
    this.imageView22 = imageView22;
    this.imageView23 = imageView23;
    this.imageView24 = imageView24;
    this.imageView25 = imageView25;
    this.imageView26 = imageView26;
    this.imageView27 = imageView27;
    this.imageView28 = imageView28;
    this.linearLayout4 = linearLayout4;
    this.linearLayout5 = linearLayout5;
    this.textView2 = textView2;
    this.linearLayout6 = linearLayout6;
    this.linearLayout7 = linearLayout7;
    this.linearLayout8 = linearLayout8;
    this.linearLayout9 = linearLayout9;
    this.linearLayout10 = linearLayout10;
    this.imageView29 = imageView29;
    this.linearLayout11 = linearLayout11;
    this.linearLayout12 = linearLayout12;
    this.linearLayout13 = linearLayout13;
    this.textView3 = textView3;
    this.linearLayout14 = linearLayout14;
    this.textView4 = textView4;
    this.linearLayout15 = linearLayout15;
    this.linearLayout16 = linearLayout16;
    this.linearLayout17 = linearLayout17;
    this.linearLayout18 = linearLayout18;
    this.imageView30 = imageView30;
    this.linearLayout19 = linearLayout19;
    this.linearLayout20 = linearLayout20;
    this.linearLayout21 = linearLayout21;
    this.imageView31 = imageView31;
    this.scrollView = scrollView;
    this.linearLayout22 = linearLayout22;
    this.linearLayout23 = linearLayout23;
    this.imageView32 = imageView32;
    this.linearLayout24 = linearLayout24;
    this.relativeLayout1 = relativeLayout1;
    this.linearLayout25 = linearLayout25;
    this.textView5 = textView5;
    this.linearLayout26 = linearLayout26;
    this.textView6 = textView6;
    this.roundRectImageView = roundRectImageView;
    this.relativeLayout2 = relativeLayout2;
    this.relativeLayout3 = relativeLayout3;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.linearLayout27 = linearLayout27;
    this.imageView33 = imageView33;
    this.adBannerView = adBannerView;
    this.linearLayout28 = linearLayout28;
    this.linearLayout29 = linearLayout29;
    this.linearLayout30 = linearLayout30;
    this.linearLayout31 = linearLayout31;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to LinearLayout, which bind's cast makes
   * possible. Callers can use LinearLayout methods on the root without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for a standalone tree.
   */
  @NonNull
  public static MembershipBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and false, so no parent is involved. With
    // no parent during inflation, the root gets no parent-built layout parameters, and its
    // layout_* attributes take effect only once it is added somewhere with parameters.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and then binds it, so the result has every required view or the call
   * throws from bind. attachToParent set to true needs a non-null parent, since addView is called
   * on it.
   */
  @NonNull
  public static MembershipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. A non-null parent is still used to build layout
    // parameters of the parent's type for the new root; attaching happens separately below.
    View root = inflater.inflate(2131559175, parent, false);
    // Attaching happens before bind runs, so if bind then throws for a missing view, the root has
    // already been added to the parent.
    if (attachToParent) {
      // Adds root as the last child of parent, using the layout parameters set on it during
      // inflation.
      parent.addView(root);
    }
    // Returns a binding over root whether or not it was attached; the parent is not kept in the
    // binding.
    return bind(root);
  }

  /**
   * Use this when the tree was inflated elsewhere. rootView must be a LinearLayout, or the cast at
   * construction throws ClassCastException after all the child lookups have succeeded.
   */
  @NonNull
  public static MembershipBinding bind(@NonNull View rootView) {
    // Every child view is required; the first one that is missing is reported by its resource name.
    int id;
    // The labeled block lets each failed lookup jump past the return to the error path. The block
    // only completes by returning, so the code after it runs only after a break.
    missingId: {
      // id is reassigned before each lookup and left alone after a failure. When a break happens
      // it still holds the id of the view that was not found, and the error path turns that id
      // into a name.
      id = 2131361828;
      // ViewBindings.findChildViewById searches the descendants of rootView, not rootView itself,
      // and its generic result is cast to the declared local type on assignment. A view with the
      // right id but the wrong class throws ClassCastException here rather than reaching the error
      // path.
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      // A null result means no descendant carries this id. The check runs before the next lookup,
      // so no later views are searched once one is missing.
      if (linearLayout1 == null) {
        break missingId;
      }

      id = 2131362207;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = 2131362388;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      // Worked example: if textView1 is absent, the three container lookups above have succeeded
      // and id is set to textView1's id. The lookup returns null and the break leaves id at that
      // value, so the lookups from imageView1 onward never run.
      id = 2131362756;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      // The image-view lookups follow the same pattern, each moving on only when its view exists.
      // Their order decides which view is named when several are missing: if imageView1 and
      // imageView2 are both absent, only imageView1's name is reported.
      id = 2131363274;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = 2131363705;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = 2131363718;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = 2131363721;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = 2131363722;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = 2131363723;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = 2131363726;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = 2131363729;
      ImageView imageView8 = ViewBindings.findChildViewById(rootView, id);
      if (imageView8 == null) {
        break missingId;
      }

      id = 2131363730;
      ImageView imageView9 = ViewBindings.findChildViewById(rootView, id);
      if (imageView9 == null) {
        break missingId;
      }

      id = 2131363732;
      ImageView imageView10 = ViewBindings.findChildViewById(rootView, id);
      if (imageView10 == null) {
        break missingId;
      }

      id = 2131363736;
      ImageView imageView11 = ViewBindings.findChildViewById(rootView, id);
      if (imageView11 == null) {
        break missingId;
      }

      id = 2131363738;
      ImageView imageView12 = ViewBindings.findChildViewById(rootView, id);
      if (imageView12 == null) {
        break missingId;
      }

      id = 2131363742;
      ImageView imageView13 = ViewBindings.findChildViewById(rootView, id);
      if (imageView13 == null) {
        break missingId;
      }

      id = 2131363749;
      ImageView imageView14 = ViewBindings.findChildViewById(rootView, id);
      if (imageView14 == null) {
        break missingId;
      }

      id = 2131363755;
      ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = 2131363756;
      ImageView imageView16 = ViewBindings.findChildViewById(rootView, id);
      if (imageView16 == null) {
        break missingId;
      }

      id = 2131363757;
      ImageView imageView17 = ViewBindings.findChildViewById(rootView, id);
      if (imageView17 == null) {
        break missingId;
      }

      id = 2131363759;
      ImageView imageView18 = ViewBindings.findChildViewById(rootView, id);
      if (imageView18 == null) {
        break missingId;
      }

      id = 2131363765;
      ImageView imageView19 = ViewBindings.findChildViewById(rootView, id);
      if (imageView19 == null) {
        break missingId;
      }

      id = 2131363766;
      ImageView imageView20 = ViewBindings.findChildViewById(rootView, id);
      if (imageView20 == null) {
        break missingId;
      }

      id = 2131363768;
      ImageView imageView21 = ViewBindings.findChildViewById(rootView, id);
      if (imageView21 == null) {
        break missingId;
      }

      id = 2131363769;
      ImageView imageView22 = ViewBindings.findChildViewById(rootView, id);
      if (imageView22 == null) {
        break missingId;
      }

      id = 2131363771;
      ImageView imageView23 = ViewBindings.findChildViewById(rootView, id);
      if (imageView23 == null) {
        break missingId;
      }

      id = 2131363772;
      ImageView imageView24 = ViewBindings.findChildViewById(rootView, id);
      if (imageView24 == null) {
        break missingId;
      }

      id = 2131363775;
      ImageView imageView25 = ViewBindings.findChildViewById(rootView, id);
      if (imageView25 == null) {
        break missingId;
      }

      id = 2131363778;
      ImageView imageView26 = ViewBindings.findChildViewById(rootView, id);
      if (imageView26 == null) {
        break missingId;
      }

      id = 2131363779;
      ImageView imageView27 = ViewBindings.findChildViewById(rootView, id);
      if (imageView27 == null) {
        break missingId;
      }

      id = 2131363780;
      ImageView imageView28 = ViewBindings.findChildViewById(rootView, id);
      if (imageView28 == null) {
        break missingId;
      }

      // From here the LinearLayout and TextView lookups are interleaved with image views. The
      // order of checks affects only which missing view is named, not the result when all views
      // exist.
      id = 2131363986;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = 2131364011;
      LinearLayout linearLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout5 == null) {
        break missingId;
      }

      id = 2131364039;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = 2131364180;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      id = 2131364184;
      LinearLayout linearLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout7 == null) {
        break missingId;
      }

      id = 2131364188;
      LinearLayout linearLayout8 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout8 == null) {
        break missingId;
      }

      id = 2131364191;
      LinearLayout linearLayout9 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout9 == null) {
        break missingId;
      }

      id = 2131364194;
      LinearLayout linearLayout10 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout10 == null) {
        break missingId;
      }

      id = 2131364199;
      ImageView imageView29 = ViewBindings.findChildViewById(rootView, id);
      if (imageView29 == null) {
        break missingId;
      }

      id = 2131364200;
      LinearLayout linearLayout11 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout11 == null) {
        break missingId;
      }

      id = 2131364205;
      LinearLayout linearLayout12 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout12 == null) {
        break missingId;
      }

      id = 2131364209;
      LinearLayout linearLayout13 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout13 == null) {
        break missingId;
      }

      id = 2131364221;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = 2131364222;
      LinearLayout linearLayout14 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout14 == null) {
        break missingId;
      }

      id = 2131364223;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = 2131364226;
      LinearLayout linearLayout15 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout15 == null) {
        break missingId;
      }

      id = 2131364227;
      LinearLayout linearLayout16 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout16 == null) {
        break missingId;
      }

      id = 2131364230;
      LinearLayout linearLayout17 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout17 == null) {
        break missingId;
      }

      id = 2131364234;
      LinearLayout linearLayout18 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout18 == null) {
        break missingId;
      }

      id = 2131364235;
      ImageView imageView30 = ViewBindings.findChildViewById(rootView, id);
      if (imageView30 == null) {
        break missingId;
      }

      id = 2131364236;
      LinearLayout linearLayout19 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout19 == null) {
        break missingId;
      }

      id = 2131364237;
      LinearLayout linearLayout20 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout20 == null) {
        break missingId;
      }

      id = 2131364247;
      LinearLayout linearLayout21 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout21 == null) {
        break missingId;
      }

      id = 2131364250;
      ImageView imageView31 = ViewBindings.findChildViewById(rootView, id);
      if (imageView31 == null) {
        break missingId;
      }

      // The ScrollView is found by the same descendant search as every other view, so it may sit
      // at any depth under the root.
      id = 2131364253;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = 2131364254;
      LinearLayout linearLayout22 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout22 == null) {
        break missingId;
      }

      id = 2131364255;
      LinearLayout linearLayout23 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout23 == null) {
        break missingId;
      }

      id = 2131364256;
      ImageView imageView32 = ViewBindings.findChildViewById(rootView, id);
      if (imageView32 == null) {
        break missingId;
      }

      id = 2131364257;
      LinearLayout linearLayout24 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout24 == null) {
        break missingId;
      }

      // The declared RelativeLayout type is enforced by the assignment cast. A found view of
      // another class fails with ClassCastException here, and the error path below does not catch
      // that.
      id = 2131364266;
      RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = 2131364280;
      LinearLayout linearLayout25 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout25 == null) {
        break missingId;
      }

      id = 2131364314;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = 2131365254;
      LinearLayout linearLayout26 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout26 == null) {
        break missingId;
      }

      id = 2131366002;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      // Custom view types use the same search, and the cast to XCRoundRectImageView happens on
      // assignment.
      id = 2131366080;
      XCRoundRectImageView roundRectImageView = ViewBindings.findChildViewById(rootView, id);
      if (roundRectImageView == null) {
        break missingId;
      }

      id = 2131366084;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = 2131366085;
      RelativeLayout relativeLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout3 == null) {
        break missingId;
      }

      id = 2131366089;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = 2131366090;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = 2131366092;
      LinearLayout linearLayout27 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout27 == null) {
        break missingId;
      }

      id = 2131366094;
      ImageView imageView33 = ViewBindings.findChildViewById(rootView, id);
      if (imageView33 == null) {
        break missingId;
      }

      // Same rule for the banner view: its id must resolve to a MembershipAdBannerView or a
      // subclass.
      id = 2131366172;
      MembershipAdBannerView adBannerView = ViewBindings.findChildViewById(rootView, id);
      if (adBannerView == null) {
        break missingId;
      }

      id = 2131366175;
      LinearLayout linearLayout28 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout28 == null) {
        break missingId;
      }

      id = 2131366215;
      LinearLayout linearLayout29 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout29 == null) {
        break missingId;
      }

      id = 2131366220;
      LinearLayout linearLayout30 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout30 == null) {
        break missingId;
      }

      // The last lookup. Only after it succeeds is every local known to be non-null, so the
      // constructor call below can take them all.
      id = 2131366256;
      LinearLayout linearLayout31 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout31 == null) {
        break missingId;
      }

      // Arguments must keep the exact order of the constructor parameters. The cast of rootView to
      // LinearLayout is the only check on the root's type, and it runs only after every child has
      // been found.
      return new MembershipBinding((LinearLayout) rootView, linearLayout1, linearLayout2, linearLayout3,
          textView1, imageView1, imageView2, imageView3, imageView4, imageView5, imageView6, imageView7,
          imageView8, imageView9, imageView10, imageView11, imageView12, imageView13, imageView14,
          imageView15, imageView16, imageView17, imageView18, imageView19, imageView20, imageView21,
          imageView22, imageView23, imageView24, imageView25, imageView26, imageView27, imageView28,
          linearLayout4, linearLayout5, textView2, linearLayout6, linearLayout7, linearLayout8,
          linearLayout9, linearLayout10, imageView29, linearLayout11, linearLayout12, linearLayout13,
          textView3, linearLayout14, textView4, linearLayout15, linearLayout16, linearLayout17,
          linearLayout18, imageView30, linearLayout19, linearLayout20, linearLayout21, imageView31,
          scrollView, linearLayout22, linearLayout23, imageView32, linearLayout24, relativeLayout1,
          linearLayout25, textView5, linearLayout26, textView6, roundRectImageView, relativeLayout2,
          relativeLayout3, textView7, textView8, linearLayout27, imageView33, adBannerView,
          linearLayout28, linearLayout29, linearLayout30, linearLayout31);
    }
    // Reached only through a break. getResourceName turns the remembered id into its full resource
    // name, in the form package:type/entry. It throws Resources.NotFoundException instead if the
    // id has no name in these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The message makes a missing view fail at bind time with the view's resource name, rather
    // than later at a field access. For example, a missing id named pkg:id/foo gives "Missing
    // required view with ID: pkg:id/foo".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
