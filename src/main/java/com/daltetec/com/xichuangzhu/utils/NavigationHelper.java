package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;

import java.util.ArrayList;

/**
 * Remembers the work screen that opened a display setting (a single work, or a pager of works),
 * so that it can be opened again in the new layout or text mode.
 */
public class NavigationHelper {
    public static Activity activity;
    /** A single work: its local id, title and the quote (review) it was opened with. */
    public static int workId;
    public static String workTitle;
    public static String review;
    /** A pager of works: the ids and the shown index. */
    public static ArrayList<String> workList;
    public static int workIndex;
    public static boolean hasCollected;
    public static boolean fromCollection;
    public static boolean fromAuthor;

    /** Opens the work's detail screen in the chosen layout (TRANS_LAYOUT 2 = the second one). */
    public static void openWork(Context context, int workId, String review) {
        boolean second = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2;
        Intent intent = new Intent(context, second ? PoetryDetSecActivity.class : PoetryDetailAct.class);
        intent.putExtra("workId", workId);
        if (review != null) {
            intent.putExtra("review", review);
        }
        context.startActivity(intent);
    }

    public static void openWorkList(Context context, ArrayList<String> workList, int index) {
        ActivityLauncher.openWorkList(context, workList, index, fromCollection, fromAuthor);
    }
}
