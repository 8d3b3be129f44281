/*
 * Shows a save dialog for a block of text, lets the user pick a folder, a file name and an output
 * type (plain text, PDF or HTML), and writes the text there. act proposes a name from the start of
 * the text. A text watcher on the name field then checks every change and enables Save only for an
 * unused name of 2 to 128 characters. Changing the type or the folder re-sets the field's text so
 * that check runs again. On Save the chosen type decides whether save writes raw UTF-8 bytes or
 * renders a PDF, and the listener gets the written path only on success.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfDocument.Page;
import android.graphics.pdf.PdfDocument.PageInfo;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.OrientationUtil;
import com.google.android.material.textfield.TextInputLayout;
import com.luseen.logger.Logger;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.LabelToggle;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class SaveAsFileActor extends AbsActor {

    private Context     mContext;
    private String      mData;
    /**
     * Last name that passed the check, without extension; it starts as the name derived from the
     * data.
     */
    private String      fileName;
    /**
     * Target folder: the public Documents directory from act onward, replaced when a folder is
     * picked.
     */
    private String      fileFolder;
    /**
     * Output type code: 0 is .txt, 1 is .pdf, 2 is .html. The toggle listener, the name check and
     * the Save click all read this one field, so they agree on the extension.
     */
    private int         typeNumber = 0;
    private OnPathListener mListener;

    public SaveAsFileActor(final Context mContext, final String mData, OnPathListener mListener) {
        this.mContext = mContext;
        this.mData = mData;
        this.mListener = mListener;
    }

    /**
     * Passing 2 here restricts the dialog to HTML; other values set the starting type without
     * changing which toggles are shown.
     */
    public SaveAsFileActor(final Context mContext, final String mData, OnPathListener mListener, int fileType) {
        this.mContext = mContext;
        this.mData = mData;
        this.mListener = mListener;
        typeNumber = fileType;
    }

    private void setFiletypeSelection(final View fileTypeDialog) {
        SingleSelectToggleGroup group = fileTypeDialog.findViewById(R.id.group_file_types);
        // Each of the three toggles maps to one type code; any other id leaves typeNumber as it
        // was.
        group.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                if (checkedId == R.id.file_type_txt) {
                    typeNumber = 0;
                }
                if (checkedId == R.id.file_type_pdf) {
                    typeNumber = 1;
                }
                if (checkedId == R.id.file_type_html) {
                    typeNumber = 2;
                }
                // the name check reruns with the chosen type's extension
                AppCompatEditText filenameEditText = fileTypeDialog.findViewById(R.id.fg_save_as_file_filename);
                filenameEditText.setText(filenameEditText.getText());
            }
        });
        // For HTML-only saves the txt and pdf toggles are hidden and HTML is checked, so the user
        // cannot switch to another type.
        if (typeNumber == 2) {
            fileTypeDialog.findViewById(R.id.file_type_txt).setVisibility(View.GONE);
            fileTypeDialog.findViewById(R.id.file_type_pdf).setVisibility(View.GONE);
            LabelToggle htmlBtn = fileTypeDialog.findViewById(R.id.file_type_html);
            htmlBtn.setVisibility(View.VISIBLE);
            htmlBtn.setEnabled(true);
            htmlBtn.setChecked(true);
        }
    }

    private void setFileName() {
        // Data longer than 12 characters is cut to its first 10; 11 or 12 characters are kept
        // whole. Then everything from the first '<' is dropped: "Meeting notes for Monday" gives
        // "Meeting no", and "ab<p>cd" gives "ab".
        if (mData.length() > 12) {
            fileName = mData.substring(0, 10);
        } else {
            fileName = mData;
        }
        int htmlTagPosition = fileName.indexOf("<");
        if (htmlTagPosition == -1) {
            return;
        }
        // Text that starts with '<' yields an empty name, which the watcher rejects, so Save stays
        // disabled until the user types one.
        fileName = fileName.substring(0, htmlTagPosition);
    }

    @Override
    public void act() {
        // Empty data shows no dialog at all.
        if (ObjectUtil.isEmpty(mData)) {
            return;
        }
        setFileName();
        MaterialDialog dialog = new MaterialDialog.Builder(mContext)
                .customView(R.layout.fg_save_as_file, true)
                .positiveText(R.string.lbl_save)
                .negativeText(R.string.lbl_cancel)
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        try {
                            String filePath;
                            // The extension comes from the same type code the watcher used, so the
                            // saved path matches the one checked for a clash.
                            if (typeNumber == 1) {
                                filePath = fileFolder + "/" + fileName + ".pdf";
                            } else if (typeNumber == 2){
                                filePath = fileFolder + "/" + fileName + ".html";
                            } else {
                                filePath = fileFolder + "/" + fileName + ".txt";
                            }
                            if (ObjectUtil.isEmpty(filePath)) {
                                return;
                            }
                            boolean result = save(filePath, mData, typeNumber);
                            if (result) {
                              // The listener is called only when save returns true; a failed write
                              // is logged inside save and nothing is reported here.
                              mListener.onPath(filePath);
                            }

                        } catch (Exception e) {
                            // Any exception thrown while saving, including ones save does not turn
                            // into false, is only logged.
                            Logger.e(Log.getStackTraceString(e));
                        }
                    }
                }).build();
        // The button and views are looked up once after build so the listeners below can change
        // them.
        final MDButton positiveAction = dialog.getActionButton(DialogAction.POSITIVE);
        View dialogView = dialog.getCustomView();
        setFiletypeSelection(dialogView);
        AppCompatImageButton folderButton = dialogView.findViewById(R.id.fg_save_as_choose_folder);
        final AppCompatTextView filenameFolderText = dialogView.findViewById(R.id.fg_save_as_file_folder);
        final TextInputLayout filenameTextBox = dialogView.findViewById(R.id.fg_save_as_file_container);
        final AppCompatEditText filenameEditText = dialogView.findViewById(R.id.fg_save_as_file_filename);
        folderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String path = null;
                try {
                    // The chooser starts at the canonical path of external storage; if that cannot
                    // be resolved, the button does nothing.
                    File sdRoot = Environment.getExternalStorageDirectory();
                    path = sdRoot.getCanonicalPath();
                } catch (Exception e) {
                    Logger.e(Log.getStackTraceString(e));
                }

                if (ObjectUtil.isEmpty(path)) {
                    return;
                }
                ChooserDialog chooserDialog = new ChooserDialog(mContext)
                        .withFilter(true, false)
                        .withStartFile(path)
                        .withResources(R.string.lbl_select_folder, R.string.lbl_select, R.string.lbl_cancel)
                        .withChosenListener(new ChooserDialog.Result() {
                            @Override
                            public void onChoosePath(String s, File file) {
                                // Picking a folder reruns the name check, so the exists test
                                // looks in the new folder.
                                fileFolder = s;
                                filenameFolderText.setText(fileFolder);
                                filenameEditText.setText(filenameEditText.getText());
                            }
                        })
                        .enableOptions(true)
                        .build();
                chooserDialog.show();
            }
        });
        // The default folder is set before the first name check below, so that check has a folder
        // to look in.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        fileFolder = file.getAbsolutePath();
        filenameFolderText.setText(fileFolder);
        filenameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String inputFileName = editable.toString();
                // An empty name disables Save without showing an error.
                if (ObjectUtil.isEmpty(inputFileName)) {
                    positiveAction.setEnabled(false);
                    return;
                } else {
                    // Clearing the error first makes an earlier clash message disappear once the
                    // name changes.
                    filenameTextBox.setErrorEnabled(false);
                    // The exists check uses the name with the extension of the chosen type, as
                    // save writes it: "report.txt" is checked for "report".
                    String filePath = String.valueOf(filenameFolderText.getText()) + "/" + filenameEditText.getText().toString()
                            + (typeNumber == 1 ? ".pdf" : typeNumber == 2 ? ".html" : ".txt");
                    File file = new File(filePath);
                    // On a clash the error is shown and saving is disabled until the name changes.
                    if(file.exists()) {
                        filenameTextBox.setErrorEnabled(true);
                        filenameTextBox.setError(mContext.getString(R.string.err_file_is_exist));
                        positiveAction.setEnabled(false);
                        return;
                    }
                    // The clash test runs before the length test, so a short name that already
                    // exists still shows the error. Names of 2 to 128 characters pass: "a" is
                    // rejected, "ab" is accepted.
                    if (inputFileName.length() < 2 || inputFileName.length() > 128) {
                        positiveAction.setEnabled(false);
                        return;
                    }
                    // Only a name that passed every check is stored; a rejected edit leaves
                    // fileName at the last good value, but Save is disabled then.
                    fileName = inputFileName;
                    positiveAction.setEnabled(true);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                OrientationUtil.unlockOrientation((Activity) mContext);
            }
        });
        // Setting the proposed name after the watcher is attached runs the check once, so Save
        // starts enabled or disabled to match; the cursor then goes to the end.
        filenameEditText.setText(fileName);
        filenameEditText.setSelection(fileName.length());
        // The cast needs the context to be an Activity.
        OrientationUtil.lockOrientation((Activity) mContext);
        dialog.show();
    }

    private boolean save(String filePath, String content, int typeNumber) {
        boolean result = false;
        // Codes 0 and 2 both write the string as is, so HTML output is the raw data; any other
        // code writes nothing and returns false.
        switch (typeNumber) {
            case 0:
            case 2:
                result = saveFile(filePath, content);
                break;
            case 1:
                result = savePdf(filePath, content);
                break;
        }
        return result;
    }

    private boolean saveFile(String filePath, String content) {
        File file;
        FileOutputStream fos = null;
        try {
            file = new File(filePath);
            // An existing file is deleted first; for a new file, missing parent folders are
            // created. savePdf follows the same order.
            if (file.exists()) {
                file.delete();
            } else {
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(content.getBytes(StandardCharsets.UTF_8));
            fos.close();
            // The written file is handed to MediaScanning only after the stream is closed.
            MediaScanning scanning = new MediaScanning(mContext, file);
            scanning.start();
        } catch (IOException fe) {
            Logger.e(Log.getStackTraceString(fe));
            return false;
        } finally {
            // Runs on success and on failure; on success the stream was already closed above.
            CloseUtil.close(fos);
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean savePdf(String filePath, String content) {
        File file;
        FileOutputStream fos = null;
        PdfDocument document = null;
        try {
            file = new File(filePath);
            if (file.exists()) {
                file.delete();
            } else {
                if (!file.getParentFile().exists())
                    file.getParentFile().mkdirs();
            }
            file.createNewFile();
            fos = new FileOutputStream(file);
            document = new PdfDocument();
            // One 770 x 1116 page. Each line of the content is drawn on its own baseline from (40,
            // 40) down, with no wrapping.
            PageInfo pageInfo = new PageInfo.Builder(770, 1116, 1).create();
            Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            TextPaint paint = new TextPaint();
            paint.setAntiAlias(true);
            // Text size scales with screen density: 16 at density 1, 48 at density 3, in page
            // units.
            float density = mContext.getResources().getDisplayMetrics().density;
            paint.setTextSize(16 * density);
            float y = 40;
            for (String line : content.split("\n")) {
                canvas.drawText(line, 40, y, paint);
                // Lines are spaced by the paint's font spacing; a line whose baseline goes past
                // the page height is drawn off the page and does not show.
                y += paint.getFontSpacing();
            }
            document.finishPage(page);
            document.writeTo(fos);
            document.close();
            MediaScanning scanning = new MediaScanning(mContext, file);
            scanning.start();
        } catch (IOException fe) {
            Logger.e(Log.getStackTraceString(fe));
            return false;
        } finally {
            CloseUtil.close(fos);
            if (document != null) document.close();
        }
        return true;
    }
}
