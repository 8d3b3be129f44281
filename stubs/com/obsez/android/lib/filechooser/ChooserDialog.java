// Small working replacement for com.obsez.android.lib.filechooser (not served here), written from this app's calls.
package com.obsez.android.lib.filechooser;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A dialog that lists the folders (and, unless limited to folders, the files) under a start path,
 * walks into them and back up, and hands the chosen path to its {@link Result}: the OK button
 * chooses the folder being shown, tapping a file chooses that file.
 */
public class ChooserDialog {

    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    public interface OnBackPressedListener {
        void onBackPressed(AlertDialog dialog);
    }

    private final Context context;
    private boolean dirOnly;
    private boolean allowHidden;
    private File currentDir;
    private int fileIconRes;
    private int folderIconRes;
    private int titleRes;
    private int okRes;
    private int cancelRes;
    private Result result;
    private boolean enableOptions;
    private OnBackPressedListener onBackPressedListener;
    private DialogInterface.OnDismissListener onDismissListener;

    private AlertDialog dialog;
    private TextView pathView;
    private ArrayAdapter<File> adapter;
    private final List<File> entries = new ArrayList<>();

    public ChooserDialog(Context context) {
        this.context = context;
    }

    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        this.dirOnly = dirOnly;
        this.allowHidden = allowHidden;
        return this;
    }

    public ChooserDialog withStartFile(String startFile) {
        if (startFile != null) {
            File file = new File(startFile);
            currentDir = file.isDirectory() ? file : file.getParentFile();
        }
        return this;
    }

    /**
     * tryResolveFileTypeAndIcon is ignored, so every file shows fileIconRes. The library can
     * choose an icon by file type when this flag is true.
     */
    public ChooserDialog withFileIconsRes(boolean tryResolveFileTypeAndIcon, int fileIconRes, int folderIconRes) {
        this.fileIconRes = fileIconRes;
        this.folderIconRes = folderIconRes;
        return this;
    }

    public ChooserDialog withResources(int titleRes, int okRes, int cancelRes) {
        this.titleRes = titleRes;
        this.okRes = okRes;
        this.cancelRes = cancelRes;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    /** Adds a button that creates a new folder in the folder being shown. */
    public ChooserDialog enableOptions(boolean enable) {
        this.enableOptions = enable;
        return this;
    }

    public ChooserDialog withOnBackPressedListener(OnBackPressedListener listener) {
        this.onBackPressedListener = listener;
        return this;
    }

    public ChooserDialog withOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public ChooserDialog build() {
        if (currentDir == null) currentDir = context.getFilesDir();

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        int pad = dp(16);
        pathView.setPadding(pad, dp(8), pad, dp(8));
        pathView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        root.addView(pathView);

        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<File>(context, android.R.layout.simple_list_item_1, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                boolean isUp = position == 0 && hasParentEntry();
                view.setText(isUp ? ".." : file.getName());
                int iconRes = file.isDirectory() ? folderIconRes : fileIconRes;
                Drawable icon = iconRes != 0 ? ContextCompat.getDrawable(context, iconRes) : null;
                if (icon != null) icon.setBounds(0, 0, dp(24), dp(24));
                view.setCompoundDrawablesRelative(icon, null, null, null);
                view.setCompoundDrawablePadding(dp(16));
                view.setGravity(Gravity.CENTER_VERTICAL);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    showFolder(file);
                } else {
                    choose(file);
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(360)));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(root)
                .setPositiveButton(okRes != 0 ? context.getString(okRes) : context.getString(android.R.string.ok), null)
                .setNegativeButton(cancelRes != 0 ? context.getString(cancelRes) : context.getString(android.R.string.cancel), null);
        if (titleRes != 0) builder.setTitle(titleRes);
        // Here the options are a single "New folder" button with a fixed English label. The
        // library's options also include deleting an entry.
        if (enableOptions) builder.setNeutralButton("New folder", null);
        dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choose(currentDir);
                    }
                });
                if (enableOptions) {
                    dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            askNewFolder();
                        }
                    });
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
                if (hasParentEntry()) {
                    showFolder(currentDir.getParentFile());
                } else if (onBackPressedListener != null) {
                    onBackPressedListener.onBackPressed(dialog);
                } else {
                    dialog.dismiss();
                }
                return true;
            }
        });
        if (onDismissListener != null) dialog.setOnDismissListener(onDismissListener);

        showFolder(currentDir);
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) build();
        dialog.show();
        return this;
    }

    private void choose(File file) {
        if (result != null) result.onChoosePath(file.getAbsolutePath(), file);
        dialog.dismiss();
    }

    private boolean hasParentEntry() {
        File parent = currentDir.getParentFile();
        return parent != null && parent.canRead() && parent.listFiles() != null;
    }

    private void showFolder(File dir) {
        currentDir = dir;
        entries.clear();
        if (hasParentEntry()) entries.add(dir.getParentFile());
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (!allowHidden && file.isHidden()) return false;
                return !dirOnly || file.isDirectory();
            }
        });
        if (files != null) {
            List<File> sorted = new ArrayList<>(Arrays.asList(files));
            Collections.sort(sorted, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            entries.addAll(sorted);
        }
        pathView.setText(dir.getAbsolutePath());
        adapter.notifyDataSetChanged();
    }

    private void askNewFolder() {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(context)
                .setTitle("New folder")
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String name = input.getText().toString().trim();
                        if (name.isEmpty() || name.contains("/")) return;
                        File folder = new File(currentDir, name);
                        if (folder.isDirectory() || folder.mkdirs()) showFolder(folder);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
