package com.daltetec.com.xichuangzhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way Android does (the manifest's Application, then the launcher SplashActivity,
 * then each activity it starts), saves what each screen shows as target/start/N-Name.png and prints
 * its visible text. A privacy dialog is answered with its "同意" button, as a first-time user does.
 * Run by tools/start.sh; not part of the test run. The outside services' addresses come from the
 * system properties xichuangzhu.{ai,weather,dictionary,upload}.url that pom.xml's surefire
 * configuration sets to the local stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> cls = SplashActivity.class;
        for (int n = 1; n <= 4 && cls != null; n++) {
            Activity activity = Robolectric.buildActivity(cls, next).setup().visible().get();
            Screens.settle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                save(n + "-" + cls.getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
                View agree = Screens.find(dialog.getWindow().getDecorView(), "同意");
                if (agree != null) {
                    agree.performClick();
                    Screens.settle();
                }
            }
            save(n + "-" + cls.getSimpleName(), activity.getWindow().getDecorView());
            next = shadowOf(activity).getNextStartedActivity();
            cls = next == null || next.getComponent() == null ? null
                    : Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    private static void save(String name, View root) throws Exception {
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/start/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("== " + name + " (" + out + ")\n" + Screens.text(root));
    }
}
