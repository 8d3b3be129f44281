/*
 * Covers both ways into the app under Robolectric: AppStart.launch opens MainActivity on a folder
 * with one text file, and AppStart.open hands a file over as another app would, landing in the
 * text viewer. A third test asks the package manager which activity the manifest resolves for
 * ACTION_VIEW with each extension's MIME type from MimeTypeUtil.
 */
package com.ixrolia.reader.smartoffice;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.net.Uri;

import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewerOfficeActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewerTextActivity;
import com.ixrolia.reader.smartoffice.ui.fragments.HomeFragment;
import com.ixrolia.reader.smartoffice.utils.MimeTypeUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The two ways the app starts: from the launcher, and with a document sent by another app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void launcherShowsHomeWithDrawer() throws Exception {
        Files.write(new File(tmp.getRoot(), "plan.txt").toPath(), "text".getBytes());
        Activity activity = AppStart.launch(tmp.getRoot());

        assertTrue(activity instanceof MainActivity);
        assertTrue(((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.activity_main_content) instanceof HomeFragment);
        assertTrue(((MainActivity) activity).findViewById(R.id.material_drawer_layout) != null);
        // The home card counts the single plan.txt written above.
        assertTrue(Shown.texts(activity).contains("Text : 1"));
    }

    @Test
    public void documentFromAnotherAppOpensItsViewer() throws Exception {
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "hello from another app".getBytes());
        Activity activity = AppStart.open(note);

        assertTrue(activity instanceof ViewerTextActivity);
        // The action bar title is the file name, not its path.
        assertEquals("note.txt", String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle()));
        assertTrue(Shown.texts(activity).contains("hello from another app"));
    }

    @Test
    public void eachKindAViewerOpensIsTakenFromOtherAppsWithTheTypeTheAppGivesIt() {
        // Each row pairs a viewer class with extensions separated by spaces; every extension must
        // resolve to exactly that class.
        Object[][] viewers = {
                {ViewerTextActivity.class, "txt text csv"},
                {ViewerOfficeActivity.class, "doc docx xls xlsx ppt pptx dot dotx xlt xltx xlsm xltm pot potx potm pptm"},
                {ViewActivity.class, "pdf epub rtf xml html xhtml md tex tcl dtd css xsl xslt java cpp c c++ cxx csh py scala rb h hh hs hpp p pas"}};
        for (Object[] viewer : viewers) {
            for (String ext : ((String) viewer[1]).split(" ")) {
                // The file is never read; only the scheme and the type from
                // MimeTypeUtil.getMimeType decide which activity resolves.
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/a." + ext), MimeTypeUtil.getMimeType(ext));
                // The extension is the assertion message, so a failure names it.
                assertEquals(ext, ((Class<?>) viewer[0]).getName(),
                        RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
            }
        }
    }
}
