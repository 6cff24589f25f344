/*
 * Hosts a drawing screen where the user paints on a NewDrawPenView and can save the picture. Pen
 * color, width and velocity factor are read from AppPrefs in onCreate, pushed into the view in
 * initView, changed by the color dialog and two seek bars, and written back in onStop. The two
 * seek bars share one label, and a Handler hides them a fixed delay after the last interaction.
 * Saving renders the view into a bitmap, writes it as a PNG on an AsyncTask, and returns the file
 * path to the caller as the activity result.
 */
package com.daltetec.com.xichuangzhu.brush;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.brush.brushutil.NewDrawPenView;
import com.daltetec.com.xichuangzhu.brush.colorutil.ColorPickerDialog;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BrushActivity extends XCZBaseFragmentActivity implements View.OnClickListener, ColorPickerDialog.ColorPickListener {
    private ImageView colorButton,
            canvasModeButton,

            clearButton,
            widthButton,
            penTipButton,
            saveButton;
    private SeekBar widthSeekBar, factorSeekBar;
    private NewDrawPenView penView;
    private TextView label;
    /**
     * Defaults used when the matching preference reads as 0; all three pen settings are persisted
     * in onStop.
     */
    private int penColor = Color.BLACK;
    private int penWidth = 40;
    private float velocityFactor = 0.02F;
    /**
     * Milliseconds the label and seek bars stay visible after the last toggle or drag; each
     * interaction restarts this countdown.
     */
    private long hideDelay = 1500L;

    @Override
    public void onColorPicked(int selectedColor) {
        LogUtils.error("color--" + selectedColor);
        // Kept in the field as well as in the view, so onStop persists it and the next dialog
        // opens on this color.
        penColor = selectedColor;
        penView.setPaintColor(penColor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_button:
                // Alpha selection is disabled; the chosen color comes back through onColorPicked
                // because this activity is the listener.
                ColorPickerDialog dialog = new ColorPickerDialog.ColorPickerBuilder(this, penColor)
                        .setAlphaEnabled(false)
                        .setOnColorPickListener(this).build();
                dialog.show();
                break;
            case R.id.canvas_button:
                // Toggles between canvas codes 1 and 2, setting the pen config to the same number
                // and swapping the icon; any code other than 2, including 0 from the clear button,
                // moves to 2.
                if (penView.getCanvasCode() == 2) {
                    canvasModeButton.setImageResource(R.mipmap.img_brush_add);
                    penView.setCanvasCode(1);
                    penView.setPenconfig(1);
                } else {
                    canvasModeButton.setImageResource(R.mipmap.img_brush_leipd);
                    penView.setCanvasCode(2);
                    penView.setPenconfig(2);
                }
                break;
            case R.id.clear_button:
                // Only the canvas code changes here; the pen config and the mode icon keep their
                // current values.
                penView.setCanvasCode(0);
                break;
            case R.id.width_set:
                // Cancels any pending hide first so a stale message cannot hide the bar just
                // shown; a fresh delay is posted below.
                hideHandler.removeMessages(0);
                if (widthSeekBar.getVisibility() == View.VISIBLE) {
                    widthSeekBar.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                } else {
                    label.setText("笔画宽度");
                    label.setVisibility(View.VISIBLE);
                    widthSeekBar.setVisibility(View.VISIBLE);
                    // Only one seek bar is visible at a time because both share the same label.
                    factorSeekBar.setVisibility(View.GONE);
                    hideHandler.sendEmptyMessageDelayed(0, hideDelay);
                }
                break;
            case R.id.pen_button:
                hideHandler.removeMessages(0);
                // Same show/hide toggle as the width bar, applied to the factor bar.
                if (factorSeekBar.getVisibility() == View.VISIBLE) {
                    factorSeekBar.setVisibility(View.GONE);
                    label.setVisibility(View.GONE);
                } else {
                    label.setText("笔锋");
                    factorSeekBar.setVisibility(View.VISIBLE);
                    label.setVisibility(View.VISIBLE);
                    widthSeekBar.setVisibility(View.GONE);
                    hideHandler.sendEmptyMessageDelayed(0, hideDelay);
                }
                break;
            case R.id.save_button:
                saveBitmapView(penView);
                break;

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush);
        // A stored 0 counts as no saved value, so the field default stays; for example, a saved
        // width of 0 leaves penWidth at 40.
        int color = AppPrefs.getDefaultedInt(this, "PEN_CORLOUR");
        if (color != 0) {
            penColor = color;
        }
        int strokeWidth = AppPrefs.getDefaultedInt(this, "PEN_WIDTH");
        if (strokeWidth != 0) {
            penWidth = strokeWidth;
        }
        float factor = AppPrefs.getFloat2(this, "DIS_VEL_CAL_FACTOR");
        if (factor != 0) {
            velocityFactor = factor;
        }
        // Runs after the preferences are loaded so the view is configured with the restored
        // values.
        initView();
    }


    // Hides the label and both seek bars after the delay
    Handler hideHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (label != null) {
                label.setVisibility(View.GONE);
            }
            if (widthSeekBar != null) {
                widthSeekBar.setVisibility(View.GONE);
            }
            if (factorSeekBar != null) {
                factorSeekBar.setVisibility(View.GONE);
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending hide so the callback does not run after the activity is destroyed.
        hideHandler.removeMessages(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Written on each stop so the next onCreate restores the current pen settings.
        AppPrefs.putInt(this, "PEN_CORLOUR", penColor);
        AppPrefs.putInt(this, "PEN_WIDTH", penWidth);
        AppPrefs.putFloat(this, "DIS_VEL_CAL_FACTOR", velocityFactor);
    }

    private void initView() {
        penView = findViewById(R.id.pen_view);
        // Pen config and bitmap size are set before configure applies the restored color, width
        // and factor.
        penView.setPenconfig(2);
        penView.initBitmap(ScreenUtils.getScreenWidth(this),
                ScreenUtils.getScreenHeight(this));
        penView.configure(penColor, penWidth, velocityFactor);
        label = findViewById(R.id.label_text);

        colorButton = findViewById(R.id.color_button);
        canvasModeButton = findViewById(R.id.canvas_button);

        clearButton = findViewById(R.id.clear_button);
        widthButton = findViewById(R.id.width_set);
        penTipButton = findViewById(R.id.pen_button);

        saveButton = findViewById(R.id.save_button);

        widthSeekBar = findViewById(R.id.seekbar_set);
        // Width range is 0 to 80; progress starts at the view's current stroke width.
        widthSeekBar.setMax(80);
        widthSeekBar.setProgress(penView.getStrokeWidth());
        factorSeekBar = findViewById(R.id.pen_factor);
        // Factor progress runs 0 to 5 and is divided by 100 in the listener, giving 0 to 0.05.
        factorSeekBar.setMax(5);
        factorSeekBar.setProgress(penView.getFactor());

        colorButton.setOnClickListener(this);
        canvasModeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        widthButton.setOnClickListener(this);
        penTipButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Listeners are attached after the setProgress calls above, so setting the initial
        // progress does not run them.
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Each change restarts the hide timer, so the bar stays visible while it is being
                // dragged.
                hideHandler.removeMessages(0);
                penWidth = progress;
                penView.setStrokeWidth(penWidth);
                hideHandler.sendEmptyMessageDelayed(0, hideDelay);
            }
        });

        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                hideHandler.removeMessages(0);
                // Integer progress becomes a factor; for example, 2 gives the default 0.02 and 5
                // gives 0.05.
                velocityFactor = (float) progress / 100;
                penView.setFactor(velocityFactor);
                hideHandler.sendEmptyMessageDelayed(0, hideDelay);
            }
        });
    }

    public void saveBitmapView(View v) {
        // Renders the view's current contents into a same-sized ARGB bitmap on the calling thread;
        // only encoding and writing happen in the background.
        int h = v.getHeight();
        final Bitmap b = Bitmap.createBitmap(v.getWidth(), h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        final LoadingDialog2 dialog = new LoadingDialog2(this, "正在保存...");
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPostExecute(String s) {
                dialog.dismiss();
                // An empty string is the failure signal from doInBackground; any non-empty value
                // is the saved path.
                if (TextUtils.isEmpty(s)) {
                    showToastInfo("保存失败");
                } else {
                    showToastInfo("保存成功");
                    Intent intent = new Intent();
                    // The caller receives the file path under the brushUrl extra, and then the
                    // activity closes.
                    intent.putExtra("brushUrl", s);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            protected String doInBackground(String... params) {
                // A millisecond timestamp keeps file names distinct between saves; the name is
                // appended directly to the directory from FileUtils.getImageSavePath.
                String strFileName = "xcz_" + System.currentTimeMillis() + ".png";
                String filePath = FileUtils.getImageSavePath() + strFileName;
                FileOutputStream fos;
                try {
                    fos = new FileOutputStream(filePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return "";
                }
                try {
                    // The quality value has no effect for PNG, which is lossless.
                    boolean saved = b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The result is checked after closing, so the stream is closed even when
                    // compression reports failure.
                    if (!saved) {
                        return "";
                    }
                } catch (IOException e) {
                    return "";
                }
                // Asks the media scanner to index the new file so that gallery apps can show it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
                return filePath;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before doInBackground; onPostExecute dismisses the dialog
                // on both success and failure.
                dialog.show();
            }
        };
        task.execute();

    }
}
