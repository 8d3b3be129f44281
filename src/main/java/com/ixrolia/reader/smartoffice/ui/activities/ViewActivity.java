/*
 * Opens one document. onCreate keeps the screen on and asks the base class to check permission.
 * onPermissionAccepted takes the file path either from restored state or from the launching
 * intent, then showFile records it in recent history and picks a viewer fragment by file type. A
 * path resolved from a content URI is flagged so that onDestroy can delete that local file when
 * the activity finishes. Every path that ends empty shows an error toast or simply finishes.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.ixrolia.reader.smartoffice.ContentPathFinder;
import com.ixrolia.reader.smartoffice.DocsApp;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.ui.epub.ViewEPubFragmentExt;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewCodeFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewHtmlFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewMarkDownFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewPdfFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewRtfFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewTextFragment;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.file.FileTypeUtil;
import com.ixrolia.reader.smartoffice.utils.validators.HtmlFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.RtfFileValidator;
import com.evernote.android.state.State;
import com.ferfalk.simplesearchview.SimpleSearchView;
import com.luseen.logger.Logger;

import java.io.File;

public class ViewActivity extends AbsBaseActivity {

    @State
    public boolean isFullScreen;
    @State
    public String mFilePath;

    /**
     * True only when the intent data had scheme "content" and ContentPathFinder gave a non-empty
     * path. It is not saved state, so it is false after recreation and no deletion happens then.
     */
    private boolean mResolvedFromContent;

    public static Intent createIntent(Context context) {
        return new Intent(context, ViewActivity.class);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_view;
    }

    @Override
    protected int getToolbarResourceId() {
        return R.id.main_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Resets the app-wide isSaved flag each time a viewer opens.
        DocsApp.isSaved = false;

        // Loading continues in onPermissionAccepted, which receives the saved state bundle.
        super.checkPermission();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When inAppCreated is false, MainActivity is started before finishing, so
            // up-navigation lands in the app instead of leaving it.
            if (!inAppCreated) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPermissionAccepted(final Bundle savedInstanceState) {
        // On recreation the path comes from the state saver; the title is set here and again in
        // showFile.
        if (savedInstanceState != null) {
            if (ObjectUtil.isNotEmpty(mFilePath)) {
                final File f = new File(mFilePath);
                super.setActionBarTitle(f.getName(), true);
            }

            showFile();
        } else {
            final Intent intent = getIntent();
            if (intent != null) {
                // Any failure while resolving the content URI is only logged, so the fallbacks
                // below still get a chance.
                try {
                    final Uri contentUri = intent.getData();
                    mFilePath = ContentPathFinder.getFilePath(mContext, contentUri);
                    mResolvedFromContent = contentUri != null
                            && "content".equals(contentUri.getScheme())
                            && ObjectUtil.isNotEmpty(mFilePath);
                } catch (Exception exception) {
                    Logger.e(Log.getStackTraceString(exception));
                }

                // Fallback order: the "filePath" extra first, then the raw data string.
                if (ObjectUtil.isEmpty(mFilePath)) {
                    mFilePath = intent.getStringExtra("filePath");

                    // The test is null, not empty: an extra of "" skips the data-string fallback
                    // and is rejected by the empty check further down.
                    if (ObjectUtil.isNull(mFilePath)) {
                        mFilePath = intent.getDataString();

                        if (ObjectUtil.isEmpty(mFilePath)) {
                            ToastFactory.error(mContext, R.string.err_msg_load_file);
                            finish();
                            return;
                        }

                        int prefixLen = getmFilePath().indexOf(":");
                        if (prefixLen > 0) {
                            prefixLen += "://".length();
                            mFilePath = mFilePath.substring(prefixLen);
                        }

                        // Decoding happens after the scheme is stripped, so an escape such as
                        // "%20" becomes a space in the final path.
                        mFilePath = Uri.decode(mFilePath);

                        final Uri uri = intent.getData();

                        if (ObjectUtil.isNotNull(uri)) {
                            if (ObjectUtil.isNotNull(uri.getAuthority())) {
                                final String authority = uri.getAuthority();

                                // For this provider the query string is dropped and any leftover
                                // scheme and authority text are removed from the path.
                                if (authority.contains("com.opera.browser"))//opera provider
                                {
                                    mFilePath = mFilePath.split("\\?")[0];
                                    mFilePath = mFilePath.replace("content://", "");
                                    mFilePath = mFilePath.replace(intent.getData().getAuthority(), "");
                                }

                                if (authority.contains("com.opera.mini"))// opera mini provider
                                {
                                    // For this provider the real path is the text after the first
                                    // "?o=" marker, minus its file scheme.
                                    mFilePath = mFilePath.split("\\?o=")[1];
                                    mFilePath = mFilePath.replace("file://", "");
                                }
                            }
                        }
                    }
                }
            }

            // Shared exit for every branch that leaves the path empty.
            if (ObjectUtil.isEmpty(mFilePath)) {
                ToastFactory.error(mContext, R.string.err_msg_load_file);
                finish();
                return;
            }

            showFile();
        }
    }

    @Override
    public void onBackPressed() {
        // Viewer fragments may contain a search view with this id; when it consumes back by
        // closing itself, the activity stays open.
        final View view = findViewById(R.id.viewer_searchview);
        if (view instanceof SimpleSearchView) {
            if (((SimpleSearchView) view).onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }

    private void showFile() {
        if (ObjectUtil.isEmpty(mFilePath)) {
            finish();
            return;
        }

        // Every display, including a restore after recreation, adds the path to recent history.
        RecentService.newInstance().addHistory(mFilePath);
        final String title = new File(mFilePath).getName();
        super.setActionBarTitle(title, true);

        // The full path is the fragment tag, so a viewer already attached for this file is reused.
        Fragment fragment = super.findFragment(mFilePath);

        if (ObjectUtil.isNotNull(fragment)) {
            super.replaceFragment(fragment, R.id.activity_view_content, title, mFilePath, false);
        } else if (FileTypeUtil.isMarkdownFile(mFilePath)) {
            super.replaceFragment(ViewMarkDownFragment.newInstance(mFilePath), R.id.activity_view_content, title, mFilePath, false);
        } else if (FileTypeUtil.isPdfFile(mFilePath)) {
            super.replaceFragment(ViewPdfFragment.newInstance(mFilePath), R.id.activity_view_content, title, mFilePath, false);
        } else if (FileTypeUtil.isEpubFile(mFilePath)) {
            super.replaceFragment(ViewEPubFragmentExt.newInstance(title, mFilePath), R.id.activity_view_content, title, mFilePath, false);
        } else if (RtfFileValidator.create().validate(mFilePath)) {
            super.replaceFragment(ViewRtfFragment.newInstance(mFilePath), R.id.activity_view_content, title, mFilePath, false);
        } else if (HtmlFileValidator.create().validate(mFilePath)) {
            super.replaceFragment(ViewHtmlFragment.newInstance(mFilePath), R.id.activity_view_content, title, mFilePath, false);
        } else if (FileTypeUtil.isCodeType(mFilePath)) {
            super.replaceFragment(ViewCodeFragment.newInstance(mFilePath), R.id.activity_view_content, title, mFilePath, false);
        } else {
            super.replaceFragment(ViewTextFragment.newInstance(title, mFilePath), R.id.activity_view_content, title, mFilePath, false);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // files copied into the app's own storage are temporary
            if (mResolvedFromContent && isFinishing() && ObjectUtil.isNotEmpty(mFilePath)) {
                File f = new File(mFilePath).getCanonicalFile();
                // The canonical path must contain the package directory after its first character,
                // which limits deletion to files under the app's own storage; the result of delete
                // is ignored.
                if (f.getPath().indexOf("/com.ixrolia.reader.smartoffice") > 0) {
                    f.delete();
                }
            }
        } catch (Exception exception) {
            Logger.e(Log.getStackTraceString(exception));
        }
        super.onDestroy();
    }

    /**
     * Used by the scheme-stripping step in onPermissionAccepted.
     */
    public String getmFilePath() {
        return mFilePath;
    }
}
