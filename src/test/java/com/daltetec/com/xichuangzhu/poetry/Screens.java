package com.daltetec.com.xichuangzhu.poetry;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** Test support for the poetry screens: start an activity as its callers do, wait for its data. */
final class Screens {
    private Screens() {
    }

    static Intent intent(Class<? extends Activity> cls) {
        return new Intent(RuntimeEnvironment.getApplication(), cls);
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The server's object as the app passes it between screens (its toString), fetched by an RPC. */
    static String fetch(String function, String key, String id) throws InterruptedException {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put(key, id);
        final Object[] result = new Object[1];
        com.valdafen.commonlib.api.CloudApi.callRpc(function, params,
                new cn.leancloud.callback.FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, cn.leancloud.LCException e) {
                        result[0] = e == null ? o : e;
                    }
                });
        com.daltetec.com.xichuangzhu.Screens.waitFor(() -> result[0] != null);
        org.junit.Assert.assertTrue(function + ": " + result[0], result[0] instanceof cn.leancloud.LCObject);
        return result[0].toString();
    }

    /** Waits until the activity's window shows every text; fails with what it shows instead. */
    static void assertShows(Activity activity, String... texts) throws InterruptedException {
        boolean ok = com.daltetec.com.xichuangzhu.Screens.waitFor(() -> {
            for (String t : texts) {
                if (!shows(activity, t)) return false;
            }
            return true;
        });
        if (!ok) {
            org.junit.Assert.fail(activity.getClass().getSimpleName() + " shows ["
                    + com.daltetec.com.xichuangzhu.Screens.text(activity.getWindow().getDecorView()) + "]");
        }
    }

    /** Whether a shown TextView under the activity's window holds the text. */
    static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        // vertical text puts a line break after each character
        if (view instanceof TextView
                && ((TextView) view).getText().toString().replaceAll("\\s", "").contains(text)) {
            return true;
        }
        // a list's rows, also those that its height leaves unlaid
        if (view instanceof android.widget.AbsListView) {
            android.widget.ListAdapter adapter = ((android.widget.AbsListView) view).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ViewGroup) view);
                if (row != null && shows(row, text)) return true;
            }
        }
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) view;
            @SuppressWarnings("unchecked")
            androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                    (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder =
                        adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (shows(holder.itemView, text)) return true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
