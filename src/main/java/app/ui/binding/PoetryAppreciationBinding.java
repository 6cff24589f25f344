/*
 * Binds the poetry_appreciation layout, whose root is a MyScrollView, to typed fields for sixteen
 * child views looked up by id plus the root itself. Both inflate overloads inflate without
 * attaching, optionally add the view to the parent, then hand it to bind. bind looks up each child
 * in a fixed order and either builds the binding with all of them or throws naming the first id it
 * could not find, so every field of a returned instance is non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.MyScrollView;
import com.daltetec.com.xichuangzhu.widget.NoScrollListView;
import com.daltetec.com.xichuangzhu.widget.PoetryAppConView;
import com.daltetec.com.xichuangzhu.widget.PoetryAppreciationView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PoetryAppreciationBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; the same object is also stored in
   * scrollContent.
   */
  @NonNull
  private final MyScrollView root;

  @NonNull
  public final PoetryAppreciationView appreciationView;

  @NonNull
  public final PoetryAppConView appConTop;

  @NonNull
  public final PoetryAppConView appConBottom;

  @NonNull
  public final LinearLayout layoutAuthor;

  @NonNull
  public final FontTextView titleText;

  @NonNull
  public final FlowLayout flowTags;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final FontTextView contentText;

  @NonNull
  public final FontTextView dynastyText;

  @NonNull
  public final TextView labelNotes;

  @NonNull
  public final NoScrollListView listNotes;

  @NonNull
  public final TextView labelComments;

  @NonNull
  public final FontTextView commentsText;

  @NonNull
  public final View dividerTop;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final LinearLayout layoutFooter;

  /**
   * Not looked up by id: bind sets it to the root view itself, so this field and getRoot return
   * one and the same MyScrollView.
   */
  @NonNull
  public final MyScrollView scrollContent;

  /**
   * Only bind calls this constructor. Several parameters share a type (two PoetryAppConView, two
   * plain View dividers, several FontTextView and TextView), so swapping them in the call would
   * still compile but bind fields to the wrong views.
   */
  private PoetryAppreciationBinding(@NonNull MyScrollView root,
      @NonNull PoetryAppreciationView appreciationView, @NonNull PoetryAppConView appConTop,
      @NonNull PoetryAppConView appConBottom, @NonNull LinearLayout layoutAuthor,
      @NonNull FontTextView titleText, @NonNull FlowLayout flowTags, @NonNull TextView labelText,
      @NonNull FontTextView contentText, @NonNull FontTextView dynastyText,
      @NonNull TextView labelNotes, @NonNull NoScrollListView listNotes,
      @NonNull TextView labelComments, @NonNull FontTextView commentsText,
      @NonNull View dividerTop, @NonNull View dividerBottom, @NonNull LinearLayout layoutFooter,
      @NonNull MyScrollView scrollContent) {
    this.root = root;
    this.appreciationView = appreciationView;
    this.appConTop = appConTop;
    this.appConBottom = appConBottom;
    this.layoutAuthor = layoutAuthor;
    this.titleText = titleText;
    this.flowTags = flowTags;
    this.labelText = labelText;
    this.contentText = contentText;
    this.dynastyText = dynastyText;
    this.labelNotes = labelNotes;
    this.listNotes = listNotes;
    this.labelComments = labelComments;
    this.commentsText = commentsText;
    this.dividerTop = dividerTop;
    this.dividerBottom = dividerBottom;
    this.layoutFooter = layoutFooter;
    this.scrollContent = scrollContent;
  }

  @Override
  @NonNull
  public MyScrollView getRoot() {
    return root;
  }

  @NonNull
  public static PoetryAppreciationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater cannot build layout params for the root, so they are set
    // only when a caller adds the view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoetryAppreciationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout root itself, which bind
    // needs; parent, if given, only supplies layout params.
    View root = inflater.inflate(R.layout.poetry_appreciation, parent, false);
    // When attachToParent is true, parent must be non-null, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoetryAppreciationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this block to the error path below, skipping construction;
    // the labeled block replaces a chain of nested ifs.
    missingId: {
      id = R.id.appreciation_view;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when no such id exists there.
      PoetryAppreciationView appreciationView = ViewBindings.findChildViewById(rootView, id);
      if (appreciationView == null) {
        break missingId;
      }

      id = R.id.app_con_top;
      PoetryAppConView appConTop = ViewBindings.findChildViewById(rootView, id);
      if (appConTop == null) {
        break missingId;
      }

      id = R.id.app_con_bottom;
      PoetryAppConView appConBottom = ViewBindings.findChildViewById(rootView, id);
      if (appConBottom == null) {
        break missingId;
      }

      id = R.id.appreciation_layout_author;
      LinearLayout layoutAuthor = ViewBindings.findChildViewById(rootView, id);
      if (layoutAuthor == null) {
        break missingId;
      }

      id = R.id.title_text;
      FontTextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.flow_tags;
      FlowLayout flowTags = ViewBindings.findChildViewById(rootView, id);
      if (flowTags == null) {
        break missingId;
      }

      id = R.id.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.content_text;
      FontTextView contentText = ViewBindings.findChildViewById(rootView, id);
      if (contentText == null) {
        break missingId;
      }

      id = R.id.dynasty_text;
      FontTextView dynastyText = ViewBindings.findChildViewById(rootView, id);
      if (dynastyText == null) {
        break missingId;
      }

      id = R.id.label_notes;
      TextView labelNotes = ViewBindings.findChildViewById(rootView, id);
      if (labelNotes == null) {
        break missingId;
      }

      id = R.id.list_notes;
      NoScrollListView listNotes = ViewBindings.findChildViewById(rootView, id);
      if (listNotes == null) {
        break missingId;
      }

      id = R.id.label_comments;
      TextView labelComments = ViewBindings.findChildViewById(rootView, id);
      if (labelComments == null) {
        break missingId;
      }

      id = R.id.comments_text;
      FontTextView commentsText = ViewBindings.findChildViewById(rootView, id);
      if (commentsText == null) {
        break missingId;
      }

      id = R.id.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.divider_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.appreciation_layout_footer;
      LinearLayout layoutFooter = ViewBindings.findChildViewById(rootView, id);
      if (layoutFooter == null) {
        break missingId;
      }

      // The root doubles as scrollContent; this cast, like the one in the constructor call, throws
      // ClassCastException if the layout's root is not a MyScrollView.
      MyScrollView scrollContent = (MyScrollView) rootView;

      return new PoetryAppreciationBinding((MyScrollView) rootView, appreciationView, appConTop,
          appConBottom, layoutAuthor, titleText, flowTags, labelText, contentText, dynastyText,
          labelNotes, listNotes, labelComments, commentsText, dividerTop, dividerBottom,
          layoutFooter, scrollContent);
    }
    // id still holds the last id tried, so getResourceName returns that view's full name in
    // package:type/entry form; if label_notes were missing, the earlier nine lookups would have
    // passed and the message would end with id/label_notes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
