// Stand-in for Matisse (com.zhihu.matisse, not served here; the project holds Matisse itself): the picker. It lets the system
// picture picker choose (several when maxSelectable > 1), applies the mime types and filters of
// the pick, copies each accepted item into the app's cache and answers with their uris
// (extra_result_selection) and file paths (extra_result_selection_path).
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MatisseActivity extends Activity {
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    private static final int REQUEST_CODE_PICK = 1;

    private SelectionSpec mSpec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSpec = SelectionSpec.getInstance();
        if (mSpec.needOrientationRestriction()) setRequestedOrientation(mSpec.orientation);
        if (savedInstanceState != null) return;
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        boolean images = mSpec.mimeTypeSet == null || MimeType.ofImage().containsAll(mSpec.mimeTypeSet);
        boolean videos = mSpec.mimeTypeSet != null && MimeType.ofVideo().containsAll(mSpec.mimeTypeSet);
        pick.setType(images ? "image/*" : videos ? "video/*" : "*/*");
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, !mSpec.singleSelectionModeEnabled());
        startActivityForResult(pick, REQUEST_CODE_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK) return;
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> picked = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) picked.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        // With only per-type limits set, the total is capped at their sum whatever the types. For
        // example, 2 images and 1 video allow any 3 items. Matisse instead caps images and videos
        // each at its own limit.
        int max = mSpec.maxSelectable > 0 ? mSpec.maxSelectable : mSpec.maxImageSelectable + mSpec.maxVideoSelectable;
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (Uri uri : picked) {
            if (max > 0 && uris.size() >= max) break;
            Item item = itemOf(uri);
            if (!accepted(item)) continue;
            String path = copyToCache(uri);
            if (path == null) continue;
            uris.add(uri);
            paths.add(path);
        }
        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, uris);
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
        // Always false here, unlike Matisse, which reports the user's choice of the original-size
        // box.
        result.putExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
        setResult(uris.isEmpty() ? RESULT_CANCELED : RESULT_OK, result);
        finish();
    }

    private Item itemOf(Uri uri) {
        ContentResolver resolver = getContentResolver();
        long size = 0;
        try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) size = c.getLong(0);
        } catch (RuntimeException ignored) {
        }
        return new Item(uri, resolver.getType(uri), size);
    }

    private boolean accepted(Item item) {
        if (mSpec.mimeTypeSet != null) {
            boolean typeOk = false;
            for (MimeType type : mSpec.mimeTypeSet) {
                if (type.checkType(getContentResolver(), item.getContentUri())) typeOk = true;
            }
            if (!typeOk) return false;
        }
        if (mSpec.filters != null) {
            for (Filter filter : mSpec.filters) {
                IncapableCause cause = filter.filter(this, item);
                if (cause != null) {
                    IncapableCause.handleCause(this, cause);
                    return false;
                }
            }
        }
        return true;
    }

    private String copyToCache(Uri uri) {
        // Paths are copies in the cache, or a file uri's own path; Matisse returns the media
        // file's path.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File dir = new File(getCacheDir(), "matisse");
        if (!dir.exists() && !dir.mkdirs()) return null;
        String ext = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        File out = new File(dir, System.currentTimeMillis() + "_" + Math.abs(uri.hashCode()) + (ext != null ? "." + ext : ""));
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) os.write(buf, 0, n);
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
