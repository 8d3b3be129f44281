/*
 * Shows a text file's content in a text view. onCreateView starts an OpenFileTask for mDocFullPath
 * when the path is non-empty, and the task hands the text to onFinish, which sets it. The options
 * menu hides editing for files in the cache directory and for RTF files, and hides go-to-page for
 * RTF files. Menu actions pass the path to actor objects, or start CreateActivity for editing. The
 * name and path come from newInstance and survive recreation through the @State state saver.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.CopyPasteFileActor;
import com.ixrolia.reader.smartoffice.actors.CreateShortcutActor;
import com.ixrolia.reader.smartoffice.actors.OpenInAppActor;
import com.ixrolia.reader.smartoffice.actors.PrintFileActor;
import com.ixrolia.reader.smartoffice.actors.ShareActor;
import com.ixrolia.reader.smartoffice.actors.ShowPropertiesActor;
import com.ixrolia.reader.smartoffice.tasks.OnFinishListener;
import com.ixrolia.reader.smartoffice.tasks.OpenFileTask;
import com.ixrolia.reader.smartoffice.ui.activities.CreateActivity;
import com.ixrolia.reader.smartoffice.ui.fragments.AbsBaseFragment;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.validators.RtfFileValidator;
import com.evernote.android.state.State;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;
import net.sjava.fabric.FabricEventLogger;

public class ViewTextFragment extends AbsBaseFragment
        implements OnFinishListener<String> {
    /**
     * Saved and restored with the path through the state saver.
     */
    @State
    public String docName;
    @State
    public String mDocFullPath;

    private AppCompatTextView mTextView;

    public ViewTextFragment() {
    }

    public static ViewTextFragment newInstance(String docName, String docFullPath) {
        ViewTextFragment fragment = new ViewTextFragment();
        fragment.docName = docName;
        fragment.mDocFullPath = docFullPath;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FabricEventLogger.event(mContext, savedInstanceState, R.string.evt_view_text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_view_text, container, false);
        mTextView = view.findViewById(R.id.fg_view_text_text_view);

        // With a null or empty path no task starts, and the text view stays empty.
        if(ObjectUtil.isNotEmpty(mDocFullPath)) {
            AdvancedAsyncTaskCompat.executeParallel(new OpenFileTask(mContext, mDocFullPath, this));
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.view_text_menu, menu);

        MenuItem printMenuItem = menu.findItem(R.id.menu_print);
        if(ObjectUtil.isNotNull(printMenuItem)) {
            // The print item is forced visible whenever the menu has one.
            printMenuItem.setVisible(true);
        }

        // if it is a file in the cache dir or an rtf file, don't support editing
        MenuItem editMenu = menu.findItem(R.id.menu_edit);
        // Both checks are skipped when the path is empty, so the edit item keeps its visibility
        // from the menu resource. The cache test is a prefix match, e.g. cacheDir + "/x.txt"
        // matches.
        if(ObjectUtil.isNotNull(editMenu) && ObjectUtil.isNotEmpty(mDocFullPath)) {
            String cacheDirPath = mContext.getCacheDir().getAbsolutePath();
            if(mDocFullPath.startsWith(cacheDirPath) || RtfFileValidator.create().validate(mDocFullPath))
                editMenu.setVisible(false);
        }

        MenuItem goToPage = menu.findItem(R.id.menu_go_to_page);
        if(ObjectUtil.isNotNull(goToPage) && RtfFileValidator.create().validate(mDocFullPath)) {
            goToPage.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int menuId = item.getItemId();

        if(menuId == R.id.menu_open_in_app) {
            new OpenInAppActor(mContext, mDocFullPath).act();
            return true;
        }else if(menuId == R.id.menu_action_copy) {
            new CopyPasteFileActor(mContext, mDocFullPath).act();
            return true;
        }else if(menuId == R.id.menu_share) {
            new ShareActor(mContext, mDocFullPath).act();
            return true;
        }else if(menuId == R.id.menu_edit) {
            // Edits the file in CreateActivity, passing 0 and the path.
            startActivity(CreateActivity.newIntent(mContext, 0, mDocFullPath));
            return true;
        }else if(menuId == R.id.menu_create_shortcut) {
            new CreateShortcutActor(mContext, mDocFullPath).act();
            return true;
        }else if(menuId == R.id.menu_print) {
            // Here the actor is given the file path, while the RTF viewer prints from its WebView.
            new PrintFileActor(mContext, mDocFullPath).act();
            return true;
        }else if(menuId == R.id.menu_properties) {
            new ShowPropertiesActor(mContext, mDocFullPath).act();
        }


        // Every item is reported as handled, including properties and ids not matched above.
        return true;
    }

    /**
     * Same rule as onFinish: empty text leaves the current text in place.
     */
    private void update(String text) throws Exception {
        if(ObjectUtil.isEmpty(text)) {
            return;
        }

        mTextView.setText(text);
    }

    @Override
    public void onFinish(String text) {
        // An empty result leaves the text view as it is and shows no error, unlike the RTF viewer.
        if(ObjectUtil.isEmpty(text)) {
            return;
        }

        mTextView.setText(text);
    }


}
