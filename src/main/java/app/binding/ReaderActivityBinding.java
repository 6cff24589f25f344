/*
 * Gives typed access to the reader_activity layout: its ConstraintLayout root and twenty-two child
 * views found by id, among them the app bar, toolbar, bottom bar buttons, seek bar, icons, texts
 * and several containers. Both inflate overloads create the tree from that layout and pass it to
 * bind, which performs every lookup in a fixed order. If all are found, bind hands them to the
 * private constructor, which stores each in a final field; if one is missing, bind throws naming
 * it, so no partly filled binding is returned. The root view is stored twice, as root and as
 * mainLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.gallelio.ui.view.FolioAppBarLayout;

import com.daltetec.com.xichuangzhu.R;

public final class ReaderActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot; the same object as mainLayout.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final FolioAppBarLayout appBar;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final View divider;

  @NonNull
  public final View bottomDivider;

  @NonNull
  public final ImageView prevButton;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final ImageView nextButton;

  @NonNull
  public final ImageView settingsButton;

  @NonNull
  public final ImageView themeIcon;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView middleIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView leftText;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final FrameLayout overlayContainer;

  /**
   * Not looked up by id: bind fills it by casting rootView, so it is always the same view as root.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ImageView shareIcon;

  @NonNull
  public final TextView chapterText;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after every lookup succeeded; argument order must match the call at the
   * end of bind, since several neighbouring parameters share a type and a swap would still
   * compile.
   */
  private ReaderActivityBinding(@NonNull ConstraintLayout root, @NonNull FolioAppBarLayout appBar,
      @NonNull LinearLayout bottomBar, @NonNull View divider, @NonNull View bottomDivider,
      @NonNull ImageView prevButton, @NonNull LinearLayout controlsLayout,
      @NonNull ImageView nextButton, @NonNull ImageView settingsButton,
      @NonNull ImageView themeIcon, @NonNull SeekBar seekBar,
      @NonNull FrameLayout contentContainer, @NonNull ImageView leftIcon,
      @NonNull ImageView middleIcon, @NonNull ImageView rightIcon, @NonNull TextView leftText,
      @NonNull TextView rightText, @NonNull ImageView menuIcon,
      @NonNull FrameLayout overlayContainer, @NonNull ConstraintLayout mainLayout,
      @NonNull ImageView shareIcon, @NonNull TextView chapterText,
      @NonNull FragmentContainerView fragmentContainer, @NonNull Toolbar toolbar) {
    this.root = root;
    this.appBar = appBar;
    this.bottomBar = bottomBar;
    this.divider = divider;
    this.bottomDivider = bottomDivider;
    this.prevButton = prevButton;
    this.controlsLayout = controlsLayout;
    this.nextButton = nextButton;
    this.settingsButton = settingsButton;
    this.themeIcon = themeIcon;
    this.seekBar = seekBar;
    this.contentContainer = contentContainer;
    this.leftIcon = leftIcon;
    this.middleIcon = middleIcon;
    this.rightIcon = rightIcon;
    this.leftText = leftText;
    this.rightText = rightText;
    this.menuIcon = menuIcon;
    this.overlayContainer = overlayContainer;
    this.mainLayout = mainLayout;
    this.shareIcon = shareIcon;
    this.chapterText = chapterText;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ReaderActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReaderActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater give the root layout params matching that parent, while
    // attaching is deferred to addView; with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.reader_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReaderActivityBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the one reported in the exception.
    int id;
    // Labeled block: any missing view breaks out to the throw after it, while a full match returns
    // from inside, so the code after the block only runs on failure.
    missingId: {
      // id is reassigned before each lookup so that, on a break, it names the view that was not
      // found; lookups run in this order, and only the first missing id is reported.
      id = R.id.appBar;
      // findChildViewById returns null when no child with that id exists; the result is cast to
      // the declared type by generic inference, so a view with the right id but a different class
      // fails with ClassCastException instead of reaching the null check.
      FolioAppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.bottomDivider;
      View bottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (bottomDivider == null) {
        break missingId;
      }

      id = R.id.prevButton;
      ImageView prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.nextButton;
      ImageView nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.settingsButton;
      ImageView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.themeIcon;
      ImageView themeIcon = ViewBindings.findChildViewById(rootView, id);
      if (themeIcon == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.contentContainer;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.middleIcon;
      ImageView middleIcon = ViewBindings.findChildViewById(rootView, id);
      if (middleIcon == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.leftText;
      TextView leftText = ViewBindings.findChildViewById(rootView, id);
      if (leftText == null) {
        break missingId;
      }

      id = R.id.rightText;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.menuIcon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.overlayContainer;
      FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      // The root is cast here, between lookups, so if it is not a ConstraintLayout the cast fails
      // with ClassCastException only after the eighteen earlier lookups have succeeded.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.shareIcon;
      ImageView shareIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareIcon == null) {
        break missingId;
      }

      id = R.id.chapterText;
      TextView chapterText = ViewBindings.findChildViewById(rootView, id);
      if (chapterText == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast again for the root field; together with mainLayout this passes the same
      // view twice.
      return new ReaderActivityBinding((ConstraintLayout) rootView, appBar, bottomBar, divider,
          bottomDivider, prevButton, controlsLayout, nextButton, settingsButton, themeIcon,
          seekBar, contentContainer, leftIcon, middleIcon, rightIcon, leftText, rightText,
          menuIcon, overlayContainer, mainLayout, shareIcon, chapterText, fragmentContainer,
          toolbar);
    }
    // getResourceName turns the integer id into its resource name, so the message names the
    // missing view, for example the toolbar entry, instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than returning null, which keeps the @NonNull return
    // contract of bind and both inflate overloads.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
