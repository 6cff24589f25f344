/*
 * Rebuilds a plain list of TextViews and Buttons inside the FileDialogView whenever a setting or
 * the folder changes. Every setter stores its value and calls refresh, which clears the content
 * layout and adds the path line, a parent entry, the sorted entries and the action buttons. Taps
 * lead to openFolder or select, which rebuild the list or report to the listener. The controller
 * keeps the current folder itself, and the view supplies only the layout and the title.
 */
package com.daltetec.com.xichuangzhu.afiledialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists one folder in the view's content layout: folders first, then files, each by name. A tap
 * on a folder opens it (when folder navigation is on), a tap on a file selects it; in folder mode
 * or "select directory only" mode a button selects the current folder. Selections and folder
 * changes go to the FileChooserListener.
 */
public class FileChooserController {

    public interface FileChooserListener {
        void onFileSelected(File file, String autoSubstituted);

        void onDirectoryChanged(File newDirectory);
    }

    private final FileDialogView view;
    private FileChooserListener listener;
    private FileChooserLabels labels = new FileChooserLabels();
    private File currentFolder;
    private boolean showHiddenFiles;
    private String filterSuffix;
    private boolean folderMode;
    private boolean enableFolderNavigation = true;
    private boolean displayFolderPath = true;
    private boolean canCreateFolder;
    private boolean selectDirectoryOnly;

    public FileChooserController(FileDialogView view) {
        this.view = view;
        // Starts at the external storage root. Nothing is drawn until a setter or refresh runs.
        this.currentFolder = Environment.getExternalStorageDirectory();
    }

    public void setFileChooserListener(FileChooserListener listener) {
        this.listener = listener;
    }

    /** A null path, or one that is no folder, opens the external storage folder. */
    public void setCurrentDirectory(String path) {
        File folder = path == null ? null : new File(path);
        // For example, "/sdcard/a.txt" exists but is a file, so the listing falls back to external
        // storage.
        currentFolder = folder != null && folder.isDirectory() ? folder : Environment.getExternalStorageDirectory();
        refresh();
    }

    public void setShowHiddenFiles(boolean showHidden) {
        showHiddenFiles = showHidden;
        refresh();
    }

    /** Only files whose name ends with the suffix (case ignored) are listed; null lists all. */
    public void setFilterSuffix(String suffix) {
        filterSuffix = suffix;
        refresh();
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
        refresh();
    }

    public void setLabels(FileChooserLabels labels) {
        this.labels = labels != null ? labels : new FileChooserLabels();
        refresh();
    }

    public void setEnableFolderNavigation(boolean enable) {
        enableFolderNavigation = enable;
        refresh();
    }

    public void setDisplayFolderPath(boolean display) {
        displayFolderPath = display;
        refresh();
    }

    public void setCanCreateFolder(boolean canCreate) {
        canCreateFolder = canCreate;
        refresh();
    }

    public void setSelectDirectoryOnly(boolean selectDirectoryOnly) {
        this.selectDirectoryOnly = selectDirectoryOnly;
        refresh();
    }

    public File getCurrentFolder() {
        return currentFolder;
    }

    private boolean listed(File file) {
        // A hidden name is one that starts with "."; hidden folders are dropped too unless
        // showHiddenFiles is set.
        if (!showHiddenFiles && file.getName().startsWith(".")) return false;
        if (file.isDirectory()) return true;
        // Folders pass the rest of the checks. In folder mode or directory-only mode no file is
        // listed, whatever the suffix.
        if (folderMode || selectDirectoryOnly) return false;
        // For example, the suffix ".TXT" lists "notes.txt", because both sides are lower-cased.
        return filterSuffix == null || file.getName().toLowerCase().endsWith(filterSuffix.toLowerCase());
    }

    public void refresh() {
        LinearLayout content = view.getContentLayout();
        // Until the view has a content layout this does nothing, so setters called early only
        // store their values.
        if (content == null || currentFolder == null) {
            return;
        }
        Context context = content.getContext();
        content.removeAllViews();
        view.setDialogTitle(currentFolder.getName());
        if (displayFolderPath) {
            // The path line gets no click handler.
            content.addView(item(context, currentFolder.getAbsolutePath(), null));
        }
        File parent = currentFolder.getParentFile();
        // The parent entry appears only when navigation is on and the parent exists and can be
        // read, so at the filesystem root there is none.
        if (enableFolderNavigation && parent != null && parent.canRead()) {
            content.addView(item(context, "..", v -> openFolder(parent)));
        }
        // listFiles returns null for a folder that cannot be read or on an I/O error. The listing
        // then shows no entries.
        File[] children = currentFolder.listFiles();
        List<File> entries = new ArrayList<>();
        if (children != null) {
            for (File child : children) {
                if (listed(child)) entries.add(child);
            }
        }
        File[] sorted = entries.toArray(new File[0]);
        // Folders sort before files. Within each group names are compared without regard to case,
        // so "b" comes after "A".
        Arrays.sort(sorted, (a, b) -> a.isDirectory() != b.isDirectory()
                ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
        for (File file : sorted) {
            if (file.isDirectory()) {
                // With navigation off, folders are still shown but do nothing when tapped.
                content.addView(item(context, file.getName() + "/", enableFolderNavigation ? v -> openFolder(file) : null));
            } else {
                content.addView(item(context, file.getName(), v -> select(file)));
            }
        }
        if (canCreateFolder) {
            content.addView(button(context, labels.labelAddButton != null ? labels.labelAddButton : "新建文件夹",
                    v -> promptNewFolder(context)));
        }
        if (folderMode || selectDirectoryOnly) {
            // The lambda reads the field when it runs, so the button reports the folder that is
            // current at tap time.
            content.addView(button(context, labels.labelSelectButton != null ? labels.labelSelectButton : "选择此文件夹",
                    v -> select(currentFolder)));
        }
    }

    private void openFolder(File folder) {
        // The folder changes and the list is redrawn before the listener is told, so the listener
        // already sees the new getCurrentFolder.
        currentFolder = folder;
        refresh();
        if (listener != null) listener.onDirectoryChanged(folder);
    }

    private void select(File file) {
        // The second argument is always null from this controller.
        if (listener != null) listener.onFileSelected(file, null);
    }

    private void promptNewFolder(Context context) {
        final EditText input = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle(labels.createFileDialogTitle != null ? labels.createFileDialogTitle : "新建文件夹")
                .setView(input)
                .setPositiveButton(labels.createFileDialogAcceptButton != null ? labels.createFileDialogAcceptButton : "确定",
                        (dialog, which) -> {
                            String name = input.getText().toString().trim();
                            // A blank name is ignored. When mkdir fails, for example because the
                            // name already exists, the list stays as it was and no message is
                            // shown.
                            if (!name.isEmpty() && new File(currentFolder, name).mkdir()) {
                                refresh();
                            }
                        })
                .setNegativeButton(labels.createFileDialogCancelButton != null ? labels.createFileDialogCancelButton : "取消", null)
                .show();
    }

    private static TextView item(Context context, String text, View.OnClickListener onClick) {
        TextView item = new TextView(context);
        // 12 dp converted to pixels for the screen density, for example 36 px at density 3.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        item.setPadding(pad, pad, pad, pad);
        item.setText(text);
        // The dialog's background is dark.
        item.setTextColor(0xFFFFFFFF);
        if (onClick != null) item.setOnClickListener(onClick);
        return item;
    }

    private static Button button(Context context, String text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(onClick);
        return button;
    }
}
