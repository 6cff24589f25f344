/*
 * Gives typed access to the views of the settings_form_layout resource. Its LinearLayout root
 * holds five Material buttons, an ImageButton, a NestedScrollView, three TextInputEditText fields
 * with three TextInputLayouts, two LinearLayout containers, a Slider, a SwitchMaterial, a
 * MaterialButtonToggleGroup and four TextViews. Either inflate overload builds the tree and hands
 * the root to bind, which resolves twenty-two ids one after another and constructs the holder only
 * if all are found. A failed lookup stops the search and raises an exception naming that id, so no
 * holder with missing views is created.
 */
package app.ui.binding;

import com.daltetec.com.xichuangzhu.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * The private constructor makes bind the only way to create an instance, and inflate delegates to
 * it.
 */
public final class SettingsFormBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts its argument to LinearLayout only after all child lookups have
   * passed, so an outermost element of another class fails at that point with ClassCastException.
   */
  @NonNull private final LinearLayout rootView;

  @NonNull public final MaterialButton primaryButton;

  @NonNull public final MaterialButton secondaryButton;

  @NonNull public final MaterialButton tertiaryButton;

  @NonNull public final ImageButton backButton;

  @NonNull public final MaterialButton saveButton;

  @NonNull public final MaterialButton resetButton;

  @NonNull public final NestedScrollView scrollView;

  @NonNull public final TextInputEditText nameInput;

  @NonNull public final TextInputEditText valueInput;

  @NonNull public final TextInputEditText noteInput;

  @NonNull public final LinearLayout advancedContainer;

  @NonNull public final Slider volumeSlider;

  @NonNull public final LinearLayout extraContainer;

  @NonNull public final SwitchMaterial enableSwitch;

  @NonNull public final MaterialButtonToggleGroup modeToggle;

  @NonNull public final TextInputLayout nameLayout;

  @NonNull public final TextInputLayout valueLayout;

  @NonNull public final TextInputLayout noteLayout;

  @NonNull public final TextView titleText;

  @NonNull public final TextView subtitleText;

  @NonNull public final TextView statusText;

  @NonNull public final TextView footerText;

  /**
   * Takes the root and twenty-two already checked children and copies each into its field in
   * parameter order, without validating anything. A new view must therefore be added to the
   * parameters, the assignments and the call in bind together.
   */
  private SettingsFormBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton primaryButton,
      @NonNull MaterialButton secondaryButton, @NonNull MaterialButton tertiaryButton,
      @NonNull ImageButton backButton, @NonNull MaterialButton saveButton,
      @NonNull MaterialButton resetButton, @NonNull NestedScrollView scrollView,
      @NonNull TextInputEditText nameInput, @NonNull TextInputEditText valueInput,
      @NonNull TextInputEditText noteInput, @NonNull LinearLayout advancedContainer,
      @NonNull Slider volumeSlider, @NonNull LinearLayout extraContainer,
      @NonNull SwitchMaterial enableSwitch, @NonNull MaterialButtonToggleGroup modeToggle,
      @NonNull TextInputLayout nameLayout, @NonNull TextInputLayout valueLayout,
      @NonNull TextInputLayout noteLayout, @NonNull TextView titleText,
      @NonNull TextView subtitleText, @NonNull TextView statusText, @NonNull TextView footerText) {
    this.rootView = rootView;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.tertiaryButton = tertiaryButton;
    this.backButton = backButton;
    this.saveButton = saveButton;
    this.resetButton = resetButton;
    this.scrollView = scrollView;
    this.nameInput = nameInput;
    this.valueInput = valueInput;
    this.noteInput = noteInput;
    this.advancedContainer = advancedContainer;
    this.volumeSlider = volumeSlider;
    this.extraContainer = extraContainer;
    this.enableSwitch = enableSwitch;
    this.modeToggle = modeToggle;
    this.nameLayout = nameLayout;
    this.valueLayout = valueLayout;
    this.noteLayout = noteLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.statusText = statusText;
    this.footerText = footerText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsFormBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false yield a detached root whose layout params are not taken from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root itself, and a given parent only
    // shapes its layout params; attaching happens below.
    View root = inflater.inflate(R.layout.settings_form_layout, parent, false);
    // Requires a non-null parent whenever attachToParent is true, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsFormBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the exception can name the first missing view.
    int id;
    // Lookups run in field order, and the first null breaks out with id still set to that view's
    // id, so the message names only the earliest missing view. For example, if primaryButton
    // through resetButton are found but scrollView is absent, id equals R.id.scrollView at the
    // break and the fifteen lookups after it never run.
    missingId: {
      id = R.id.primaryButton;
      // Each lookup's result is cast to the declared type at the assignment, so a view of a
      // different class under this id raises ClassCastException rather than taking the null
      // branch.
      MaterialButton primaryButton = ViewBindings.findChildViewById(rootView, id);
      if (primaryButton == null) {
        break missingId;
      }

      id = R.id.secondaryButton;
      MaterialButton secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      id = R.id.tertiaryButton;
      MaterialButton tertiaryButton = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryButton == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.resetButton;
      MaterialButton resetButton = ViewBindings.findChildViewById(rootView, id);
      if (resetButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.valueInput;
      TextInputEditText valueInput = ViewBindings.findChildViewById(rootView, id);
      if (valueInput == null) {
        break missingId;
      }

      id = R.id.noteInput;
      TextInputEditText noteInput = ViewBindings.findChildViewById(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.advancedContainer;
      LinearLayout advancedContainer = ViewBindings.findChildViewById(rootView, id);
      if (advancedContainer == null) {
        break missingId;
      }

      id = R.id.volumeSlider;
      Slider volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      id = R.id.extraContainer;
      LinearLayout extraContainer = ViewBindings.findChildViewById(rootView, id);
      if (extraContainer == null) {
        break missingId;
      }

      id = R.id.enableSwitch;
      SwitchMaterial enableSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableSwitch == null) {
        break missingId;
      }

      id = R.id.modeToggle;
      MaterialButtonToggleGroup modeToggle = ViewBindings.findChildViewById(rootView, id);
      if (modeToggle == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.valueLayout;
      TextInputLayout valueLayout = ViewBindings.findChildViewById(rootView, id);
      if (valueLayout == null) {
        break missingId;
      }

      id = R.id.noteLayout;
      TextInputLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.footerText;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeeded.
      return new SettingsFormBinding((LinearLayout) rootView, primaryButton, secondaryButton,
          tertiaryButton, backButton, saveButton, resetButton, scrollView, nameInput, valueInput,
          noteInput, advancedContainer, volumeSlider, extraContainer, enableSwitch, modeToggle,
          nameLayout, valueLayout, noteLayout, titleText, subtitleText, statusText, footerText);
    }
    // Converts the failing numeric id to its package:type/entry resource name so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here keeps callers from ever receiving a holder with null fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
