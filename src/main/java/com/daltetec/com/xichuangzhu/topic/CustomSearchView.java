/*
 * Search box built from an EditText and a clear icon, inflated from a layout into this
 * LinearLayout. afterTextChanged watches typing, shows the clear icon only while the field holds
 * any character, and forwards the trimmed text to the registered listener. Tapping the icon
 * empties the field, which fires the same callback with an empty string.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.AppResources;
import com.daltetec.com.xichuangzhu.R;

public class CustomSearchView extends LinearLayout implements View.OnClickListener, TextWatcher {

  private Context context;
  private ImageView clear;
  private EditText editText;
  private String hint;
  private OnTextChangeListener listener;

  public CustomSearchView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.StyleableAttrs.CustomSearchView);
    // Index 0 is the first attribute of the styleable array, used as the hint; it must be read
    // before the array is recycled.
    hint = typedArray.getString(0);
    typedArray.recycle();
    initView();
  }

  public CustomSearchView(Context context) {
    this(context, null);
  }

  private void initView() {
    inflate(context, R.layout.view_custom_search_view, CustomSearchView.this);
    clear = findViewById(R.id.del);
    clear.setOnClickListener(this);
    editText = findViewById(R.id.search_ed);
    editText.addTextChangedListener(this);
    editText.setHint(hint);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.del:
        editText.setText("");
        break;
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }

  @Override
  public void afterTextChanged(Editable s) {
    String text = s.toString();
    // Visibility uses the untrimmed length, so spaces alone keep the clear icon shown, while the
    // listener receives the trimmed text, an empty string in that case.
    if (text.length() > 0) {
      clear.setVisibility(VISIBLE);
    } else {
      clear.setVisibility(GONE);
    }
    if (listener != null) {
      listener.onChange(text.trim());
    }
  }

  public interface OnTextChangeListener {

    void onChange(String text);
  }

  public void setChangeListener(OnTextChangeListener listener) {
    this.listener = listener;
  }

  public String getText() {
    return editText.getText().toString();
  }

  public void setEditText(String str){
    editText.setText(str);
  }
}
