/*
 * Binds R.layout.vip_tab_price, whose views are attached directly into a caller-supplied parent
 * rather than held under a root of their own. inflate adds the layout's views to parent and then
 * binds parent itself, so getRoot returns that parent. bind looks up seven required views, among
 * them a VipPriceListLayout, in a fixed order. It throws NullPointerException naming the first id
 * it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.vip.widget.VipPriceListLayout;

public final class VipPriceBinding implements ViewBinding {
  /**
   * Typed as View rather than a layout class, because it is whatever view was passed to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View header;

  @NonNull
  public final VipPriceListLayout priceList;

  @NonNull
  public final TextView priceTitle;

  @NonNull
  public final LinearLayout priceContainer;

  @NonNull
  public final TextView priceLabel;

  @NonNull
  public final TextView priceValue;

  @NonNull
  public final TextView priceNote;

  private VipPriceBinding(@NonNull View rootView, @NonNull View header,
      @NonNull VipPriceListLayout priceList, @NonNull TextView priceTitle,
      @NonNull LinearLayout priceContainer, @NonNull TextView priceLabel,
      @NonNull TextView priceValue, @NonNull TextView priceNote) {
    this.rootView = rootView;
    this.header = header;
    this.priceList = priceList;
    this.priceTitle = priceTitle;
    this.priceContainer = priceContainer;
    this.priceLabel = priceLabel;
    this.priceValue = priceValue;
    this.priceNote = priceNote;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static VipPriceBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is mandatory here: the layout's views are added to it, and it becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument LayoutInflater.inflate attaches to a non-null parent, so the views are
    // already children of parent when bind runs.
    inflater.inflate(R.layout.vip_tab_price, parent);
    // Lookups run over all of parent's children, including any it held before this inflation.
    return bind(parent);
  }

  @NonNull
  public static VipPriceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.price_header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.price_list;
      VipPriceListLayout priceList = ViewBindings.findChildViewById(rootView, id);
      if (priceList == null) {
        break missingId;
      }

      id = R.id.price_title;
      TextView priceTitle = ViewBindings.findChildViewById(rootView, id);
      if (priceTitle == null) {
        break missingId;
      }

      id = R.id.price_title_bg;
      LinearLayout priceContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      id = R.id.price_x_title;
      TextView priceLabel = ViewBindings.findChildViewById(rootView, id);
      if (priceLabel == null) {
        break missingId;
      }

      id = R.id.price_x_price;
      TextView priceValue = ViewBindings.findChildViewById(rootView, id);
      if (priceValue == null) {
        break missingId;
      }

      id = R.id.price_x_desc;
      TextView priceNote = ViewBindings.findChildViewById(rootView, id);
      if (priceNote == null) {
        break missingId;
      }

      // rootView is kept as passed, with no cast, so any View that contains the seven ids can be
      // bound.
      return new VipPriceBinding(rootView, header, priceList, priceTitle, priceContainer,
          priceLabel, priceValue, priceNote);
    }
    // id still holds the last id tried, for example R.id.price_x_desc when only priceNote is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
