/*
 * Drives the app end to end under Robolectric. Each test boots it through AppStart, or builds
 * CreateActivity directly, then fills the editor and goes through the save-as or name dialog. It
 * then checks the files written to shared storage, the toolbar title and the app's static flags.
 * The helpers at the end find views by their visible text, open menus and take the newest dialog.
 * AppStart.settle follows every step that posts work, so the main looper has run it before
 * anything is asserted. PDFs are checked with PDFBox, by page size or by counting inked text lines
 * on a rendered page.
 */
package com.ixrolia.reader.smartoffice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.exifinterface.media.ExifInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.ixrolia.reader.smartoffice.actors.ImageToPdfActor;
import com.ixrolia.reader.smartoffice.ui.activities.CreateActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewActivity;
import com.ixrolia.reader.smartoffice.ui.fragments.edit.CreateHtmlFragment;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-3: a text document, an HTML document and a PDF from an image, from the main screen's FAB. */
@RunWith(RobolectricTestRunner.class)
public class CreateDocumentJobsTest {
    /**
     * A fresh folder for each test, for files opened from outside shared storage; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Grants storage and clears static state left by earlier tests before each one.
        AppStart.prepare(null);
    }

    @Test
    public void textDocumentIsSavedAsTxtIntoChosenFolderThenSaved() throws Exception {
        Activity main = AppStart.launch(null);
        // fab taps "Text" in the floating menu and starts the CreateActivity that the tap asked
        // for.
        AppCompatActivity create = fab(main, "Text");
        assertEquals("Create", String.valueOf(create.getSupportActionBar().getTitle()));
        Toolbar toolbar = create.findViewById(R.id.main_toolbar);
        assertFalse(toolbar.getMenu().findItem(R.id.menu_save).isEnabled()); // no file yet
        type(create, "Shopping list: milk, eggs");

        MaterialDialog saveAs = menu(create, R.id.menu_save_as);
        // For a text longer than 12 characters the suggested name is cut short, here to its first
        // 10.
        assertEquals("Shopping l", text(saveAs, R.id.fg_save_as_file_filename));
        // A text document is not offered the HTML type.
        assertEquals(View.GONE, saveAs.getCustomView().findViewById(R.id.file_type_html).getVisibility());
        File letters = new File(Environment.getExternalStorageDirectory(), "Letters");
        assertTrue(letters.mkdirs());
        chooseFolder(saveAs, "Letters");
        // Choosing Letters in the folder chooser shows its absolute path in the dialog.
        assertEquals(letters.getAbsolutePath(), text(saveAs, R.id.fg_save_as_file_folder));
        ((TextView) saveAs.getCustomView().findViewById(R.id.fg_save_as_file_filename)).setText("list");
        // The name "list" with the default type gives list.txt, as checked below.
        saveAs.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.settle();

        File list = new File(letters, "list.txt");
        assertEquals("Shopping list: milk, eggs", read(list));
        // After the first save the title becomes the file name and plain Save becomes usable.
        assertEquals("list.txt", String.valueOf(create.getSupportActionBar().getTitle()));
        assertTrue(toolbar.getMenu().findItem(R.id.menu_save).isEnabled());
        type(create, "Shopping list: milk, eggs, bread");
        // Reset so that the assertion below proves this Save set the flag.
        DocsApp.isSaved = false;
        // Save writes at once without a dialog: the file is read back with no settle in between.
        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertEquals("Shopping list: milk, eggs, bread", read(list));
        assertTrue(DocsApp.isSaved);
    }

    @Test
    public void saveAsRulesForNameTypeAndFolder() throws Exception {
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        docs.mkdirs();
        // The file is written into Documents, the dialog's default folder, so the name "taken"
        // clashes.
        Files.write(new File(docs, "taken.txt").toPath(), "x".getBytes());
        AppStart.prepare(null);
        // CreateActivity is opened directly with type code 0; the HTML editor further down is
        // reached with type 1.
        AppCompatActivity create = Robolectric.buildActivity(CreateActivity.class, CreateActivity.newIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), 0)).setup().get();
        AppStart.settle();
        type(create, "Minutes"); // 12 characters or fewer: the whole text is the default name
        MaterialDialog saveAs = menu(create, R.id.menu_save_as);
        assertEquals("Minutes", text(saveAs, R.id.fg_save_as_file_filename));
        // With no folder chosen, the dialog offers the public Documents folder.
        assertEquals(docs.getAbsolutePath(), text(saveAs, R.id.fg_save_as_file_folder));
        View positive = saveAs.getActionButton(DialogAction.POSITIVE);
        TextView name = saveAs.getCustomView().findViewById(R.id.fg_save_as_file_filename);
        TextInputLayout box = saveAs.getCustomView().findViewById(R.id.fg_save_as_file_container);

        name.setText("a"); // shorter than 2 characters
        // A name that is too short disables the save button without showing an error.
        assertFalse(positive.isEnabled());
        name.setText("minutes");
        assertTrue(positive.isEnabled());
        name.setText("taken"); // "taken.txt", the name with the chosen type's extension, is in the folder
        // The clash check looks for the name plus the chosen type's extension in the chosen
        // folder.
        assertEquals("A file with this name already exists", String.valueOf(box.getError()));
        assertFalse(positive.isEnabled());
        name.setText("minutes");
        assertTrue(positive.isEnabled());
        // A valid name clears the error as well as re-enabling the button.
        assertFalse(box.isErrorEnabled());
        File letters = new File(Environment.getExternalStorageDirectory(), "Letters");
        letters.mkdirs();
        Files.write(new File(letters, "minutes.txt").toPath(), "x".getBytes());
        // The clash check runs again when the folder changes, with the name still "minutes".
        chooseFolder(saveAs, "Letters"); // the chosen folder holds "minutes.txt"
        assertFalse(positive.isEnabled());
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which the inked-line count depends
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textIsSavedAsPdfLineByLineIntoChosenFolderThenSaved() throws Exception {
        Activity main = AppStart.launch(null);
        AppCompatActivity create = fab(main, "Text");
        type(create, "MILK\nEGGS\nBREAD");
        MaterialDialog saveAs = menu(create, R.id.menu_save_as);
        File letters = new File(Environment.getExternalStorageDirectory(), "Letters");
        assertTrue(letters.mkdirs());
        chooseFolder(saveAs, "Letters");
        ((TextView) saveAs.getCustomView().findViewById(R.id.fg_save_as_file_filename)).setText("list");
        // Switching the type to PDF before saving; settle lets the dialog react to the choice.
        saveAs.getCustomView().findViewById(R.id.file_type_pdf).performClick();
        AppStart.settle();
        saveAs.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.settle();

        File pdf = new File(letters, "list.pdf");
        try (PDDocument document = PDDocument.load(pdf)) {
            // Three lines of text give three separate bands of dark rows on the first rendered
            // page.
            assertEquals(3, inkedLines(new PDFRenderer(document).renderImage(0)));
        }
        assertEquals("list.pdf", String.valueOf(create.getSupportActionBar().getTitle()));
        // A fourth line and Save rewrite list.pdf in place, with no dialog.
        type(create, "MILK\nEGGS\nBREAD\nTEA");
        ((Toolbar) create.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(100, document.getPage(0).getMediaBox().getWidth(), 0); // Save's own page
        }
    }

    @Test
    public void editingExistingTextLoadsItAndEmptyTextIsNotSaved() throws Exception {
        // The file sits in the temporary folder, outside shared storage, and is opened by its
        // path.
        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "first line".getBytes());
        AppStart.prepare(null);
        AppCompatActivity create = Robolectric.buildActivity(CreateActivity.class, CreateActivity.newIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), 0, note.getAbsolutePath())).setup().get();
        AppStart.settle();
        assertEquals("first line\n", text(create, R.id.fg_create_edit_text)); // read line by line
        assertEquals("note.txt", String.valueOf(create.getSupportActionBar().getTitle()));
        Toolbar toolbar = create.findViewById(R.id.main_toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_save).isEnabled());
        // Emptying the editor and pressing Save leaves the file as it was.
        type(create, "");
        toolbar.getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertEquals("first line", read(note));
    }

    @Test
    public void htmlDocumentIsSavedAsHtmlOnly() throws Exception {
        Activity main = AppStart.launch(null);
        AppCompatActivity create = fab(main, "HTML");
        // The HTML entry of the floating menu opens the HTML editor fragment.
        assertTrue(create.getSupportFragmentManager().findFragmentById(R.id.activity_view_content) instanceof CreateHtmlFragment);
        type(create, "<h1>Hello</h1>");

        MaterialDialog saveAs = menu(create, R.id.menu_save_as);
        View custom = saveAs.getCustomView();
        // An HTML document offers only the HTML type.
        assertEquals(View.GONE, custom.findViewById(R.id.file_type_txt).getVisibility());
        assertEquals(View.GONE, custom.findViewById(R.id.file_type_pdf).getVisibility());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.file_type_html).getVisibility());
        assertEquals("", text(saveAs, R.id.fg_save_as_file_filename)); // the default name stops at '<'
        // An empty suggested name leaves the save button disabled until a name is typed.
        assertFalse(saveAs.getActionButton(DialogAction.POSITIVE).isEnabled());
        ((TextView) custom.findViewById(R.id.fg_save_as_file_filename)).setText("hello");
        saveAs.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.settle();

        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // With no folder chosen the file goes to Documents, with the .html extension added.
        assertEquals("<h1>Hello</h1>", read(new File(docs, "hello.html")));
        assertEquals("hello.html", String.valueOf(create.getSupportActionBar().getTitle()));
    }

    @Test
    public void editedHtmlIsWrittenAndTheViewerReloads() throws Exception {
        File page = tmp.newFile("page.html");
        Files.write(page.toPath(), "<p>old</p>".getBytes());
        AppStart.prepare(null);
        ActivityController<ViewActivity> viewer = Robolectric.buildActivity(ViewActivity.class,
                new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(page), "text/html")).setup();
        AppStart.settle();
        viewer.get().findViewById(R.id.bottom_edit_button).performClick();
        Intent edit = shadowOf(viewer.get()).getNextStartedActivity();
        // The edit button starts the editor with type code 1, the HTML editor.
        assertEquals(1, edit.getIntExtra("type", -1));
        // The viewer is paused and stopped, as when the editor covers it.
        viewer.pause().stop();

        ActivityController<CreateActivity> editor = Robolectric.buildActivity(CreateActivity.class, edit).setup();
        AppStart.settle();
        assertTrue(editor.get().getSupportFragmentManager().findFragmentById(R.id.activity_view_content) instanceof CreateHtmlFragment);
        // The editor loads the file's text and ends it with a newline.
        assertEquals("<p>old</p>\n", text(editor.get(), R.id.fg_create_edit_text));
        type(editor.get(), "<p>new</p>");
        ((Toolbar) editor.get().findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        assertEquals("<p>new</p>", read(page));
        // The editor is closed before the viewer comes back, as when leaving it.
        editor.pause().stop().destroy();

        viewer.restart().start().resume();
        AppStart.settle();
        WebView web = viewer.get().findViewById(R.id.html_text);
        // On its return the viewer has loaded the new content into its WebView.
        assertEquals("<p>new</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // isSaved is false once the viewer has resumed.
        assertFalse(DocsApp.isSaved);
    }

    @Test
    public void imageBecomesPdfAfterTheNameDialog() throws Exception {
        Activity main = AppStart.launch(null);
        openFab(main);
        click(main, "Create a PDF");
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The started intent is a chooser; the actual picker request is inside its EXTRA_INTENT.
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppStart.settle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Create a PDF", String.valueOf(dialog.getTitleView().getText()));
        // The suggested name is the image's file name without its extension.
        assertEquals("photo", String.valueOf(dialog.getInputEditText().getText()));

        dialog.getInputEditText().setText("");
        View positive = dialog.getActionButton(DialogAction.POSITIVE);
        assertFalse(positive.isEnabled());
        // performClick reaches the handler even on a disabled button, which refuses the empty name
        // with a toast and keeps the dialog open.
        positive.performClick();
        assertEquals("Please enter a file name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.getInputEditText().setText("scan");
        positive.performClick();
        // A valid name closes the dialog; the PDF is checked at the end together with the second
        // one.
        assertFalse(dialog.isShowing());

        File receipt = new File(Environment.getExternalStorageDirectory(), "receipt.png");
        ImageIO.write(new BufferedImage(20, 50, BufferedImage.TYPE_INT_RGB), "png", receipt);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));
        AppStart.settle();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("receipt 2");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        // The toast names the full path of the file just made.
        assertEquals("File created: " + new File(docs, "receipt 2.pdf"), String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText()));
        // Each PDF has one page whose size in points equals the image's size in pixels: 40x30 and
        // 20x50.
        for (String[] made : new String[][]{{"scan.pdf", "40", "30"}, {"receipt 2.pdf", "20", "50"}}) {
            try (PDDocument document = PDDocument.load(new File(docs, made[0]))) {
                assertEquals(1, document.getNumberOfPages());
                PDRectangle page = document.getPage(0).getMediaBox();
                assertEquals(made[1] + "x" + made[2], (int) page.getWidth() + "x" + (int) page.getHeight());
            }
        }
    }

    @Test
    public void pickerWithoutImageShowsNoDialogAndExifGivesTheRotation() throws Exception {
        Activity main = AppStart.launch(null);
        openFab(main);
        click(main, "Create a PDF");
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        // Neither a cancelled pick nor an OK result without data opens the name dialog.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent());
        AppStart.settle();
        assertNull(ShadowDialog.getLatestDialog());

        File jpeg = tmp.newFile("turned.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_90, 90}, {ExifInterface.ORIENTATION_ROTATE_180, 180},
                {ExifInterface.ORIENTATION_ROTATE_270, 270}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}};
        // The same JPEG is rewritten with each orientation tag and must map to degrees; a
        // horizontal flip is not a rotation and gives 0.
        for (int[] c : cases) {
            ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(c[0]));
            exif.saveAttributes();
            assertEquals(c[1], ImageToPdfActor.GetExifOrientation(jpeg.getAbsolutePath()));
        }
        // An empty file with no Exif data also gives 0 instead of failing.
        assertEquals(0, ImageToPdfActor.GetExifOrientation(tmp.newFile("not-an-image.jpg").getAbsolutePath()));
    }

    // ---- helpers

    private static void openFab(Activity main) throws InterruptedException {
        ((ViewGroup) main.findViewById(R.id.fab)).getChildAt(1).performClick(); // the main "+" button
        // Settling lets the menu expand, so its items are shown and find can reach them.
        AppStart.settle();
    }

    /** Opens the FAB menu, taps the item with that label and starts the activity it asked for. */
    private static AppCompatActivity fab(Activity main, String label) throws InterruptedException {
        openFab(main);
        click(main, label);
        // Under Robolectric the tap only records the started intent, so the activity is built from
        // it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AppCompatActivity activity = Robolectric.buildActivity(CreateActivity.class, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // The failure lists the texts on screen, to show what was there instead.
        if (view == null) throw new AssertionError("not on screen: " + text + " " + Shown.texts(activity));
        view.performClick();
    }

    private static View find(View view, String text) {
        // Hidden views and their children are skipped, so the labels of a collapsed menu never
        // match.
        if (!view.isShown()) return null;
        // Matches the exact full text, searching depth first and returning the first hit.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Replaces the editor's whole text, as if the user had typed it.
     */
    private static void type(Activity create, String text) {
        ((TextView) create.findViewById(R.id.fg_create_edit_text)).setText(text);
    }

    private static MaterialDialog menu(Activity create, int itemId) throws InterruptedException {
        ((Toolbar) create.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(itemId, 0);
        AppStart.settle();
        // The newest dialog is taken to be the one that the menu item opened.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** The folder button, then the folder's row in the chooser, then its Select button. */
    private static void chooseFolder(MaterialDialog saveAs, String folder) throws InterruptedException {
        saveAs.getCustomView().findViewById(R.id.fg_save_as_choose_folder).performClick();
        AppStart.settle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        View row = find(chooser.getWindow().getDecorView(), folder);
        // The matching TextView must be a direct row of the chooser's ListView for the item click
        // to land on it.
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The chooser's positive button confirms the highlighted folder.
        chooser.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
    }

    private static String text(MaterialDialog dialog, int id) {
        return String.valueOf(((TextView) dialog.getCustomView().findViewById(id)).getText());
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static String read(File file) throws Exception {
        // Files are read as UTF-8, so the comparison is with the exact saved text.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The number of text lines on a page image: runs of rows with dark pixels. */
    private static int inkedLines(BufferedImage page) {
        int lines = 0;
        boolean inked = false;
        for (int y = 0; y < page.getHeight(); y++) {
            boolean row = false;
            // A pixel counts as ink when its lowest (blue) byte is below 128, that is dark on a
            // white page; each row stops at its first inked pixel.
            for (int x = 0; x < page.getWidth() && !row; x++) row = (page.getRGB(x, y) & 0xff) < 128;
            // A line starts wherever an inked row follows a blank one, so rows blank, ink, ink,
            // blank, ink count as 2.
            if (row && !inked) lines++;
            inked = row;
        }
        return lines;
    }
}
