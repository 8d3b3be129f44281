/*
 * Opens the shared create-file editor on a path and adds a save-as for HTML. The option handler
 * reads the editor's text box and hands its text, with the HTML type code, to SaveAsFileActor.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.edit;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.SaveAsFileActor;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;

/**
 * The editor of HTML (and XML) files: the text editor, whose "save as" writes an HTML file.
 */
public class CreateHtmlFragment extends CreateFileFragment {
    // SaveAsFileActor's type code for html
    private static final int FILE_TYPE_HTML = 2;

    public CreateHtmlFragment() {
    }

    public static CreateHtmlFragment newInstance(String fullPath) {
        CreateHtmlFragment fragment = new CreateHtmlFragment();
        fragment.mDocFullPath = fullPath;
        return fragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only save-as is handled here; it is consumed (true) even when nothing is saved, and
        // every other item goes on to CreateFileFragment.
        if (item.getItemId() == R.id.menu_save_as) {
            View view = getView();
            // getView is null once the view is gone, and the text box is looked up by id on each
            // call instead of being kept.
            TextView editText = view == null ? null : (TextView) view.findViewById(R.id.fg_create_edit_text);
            if (editText != null) {
                String text = editText.getText().toString();
                // Empty text starts no save-as at all.
                if (!ObjectUtil.isEmpty(text)) {
                    new SaveAsFileActor(mContext, text, this, FILE_TYPE_HTML).act();
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
