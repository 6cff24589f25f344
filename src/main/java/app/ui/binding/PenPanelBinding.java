/*
 * Binds the pen_panel layout, a RelativeLayout root with 35 required child views, to public final
 * fields. bind looks up every child in ascending order of its id name, stops at the first absent
 * one and throws with that id's resource name. Only when all 35 are found does it pass them with
 * the root to the constructor. Field names mostly follow view class and lookup order rather than
 * ids, so read bind to find the id behind each field. Both inflate overloads end in bind.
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

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.widget.FieldView;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;

public final class PenPanelBinding implements androidx.viewbinding.ViewBinding {
  @androidx.annotation.NonNull
  private final RelativeLayout root;

  /**
   * Typed as plain View, so any view class carrying id anchorView binds.
   */
  @androidx.annotation.NonNull
  public final View anchorView;

  /**
   * Holds the FlowLayout with id change_bg; flowLayout2 holds used_brush.
   */
  @androidx.annotation.NonNull
  public final FlowLayout flowLayout;

  /**
   * Holds the view with id container, while the field named container holds frame_bg. Keep these
   * two apart when editing.
   */
  @androidx.annotation.NonNull
  public final RelativeLayout relativeLayout;

  /**
   * Holds the FieldView with id edittext.
   */
  @androidx.annotation.NonNull
  public final FieldView fieldView;

  @androidx.annotation.NonNull
  public final ToggleButton toggleButton;

  /**
   * Holds feedback_layout. linearLayout2 through linearLayout8 hold normal_panel, poetry_layout,
   * pro_panel, redo_manager_panel, watermark_panel, writeNumberLayout and write_backImage, in that
   * order.
   */
  @androidx.annotation.NonNull
  public final LinearLayout linearLayout;

  /**
   * Holds feedback_tip. textView2 through textView9 hold pen_name_tv, redo_size_tv, size_tv,
   * stroke_view_pro, textView2, watermark_tv, watermark_tv_title and watermark_tv_title_tips, in
   * that order.
   */
  @androidx.annotation.NonNull
  public final TextView textView;

  /**
   * Holds the RelativeLayout with id frame_bg, not the one with id container.
   */
  @androidx.annotation.NonNull
  public final RelativeLayout container;

  /**
   * Holds frame_view; imageView2 to imageView4 hold redo_btn, redo_view and stroke_view.
   */
  @androidx.annotation.NonNull
  public final ImageView imageView;

  /**
   * Holds the NewDrawPenView with id newDrawPenView1.
   */
  @androidx.annotation.NonNull
  public final NewDrawPenView drawPenView;

  @androidx.annotation.NonNull
  public final LinearLayout linearLayout2;

  /**
   * Holds pen_name_tv. The view with id textView2 is stored in textView6, not here.
   */
  @androidx.annotation.NonNull
  public final TextView textView2;

  @androidx.annotation.NonNull
  public final LinearLayout linearLayout3;

  @androidx.annotation.NonNull
  public final LinearLayout linearLayout4;

  /**
   * Holds the RecyclerView with id recyclerview2.
   */
  @androidx.annotation.NonNull
  public final RecyclerView recyclerView;

  @androidx.annotation.NonNull
  public final ImageView imageView2;

  @androidx.annotation.NonNull
  public final LinearLayout linearLayout5;

  @androidx.annotation.NonNull
  public final TextView textView3;

  @androidx.annotation.NonNull
  public final ToggleButton toggleButton2;

  @androidx.annotation.NonNull
  public final ImageView imageView3;

  @androidx.annotation.NonNull
  public final TextView textView4;

  @androidx.annotation.NonNull
  public final ImageView imageView4;

  /**
   * Holds the TextView with id stroke_view_pro, while the ImageView with id stroke_view goes to
   * imageView4.
   */
  @androidx.annotation.NonNull
  public final TextView textView5;

  /**
   * Holds the TextView with id textView2, whose name matches a different field.
   */
  @androidx.annotation.NonNull
  public final TextView textView6;

  /**
   * Holds the FlowLayout with id used_brush.
   */
  @androidx.annotation.NonNull
  public final FlowLayout flowLayout2;

  /**
   * Holds the FrameLayout with id viewBeforeStrokeWidth.
   */
  @androidx.annotation.NonNull
  public final FrameLayout frameLayout;

  @androidx.annotation.NonNull
  public final LinearLayout linearLayout6;

  /**
   * Holds the SeekBar with id watermark_seekBar.
   */
  @androidx.annotation.NonNull
  public final SeekBar seekBar;

  @androidx.annotation.NonNull
  public final TextView textView7;

  @androidx.annotation.NonNull
  public final TextView textView8;

  @androidx.annotation.NonNull
  public final TextView textView9;

  /**
   * Holds the ToggleButton with id waterman_mark_tuggle_ui. toggleButton holds
   * expand_collapse_toggle_btn and toggleButton2 holds redo_undo_toggle_btn.
   */
  @androidx.annotation.NonNull
  public final ToggleButton toggleButton3;

  @androidx.annotation.NonNull
  public final LinearLayout linearLayout7;

  @androidx.annotation.NonNull
  public final LinearLayout linearLayout8;

  @androidx.annotation.NonNull
  public final RelativeLayout relativeLayout2;

  /**
   * Parameters are positional and many share a type: nine TextViews, eight LinearLayouts and four
   * ImageViews. Reordering them, or the call in bind, still compiles but binds views to the wrong
   * fields.
   */
  private PenPanelBinding(@androidx.annotation.NonNull RelativeLayout root,
      @androidx.annotation.NonNull View anchorView, @androidx.annotation.NonNull FlowLayout flowLayout,
      @androidx.annotation.NonNull RelativeLayout relativeLayout,
      @androidx.annotation.NonNull FieldView fieldView,
      @androidx.annotation.NonNull ToggleButton toggleButton,
      @androidx.annotation.NonNull LinearLayout linearLayout,
      @androidx.annotation.NonNull TextView textView,
      @androidx.annotation.NonNull RelativeLayout container,
      @androidx.annotation.NonNull ImageView imageView,
      @androidx.annotation.NonNull NewDrawPenView drawPenView,
      @androidx.annotation.NonNull LinearLayout linearLayout2,
      @androidx.annotation.NonNull TextView textView2,
      @androidx.annotation.NonNull LinearLayout linearLayout3,
      @androidx.annotation.NonNull LinearLayout linearLayout4,
      @androidx.annotation.NonNull RecyclerView recyclerView,
      @androidx.annotation.NonNull ImageView imageView2,
      @androidx.annotation.NonNull LinearLayout linearLayout5,
      @androidx.annotation.NonNull TextView textView3,
      @androidx.annotation.NonNull ToggleButton toggleButton2,
      @androidx.annotation.NonNull ImageView imageView3,
      @androidx.annotation.NonNull TextView textView4,
      @androidx.annotation.NonNull ImageView imageView4,
      @androidx.annotation.NonNull TextView textView5,
      @androidx.annotation.NonNull TextView textView6,
      @androidx.annotation.NonNull FlowLayout flowLayout2,
      @androidx.annotation.NonNull FrameLayout frameLayout,
      @androidx.annotation.NonNull LinearLayout linearLayout6,
      @androidx.annotation.NonNull SeekBar seekBar,
      @androidx.annotation.NonNull TextView textView7,
      @androidx.annotation.NonNull TextView textView8,
      @androidx.annotation.NonNull TextView textView9,
      @androidx.annotation.NonNull ToggleButton toggleButton3,
      @androidx.annotation.NonNull LinearLayout linearLayout7,
      @androidx.annotation.NonNull LinearLayout linearLayout8,
      @androidx.annotation.NonNull RelativeLayout relativeLayout2) {
    // Stores each argument as given. Nulls are ruled out beforehand because bind calls this only
    // after every lookup returned a view.
    this.root = root;
    this.anchorView = anchorView;
    this.flowLayout = flowLayout;
    this.relativeLayout = relativeLayout;
    this.fieldView = fieldView;
    this.toggleButton = toggleButton;
    this.linearLayout = linearLayout;
    this.textView = textView;
    this.container = container;
    this.imageView = imageView;
    this.drawPenView = drawPenView;
    this.linearLayout2 = linearLayout2;
    this.textView2 = textView2;
    this.linearLayout3 = linearLayout3;
    this.linearLayout4 = linearLayout4;
    this.recyclerView = recyclerView;
    this.imageView2 = imageView2;
    this.linearLayout5 = linearLayout5;
    this.textView3 = textView3;
    this.toggleButton2 = toggleButton2;
    this.imageView3 = imageView3;
    this.textView4 = textView4;
    this.imageView4 = imageView4;
    this.textView5 = textView5;
    this.textView6 = textView6;
    this.flowLayout2 = flowLayout2;
    this.frameLayout = frameLayout;
    this.linearLayout6 = linearLayout6;
    this.seekBar = seekBar;
    this.textView7 = textView7;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.toggleButton3 = toggleButton3;
    this.linearLayout7 = linearLayout7;
    this.linearLayout8 = linearLayout8;
    this.relativeLayout2 = relativeLayout2;
  }

  /**
   * Returns the RelativeLayout passed to the constructor, the same object bind received as
   * rootView.
   */
  @Override
  @androidx.annotation.NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is returned
   * unattached.
   */
  @androidx.annotation.NonNull
  public static PenPanelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @androidx.annotation.NonNull
  public static PenPanelBinding inflate(@androidx.annotation.NonNull LayoutInflater inflater,
      @androidx.annotation.Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent given and attach false, the inflater uses the parent only for the root's
    // layout params and returns the pen_panel root, which addView then attaches. attachToParent
    // true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.pen_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @androidx.annotation.NonNull
  public static PenPanelBinding bind(@androidx.annotation.NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one ends the block with its id.
    int id;
    missingId: {
      id = R.id.anchorView;
      // Any view class is accepted here, so only a missing anchorView id, not a type mismatch, can
      // stop the binding at this step.
      View anchorView = ViewBindings.findChildViewById(rootView, id);
      if (anchorView == null) {
        break missingId;
      }

      id = R.id.change_bg;
      FlowLayout flowLayout = ViewBindings.findChildViewById(rootView, id);
      if (flowLayout == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.edittext;
      // findChildViewById is generic, and the result is cast to FieldView on assignment. A view of
      // another class with id edittext therefore throws ClassCastException here instead of
      // reaching the missing-id path.
      FieldView fieldView = ViewBindings.findChildViewById(rootView, id);
      if (fieldView == null) {
        break missingId;
      }

      id = R.id.expand_collapse_toggle_btn;
      ToggleButton toggleButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton == null) {
        break missingId;
      }

      id = R.id.feedback_layout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.feedback_tip;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.frame_bg;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.frame_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.newDrawPenView1;
      // Same typed lookup: the view with id newDrawPenView1 must be a NewDrawPenView or the
      // assignment fails.
      NewDrawPenView drawPenView = ViewBindings.findChildViewById(rootView, id);
      if (drawPenView == null) {
        break missingId;
      }

      id = R.id.normal_panel;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.pen_name_tv;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      id = R.id.poetry_layout;
      LinearLayout linearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout3 == null) {
        break missingId;
      }

      id = R.id.pro_panel;
      LinearLayout linearLayout4 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout4 == null) {
        break missingId;
      }

      id = R.id.recyclerview2;
      // Binding this only finds the view; bind sets no adapter or layout manager on it.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.redo_btn;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.redo_manager_panel;
      LinearLayout linearLayout5 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout5 == null) {
        break missingId;
      }

      id = R.id.redo_size_tv;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.redo_undo_toggle_btn;
      ToggleButton toggleButton2 = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton2 == null) {
        break missingId;
      }

      id = R.id.redo_view;
      ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
      if (imageView3 == null) {
        break missingId;
      }

      id = R.id.size_tv;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.stroke_view;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.stroke_view_pro;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textView2;
      // Looks up id textView2, whose result goes into textView6. The field textView2 was filled
      // earlier from pen_name_tv.
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.used_brush;
      FlowLayout flowLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (flowLayout2 == null) {
        break missingId;
      }

      id = R.id.viewBeforeStrokeWidth;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.watermark_panel;
      LinearLayout linearLayout6 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout6 == null) {
        break missingId;
      }

      // Order matters only for error reporting. If several ids are absent, the message names the
      // one checked first, for example watermark_seekBar before watermark_tv.
      id = R.id.watermark_seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.watermark_tv;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      id = R.id.watermark_tv_title;
      TextView textView8 = ViewBindings.findChildViewById(rootView, id);
      if (textView8 == null) {
        break missingId;
      }

      id = R.id.watermark_tv_title_tips;
      TextView textView9 = ViewBindings.findChildViewById(rootView, id);
      if (textView9 == null) {
        break missingId;
      }

      id = R.id.waterman_mark_tuggle_ui;
      ToggleButton toggleButton3 = ViewBindings.findChildViewById(rootView, id);
      if (toggleButton3 == null) {
        break missingId;
      }

      id = R.id.writeNumberLayout;
      LinearLayout linearLayout7 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout7 == null) {
        break missingId;
      }

      id = R.id.write_backImage;
      LinearLayout linearLayout8 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout8 == null) {
        break missingId;
      }

      // Last lookup: write_layout fills relativeLayout2 and sorts last among the ids, so the
      // message can name it only when all 34 ids before it exist.
      id = R.id.write_layout;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      // Reached only after all 35 lookups succeed. The root cast then requires the layout's
      // top-level view to be a RelativeLayout, otherwise it throws ClassCastException.
      return new PenPanelBinding((RelativeLayout) rootView, anchorView, flowLayout, relativeLayout,
          fieldView, toggleButton, linearLayout, textView, container, imageView, drawPenView,
          linearLayout2, textView2, linearLayout3, linearLayout4, recyclerView, imageView2,
          linearLayout5, textView3, toggleButton2, imageView3, textView4, imageView4, textView5,
          textView6, flowLayout2, frameLayout, linearLayout6, seekBar, textView7, textView8,
          textView9, toggleButton3, linearLayout7, linearLayout8, relativeLayout2);
    }
    // id holds whatever was last assigned when the break ran, for example R.id.redo_btn if every
    // id up to recyclerview2 was found. getResourceName turns it into the package:type/entry form
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
