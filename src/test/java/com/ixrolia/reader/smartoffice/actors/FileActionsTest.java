/*
 * Runs each action of a list item's bottom sheet and some viewer buttons under Robolectric as a
 * person would pick them, then checks the result on disk, in started intents, pinned shortcuts,
 * queued print jobs, toasts and dialogs. list writes the sample files that make builds (PDFs, a
 * docx, an epub, plain text), launches MainActivity once per test and opens a home card; pick and
 * sheet open an item's popup to tap or read its rows; button, paste and print finish dialogs and
 * print jobs. AppStart.settle runs after each tap, and waitUntil repeats it up to 60 times for
 * work that ends later.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.print.PdfPrint;
import android.print.PrintAttributes;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.AppStart;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.Shown;
import com.ixrolia.reader.smartoffice.host.PrintSpooler;
import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;
import com.ixrolia.reader.smartoffice.ui.activities.SearchActivity;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.ui.adapter.FileOpenerUtil;
import com.ixrolia.reader.smartoffice.tasks.ThumbNailCacheManager;
import com.ixrolia.reader.smartoffice.ui.adapter.PDFPrintDocumentAdapter;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The actions on a file, chosen from a list item's menu (the bottom sheet the list adapters open) and from the
 * viewers' buttons, as a person picks them.
 */
@RunWith(RobolectricTestRunner.class)
public class FileActionsTest {
    /**
     * Prefix of the content URIs the app hands to other apps; the file's path in storage follows
     * it, with spaces percent-encoded, so N Docs becomes N%20Docs.
     */
    private static final String PROVIDER = "content://com.ixrolia.reader.smartoffice.fileprovider/external/";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Files that list writes are checked here and not in the temporary folder, since the tests
     * find them under storage once the app is launched.
     */
    private File storage;
    /**
     * null until the first list call launches MainActivity; later calls in the same test reuse it
     * and only write files and open a card.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppStart.prepare(null);
        storage = Environment.getExternalStorageDirectory();
    }

    // ---- the jobs, one test each ----

    @Test
    public void openWithHandsTheFileToAnotherAppAsContentUri() throws Exception {
        // make writes plan.txt with the text "notes of plan.txt".
        list(R.id.fg_home_files_text, "plan.txt");
        pick("plan.txt", "Open with");

        // Open with passes a content URI from the file provider with a read grant, not a file URI.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(PROVIDER + "plan.txt"), view.getData());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void copyPastesIntoTheChosenFolderAndTheCountsFollow() throws Exception {
        list(R.id.fg_home_files_text, "plan.txt");
        // The folder is made directly in storage so the chooser lists it.
        new File(storage, "Backup").mkdir();
        pick("plan.txt", "Copy");
        paste("Backup");

        File copy = new File(storage, "Backup/plan.txt");
        // The copy ends after the paste returns, so the test waits for the file.
        waitUntil(copy::exists);
        assertArrayEquals(Files.readAllBytes(new File(storage, "plan.txt").toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("success: plan.txt copied", toast());
        // Back returns to Home, where the text count is now 2 because the copy is another .txt
        // file.
        main.onBackPressed();
        AppStart.settle();
        assertTrue(Shown.texts(main).toString(), Shown.texts(main).contains("Text : 2"));
    }

    @Test
    public void shareSendsTheFileThroughTheChooser() throws Exception {
        list(R.id.fg_home_files_text, "plan.txt");
        pick("plan.txt", "Share");

        // Share wraps a SEND_MULTIPLE intent in a chooser titled with the file name, even for a
        // single file.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("plan.txt", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.parse(PROVIDER + "plan.txt")), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shortcutIsPinnedToViewTheFile() throws Exception {
        list(R.id.fg_home_files_text, "plan.txt");
        pick("plan.txt", "Shortcut");

        // Unlike Open with, the shortcut's intent carries a plain file URI.
        ShortcutInfo shortcut = main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);
        assertEquals("plan.txt", shortcut.getShortLabel().toString());
        Intent view = shortcut.getIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(storage, "plan.txt")), view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void propertiesShowNameSizeDateAndPath() throws Exception {
        list(R.id.fg_home_files_text, "plan.txt");
        pick("plan.txt", "Properties");

        // The 17 B size comes from "notes of plan.txt": 5 + 1 + 2 + 1 + 8 characters.
        File file = new File(storage, "plan.txt");
        List<String> shown = dialogTexts();
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Properties", "plan.txt", file.getAbsolutePath(),
                "17 B", FileUtil.getBestFormattedDate(file.lastModified()))));
    }

    @Test
    public void pdfPropertiesShowTitleCreatorAndAuthor() throws Exception {
        list(R.id.fg_home_files_pdf, "doc.pdf");
        pick("doc.pdf", "Properties");

        List<String> shown = dialogTexts();
        // make sets the title, creator and author; the title and file name are shown together as
        // one text.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Properties", "Bike manual/doc.pdf", "Writer", "Ann Lee")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pdfInTheListShowsItsFirstPageAsThumbnail() throws Exception {
        list(R.id.fg_home_files_pdf, "doc.pdf");
        String path = new File(storage, "doc.pdf").getPath();
        // The thumbnail is made in the background; the cache maps the PDF's path to the path of
        // the image file.
        waitUntil(() -> ThumbNailCacheManager.get(path) != null);

        // the page's blue square fills its middle
        Bitmap thumbnail = BitmapFactory.decodeFile(ThumbNailCacheManager.get(path));
        // make fills x 100 to 512 and y 200 to 592 on PDFBox's default 612 by 792 page; the centre
        // (306, 396) lies inside that rectangle, and the margins are symmetric, so the middle
        // pixel is blue at any scale.
        int middle = thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2);
        // The limits leave room for scaling and smoothing; the hex colour is the message if this
        // fails.
        assertTrue(Integer.toHexString(middle), Color.blue(middle) > 200 && Color.red(middle) < 60);
        ImageView icon = (ImageView) find(main.getWindow().getDecorView(), v -> v.getId() == R.id.fg_list_item_iv);
        // Glide cross-fades from the kind's icon to the thumbnail
        waitUntil(() -> icon.getDrawable() instanceof TransitionDrawable);
        // The second layer of the transition is the image it fades to.
        assertTrue(((TransitionDrawable) icon.getDrawable()).getDrawable(1) instanceof BitmapDrawable);
    }

    @Test
    public void printSendsThePdfToThePrintServiceAndRefusesALockedOne() throws Exception {
        list(R.id.fg_home_files_pdf, "doc.pdf", "locked.pdf");
        pick("doc.pdf", "Print");

        // PrintSpooler records each queued job and its name; the name is the file name, an
        // underscore and digits.
        assertEquals(1, PrintSpooler.jobs.size());
        assertTrue(PrintSpooler.names.get(0).matches("doc\\.pdf_\\d+"));
        File printed = new File(tmp.getRoot(), "printed.pdf");
        assertTrue(PrintSpooler.jobs.get(0) instanceof PDFPrintDocumentAdapter);
        // The outcome list is read as soon as print returns, so the listener must have run within
        // the call.
        assertEquals(Arrays.asList("written"), print(printed));
        assertArrayEquals(Files.readAllBytes(new File(storage, "doc.pdf").toPath()), Files.readAllBytes(printed.toPath()));

        // locked.pdf was saved with owner and user passwords, so printing it is refused with an
        // error toast and the queue stays at one job.
        pick("locked.pdf", "Print");
        assertEquals("error: A password-protected file cannot be printed", toast());
        assertEquals(1, PrintSpooler.jobs.size());
    }

    @Test
    public void printOfAPdfGoneBeforeTheWriteFailsTheJob() throws Exception {
        list(R.id.fg_home_files_pdf, "doc.pdf");
        pick("doc.pdf", "Print");
        // The file is deleted after the job is queued and before the write, so the write reports
        // failure.
        assertTrue(new File(storage, "doc.pdf").delete());
        assertEquals(Arrays.asList("failed"), print(new File(tmp.getRoot(), "printed.pdf")));
    }

    @Test
    public void convertOfficeFileWritesPdfUnderNDocsAndOpensIt() throws Exception {
        list(0, "report.docx");
        pick("report.docx", "Convert to PDF");
        // The dialog names the target path under N Docs before anything is written.
        assertTrue(dialogTexts().toString(), String.join("|", dialogTexts()).contains("/N Docs/report.pdf"));
        // NEGATIVE converts without opening, as the success toast and the lack of a started
        // activity show; the second conversion uses POSITIVE, which also opens the result.
        button(DialogAction.NEGATIVE);
        File pdf = new File(storage, "N Docs/report.pdf");
        waitUntil(() -> toast() != null);
        assertEquals("success: report.docx saved as report.pdf", toast());
        try (PDDocument document = PDDocument.load(pdf)) {
            assertTrue(new PDFTextStripper().getText(document).contains("Quarterly report"));
        }

        // report.pdf now exists, so the second conversion is named report_0.pdf instead of
        // overwriting it.
        pick("report.docx", "Convert to PDF");
        button(DialogAction.POSITIVE);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        // The space in N Docs is percent-encoded in the content URI.
        assertEquals(Uri.parse(PROVIDER + "N%20Docs/report_0.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
        assertTrue(new File(storage, "N Docs/report_0.pdf").length() > 0);
    }

    @Test
    public void convertTextFileWritesItsTextAsPdf() throws Exception {
        // A CSV file is converted as text, so the PDF holds the file's own line, "notes of
        // Contacts.csv".
        list(R.id.fg_home_files_text, "Contacts.csv");
        pick("Contacts.csv", "Convert to PDF");
        button(DialogAction.NEGATIVE);
        waitUntil(() -> toast() != null);
        assertEquals("success: Contacts.csv saved as Contacts.pdf", toast());
        try (PDDocument document = PDDocument.load(new File(storage, "N Docs/Contacts.pdf"))) {
            assertTrue(new PDFTextStripper().getText(document).contains("notes of Contacts.csv"));
        }
    }

    /** The HTML viewer's convert button: PDFView cannot print a WebView on this host, so the conversion fails. */
    @Test
    public void convertWebViewAsksWhereAndReportsFailureAsError() throws Exception {
        AppStart.prepare(null);
        new File(storage, "N Docs").mkdirs();
        // A one-byte page.pdf is made first, so the dialog proposes page_0.pdf.
        Files.write(new File(storage, "N Docs/page.pdf").toPath(), new byte[1]);
        File page = new File(storage, "page.html");
        Files.write(page.toPath(), "<h1>Hello</h1>".getBytes());
        Activity viewer = AppStart.open(page);
        viewer.findViewById(R.id.bottom_convert_pdf_button).performClick();
        AppStart.settle();

        assertTrue(dialogTexts().toString(), String.join("|", dialogTexts()).contains("/N Docs/page_0.pdf"));
        button(DialogAction.NEGATIVE);
        assertEquals("error: Could not convert the file", toast());
        // A failed conversion leaves no file behind.
        assertFalse(new File(storage, "N Docs/page_0.pdf").exists());
    }

    @Test
    public void deleteAfterConfirmingRemovesFileAndItem() throws Exception {
        list(R.id.fg_home_files_text, "plan.txt", "todo.txt");
        pick("plan.txt", "Delete");
        assertTrue(dialogTexts().contains("Delete this file?"));
        button(DialogAction.POSITIVE);

        assertFalse(new File(storage, "plan.txt").exists());
        assertFalse(Shown.texts(main).contains("plan.txt"));
        assertTrue(Shown.texts(main).contains("todo.txt"));
        // Once the delete has finished, the requested orientation is unspecified again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
    }

    @Test
    public void removeFromRecentKeepsTheFile() throws Exception {
        list(R.id.fg_home_files_text, "plan.txt");
        // Tapping opens the file; after onClickMenu(9) the list shown offers Remove in the sheet,
        // as the checks here and in menusOfferTheActionsOfTheKind show.
        tap("plan.txt");
        main.onClickMenu(9);
        AppStart.settle();
        pick("plan.txt", "Remove");
        assertTrue(dialogTexts().contains("Remove plan.txt from the recent list?"));
        button(DialogAction.POSITIVE);

        assertFalse(Shown.texts(main).contains("plan.txt"));
        // Remove takes the item off the list but leaves the file on disk.
        assertTrue(new File(storage, "plan.txt").exists());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void menusOfferTheActionsOfTheKind() throws Exception {
        // The office kinds offer Convert to PDF but neither Edit nor Print.
        List<String> office = Arrays.asList("Open with", "Copy", "Share", "Convert to PDF", "Shortcut", "Delete", "Properties");
        list(R.id.fg_home_files_pdf, "doc.pdf", "plan.txt", "report.docx");
        // A PDF offers Print but neither Edit nor Convert to PDF; a text file offers Edit, Convert
        // to PDF and Print.
        assertEquals(Arrays.asList("Open with", "Copy", "Share", "Shortcut", "Print", "Delete", "Properties"), sheet("doc.pdf"));
        assertEquals(Arrays.asList("Open with", "Copy", "Edit", "Share", "Convert to PDF", "Shortcut", "Print", "Delete", "Properties"),
                sheet("plan.txt"));
        tap("doc.pdf");
        main.onClickMenu(9);
        AppStart.settle();
        // In that list the same PDF offers Remove where Delete was.
        assertEquals(Arrays.asList("Open with", "Copy", "Share", "Shortcut", "Print", "Remove", "Properties"), sheet("doc.pdf"));
        list(0);
        assertEquals(office, sheet("report.docx"));

        // Search results give an office file the same menu as the home lists.
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText query = (EditText) find(search.getWindow().getDecorView(), v -> v instanceof EditText);
        query.setText("report");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppStart.settle();
        assertEquals(office, sheet(search, "report.docx"));
    }

    @Test
    public void copyIntoTheSameFolderNumbersTheName() throws Exception {
        list(R.id.fg_home_files_text, "plan.txt");
        pick("plan.txt", "Copy");
        paste(null);
        // A paste into the source's own folder adds a numbered prefix instead of overwriting:
        // first 0_plan.txt, then 1_plan.txt.
        waitUntil(() -> new File(storage, "0_plan.txt").exists());
        pick("plan.txt", "Copy");
        paste(null);
        waitUntil(() -> new File(storage, "1_plan.txt").exists());
        assertEquals("success: 1_plan.txt copied", toast());

        // The list item stays while its file is gone, so a copy can still be picked.
        new File(storage, "plan.txt").delete(); // gone before the paste: the copy fails
        pick("plan.txt", "Copy");
        paste(null);
        // The earlier success toast is still the latest one, so toast() is not null while waiting
        // for the error.
        waitUntil(() -> toast().startsWith("error"));
        assertEquals("error: Could not copy the file", toast());
    }

    @Test
    public void otherKindsOpenInOtherApps() throws Exception {
        list(R.id.fg_home_files_text, "sheet.odt");
        File odt = new File(storage, "sheet.odt");
        // With no app for the OpenDocument type, nothing starts and a warning toast appears.
        FileOpenerUtil.open(main, DocType.OPEN_LIBRE_WRITER, odt.getPath());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("warn: Could not open the file", toast());

        // Registering an activity for the OpenDocument text type lets the same call start
        // ACTION_VIEW with a provider URI.
        ComponentName other = new ComponentName("org.other.office", "org.other.office.View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/vnd.oasis.opendocument.text");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(other, filter);
        FileOpenerUtil.open(main, DocType.OPEN_LIBRE_WRITER, odt.getPath());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse(PROVIDER + "sheet.odt"), view.getData());
        assertEquals("application/vnd.oasis.opendocument.text", view.getType());

        // Once the package that FileOpenerUtil checks for is installed, it starts that package's
        // own action and passes the plain path in the "file" extra.
        shadowOf(main.getPackageManager()).installPackage(newPackage("net.sjava.openofficeviewer"));
        FileOpenerUtil.open(main, DocType.OPEN_LIBRE_WRITER, odt.getPath());
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals("net.sjava.openofficeviewer.view", viewer.getAction());
        assertEquals(odt.getPath(), viewer.getStringExtra("file"));
    }

    @Test
    public void shortcutIconFollowsTheKindAndNeedsTheFile() throws Exception {
        list(R.id.fg_home_files_pdf, "doc.pdf", "report.docx", "plan.txt");
        for (String name : new String[]{"doc.pdf", "report.docx", "plan.txt", "gone.txt"}) {
            // gone.txt is never written, so no shortcut is made for it and the expected map has
            // three entries.
            new CreateShortcutActor(main, new File(storage, name).getPath()).act();
        }
        Map<String, Integer> icons = new TreeMap<>();
        for (ShortcutInfo info : main.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            // Shortcuts are keyed by id, which is the file name here.
            icons.put(info.getId(), info.getIcon().getResId());
        }
        Map<String, Integer> expected = new TreeMap<>();
        expected.put("doc.pdf", R.mipmap.ic_pdf_file);
        expected.put("report.docx", R.mipmap.ic_ms_office_word);
        // A plain text file gets the generic shortcut drawable, not a kind icon.
        expected.put("plan.txt", R.drawable.ic_shortcut_file);
        assertEquals(expected, icons);
    }

    @Test
    public void ebookPropertiesShowTheBookMetadata() throws Exception {
        list(R.id.fg_home_files_ebook, "tales.epub");
        pick("tales.epub", "Properties");
        // The book's metadata is read after the tap, so the test waits for the dialog.
        waitUntil(() -> dialogTexts().contains("Properties"));
        // make sets the language as "en"; the dialog shows it as "EN", and the author's first and
        // last names are joined as "Ann Lee".
        assertTrue(dialogTexts().toString(), dialogTexts().containsAll(Arrays.asList("Sea Tales/tales.epub", "Ann Lee", "Harbor Press", "EN")));
    }

    /** The text and markup kinds' menus offer Print: each kind prints as text, through a PDF in the app's cache. */
    @Test
    public void printOfMarkupAndTextKindsGoesThroughAPdfInTheCache() throws Exception {
        // Both files are written on the first call; the second call only opens the text card.
        list(R.id.fg_home_files_markup, "notes.md", "data.csv");
        pick("notes.md", "Print");
        main.onBackPressed();
        list(R.id.fg_home_files_text);
        pick("data.csv", "Print");

        assertEquals(2, PrintSpooler.names.size());
        // Text and markup files are printed through a PDF named after the file, so the job name is
        // the file name plus ".pdf_" and digits.
        assertTrue(PrintSpooler.names.get(0).startsWith("notes.md.pdf_"));
        assertTrue(PrintSpooler.names.get(1).startsWith("data.csv.pdf_"));
        // The intermediate PDF is kept in the app's cache folder.
        assertTrue(new File(main.getCacheDir(), "data.csv.pdf").isFile());
    }

    /** The HTML viewer's print button: the job carries the WebView's own print adapter, which this host has not (null). */
    @Test
    public void printFromTheHtmlViewerQueuesTheWebViewJob() throws Exception {
        AppStart.prepare(null);
        File page = new File(storage, "page.html");
        Files.write(page.toPath(), "<h1>Hello</h1>".getBytes());
        AppStart.open(page).findViewById(R.id.bottom_print_button).performClick();
        AppStart.settle();

        // The HTML viewer queues its job under the bare file name, without the suffix the list
        // prints add.
        assertEquals(Arrays.asList("page.html"), PrintSpooler.names);
    }

    @Test
    public void conversionFailureShowsErrorAndOpensNothing() throws Exception {
        // broken.docx is written by make as a few fixed bytes, which the conversion cannot read.
        list(0, "broken.docx");
        pick("broken.docx", "Convert to PDF");
        button(DialogAction.POSITIVE);
        waitUntil(() -> toast() != null);
        assertEquals("error: Could not convert the file", toast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A failed conversion starts no viewer and leaves no PDF in N Docs.
        assertFalse(new File(storage, "N Docs/broken.pdf").exists());
    }

    @Test
    public void deleteCancelledOrFailedKeepsTheItem() throws Exception {
        list(R.id.fg_home_files_text, "plan.txt");
        pick("plan.txt", "Delete");
        // NEGATIVE cancels the delete, so the file stays.
        button(DialogAction.NEGATIVE);
        assertTrue(new File(storage, "plan.txt").exists());

        new File(storage, "plan.txt").delete();
        pick("plan.txt", "Delete");
        button(DialogAction.POSITIVE);
        // Deleting a file already gone reports an error and keeps its item on the list.
        assertEquals("error: Could not delete the file", toast());
        assertTrue(Shown.texts(main).contains("plan.txt"));
    }

    // ---- helpers ----

    /** Puts the files into shared storage, starts the app and opens the list behind a home card (0: Microsoft Office, from the drawer). */
    private void list(int card, String... names) throws Exception {
        // Files are written before the launch so the first scan finds them.
        for (String name : names) make(new File(tmp.getRoot(), name));
        if (main == null) main = (MainActivity) AppStart.launch(tmp.getRoot());
        if (card == 0) main.onClickMenu(11);
        else main.findViewById(card).performClick();
        // settle lets the list fill before the caller looks for items.
        AppStart.settle();
    }

    /**
     * Chooses the content by name: PDFs get a blue rectangle and metadata, report.docx one
     * paragraph, .epub files a small book, names starting with "broken" a few fixed bytes, and
     * every other file the line "notes of " plus its name, for example 17 bytes for plan.txt.
     */
    private static void make(File file) throws Exception {
        String name = file.getName();
        if (name.endsWith(".pdf")) {
            try (PDDocument document = new PDDocument()) {
                PDPage page = new PDPage();
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(0f, 0f, 1f);
                    content.addRect(100, 200, 412, 392);
                    content.fill();
                }
                document.getDocumentInformation().setTitle("Bike manual");
                document.getDocumentInformation().setCreator("Writer");
                document.getDocumentInformation().setAuthor("Ann Lee");
                // A name starting with "locked" gets owner and user passwords, so the file cannot
                // be read without one.
                if (name.startsWith("locked")) document.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
                document.save(file);
            }
        } else if (name.equals("report.docx")) {
            try (XWPFDocument document = new XWPFDocument(); FileOutputStream out = new FileOutputStream(file)) {
                document.createParagraph().createRun().setText("Quarterly report");
                document.write(out);
            }
        } else if (name.endsWith(".epub")) {
            Book book = new Book();
            book.getMetadata().addTitle("Sea Tales");
            book.getMetadata().addAuthor(new Author("Ann", "Lee"));
            book.getMetadata().addPublisher("Harbor Press");
            book.getMetadata().setLanguage("en");
            book.addSection("One", new Resource("<html><body>One</body></html>".getBytes(), "one.html"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                new EpubWriter().write(book, out);
            }
        } else if (name.startsWith("broken")) {
            Files.write(file.toPath(), new byte[]{'P', 'K', 3, 4, 0, 0, 0, 0});
        } else {
            Files.write(file.toPath(), ("notes of " + name).getBytes());
        }
    }

    /**
     * A minimal PackageInfo with enabled application info, enough for
     * ShadowPackageManager.installPackage to list the package as installed.
     */
    private static android.content.pm.PackageInfo newPackage(String name) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = name;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = true;
        return info;
    }

    /** Taps a list item's menu button and returns the titles the bottom sheet shows, closing it again. */
    private List<String> sheet(String name) throws Exception {
        return sheet(main, name);
    }

    /**
     * Row titles are the TextViews whose parent handles clicks, which leaves out any header; the
     * sheet is dismissed and settled so the next getLatestDialog returns a new sheet.
     */
    private static List<String> sheet(Activity activity, String name) throws Exception {
        Dialog sheet = openSheet(activity, name);
        List<String> titles = new ArrayList<>();
        for (View v : views(sheet.getWindow().getDecorView())) {
            if (v instanceof TextView && v.getParent() instanceof View && ((View) v.getParent()).hasOnClickListeners()) {
                titles.add(((TextView) v).getText().toString());
            }
        }
        sheet.dismiss();
        AppStart.settle();
        return titles;
    }

    private static Dialog openSheet(Activity activity, String name) throws Exception {
        // The item is found by its exact, shown name; its grandparent is the row that holds the
        // popup button.
        View item = find(activity.getWindow().getDecorView(),
                v -> v.getId() == R.id.fg_list_item_name && v.isShown() && name.equals(((TextView) v).getText().toString()));
        ((View) item.getParent().getParent()).findViewById(R.id.fg_list_item_popup_iv).performClick();
        AppStart.settle();
        // The sheet that just opened is the latest dialog.
        return ShadowDialog.getLatestDialog();
    }

    /** Picks an action in a list item's bottom sheet. */
    private void pick(String name, String action) throws Exception {
        // Taps the parent of the first TextView with the action's exact text, searching breadth
        // first.
        Dialog sheet = openSheet(main, name);
        ((View) find(sheet.getWindow().getDecorView(), v -> v instanceof TextView && action.equals(((TextView) v).getText().toString()))
                .getParent()).performClick();
        AppStart.settle();
    }

    /** Runs the print framework's layout and write of the first queued job, as the spooler does, into a file; says how it ended. */
    private static List<String> print(File into) {
        List<String> result = new ArrayList<>();
        // Only the first queued job is printed; each callback adds one word, so the list tells
        // whether the write succeeded.
        new PdfPrint(new PrintAttributes.Builder().build()).print(PrintSpooler.jobs.get(0), into.getPath(), new PdfPrint.Listener() {
            @Override
            public void onWritten(String path) {
                result.add("written");
            }

            @Override
            public void onFailed() {
                result.add("failed");
            }
        });
        return result;
    }

    /** In the folder chooser: walks into a folder (null: stays in storage) and presses Paste. */
    private void paste(String folder) throws Exception {
        // The folder chooser is an AlertDialog; a folder is entered by clicking its item, then the
        // positive button pastes.
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        if (folder != null) {
            ListView folders = (ListView) find(chooser.getWindow().getDecorView(), v -> v instanceof ListView);
            for (int i = 0; i < folders.getCount(); i++) {
                // The chooser's items are File objects, matched by name.
                if (folder.equals(((File) folders.getItemAtPosition(i)).getName())) folders.performItemClick(null, i, i);
            }
        }
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.settle();
    }

    private void tap(String text) throws Exception {
        View view = find(main.getWindow().getDecorView(), v -> v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString()));
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppStart.settle();
    }

    private static void button(DialogAction action) throws Exception {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action).performClick();
        AppStart.settle();
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            // Only shown TextViews count; empty texts are kept.
            if (v instanceof TextView && v.isShown()) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** The latest toast's text, led by its style ("success: ", "error: ", "warn: ") where it has one. */
    private String toast() {
        // null before any toast, which lets waitUntil(() -> toast() != null) wait for the first
        // one.
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // A toast without a TextView as its view has no style, so its text is returned without a
        // prefix.
        if (!(toast.getView() instanceof TextView)) return ShadowToast.getTextOfLatestToast();
        TextView view = (TextView) toast.getView();
        // The style comes from the background colour: the fixed success colour, or the red or deep
        // orange resource; for example a red toast reading "Could not copy the file" returns
        // "error: Could not copy the file".
        int color = ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
        String style = color == 0xFF4CAF50 ? "success: "
                : color == ContextCompat.getColor(view.getContext(), R.color.md_red_400) ? "error: "
                : color == ContextCompat.getColor(view.getContext(), R.color.md_deep_orange_400) ? "warn: " : "";
        return style + view.getText();
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        // Runs at most 60 rounds of settle and stops early once the condition holds; the final
        // check reports "timed out".
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) AppStart.settle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static View find(View root, java.util.function.Predicate<View> test) {
        // Returns the first match in breadth-first order with no visibility check, so callers add
        // isShown where hidden views must be skipped; it throws when nothing matches.
        for (View v : views(root)) if (test.test(v)) return v;
        throw new AssertionError("not on screen");
    }

    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        // The list grows while it is being read, so the loop visits every view breadth first,
        // starting from the root.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) all.get(i);
                for (int j = 0; j < group.getChildCount(); j++) all.add(group.getChildAt(j));
            }
        }
        return all;
    }
}
