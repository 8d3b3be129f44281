package com.ixrolia.reader.smartoffice;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewerTextActivity;
import com.ixrolia.reader.smartoffice.ui.fragments.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(Shown.texts(activity).contains("Text : 1"));
    }

    @Test
    public void documentFromAnotherAppOpensItsViewer() throws Exception {
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "hello from another app".getBytes());
        Activity activity = AppStart.open(note);

        assertTrue(activity instanceof ViewerTextActivity);
        assertEquals("note.txt", String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle()));
        assertTrue(Shown.texts(activity).contains("hello from another app"));
    }
}
