/*
 * Turns a saved review into a vertical-text card and sets that card as the device wallpaper.
 * onCreate reads the serialized review from the intent and strips whitespace from the text. It
 * joins the title and quote, splits the result at punctuation and inflates one column view per
 * fragment into the card. The author view and every column view are collected in textViews, so the
 * font-colour picker can recolour them together, while the background picker recolours only the
 * card. Saving draws the card's current layout into a bitmap and hands it to WallpaperManager.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.brush.colorutil.ColorPickerDialog;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements the click listener itself; onClick tells the close, save, font-colour and
 * background-colour controls apart by view id.
 */
public class SetWallPaperActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private Review review;
    /**
     * Holds the author view plus one view per text column, in insertion order; it is the single
     * list the font-colour picker walks.
     */
    private List<FontTextView> textViews = new ArrayList<>();
    private HorizontalScrollView scrollView;
    private LinearLayout cardLayout;
    private LinearLayout linesContainer;
    private FontTextView authorView;
    /**
     * quote ends up as the full text to lay out: the title (if any), a full-width comma, then the
     * review quote, with all whitespace removed.
     */
    private String title, author, quote;
    private ImageView saveButton, closeButton;
    /**
     * Small swatches whose backgrounds are recoloured to show the last picked colour; their
     * backgrounds must be GradientDrawable for the cast in the pickers to work.
     */
    private View fontColorView, bgColorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wall_paper);
        // The review arrives as a Serializable extra under "review"; without it the screen shows
        // the bare layout with no listeners attached.
        review = (Review) getIntent().getSerializableExtra("review");
        if (null == review) return;
        closeButton = findViewById(R.id.closeButton);
        saveButton = findViewById(R.id.saveButton);
        fontColorView = findViewById(R.id.fontColorView);
        bgColorView = findViewById(R.id.bgColorView);
        closeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        fontColorView.setOnClickListener(this);
        bgColorView.setOnClickListener(this);
        scrollView = findViewById(R.id.hsView);
        cardLayout = findViewById(R.id.card);
        linesContainer = findViewById(R.id.contentlayout);
        authorView = findViewById(R.id.tvauthor);
        author = review.getAuthor();
        authorView.setText(author);
        // Applies the view's own font choice before the view is registered for later colour
        // changes.
        authorView.setTypeface();
        textViews.add(authorView);
        title = review.getTitle();
        // With no title, only the quote is laid out, so no title column appears.
        if (TextUtils.isEmpty(title)) {
            quote = review.getQuote();

        } else {
            // 竖排显示，将括号替换为竖排标点
            title = title.replaceAll("\\(", "\ufe35");
            title = title.replaceAll("\\（", "\ufe35");
            title = title.replaceAll("\\）", "\ufe36");
            title = title.replaceAll("\\)", "\ufe36");
            title = title.replaceAll("\\【", "\ufe3b");
            title = title.replaceAll("\\】", "\ufe3c");
            title = title.replaceAll("\\《", "\ufe3d");
            // The space appended after the closing form of 《》 (and after 】 below) is removed again
            // by the whitespace strip further down.
            title = title.replaceAll("\\》", "\ufe3e ");
            title = title.replaceAll("\\[", "\ufe3b");
            title = title.replaceAll("\\]", "\ufe3c ");
            // The comma inserted here is one of the split characters, so the title always becomes
            // its own column.
            quote = title + "，" + review.getQuote();
        }
        // Any run of whitespace is removed, so spaces and line breaks never appear inside a
        // column.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(quote);
        quote = m.replaceAll("");
        // Splits at both full-width and ASCII punctuation, and the punctuation itself is dropped;
        // e.g. "静夜思，床前明月光，疑是地上霜。" gives ["静夜思", "床前明月光", "疑是地上霜"], because String.split drops the
        // trailing empty string. Adjacent punctuation or a leading mark still yields an empty
        // column.
        String[] lines = quote.split("[，。：；？！、,;:]");
        // 竖排从右往左，倒序添加各句
        for (int i = lines.length - 1; i >= 0; i--) {
            // Inflated with no parent, so the item's layout attributes are ignored; the
            // LayoutParams built below decide size and margin.
            View view = LayoutInflater.from(this).inflate(R.layout.item_line, null);
            FontTextView lineView = view.findViewById(R.id.tvline);
            textViews.add(lineView);
            lineView.setTypeface();
            lineView.setText(lines[i]);
            // Lines get 18sp under this one font group and 20sp under every other group.
            if (XichuangzhuApplication.getInstance().getFontGroupId().equals("5bfff9a344d904005f8eaf50")) {
                lineView.setTextSize(18);
            } else {
                lineView.setTextSize(20);
            }
            // The 5dp left margin separates neighbouring columns.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = CommonUtils2.dip2px(this, 5);
            linesContainer.addView(view, layoutParams);
        }
        // Runs after all columns are added; it only sets a minimum, so a card with many columns
        // can still grow wider and scroll inside the horizontal scroll view.
        adjustCardWidth();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                break;
            case R.id.saveButton:
                saveWallpaper();
                break;
            case R.id.fontColorView:
                // Both pickers start from the same colour resource, not from the colour currently
                // applied.
                new ColorPickerDialog.ColorPickerBuilder(this, getResources().getColor(R.color.color_fd72a))
                        .setHexValueEnabled(false).setOnColorPickListener(new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        ((GradientDrawable) fontColorView.getBackground()).setColor(color);
                        // Recolours the author and every column in one pass, so all text on the
                        // card always shares one colour.
                        for (FontTextView textView : textViews) {
                            textView.setTextColor(color);
                        }
                    }
                }).build().show();
                break;
            case R.id.bgColorView:
                new ColorPickerDialog.ColorPickerBuilder(this, getResources().getColor(R.color.color_fd72a))
                        .setHexValueEnabled(false).setOnColorPickListener(new ColorPickerDialog.ColorPickListener() {
                    @Override
                    public void onColorPicked(int color) {
                        ((GradientDrawable) bgColorView.getBackground()).setColor(color);
                        // Only the card is recoloured, and that colour is what ends up in the
                        // saved wallpaper bitmap.
                        cardLayout.setBackgroundColor(color);
                    }
                }).build().show();
                break;

        }

    }

    private void adjustCardWidth() {
        // The card is at least the screen width minus 100dp; e.g. a 1080px screen at density 3
        // gives 1080 − 300 = 780px.
        cardLayout.setMinimumWidth(ScreenUtils.getScreenWidth(this) - ScreenUtils.dp2px(this, 100f));

    }

    /**
     * Draws the card at its current laid-out size and sets it as the wallpaper. Any failure is
     * logged and shown in a toast; the success toast appears only after setBitmap returns.
     */
    private void saveWallpaper() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            // Asks for a wallpaper the size of the screen, but the bitmap set below keeps the
            // card's own size.
            wallpaperManager.suggestDesiredDimensions(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            cardLayout.setDrawingCacheEnabled(true);
            cardLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            cardLayout.setDrawingCacheBackgroundColor(Color.WHITE);
            // Uses the card's laid-out size; if the card has not been measured yet, a zero width
            // or height makes createBitmap throw, which the catch reports as a failure. RGB_565
            // has no alpha channel, so the bitmap is fully opaque.
            Bitmap mBitmap = Bitmap.createBitmap(cardLayout.getWidth(), cardLayout.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(mBitmap);
            // draw paints the card's background and children straight onto the canvas at their
            // current colours and fonts.
            cardLayout.draw(canvas);
            wallpaperManager.setBitmap(mBitmap);
            Toast.makeText(this, "壁纸设置成功", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "壁纸设置失败", Toast.LENGTH_SHORT).show();

        }

    }


}
