/*
 * Shows a calligraphy image that was rendered earlier and stored in PoemCalligraphySession, and
 * lets the user share it as a JPEG or save it. onCreate reads the session bitmap into the image
 * field once. If that bitmap is missing or recycled, the screen reports a render failure and
 * closes. Both actions check the bitmap again before using it, because it arrives through a static
 * field and is not owned by this screen.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.ViewCaptureUtils;

import java.io.File;
import java.io.FileOutputStream;

public class PoemCalligraphyPreviewActivity extends XCZBaseFragmentActivity {
    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poem_calligraphy_preview);
        getWindow().setBackgroundDrawableResource(R.color.brand_foreground_cn);

        ((TextView) findViewById(R.id.tv_centent)).setText(R.string.poem_calligraphy_title);
        // Hides the text action so the share icon is the only action on the right side of the
        // title bar.
        findViewById(R.id.tv_right_text).setVisibility(View.GONE);
        ImageView shareBtn = findViewById(R.id.iv_right_image);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setImageResource(R.drawable.ic_route_share_24);
        shareBtn.setContentDescription(getString(R.string.share));
        shareBtn.setOnClickListener(v -> shareImage());

        // Only the image is read here; the other session fields are not used by this screen.
        image = PoemCalligraphySession.image;
        // Static fields are null if set was never called or clear ran, and also after the process
        // is recreated. In those cases there is nothing to show.
        if (image == null || image.isRecycled()) {
            ToastUtils.showMessage(getString(R.string.poem_calligraphy_render_failed));
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_calligraphy_image)).setImageBitmap(image);
        findViewById(R.id.btn_save_calligraphy).setOnClickListener(v -> saveAlbum());
    }

    private void shareImage() {
        if (image == null || image.isRecycled()) {
            ToastUtils.showMessage(getString(R.string.share_failed));
            return;
        }
        // getUriForFile needs a provider with authority package name plus ".fileprovider" whose
        // paths cover this cache folder. Without one it throws IllegalArgumentException.
        File dir = new File(getCacheDir(), "aigc_share");
        if (!dir.exists() && !dir.mkdirs()) {
            ToastUtils.showMessage(getString(R.string.share_failed));
            return;
        }
        // The file name is fixed, so each share overwrites the previous file instead of adding a
        // new one.
        File file = new File(dir, "poem_calligraphy.jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 92, fos);
        } catch (Exception e) {
            ToastUtils.showMessage(getString(R.string.share_failed));
            return;
        }
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void saveAlbum() {
        if (image == null || image.isRecycled()) {
            ToastUtils.showMessage(getString(R.string.poem_calligraphy_save_failed));
            return;
        }
        // Only the bitmap is passed on; where and how it is stored is decided by
        // ViewCaptureUtils.saveBitmap.
        ViewCaptureUtils.saveBitmap(this, image);
    }
}
