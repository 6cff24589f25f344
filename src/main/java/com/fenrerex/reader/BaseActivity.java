package com.fenrerex.reader;

import android.os.Bundle;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the reader screens: shows the layout, then reads the intent, fills the page, sets the
 * listeners and starts loading, in that order. A screen that finishes while reading its intent
 * goes no further.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        readIntentData(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        loadPageContent();
        setupListeners();
        processLogic();
    }

    /** Reads what the intent (or the saved state) carries. */
    protected void readIntentData(Bundle savedInstanceState) {
    }

    /** Finds and fills the views. */
    protected void loadPageContent() {
    }

    protected void setupListeners() {
    }

    /** Starts loading the content. */
    protected void processLogic() {
    }
}
