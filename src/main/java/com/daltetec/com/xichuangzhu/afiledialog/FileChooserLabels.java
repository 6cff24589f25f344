package com.daltetec.com.xichuangzhu.afiledialog;

/**
 * Texts of the file chooser's buttons and of the "new folder" prompt. A null field keeps the
 * default text.
 */
public class FileChooserLabels {
    public String labelAddButton;
    public String labelSelectButton;
    public String createFileDialogTitle;
    public String createFileDialogAcceptButton;
    public String createFileDialogCancelButton;
}
