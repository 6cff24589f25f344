package com.daltetec.com.xichuangzhu.bdsdk.orc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Job: the text recognition result screen (OrcResultActivity, "checkType" OCR) shows the photo the
 * camera left in the app's image file; the recognition service (the OCR SDK's stand-in) is not
 * available, so the screen ends with its empty view instead of a list of works.
 */
@RunWith(RobolectricTestRunner.class)
public class OrcResultActivityTest {

    @Test
    public void unavailableRecognitionShowsTheEmptyView() throws Exception {
        File image = FileUtils.getImageFile(RuntimeEnvironment.getApplication());
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<OrcResultActivity> c = Robolectric.buildActivity(OrcResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrcResultActivity.class)
                        .putExtra("checkType", OrcResultActivity.OCR)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.orc_rec).getVisibility());
        c.pause().stop().destroy();
    }
}
