/*
 * Screen for editing a plain-text document, either a new one or one loaded from mDocFullPath. When
 * a path is set at creation, onCreateView starts an OpenFileTask with this fragment as its
 * OnFinishListener, and onFinish puts the loaded text into the editor. The menu items are enabled
 * from shared state: Save, Share and Properties need a non-empty mDocFullPath, and Save As needs
 * non-empty editor text. Save As hands this fragment to SaveAsFileActor as its OnPathListener, and
 * onPath adopts the chosen path and renames the title. mDocFullPath and mDocName are kept across
 * recreation by the generated state saver.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.edit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;

import com.ixrolia.reader.smartoffice.DocsApp;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.OnPathListener;
import com.ixrolia.reader.smartoffice.actors.SaveAsFileActor;
import com.ixrolia.reader.smartoffice.actors.SaveFileActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.tasks.OnFinishListener;
import com.ixrolia.reader.smartoffice.tasks.OpenFileTask;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.evernote.android.state.State;

import java.io.File;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class CreateFileFragment extends AbsBaseFragment implements OnPathListener, OnFinishListener<String> {
    @State public String mDocFullPath;
    @State public  String mDocName;
    /**
     * Optional initial text, set from outside and shown in onCreateView. It is not part of the
     * saved state.
     */
    public String mDocText;

    private MenuItem mSaveItem;
    private MenuItem mSaveAsItem;
    private MenuItem mShareItem;
    private MenuItem mPropertyItem;
    private AppCompatEditText mEditText;

    public CreateFileFragment() {
    }

    /**
     * Only the path is set here. If it is null or empty, the fragment starts as an unsaved new
     * document with no file loading.
     */
    public static CreateFileFragment newInstance(String fullPath) {
        CreateFileFragment createFileFragment = new CreateFileFragment();
        createFileFragment.mDocFullPath = fullPath;
        return createFileFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_create_file, container, false);
        mEditText = view.findViewById(R.id.fg_create_edit_text);

        if (ObjectUtil.isNotEmpty(mDocText)) {
            mEditText.setText(mDocText);
        }

        // Save As follows the editor content: an empty editor disables it and any text enables it.
        // Until the first edit, the item keeps the enabled state the menu gave it.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The menu may not exist yet, because onCreateOptionsMenu can run after the first
                // text change, so the item can still be null here.
                if(ObjectUtil.isAnyNull(editable, mSaveAsItem))
                    return;

                if(ObjectUtil.isEmpty(editable.toString())) {
                    mSaveAsItem.setEnabled(false);
                } else {
                    mSaveAsItem.setEnabled(true);
                }
            }
        });


        // The title is set first so it appears while the file is still loading in the background.
        // The empty string is the task's only argument.
        if (ObjectUtil.isNotEmpty(mDocFullPath)) {
            // Set title & subtitle
            super.setActionBarTitleNSubtitle(mDocFullPath);
            // load file into EditText
            AdvancedAsyncTaskCompat.executeParallel(
                    new OpenFileTask(mContext, mDocFullPath, this)
                    ,""
            );
        }

        return view;
    }

    /**
     * Called from both menu creation and onPath, so the path-dependent items track mDocFullPath.
     * The item fields must already be assigned by onCreateOptionsMenu before this runs.
     */
    private void setMenuItems() {
        if(!ObjectUtil.isEmpty(mDocFullPath)) {
            mSaveItem.setEnabled(true);
            mShareItem.setEnabled(true);
            mPropertyItem.setEnabled(true);
        } else {
            mSaveItem.setEnabled(false);
            mShareItem.setEnabled(false);
            mPropertyItem.setEnabled(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_default_menu, menu);

        mSaveItem = menu.findItem(R.id.menu_save);
        mSaveAsItem = menu.findItem(R.id.menu_save_as);
        mShareItem = menu.findItem(R.id.menu_share);
        mPropertyItem = menu.findItem(R.id.menu_properties);

        setMenuItems();

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // DocsApp.isSaved is set before the empty-text check, so it becomes true even when nothing
        // is written. Empty text is never passed to SaveFileActor.
        if (id == R.id.menu_save) {
            DocsApp.isSaved = true;
            String text = mEditText.getText().toString();
            if (!ObjectUtil.isEmpty(text)) {
                new SaveFileActor(mContext, mDocFullPath, text).act();
            }
        } else if(id == R.id.menu_save_as) {
            String text = mEditText.getText().toString();
            // This fragment is passed as the OnPathListener, so the actor's reported path flows
            // back through onPath.
            if (!ObjectUtil.isEmpty(text)) {
                new SaveAsFileActor(mContext, text, this).act();
            }
        } else if (id == R.id.menu_share) {
            new ShareActor(mContext, mDocFullPath).act();
        } else if (id == R.id.menu_properties) {
            new ShowPropertiesActor(mContext, mDocFullPath).act();
        }

        // Returning true marks every item as handled, including ids not matched above.
        return true;
    }

    @Override
    public void onPath(String fullPath) {
        // A null or empty path leaves the current path, name, title and menu state untouched.
        if (ObjectUtil.isEmpty(fullPath)) {
            return;
        }
        File file = new File(fullPath);
        // File.getName takes the last path segment, so "/docs/notes.txt" gives "notes.txt".
        mDocName = file.getName();
        mDocFullPath = fullPath;
        super.setActionBarTitleNSubtitle(fullPath);

        // Re-enables Save, Share and Properties now that a path exists.
        setMenuItems();
    }

    @Override
    public void onFinish(String text) {
        // Empty or null results from the load task leave whatever text the editor already shows.
        if (ObjectUtil.isEmpty(text))
            return;
        mEditText.setText(text);
    }
}
