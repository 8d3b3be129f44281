/*
 * Robolectric tests that drive the Office and text viewer activities as a user and other apps do.
 * Each test writes sample files into shared storage and asserts on views, toasts, dialogs, started
 * intents and the recent history. A test builds files with doc and opens them one of two ways:
 * through an ACTION_VIEW intent resolved by the manifest (view), or by tapping the name in the
 * main screen's list (tapInList). Pending work is then settled with AppStart.settle before any
 * assertion. Every controller a helper builds is recorded in the shared started list, which the
 * @After method walks to destroy the viewers and then empties.
 */
package com.ixrolia.reader.smartoffice.ui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evtavo.office.wp.control.Word;
import com.ixrolia.reader.smartoffice.AppStart;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.Shown;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.tasks.ThumbNailUtil;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.sl.usermodel.SlideShow;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xslf.usermodel.XMLSlideShow;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Office and text viewers through the plain engine stand-in: opened from a list and by other apps. */
@RunWith(RobolectricTestRunner.class)
public class OfficeTextViewerTest {
    /**
     * MIME type of a .docx file, sent with the .docx samples; job1 expects any type not starting
     * with text/ to resolve to ViewerOfficeActivity.
     */
    private static final String WORD = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    /** The text of every Office file the tests make (and of src/test/data/budget.doc). */
    private static final String BUDGET = "Quarterly budget for the garden club: seeds, tools and compost.";

    /**
     * Static so the static helpers can record every controller they build; each entry is torn down
     * and the list emptied after every test.
     */
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /**
     * Root of external storage in the Robolectric environment; every sample goes directly under
     * it, so tests that reuse a name overwrite the earlier file.
     */
    private File storage;

    /**
     * Prepares the app through AppStart before each test and caches the storage root that doc and
     * the path assertions build on.
     */
    @Before
    public void setUp() throws Exception {
        AppStart.prepare(null);
        storage = Environment.getExternalStorageDirectory();
    }

    /** Closes the viewers, so that their thumbnail tasks end at once instead of holding the shared pool. */
    @After
    public void closeViewers() {
        // Walks every controller started in this test, including ones a test already drove through
        // its lifecycle by hand.
        for (ActivityController<? extends Activity> controller : started) {
            // Skips activities already destroyed; the rest go from the resumed state left by setup
            // through pause, stop and destroy, the order the Android lifecycle requires.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        // Empties the static list so the next test starts with nothing to close.
        started.clear();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void job1_eachKindOpensFromListAndFromAnotherApp() throws Exception {
        doc("Report #2.docx", BUDGET); // the list hands the path on as a Uri without a scheme
        // Opens the main screen; the menu choice and settle that follow fill its file list before
        // the tap.
        Activity main = AppStart.launch(null);
        ((MainActivity) main).onClickMenu(11);
        AppStart.settle();
        // Waits for the row to appear, taps it and builds whichever activity the tap asked for.
        Activity fromList = tapInList(main, "Report #2.docx");
        assertTrue(fromList instanceof ViewerOfficeActivity);
        // The title keeps the '#' and the space, which in a Uri string would begin a fragment and
        // be escaped.
        assertEquals("Report #2.docx", title(fromList));
        assertTrue(pageText(fromList).getText().toString().contains(BUDGET));

        // Pairs of file name and MIME type; doc builds the Office kinds through POI (the .doc one
        // copied from the fixture) and writes raw text for the others.
        String[][] kinds = {{"b.doc", "application/msword"}, {"c.xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"d.xls", "application/vnd.ms-excel"}, {"e.pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"f.ppt", "application/vnd.ms-powerpoint"}, {"g.txt", "text/plain"}, {"h.csv", "text/csv"}, {"i.log", "text/plain"}};
        List<String> paths = new ArrayList<>();
        for (String[] kind : kinds) {
            File file = doc(kind[0], BUDGET);
            // Resolved through the manifest like a send from another app: a type starting with
            // text/ must land in ViewerTextActivity and every other type in ViewerOfficeActivity.
            Activity viewer = view(file, kind[1]);
            assertEquals(kind[1].startsWith("text/") ? ViewerTextActivity.class : ViewerOfficeActivity.class, viewer.getClass());
            assertEquals(kind[0], title(viewer));
            // Exactly one page view is added to the content container for each file.
            assertEquals(1, content(viewer).getChildCount());
            assertTrue(kind[0], pageText(viewer).getText().toString().contains(BUDGET));
            paths.add(file.getPath());
        }
        // Every path opened from another app must appear in the recent history, whatever else the
        // history holds.
        List<String> recent = new ArrayList<>();
        RecentService.newInstance().getHistories().forEach(item -> recent.add(item.fileFullPath));
        assertTrue(recent.containsAll(paths));

        // Adds the file opened from the list, so nine files in all must get a thumbnail.
        paths.add(new File(storage, "Report #2.docx").getPath());
        for (String path : paths) {
            // The cache path is derived from the main activity and the file path; a length over
            // 100 bytes counts as drawn, and waitUntil gives up without failing so the assert
            // reports a timeout.
            File thumbnail = new File(ThumbNailUtil.getCacheFilePath(main, path));
            waitUntil(() -> thumbnail.length() > 100); // the thumbnail task waits 3 s before drawing
            assertTrue(path, thumbnail.length() > 100);
        }
    }

    @Test
    public void job2_pageLayoutJumpCounterAndSpreadsheetFullScreen() throws Exception {
        // A one-paragraph document makes one page, so the counter reads 1 / 1.
        Activity word = view(doc("plan.docx", BUDGET), WORD);
        TextView counter = word.findViewById(R.id.activity_view_office_number_view);
        View counterCard = word.findViewById(R.id.activity_view_office_number_view_container);
        // Page layout state is read from the Word view the viewer placed as the content's first
        // child.
        Word page = (Word) content(word).getChildAt(0);
        assertEquals("1 / 1", counter.getText().toString());

        // The first tap moves the root type from 0 to 1, removes the counter card and makes print
        // invisible while it keeps its space; the second tap restores all three.
        click(word, R.id.bottom_page_layout_button);
        assertEquals(1, page.getCurrentRootType());
        assertEquals(View.GONE, counterCard.getVisibility());
        assertEquals(View.INVISIBLE, word.findViewById(R.id.bottom_print_button).getVisibility());
        click(word, R.id.bottom_page_layout_button);
        assertEquals(0, page.getCurrentRootType());
        assertEquals(View.VISIBLE, counterCard.getVisibility());
        assertEquals(View.VISIBLE, word.findViewById(R.id.bottom_print_button).getVisibility());

        // Blanks the counter so the check after the jump proves the jump rewrote it rather than
        // leaving the old text.
        counter.setText("");
        jumpTo(word, "1");
        assertEquals("1 / 1", counter.getText().toString());

        // The text viewer has its own counter and container ids but the same page layout toggle.
        Activity text = view(doc("plan.txt", "x"), "text/plain");
        assertEquals("1 / 1", ((TextView) text.findViewById(R.id.activity_view_number_view)).getText().toString());
        click(text, R.id.bottom_page_layout_button);
        assertEquals(1, ((Word) content(text).getChildAt(0)).getCurrentRootType());
        assertEquals(View.GONE, text.findViewById(R.id.activity_view_number_view_container).getVisibility());
        assertEquals(View.INVISIBLE, text.findViewById(R.id.bottom_print_button).getVisibility());

        // An .xlsx file sent with the older Excel type still resolves to the Office viewer with
        // its full-screen button.
        Activity sheet = view(doc("sums.xlsx", BUDGET), "application/vnd.ms-excel");
        View bars = sheet.findViewById(R.id.bottom_buttons_layout);
        // Full screen hides the action bar, the toolbar container and the bottom bar, and sets the
        // public isFullScreen flag.
        click(sheet, R.id.activity_view_screen_mode);
        assertFalse(((AppCompatActivity) sheet).getSupportActionBar().isShowing());
        assertEquals(View.GONE, sheet.findViewById(R.id.toolbar_container).getVisibility());
        assertEquals(View.GONE, bars.getVisibility());
        assertTrue(((ViewerOfficeActivity) sheet).isFullScreen);
        sheet.onBackPressed(); // Back leaves full screen first
        assertFalse(sheet.isFinishing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.toolbar_container).getVisibility());
        assertEquals(View.VISIBLE, bars.getVisibility());
    }

    @Test
    public void job3_searchFindsNextPreviousAndNotFound() throws Exception {
        // In alpha beta alpha gamma the matches start at 0 and 11 (alpha plus a space is 6
        // characters, beta plus a space 5).
        Activity text = view(doc("notes.txt", "alpha beta alpha gamma"), "text/plain");
        TextView page = pageText(text);
        EditText query = openSearch(text);
        // Typing searches at once: the first match is marked without pressing Next.
        query.setText("alpha");
        assertEquals(0, mark(page));
        searchButton(text, "Next match").performClick();
        assertEquals(11, mark(page));
        // A second Next at the last match keeps the mark at 11, so the search does not wrap back
        // to the start.
        searchButton(text, "Next match").performClick();
        assertEquals(11, mark(page));
        searchButton(text, "Previous match").performClick();
        assertEquals(0, mark(page));
        // A query with no match leaves no BackgroundColorSpan, which mark reports as -1.
        query.setText("zzz");
        assertEquals(-1, mark(page));

        Activity word = view(doc("report.docx", BUDGET), WORD);
        query = openSearch(word);
        // An upper-case query marks the lower-case word, so matching ignores case; the expected
        // start is the offset of garden in BUDGET.
        query.setText("GARDEN");
        assertEquals(BUDGET.indexOf("garden"), mark(pageText(word)));
        query.setText("zzz");
        assertEquals(-1, mark(pageText(word)));

        // Back closes the search first, then leaves the viewer
        word.onBackPressed();
        assertFalse(word.isFinishing());
        word.onBackPressed();
        assertTrue(word.isFinishing());
    }

    @Test
    public void job4_bottomButtonsReachTheirActors() throws Exception {
        Activity word = view(doc("memo.docx", BUDGET), WORD);

        // Share starts a chooser that wraps an ACTION_SEND_MULTIPLE intent, read back from the
        // application's queue of started activities.
        click(word, R.id.bottom_share_button);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        click(word, R.id.bottom_convert_pdf_button);
        // Converting to PDF opens a dialog whose texts name the target memo.pdf in the N Docs
        // folder.
        assertTrue(texts(ShadowDialog.getLatestDialog()).toString().contains("/N Docs/memo.pdf"));

        // The pinned shortcut takes the file name as its id; get(0) expects it to be the first
        // pinned shortcut.
        click(word, R.id.bottom_shortcut_button);
        assertEquals("memo.docx", word.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getId());

        // After the tap, print leaves its button disabled.
        click(word, R.id.bottom_print_button);
        assertFalse(word.findViewById(R.id.bottom_print_button).isEnabled());

        // The properties dialog lists the file's full path as one of its texts.
        click(word, R.id.bottom_properties_button);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains(new File(storage, "memo.docx").getPath()));
    }

    @Test
    public void job4_editOpensTheEditorAndTheViewerReloadsAfterASave() throws Exception {
        // This file is opened from the home screen's files list, not from another app.
        doc("todo.txt", "milk");
        Activity main = AppStart.launch(null);
        main.findViewById(R.id.fg_home_files_text).performClick();
        AppStart.settle();
        ActivityController<? extends Activity> viewer = tapInListController(main, "todo.txt");
        assertTrue(Shown.texts(viewer.get()).contains("milk"));

        click(viewer.get(), R.id.bottom_edit_button);
        // Edit starts CreateActivity with the file's full path in the path extra.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(new File(storage, "todo.txt").getPath(), edit.getStringExtra("path"));

        // The viewer is paused and stopped, as when another screen covers it, before the editor is
        // built from the captured intent.
        viewer.pause().stop();
        ActivityController<CreateActivity> editor = Robolectric.buildActivity(CreateActivity.class, edit).setup();
        EditText editText = editor.get().findViewById(R.id.fg_create_edit_text);
        // Waits until the editor shows milk, ignoring surrounding whitespace, before replacing the
        // text.
        waitUntil(() -> editText.getText().toString().trim().equals("milk"));
        editText.setText("milk and bread");
        ((Toolbar) editor.get().findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.menu_save, 0);
        // Lets the save complete before the editor is closed.
        AppStart.settle();
        editor.pause().stop().destroy();
        // Brought back through restart and resume, the viewer must show the saved text.
        viewer.restart().resume();
        AppStart.settle();
        assertTrue(Shown.texts(viewer.get()).contains("milk and bread"));
    }

    @Test
    public void job5_noPathGivesAnErrorAndFinishesAndADamagedFileTheReadError() throws Exception {
        // Both viewers get an ACTION_VIEW intent with no data and no extra.
        for (Class<? extends Activity> type : new Class[]{ViewerOfficeActivity.class, ViewerTextActivity.class}) {
            // Clears earlier toasts so toast() reads only this viewer's message.
            ShadowToast.reset();
            Activity viewer = start(type, new Intent(Intent.ACTION_VIEW));
            assertEquals("Could not load the file", toast());
            assertTrue(viewer.isFinishing());
            // No page is added before the viewer finishes.
            assertEquals(0, content(viewer).getChildCount());
        }

        // a text file renamed .docx: the engine's read error, once, and no page
        File damaged = new File(storage, "damaged.docx");
        // Plain bytes under a .docx name.
        Files.write(damaged.toPath(), "not a document".getBytes());
        Activity viewer = view(damaged, WORD);
        // Counted through ShadowLog, which keeps every android.util.Log call made during the test.
        assertEquals(1, ShadowLog.getLogsForTag("MainControl").size());
        assertEquals(0, content(viewer).getChildCount());
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void pathComesFromTheDataUriThenTheExtraThenTheRawDataString() throws Exception {
        // The space makes the encoded and plain paths differ: Uri.encode keeps '/' but turns the
        // space into %20, so each Uri form carries the escaped path and still must yield
        // file.getPath().
        File file = doc("my plan.txt", "from the data");
        File other = doc("other.txt", "from the extra");
        String encoded = Uri.encode(file.getPath(), "/");
        for (Class<? extends Activity> type : new Class[]{ViewerOfficeActivity.class, ViewerTextActivity.class}) {
            // With both a file Uri and a filePath extra, the Uri's path wins.
            Intent fileUri = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)).putExtra("filePath", other.getPath());
            assertEquals(file.getPath(), path(start(type, fileUri)));

            // a browser's content Uri that no provider answers
            Uri opera = Uri.parse("content://com.opera.browser.files" + encoded + "?tab=1");
            // With the extra present, the unanswered content Uri falls back to the extra.
            assertEquals(other.getPath(), path(start(type, new Intent(Intent.ACTION_VIEW, opera).putExtra("filePath", other.getPath()))));
            // Without the extra, the path is taken from the raw data string itself.
            assertEquals(file.getPath(), path(start(type, new Intent(Intent.ACTION_VIEW, opera))));

            Uri mini = Uri.parse("content://com.opera.mini.native/download?o=file://" + encoded);
            assertEquals(file.getPath(), path(start(type, new Intent(Intent.ACTION_VIEW, mini))));
        }
    }

    @Test
    public void jumpDialogTakesAOneBasedPageNumber() throws Exception {
        // 200 lines make the page taller than the screen, so it can scroll.
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 200; i++) lines.append("line ").append(i).append('\n');
        Activity text = view(doc("long.txt", lines.toString()), "text/plain");
        View page = content(text).getChildAt(0);
        // Scrolls 500 pixels down and checks the scroll took effect before jumping.
        page.scrollTo(0, 500);
        assertEquals(500, page.getScrollY());
        // Jumping to page 1 returns to the top, so the dialog's number is one-based.
        jumpTo(text, "1");
        assertEquals(0, page.getScrollY());

        // A .pptx sent with the older PowerPoint type; the counter is blanked so the jump must
        // rewrite it.
        Activity slides = view(doc("deck.pptx", BUDGET), "application/vnd.ms-powerpoint");
        TextView counter = slides.findViewById(R.id.activity_view_office_number_view);
        counter.setText("");
        jumpTo(slides, "1");
        assertEquals("1 / 1", counter.getText().toString());
    }

    @Test
    public void buttonsShownDependOnTheFileKind() throws Exception {
        // Each id gives one letter in this order: V when visible, G for anything else, so an
        // invisible button also reads G.
        int[] ids = {R.id.bottom_page_layout_button, R.id.bottom_jump_page_button, R.id.bottom_convert_pdf_button,
                R.id.bottom_print_button, R.id.activity_view_screen_mode};
        // page layout, jump, convert, print, full screen
        assertEquals("VVVVG", shown(view(doc("w.docx", BUDGET), WORD), ids));
        // An upper-case extension gives the same buttons as the lower-case one.
        assertEquals("VVVVG", shown(view(doc("CV.DOCX", BUDGET), WORD), ids));
        assertEquals("GGVGV", shown(view(doc("s.xls", BUDGET), "application/vnd.ms-excel"), ids));
        assertEquals("GVVVG", shown(view(doc("p.ppt", BUDGET), "application/vnd.ms-powerpoint"), ids));
        // A null type makes view target ViewerOfficeActivity directly, so only the file name
        // decides the buttons; doc writes this .dotx as raw bytes, since its extension starts with
        // none of doc, xl or pp.
        assertEquals("VVGVG", shown(view(doc("t.dotx", BUDGET), null), ids));
        // An .xlsm file is written as an XSSF workbook and shows only the full-screen button.
        assertEquals("GGGGV", shown(view(doc("m.xlsm", BUDGET), null), ids));

        int[] textIds = {R.id.bottom_edit_button, R.id.bottom_page_layout_button, R.id.bottom_print_button};
        // Letters for edit, page layout and print, in that order.
        assertEquals("VVV", shown(view(doc("n.txt", "x"), "text/plain"), textIds));
        // the app's own cached copies are not edited
        File cache = new File(storage, "com.ixrolia.reader.smartoffice/cache");
        cache.mkdirs();
        Files.write(new File(cache, "c.txt").toPath(), "x".getBytes());
        assertEquals("GVV", shown(view(new File(cache, "c.txt"), "text/plain"), textIds));
    }

    @Test
    public void engineFindEventsTellNotFoundBeginningAndEnd() throws Exception {
        // Calls the viewer's engine action handler directly with event codes and judges each
        // outcome only by the toast it leaves.
        ViewerTextActivity text = (ViewerTextActivity) view(doc("notes.txt", "alpha beta alpha"), "text/plain");
        text.doActionEvent(0x2F000000, "zzz");
        assertEquals("Text not found", ShadowToast.getTextOfLatestToast());
        // A matching find comes first, so the following codes move among the two alpha matches.
        text.doActionEvent(0x2F000000, "alpha");
        text.doActionEvent(0x2F000001, null);
        assertEquals("Reached the beginning of the document", ShadowToast.getTextOfLatestToast());
        text.doActionEvent(0x2F000002, null);
        // The last code is sent twice, and the end toast is expected only after the second.
        text.doActionEvent(0x2F000002, null);
        assertEquals("Reached the end of the document", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** Writes a file of the name's kind: Office files with one paragraph, cell or slide of text through POI. */
    private File doc(String name, String text) throws Exception {
        File file = new File(storage, name);
        // The extension is whatever follows the last dot, lower-cased, so CV.DOCX counts as docx;
        // a name with no dot uses the whole name.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        // Legacy Word files are copied from the fixture rather than built, replacing any earlier
        // copy, so their text ignores the text argument.
        if (ext.equals("doc")) {
            Files.copy(new File("src/test/data/budget.doc").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Prefix tests: doc covers docx, xl covers xls, xlsx and xlsm, pp covers ppt and pptx;
            // every other name gets the text as raw bytes in the platform charset.
            if (ext.startsWith("doc")) {
                XWPFDocument word = new XWPFDocument();
                word.createParagraph().createRun().setText(text);
                word.write(out);
            } else if (ext.startsWith("xl")) {
                // Only the exact xls extension gets the binary HSSF format; every other xl name is
                // written as XSSF.
                Workbook book = ext.equals("xls") ? new HSSFWorkbook() : new XSSFWorkbook();
                book.createSheet().createRow(0).createCell(0).setCellValue(text);
                book.write(out);
            } else if (ext.startsWith("pp")) {
                // Only the exact ppt extension gets the binary HSLF format; every other pp name is
                // written as an XMLSlideShow.
                SlideShow<?, ?> slides = ext.equals("ppt") ? new HSLFSlideShow() : new XMLSlideShow();
                slides.createSlide().createTextBox().setText(text);
                slides.write(out);
            } else {
                out.write(text.getBytes());
            }
        }
        return file;
    }

    /** Sends the file as another app does; the manifest picks the viewer. */
    private Activity view(File file, String mime) throws Exception {
        // With a type, resolveActivity picks the activity from the manifest's filters; with a null
        // type, the explicit class makes it return ViewerOfficeActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), mime);
        if (mime == null) intent.setClass(RuntimeEnvironment.getApplication(), ViewerOfficeActivity.class);
        // If nothing in the manifest matches, resolveActivity returns null and this line throws a
        // NullPointerException.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        return start(type, intent);
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        // Settles at most 60 times and stops as soon as the condition holds; it returns without
        // failing when the rounds run out, so the caller's assert reports it.
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) AppStart.settle();
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) throws Exception {
        // Sets the explicit class even after view did, so start also works with a bare intent.
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        // setup drives the activity through create, start and resume; the controller is recorded
        // before settling, so the @After method closes it even if settling throws.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        AppStart.settle();
        return controller.get();
    }

    private static ActivityController<? extends Activity> tapInListController(Activity main, String name) throws Exception {
        // the list loads on the shared task pool, which earlier tests may still keep busy
        waitUntil(() -> find(main.getWindow().getDecorView(), name) != null);
        // Searches the whole window again for the row's exact text.
        View item = find(main.getWindow().getDecorView(), name);
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        item.performClick();
        // In Robolectric the tap only queues the intent, so the test builds the named activity
        // from it itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
        started.add(controller);
        AppStart.settle();
        return controller;
    }

    private static Activity tapInList(Activity main, String name) throws Exception {
        return tapInListController(main, name).get();
    }

    private static View find(View view, String text) {
        // Depth-first in child order: returns the first TextView whose whole text equals the
        // string.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        AppStart.settle();
    }

    private static void jumpTo(Activity viewer, String number) throws Exception {
        click(viewer, R.id.bottom_jump_page_button);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Types the page number into the jump dialog's input and confirms with the positive
        // button, then settles.
        dialog.getInputEditText().setText(number);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.settle();
    }

    private static EditText openSearch(Activity viewer) throws Exception {
        ((Toolbar) viewer.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        AppStart.settle();
        // The query field is the second child of the search view's first child, so this follows
        // that layout exactly.
        return (EditText) ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.viewer_searchview)).getChildAt(0)).getChildAt(1);
    }

    private static View searchButton(Activity viewer, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the arrow button by content description within the search view; get(0) throws if
        // none has it.
        viewer.findViewById(R.id.viewer_searchview).findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** The text view of the engine's page. */
    private static TextView pageText(Activity viewer) {
        // The page view is the content's first child, and its text view is that page's first
        // child.
        return (TextView) ((ViewGroup) content(viewer).getChildAt(0)).getChildAt(0);
    }

    /** Where the search mark starts on the page, or -1. */
    private static int mark(TextView page) throws Exception {
        // Settles first, since callers read the mark right after typing or clicking.
        AppStart.settle();
        if (!(page.getText() instanceof Spanned)) return -1;
        Spanned text = (Spanned) page.getText();
        BackgroundColorSpan[] marks = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        // Only the first span returned is used; its start is the offset of the marked match.
        return marks.length == 0 ? -1 : text.getSpanStart(marks[0]);
    }

    private static ViewGroup content(Activity viewer) {
        return viewer.findViewById(R.id.activity_view_office_content);
    }

    private static String title(Activity activity) {
        // String.valueOf turns a missing title into the text null instead of throwing.
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    private static String path(Activity viewer) {
        // Reads the public mFilePath field of whichever viewer this is; any other activity type
        // fails the cast.
        return viewer instanceof ViewerOfficeActivity ? ((ViewerOfficeActivity) viewer).mFilePath : ((ViewerTextActivity) viewer).mFilePath;
    }

    private static String shown(Activity viewer, int[] ids) {
        StringBuilder kinds = new StringBuilder();
        for (int id : ids) kinds.append(viewer.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : 'G');
        return kinds.toString();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast was shown; otherwise the toast's view is expected to be a
        // TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    private static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // Collects from the dialog's whole window, so the title, body and button labels all
        // appear.
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Pre-order: a view's own text comes before its children's, and every TextView subclass,
        // buttons and edit fields included, is collected.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
