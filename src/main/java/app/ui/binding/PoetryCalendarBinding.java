/*
 * Inflates or wraps the poetry_calendar_fragment view tree and keeps a final typed reference to
 * each of its named views, from the book deck and corner frames to the poem text, year note,
 * progress bar and badge. Both inflate overloads feed bind, which resolves twenty-two child ids
 * one by one in a fixed order. The binding is built only after all of them are found. A single
 * absent child stops the lookup at that point and surfaces as a NullPointerException carrying that
 * child's resource name, so no partly filled binding is returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarBookDeck;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarCornerFrame;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarYearNote;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

/** View binding for the poetry_calendar_fragment layout. */
public final class PoetryCalendarBinding implements ViewBinding {
  /**
   * This is the same object as rootFrame; it is kept private and exposed through getRoot.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final PoetryCalendarBookDeck bookDeck;

  @NonNull
  public final LinearLayout headerLayout;

  @NonNull
  public final TextView titleText;

  /**
   * topCornerFrame and bottomCornerFrame share the PoetryCalendarCornerFrame type and differ only
   * by the id bind finds them under.
   */
  @NonNull
  public final PoetryCalendarCornerFrame topCornerFrame;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final PoetryCalendarCornerFrame bottomCornerFrame;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final FontTextView poemText;

  @NonNull
  public final ScrollView poemScroll;

  /**
   * Typed as a plain View, so bind accepts any view class under the divider id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView noteText;

  @NonNull
  public final TextView yearText;

  @NonNull
  public final LinearLayout yearLayout;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so it and getRoot return
   * the same FrameLayout.
   */
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final TextView labelText1;

  @NonNull
  public final TextView labelText2;

  @NonNull
  public final PoetryCalendarYearNote yearNote;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView badgeText;

  /**
   * Takes each view already resolved by bind. The parameter order must match the argument order in
   * bind's constructor call, because several neighbours share a type, such as labelText1 and
   * labelText2, and a swap would still compile.
   */
  private PoetryCalendarBinding(@NonNull FrameLayout root,
      @NonNull PoetryCalendarBookDeck bookDeck, @NonNull LinearLayout headerLayout,
      @NonNull TextView titleText, @NonNull PoetryCalendarCornerFrame topCornerFrame,
      @NonNull TextView subtitleText, @NonNull TextView dateText,
      @NonNull LinearLayout contentLayout, @NonNull PoetryCalendarCornerFrame bottomCornerFrame,
      @NonNull LinearLayout footerLayout, @NonNull ImageView coverImage,
      @NonNull FontTextView poemText, @NonNull ScrollView poemScroll, @NonNull View divider,
      @NonNull TextView noteText, @NonNull TextView yearText, @NonNull LinearLayout yearLayout,
      @NonNull FrameLayout rootFrame, @NonNull FrameLayout frameContainer,
      @NonNull TextView labelText1, @NonNull TextView labelText2,
      @NonNull PoetryCalendarYearNote yearNote, @NonNull ProgressBar progressBar,
      @NonNull TextView badgeText) {
    this.root = root;
    this.bookDeck = bookDeck;
    this.headerLayout = headerLayout;
    this.titleText = titleText;
    this.topCornerFrame = topCornerFrame;
    this.subtitleText = subtitleText;
    this.dateText = dateText;
    this.contentLayout = contentLayout;
    this.bottomCornerFrame = bottomCornerFrame;
    this.footerLayout = footerLayout;
    this.coverImage = coverImage;
    this.poemText = poemText;
    this.poemScroll = poemScroll;
    this.divider = divider;
    this.noteText = noteText;
    this.yearText = yearText;
    this.yearLayout = yearLayout;
    this.rootFrame = rootFrame;
    this.frameContainer = frameContainer;
    this.labelText1 = labelText1;
    this.labelText2 = labelText2;
    this.yearNote = yearNote;
    this.progressBar = progressBar;
    this.badgeText = badgeText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static PoetryCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoetryCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the FrameLayout root while
    // attachToRoot stays false. Attaching happens in the next step, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.poetry_calendar_fragment, parent, false);
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoetryCalendarBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be named in the exception.
    int id;
    // If book_deck through poem_scroll resolve but divider does not, id holds R.id.divider when
    // the break jumps past the return. getResourceName below then reports the divider's id rather
    // than an earlier one.
    missingId: {
      id = R.id.book_deck;
      PoetryCalendarBookDeck bookDeck = ViewBindings.findChildViewById(rootView, id);
      if (bookDeck == null) {
        break missingId;
      }

      id = R.id.header_layout;
      LinearLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.top_corner_frame;
      PoetryCalendarCornerFrame topCornerFrame = ViewBindings.findChildViewById(rootView, id);
      if (topCornerFrame == null) {
        break missingId;
      }

      id = R.id.subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.bottom_corner_frame;
      PoetryCalendarCornerFrame bottomCornerFrame = ViewBindings.findChildViewById(rootView, id);
      if (bottomCornerFrame == null) {
        break missingId;
      }

      id = R.id.footer_layout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.cover_image;
      ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = R.id.poem_text;
      FontTextView poemText = ViewBindings.findChildViewById(rootView, id);
      if (poemText == null) {
        break missingId;
      }

      id = R.id.poem_scroll;
      ScrollView poemScroll = ViewBindings.findChildViewById(rootView, id);
      if (poemScroll == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.note_text;
      TextView noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.year_text;
      TextView yearText = ViewBindings.findChildViewById(rootView, id);
      if (yearText == null) {
        break missingId;
      }

      id = R.id.year_layout;
      LinearLayout yearLayout = ViewBindings.findChildViewById(rootView, id);
      if (yearLayout == null) {
        break missingId;
      }

      // The root is cast here, between the year_layout and frame_container lookups. A root that is
      // not a FrameLayout therefore fails with ClassCastException before the remaining six
      // children are looked up.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.frame_container;
      FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
      if (frameContainer == null) {
        break missingId;
      }

      id = R.id.label_text_1;
      TextView labelText1 = ViewBindings.findChildViewById(rootView, id);
      if (labelText1 == null) {
        break missingId;
      }

      id = R.id.label_text_2;
      TextView labelText2 = ViewBindings.findChildViewById(rootView, id);
      if (labelText2 == null) {
        break missingId;
      }

      id = R.id.year_note;
      PoetryCalendarYearNote yearNote = ViewBindings.findChildViewById(rootView, id);
      if (yearNote == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.badge_text;
      TextView badgeText = ViewBindings.findChildViewById(rootView, id);
      if (badgeText == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so root and rootFrame hold the same instance.
      return new PoetryCalendarBinding((FrameLayout) rootView, bookDeck, headerLayout, titleText,
          topCornerFrame, subtitleText, dateText, contentLayout, bottomCornerFrame, footerLayout,
          coverImage, poemText, poemScroll, divider, noteText, yearText, yearLayout, rootFrame,
          frameContainer, labelText1, labelText2, yearNote, progressBar, badgeText);
    }
    // Reached only through a break; id then holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
