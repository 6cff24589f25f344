package com.daltetec.com.xichuangzhu.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Full-screen dialog hosting a file chooser.
 */
public class FileChooserDialog extends Dialog implements FileDialogView {

    /**
     * Listener informed of the dialog's file and directory events.
     */
    public interface OnFileChooserActionListener {
        /**
         * Called when the user chooses a file.
         * @param fileChooserDialog The dialog which generated this event.
         * @param chosenFile        The chosen file.
         * @param name              The name passed along with the file.
         */
        void onFileSelected(Dialog fileChooserDialog,
                            File chosenFileName,
                            String autoSubstituted);

        /**
         * Called when the directory of the file chooser is changed.
         * @param fileChooserDialog    The dialog which generated this event.
         * @param newCurrentDirectory The new current directory.
         */
        void onDirectoryChanged(Dialog fileChooserDialog,
                                File newCurrentDirectory);
    }

    /**
     * The controller belonging to this dialog.
     */
    private FileChooserController controller;

    /**
     * The listeners associated to this dialog.
     */
    private List<OnFileChooserActionListener> listeners;

    /**
     * Starts with no initial path; the null is passed to the controller's setCurrentDirectory.
     */
    public FileChooserDialog(final Context context) {
        this(context, null);
    }

    public FileChooserDialog(final Context context,
                             final String currentPath) {
        super(context);
        setContentView(R.layout.dialog_file_chooser);


        // The window's current attributes are copied first, so only width and height change. A
        // fresh LayoutParams would reset every other attribute to its default.
        final WindowManager.LayoutParams wmlp
                = new WindowManager.LayoutParams();
        wmlp.copyFrom(getWindow().getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wmlp);

        // The controller gets this dialog as its view. The content view is already set, so
        // getContentLayout can find main_layout.
        controller = new FileChooserController(this);
        controller.setCurrentDirectory(currentPath);
        listeners = new LinkedList<>();

        LinearLayout ll = findViewById(R.id.main_layout);
        ll.setBackgroundColor(context.getResources()
                .getColor(R.color.material_dark_sliding_pane_background));

        // Every controller event goes to each registered listener in the order they were added,
        // with this dialog as the source.
        controller.setFileChooserListener(
                new FileChooserController.FileChooserListener() {
                    @Override
                    public void onFileSelected(final File fileName,
                                               final String autoSubstituted) {
                        // An index loop rather than an iterator, so a listener that adds or
                        // removes listeners during the callback does not get a
                        // ConcurrentModificationException.
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onFileSelected(FileChooserDialog.this,
                                    fileName, autoSubstituted);
                        }
                    }

                    @Override
                    public void onDirectoryChanged(final File newDirectory) {
                        for (int i = 0; i < listeners.size(); i++) {
                            listeners.get(i).onDirectoryChanged(FileChooserDialog.this,
                                    newDirectory);
                        }
                    }
                });
    }

    /**
     * Refreshes the folder shown by the dialog.
     */
    public void refresh() {
        controller.refresh();
    }

    /**
     * Modifies the current folder accessed by the dialog.
     * @param newPath The new folder we want to access.
     */
    public void setCurrentPath(final String newPath) {
        controller.setCurrentDirectory(newPath);
    }

    /**
     * Adds a listener to the dialog.
     * @param listener The listener to be added
     */
    public void addListener(final OnFileChooserActionListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    /**
     * Removes all the registered listeners.
     */
    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Removes a listener from the listeners set.
     * @param listener The listener instance we want to remove.
     */
    public void removeListener(final OnFileChooserActionListener listener) {
        // Removes only the first matching entry, matched by equals.
        listeners.remove(listener);
    }

    /**
     * Sets if hidden files are to be shown.
     * @param showHidden <code>True</code> to show hidden files.
     */
    public void setShowHiddenFiles(final boolean showHidden) {
        controller.setShowHiddenFiles(showHidden);
    }

    /**
     * Filters the displayed elements to those with a specific suffix.
     * @param filterSuffix The suffix to match.
     */
    public void setFilterSuffix(final String filterSuffix) {
        controller.setFilterSuffix(filterSuffix);
    }

    /**
     * Sets if only folders are to be shown.
     * @param folderMode <code>True</code> if only folders are to be shown.
     */
    public void setFolderMode(final boolean folderMode) {
        controller.setFolderMode(folderMode);
    }

    /**
     * Defines the labeling of the different components of the dialog.
     * @param newFileChooserLabels The labels of the different components.
     */
    public void setLabels(final FileChooserLabels newFileChooserLabels) {
        controller.setLabels(newFileChooserLabels);
    }

    /**
     * Sets options for controlling the dialog.
     * @param displayFolderPath      <code>True</code> to display the folder
     *                               path.
     * @param enableFolderNavigation <code>True</code> to enable folder
     *                               navigation.
     */
    public void setOptions(final boolean displayFolderPath,
                           final boolean enableFolderNavigation) {
        controller.setEnableFolderNavigation(enableFolderNavigation);
        controller.setDisplayFolderPath(displayFolderPath);
    }

    public void setCanCreateFolder(final boolean canCreateFolder) {
        controller.setCanCreateFolder(canCreateFolder);
    }
    public void setSelectDirectoryOnly(final boolean selectDirectoryOnly) {
        controller.setSelectDirectoryOnly(selectDirectoryOnly);
    }

    /**
     * Returns null when main_layout is absent or is not a LinearLayout.
     */
    @Override
    public LinearLayout getContentLayout() {
        final View v = findViewById(R.id.main_layout);
        if (v instanceof LinearLayout) {
            return (LinearLayout) v;
        }

        return null;
    }

    @Override
    public void setDialogTitle(final String title) {
        setTitle(title);
    }

}
