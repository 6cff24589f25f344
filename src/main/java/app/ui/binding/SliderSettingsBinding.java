/*
 * Gives typed access to a scrolling settings layout: a NestedScrollView root containing three
 * Material sliders, two text labels and two LinearLayout groups. Both inflate overloads produce a
 * root view and pass it to bind, which makes seven ID lookups in a fixed sequence. The first null
 * result stops the sequence and raises a NullPointerException whose message is the missing view's
 * resource name. Only when all seven views are found is the immutable binding created.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;

public final class SliderSettingsBinding implements ViewBinding {
  /**
   * Kept private, so callers reach the root only through getRoot, which returns the concrete
   * NestedScrollView type instead of a plain View.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Slider firstSlider;

  @NonNull
  public final TextView firstLabel;

  @NonNull
  public final Slider secondSlider;

  @NonNull
  public final TextView secondLabel;

  @NonNull
  public final LinearLayout secondContainer;

  @NonNull
  public final Slider thirdSlider;

  private SliderSettingsBinding(@NonNull NestedScrollView rootView, @NonNull LinearLayout container,
      @NonNull Slider firstSlider, @NonNull TextView firstLabel, @NonNull Slider secondSlider,
      @NonNull TextView secondLabel, @NonNull LinearLayout secondContainer,
      @NonNull Slider thirdSlider) {
    this.rootView = rootView;
    this.container = container;
    this.firstSlider = firstSlider;
    this.firstLabel = firstLabel;
    this.secondSlider = secondSlider;
    this.secondLabel = secondLabel;
    this.secondContainer = secondContainer;
    this.thirdSlider = thirdSlider;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SliderSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SliderSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the returned view is this layout's root, which bind then casts to
    // NestedScrollView.
    View root = inflater.inflate(2131559098, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SliderSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run top to bottom. If both firstSlider and thirdSlider were missing, only
      // firstSlider's ID would be reported, because the first break ends the block.
      id = 2131362075;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = 2131362076;
      Slider firstSlider = ViewBindings.findChildViewById(rootView, id);
      if (firstSlider == null) {
        break missingId;
      }

      id = 2131362077;
      TextView firstLabel = ViewBindings.findChildViewById(rootView, id);
      if (firstLabel == null) {
        break missingId;
      }

      id = 2131363307;
      Slider secondSlider = ViewBindings.findChildViewById(rootView, id);
      if (secondSlider == null) {
        break missingId;
      }

      id = 2131363308;
      TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondLabel == null) {
        break missingId;
      }

      id = 2131363851;
      LinearLayout secondContainer = ViewBindings.findChildViewById(rootView, id);
      if (secondContainer == null) {
        break missingId;
      }

      id = 2131363852;
      Slider thirdSlider = ViewBindings.findChildViewById(rootView, id);
      if (thirdSlider == null) {
        break missingId;
      }

      // All seven references are non-null here, which matches the @NonNull fields they fill.
      return new SliderSettingsBinding((NestedScrollView) rootView, container, firstSlider,
          firstLabel, secondSlider, secondLabel, secondContainer, thirdSlider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
