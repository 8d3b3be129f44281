/*
 * Robolectric tests for ViewActivity and the viewers it hosts for PDF, EPUB, RTF, HTML, Markdown,
 * code and plain text. A viewer is reached either by an ACTION_VIEW intent that must resolve to
 * ViewActivity through the manifest (view) or through FileOpenerUtil as a list tap does (tapped).
 * Sample files are built in shared storage with PDFBox, epublib or raw bytes. Assertions read the
 * hosted fragment, page counters, dialogs, toasts and what each WebView was given to load. The
 * FindingWebView shadow installed through @Config records each find query, step direction and
 * listener, so tests can check the requests and feed results back.
 */
package com.ixrolia.reader.smartoffice.view;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.ixrolia.reader.smartoffice.AppStart;
import com.ixrolia.reader.smartoffice.DocsApp;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.Shown;
import com.ixrolia.reader.smartoffice.host.PrintSpooler;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.service.RememberOptionService;
import com.ixrolia.reader.smartoffice.ui.activities.CreateActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewerOfficeActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewerTextActivity;
import com.ixrolia.reader.smartoffice.ui.adapter.FileOpenerUtil;
import com.ixrolia.reader.smartoffice.ui.epub.ViewEPubFragmentExt;
import com.ixrolia.reader.smartoffice.ui.epub.ViewPagerAdapter;
import com.ixrolia.reader.smartoffice.ui.epub.WebFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewCodeFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewHtmlFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewMarkDownFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewPdfFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewRtfFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.view.ViewTextFragment;
import com.ixrolia.reader.smartoffice.utils.file.DocTypeUtil;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.epub.EpubWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The document viewers, each reached from a list tap or from another app, as a person uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ViewerJobsTest.FindingWebView.class)
public class ViewerJobsTest {

    /** WebView finds in its native engine; this records what the viewer asks it to find. */
    @Implements(WebView.class)
    public static class FindingWebView extends ShadowWebView {
        /**
         * Last text passed to findAllAsync; null until a search runs on this WebView.
         */
        String query;
        /**
         * Directions of the findNext calls in order, true for forward.
         */
        final List<Boolean> steps = new ArrayList<>();
        /**
         * The viewer's find listener, which tests call to deliver results as the engine would.
         */
        WebView.FindListener listener;

        @Implementation
        protected void findAllAsync(String find) {
            // Only records the query; no matching happens here, so match counts come solely from
            // the tests' listener calls.
            query = find;
        }

        @Implementation
        protected void findNext(boolean forward) {
            steps.add(forward);
        }

        @Implementation
        protected void setFindListener(WebView.FindListener findListener) {
            listener = findListener;
        }
    }

    /**
     * The Robolectric application, used for the package manager, directories and preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppStart.prepare(null);
    }

    @After
    public void tearDown() {
        // isSaved is static and one test sets it, so it is cleared after every test to keep it
        // from carrying into the next.
        DocsApp.isSaved = false;
    }

    // ---- the jobs

    @Test
    public void pdfViewerFromAnotherApp() throws Exception {
        // Three A6 pages with one outline entry each and no password.
        File pdf = pdf("guide.pdf", null, "Frame", "Brakes", "Gears");
        ViewActivity activity = view(sent(Uri.fromFile(pdf), "application/pdf")).get();
        assertTrue(fragment(activity) instanceof ViewPdfFragment);
        PDFView pdfView = activity.findViewById(R.id.pdf_view);
        // counter waits for the document and its page moves before reading 1 / 3.
        assertEquals("1 / 3", counter(activity));

        // jump to a page; a number outside the pages is ignored
        jump(activity, "3");
        assertEquals("3 / 3", counter(activity));
        // Page 0 lies outside the one-based range 1 to 3, so the counter stays at 3 / 3.
        jump(activity, "0");
        assertEquals("3 / 3", counter(activity));

        // the index lists the outline and opens the chosen entry's page, which is remembered
        assertEquals(Arrays.asList("1. Frame", "2. Brakes", "3. Gears"), pickFromIndex(activity, 1));
        // Entry 1 is the second outline item, so the viewer lands on page 2.
        assertEquals("2 / 3", counter(activity));
        // The remembered position is the zero-based page index, 1 for page 2, stored under the
        // file's path.
        assertEquals(1, RememberOptionService.newInstance(activity).getRememberPdfPos(pdf.getPath()));

        // opened again, it goes back to the remembered page
        activity = view(sent(Uri.fromFile(pdf), "application/pdf")).get();
        assertEquals("2 / 3", counter(activity));

        pdfView = activity.findViewById(R.id.pdf_view);
        // A reopened viewer fits pages both ways; page layout switches the fit to width, alignment
        // turns off vertical swiping and day/night sets a grey 800 background.
        assertEquals(FitPolicy.BOTH, pdfView.getPageFitPolicy());
        activity.findViewById(R.id.bottom_page_layout_button).performClick();
        assertEquals(FitPolicy.WIDTH, pdfView.getPageFitPolicy());
        activity.findViewById(R.id.bottom_alignment_button).performClick();
        assertFalse(pdfView.isSwipeVertical());
        activity.findViewById(R.id.bottom_day_night_button).performClick();
        assertEquals(ContextCompat.getColor(activity, R.color.md_grey_800), ((ColorDrawable) pdfView.getBackground()).getColor());
    }

    @Test
    public void protectedPdfFromListAsksForItsPasswordAndABrokenOneClosesTheViewer() throws Exception {
        // A password-locked two-page PDF opened through a list tap.
        ViewActivity activity = tapped(DocType.PDF_TEXT_RTF, pdf("locked.pdf", "secret", "Only", "Two")).get();
        for (String password : new String[]{"wrong", "secret"}) {
            // Waits up to 30 settles for a MaterialDialog; the reset after each answer clears the
            // latest dialog, so after the wrong password the wait only ends when a new password
            // dialog appears.
            for (int wait = 0; wait < 30 && !(ShadowDialog.getLatestDialog() instanceof MaterialDialog); wait++) AppStart.settle();
            assertEquals(activity.getString(R.string.lbl_password), dialogTitle());
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            dialog.getInputEditText().setText(password);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            ShadowDialog.reset();
        }
        // Only after the right password does the viewer show 1 / 2 and stay open.
        assertEquals("1 / 2", counter(activity));
        assertFalse(activity.isFinishing());

        // A file holding only a PDF header is broken: the viewer shows the open-file error and
        // finishes.
        activity = tapped(DocType.PDF_TEXT_RTF, shared("broken.pdf", "%PDF-1.4\n")).get();
        AppStart.settle();
        assertEquals(activity.getString(R.string.err_open_file), toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void epubViewerFromList() throws Exception {
        // Three chapters whose bodies read Dawn comes, Noon comes and Dusk comes.
        File book = epub("tale.epub", "Dawn", "Noon", "Dusk");
        ViewActivity activity = tapped(DocType.EBOOK, book).get();
        assertTrue(fragment(activity) instanceof ViewEPubFragmentExt);
        ViewPager pager = activity.findViewById(R.id.epub_view_pager);
        // One pager page per chapter.
        assertEquals(3, pager.getAdapter().getCount());
        // The counter adds the share read: 1 of 3 shows as 33.33 %, with two decimals.
        assertEquals("1 / 3 (33.33 %)", text(activity, R.id.epub_view_number_view));
        assertTrue(loaded(page(pager, 0)).contains("Dawn comes"));

        // Index entry 2 is the third chapter, so the pager moves to item 2.
        assertEquals(Arrays.asList("Dawn", "Noon", "Dusk"), pickFromIndex(activity, 2));
        AppStart.settle();
        assertEquals(2, pager.getCurrentItem());
        // 3 of 3 shows as 100 % with no decimals, so trailing zeros are dropped.
        assertEquals("3 / 3 (100 %)", text(activity, R.id.epub_view_number_view));

        menu(activity, R.id.menu_search);
        search(activity).setText("comes");
        clickDescribed(activity, "Next match");
        // The find goes to the WebView of the current page, item 2, and the one Next is recorded
        // as a forward step.
        FindingWebView dusk = Shadow.extract(page(pager, 2));
        assertEquals("comes", dusk.query);
        assertEquals(Arrays.asList(true), dusk.steps);
    }

    @Test
    public void rtfHtmlMarkdownAndCodeViewers() throws Exception {
        String[][] kinds = {
                // name, type, content, what the page shows, editor type (none for RTF)
                {"memo.rtf", "text/rtf", "{\\rtf1\\ansi Hello {\\b bold} world\\par}", "Hello <b>bold</b> world", null},
                {"page.html", "text/html", "<html><body><h1>Hello world</h1></body></html>", "<h1>Hello world</h1>", "1"},
                {"read.md", "text/markdown", "# Hello\n\nsome *world*", "<em>world</em>", "0"},
                {"Main.java", "text/x-java", "class Main { String world; }", "class Main { String world; }", "0"}};
        // Even rows come from another app and odd rows from a list tap, so RTF and Markdown arrive
        // by intent while HTML and Java arrive by tap.
        for (int i = 0; i < kinds.length; i++) {
            String[] kind = kinds[i];
            File file = shared(kind[0], kind[2]);
            ActivityController<ViewActivity> controller = i % 2 == 0
                    ? view(sent(Uri.fromFile(file), kind[1])) : tapped(DocType.MARKUP_CODE_EBOOK, file);
            ViewActivity activity = controller.get();
            // The first WebView in the window is where each of these viewers renders its page.
            WebView web = first(activity.getWindow().getDecorView(), WebView.class);
            // RTF is turned into HTML on the shared task pool, which earlier tests may still keep busy
            for (int wait = 0; wait < 30 && !loaded(web).contains(kind[3]); wait++) AppStart.settle();
            // The loaded HTML must contain the row's expected fragment, such as the bold markup
            // for the RTF or the em element for the Markdown.
            assertTrue(kind[0], loaded(web).contains(kind[3]));

            menu(activity, R.id.menu_search);
            // Typing in the search bar hands the word to findAllAsync.
            search(activity).setText("world");
            FindingWebView finding = Shadow.extract(web);
            assertEquals("world", finding.query);
            // Reports ordinal 1 of 3 matches; the bar shows it one-based as 2/3.
            finding.listener.onFindResultReceived(1, 3, true);
            assertTrue(Shown.texts(activity).contains("2/3"));
            clickDescribed(activity, "Previous match");
            clickDescribed(activity, "Next match");
            // Previous then Next reach findNext as false then true.
            assertEquals(Arrays.asList(false, true), finding.steps);
            // A result with no matches clears the 2/3 text.
            finding.listener.onFindResultReceived(0, 0, true);
            assertFalse(Shown.texts(activity).contains("2/3"));

            // The RTF row has no edit button, so that row ends after the search checks.
            if (kind[4] == null) {
                assertNull(activity.findViewById(R.id.bottom_edit_button));
                continue;
            }
            activity.findViewById(R.id.bottom_edit_button).performClick();
            Intent edit = shadowOf(activity).getNextStartedActivity();
            assertEquals(CreateActivity.class.getName(), edit.getComponent().getClassName());
            // The type extra must equal the row's editor column: 1 for the HTML row, 0 for
            // Markdown and Java.
            assertEquals(Integer.parseInt(kind[4]), edit.getIntExtra("type", -1));
            assertEquals(file.getPath(), edit.getStringExtra("path"));

            // the editor saved a change: the viewer shows it when it comes back
            Files.write(file.toPath(), kind[2].replace("world", "saved").getBytes());
            DocsApp.isSaved = true;
            // A pause and resume reloads the changed text and lowers the flag again.
            controller.pause().resume();
            assertTrue(kind[0], loaded(web).contains(kind[3].replace("world", "saved")));
            assertFalse(DocsApp.isSaved);
        }
    }

    @Test
    public void rtfViewerLeftWhileItReadsTheFileLoadsNothingAfterwards() throws Exception {
        view(sent(Uri.fromFile(shared("memo.rtf", "{\\rtf1 Hi}")), "text/rtf")); // the first viewer of a run is slow to start
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi ");
        // 150,000 paragraphs make the file large, so the viewer is destroyed while the file is
        // still being read.
        for (int line = 0; line < 150000; line++) rtf.append("Line ").append(line).append("\\par ");
        // Built directly rather than through view, so no settle runs between setup and the
        // destroy.
        Intent intent = sent(Uri.fromFile(shared("long.rtf", rtf + "}")), "text/rtf").setClassName(app, ViewActivity.class.getName());
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class, intent).setup();
        WebView web = first(controller.get().getWindow().getDecorView(), WebView.class);
        controller.pause().stop().destroy();
        // Eight settles give any background read time to finish; the WebView must still have
        // loaded nothing.
        for (int wait = 0; wait < 8; wait++) AppStart.settle();
        assertTrue(loaded(web).isEmpty());
    }

    @Test
    public void textViewerShowsTextAndPrints() throws Exception {
        File log = shared("build.log", "step one\nstep two");
        // A .log file opened with the PDF_TEXT_RTF kind lands in the plain text fragment.
        ViewActivity activity = tapped(DocType.PDF_TEXT_RTF, log).get();
        assertTrue(fragment(activity) instanceof ViewTextFragment);
        assertTrue(Shown.texts(activity).contains("step one\nstep two"));

        // print makes a PDF of the text in the app's cache, none beside the user's file, and spools that
        menu(activity, R.id.menu_print);
        // The print PDF is the file name plus .pdf in the cache directory, one page for this short
        // text.
        try (PDDocument pdf = PDDocument.load(new File(app.getCacheDir(), "build.log.pdf"))) {
            assertEquals(1, pdf.getNumberOfPages());
        }
        // The spooled job name is that PDF's name, an underscore and digits.
        assertTrue(PrintSpooler.names.get(0).matches("build\\.log\\.pdf_\\d+"));
        assertFalse(new File(log.getPath() + ".pdf").exists());
    }

    @Test
    public void openDocumentSurvivesRotation() throws Exception {
        // another app shares a page through its FileProvider: the viewer reads a copy of it
        File sentFile = new File(app.getFilesDir(), "outbox/story.html");
        // The file lives in the app's own files directory and is served through the FileProvider
        // built in provided.
        sentFile.getParentFile().mkdirs();
        Files.write(sentFile.toPath(), "<p>Once upon a time</p>".getBytes());
        ActivityController<ViewActivity> controller = view(sent(provided(sentFile), "text/html"));
        // The viewer works on a copy placed under the cache directory.
        File copy = new File(controller.get().getmFilePath());
        assertTrue(copy.getPath().startsWith(app.getCacheDir().getPath()));

        // recreate destroys and rebuilds the activity as a configuration change does; the copy
        // must survive it, unlike the close in viewActivityResolvesThePathInOrder.
        controller.recreate();
        AppStart.settle();
        ViewActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        // Title, fragment and loaded content all come back unchanged after the rebuild.
        assertEquals("story.html", String.valueOf(activity.getSupportActionBar().getTitle()));
        assertTrue(fragment(activity) instanceof ViewHtmlFragment);
        assertEquals("<p>Once upon a time</p>", loaded(activity.findViewById(R.id.html_text)));
        assertTrue(copy.exists());

        // a book keeps its page and the counter tells it
        controller = tapped(DocType.EBOOK, epub("tale.epub", "Dawn", "Noon", "Dusk"));
        ((ViewPager) controller.get().findViewById(R.id.epub_view_pager)).setCurrentItem(1);
        // The pager was moved to item 1 before the rebuild and must stay there, the counter
        // showing 2 of 3 at 66.67 %.
        controller.recreate();
        AppStart.settle();
        activity = controller.get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.epub_view_pager)).getCurrentItem());
        assertEquals("2 / 3 (66.67 %)", text(activity, R.id.epub_view_number_view));
    }

    // ---- the rules they rest on

    @Test
    public void pdfPageIsRememberedWithThePageNumberHidden() throws Exception {
        // Turns off the page-number option in the default shared preferences, named after the
        // package; commit writes it before the viewer starts.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putBoolean(app.getString(R.string.key_option_display_pdf_page), false).commit();
        File pdf = pdf("slides.pdf", null, "One", "Two", "Three");
        ViewActivity activity = view(sent(Uri.fromFile(pdf), "application/pdf")).get();
        assertFalse(activity.findViewById(R.id.pdf_view_number_view_container).isShown());
        PDFView pdfView = activity.findViewById(R.id.pdf_view);
        // Waits up to 30 settles for the document to report its pages before jumping.
        for (int wait = 0; wait < 30 && pdfView.getPageCount() == 0; wait++) AppStart.settle();

        // Jumps on the PDFView directly, without the dialog, to index 2; that index is remembered
        // even with the counter hidden.
        pdfView.jumpTo(2);
        AppStart.settle();
        assertEquals(2, RememberOptionService.newInstance(activity).getRememberPdfPos(pdf.getPath()));
    }

    @Test
    public void listTapOpensTheViewerOfTheDocumentKind() throws Exception {
        Activity main = AppStart.launch(null);
        String[][] kinds = {
                {"notes.txt", ViewerTextActivity.class.getName()},
                {"report.docx", ViewerOfficeActivity.class.getName()},
                {"guide.pdf", ViewActivity.class.getName()},
                {"memo.rtf", ViewActivity.class.getName()},
                {"style.css", ViewActivity.class.getName()},
                {"Main.java", ViewActivity.class.getName()},
                {"tale.epub", ViewActivity.class.getName()}};
        // Each name's kind comes from DocTypeUtil, and the started intent must name the expected
        // activity and carry the path.
        for (String[] kind : kinds) {
            // the Recent list takes the kind from the name
            FileOpenerUtil.open(main, DocTypeUtil.createDocType(kind[0]), "/docs/" + kind[0]);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(kind[0], kind[1], intent.getComponent().getClassName());
            // The path is read back through getData, so the opener passes it as a Uri.
            assertEquals("/docs/" + kind[0], intent.getData().getPath());
        }
    }

    @Test
    public void viewActivityChoosesTheViewerByExtension() throws Exception {
        AppStart.prepare(null);
        // Expected fragment per extension; here .htm and .txt go to the code fragment and .py to
        // the plain text fragment.
        Object[][] kinds = {
                {"read.md", ViewMarkDownFragment.class},   // also a code kind: Markdown comes first
                {"data.xml", ViewHtmlFragment.class},      // also a code kind: HTML comes first
                {"page.htm", ViewCodeFragment.class},
                {"notes.txt", ViewCodeFragment.class},
                {"run.py", ViewTextFragment.class}};
        for (Object[] kind : kinds) {
            File file = shared((String) kind[0], "text");
            // Started with only a file Uri and no type, so the fragment choice rests on the
            // extension alone.
            ViewActivity activity = started(new Intent(app, ViewActivity.class).setData(Uri.fromFile(file))).get();
            assertEquals((String) kind[0], kind[1], fragment(activity).getClass());
        }
    }

    @Test
    public void viewActivityResolvesThePathInOrder() throws Exception {
        AppStart.prepare(null);
        // 1. a content Uri whose provider gives a readable file: that file, kept when the viewer closes
        File shared = shared("shared.html", "<p>shared</p>");
        // A MediaStore content Uri that the test expects to resolve to the shared.html just
        // written; that file is used in place.
        ActivityController<ViewActivity> controller = view(sent(Uri.parse("content://media/external/file/1"), "text/html"));
        assertEquals(shared.getPath(), controller.get().getmFilePath());
        // Finishing before the lifecycle ends makes this a real close, and the user's own file
        // must survive it.
        controller.get().finish();
        controller.pause().stop().destroy();
        assertTrue(shared.exists());

        // 2. a content Uri without a file: a copy under its display name, deleted when the viewer closes
        File sentFile = new File(app.getFilesDir(), "out/sent.md");
        sentFile.getParentFile().mkdirs();
        Files.write(sentFile.toPath(), "# sent".getBytes());
        // A FileProvider Uri gives no readable file path, so the viewer copies it to
        // content/sent.md under the cache, keeping the display name.
        controller = view(sent(provided(sentFile), "text/markdown"));
        File copy = new File(controller.get().getmFilePath());
        assertEquals(new File(app.getCacheDir(), "content/sent.md"), copy);
        assertTrue(fragment(controller.get()) instanceof ViewMarkDownFragment);
        controller.get().finish();
        controller.pause().stop().destroy();
        // Closing removes the copy but not the sender's file.
        assertFalse(copy.exists());
        assertTrue(sentFile.exists());

        // 3. no Uri: the "filePath" extra
        ViewActivity activity = started(new Intent(app, ViewActivity.class).putExtra("filePath", shared.getPath())).get();
        assertEquals(shared.getPath(), activity.getmFilePath());

        // 4. nothing to open: an error, and the viewer closes
        activity = started(new Intent(app, ViewActivity.class)).get();
        // The load error message and a finishing activity both follow.
        assertEquals(activity.getString(R.string.err_msg_load_file), toast());
        assertTrue(activity.isFinishing());
    }

    // ---- helpers

    private File shared(String name, String content) throws Exception {
        // Writes the content as UTF-8 under the storage root, overwriting any earlier file of that
        // name.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    /** A PDF in shared storage made with PDFBox: a page and an outline entry for each title, locked by a password if given. */
    private File pdf(String name, String password, String... titles) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (PDDocument document = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            for (String title : titles) {
                // A6 pages; each outline item points at its own page, so index entry n opens page
                // n + 1.
                PDPage page = new PDPage(PDRectangle.A6);
                document.addPage(page);
                PDOutlineItem item = new PDOutlineItem();
                item.setTitle(title);
                item.setDestination(page);
                outline.addLast(item);
            }
            document.getDocumentCatalog().setDocumentOutline(outline);
            if (password != null) {
                // The same password serves as owner and user password with default permissions, so
                // opening the file needs it.
                document.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
            }
            document.save(file);
        }
        return file;
    }

    private File epub(String name, String... chapters) throws Exception {
        Book book = new Book();
        book.getMetadata().addTitle("Tale");
        for (int i = 0; i < chapters.length; i++) {
            // Each chapter is a minimal XHTML page titled with the chapter name, whose body reads
            // the name followed by comes.
            String html = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + chapters[i]
                    + "</title></head><body><p>" + chapters[i] + " comes</p></body></html>";
            // Sections are added in order as c0.html, c1.html and so on, which sets the pager
            // order and the index titles.
            book.addSection(chapters[i], new Resource(html.getBytes("UTF-8"), "c" + i + ".html"));
        }
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            new EpubWriter().write(book, out);
        }
        return file;
    }

    /** The Uri another app's FileProvider gives for its file. */
    private Uri provided(File file) {
        // The authority is the package name plus .fileprovider and must match a provider entry in
        // the manifest.
        String authority = app.getPackageName() + ".fileprovider";
        // Builds and registers a FileProvider for that authority with Robolectric, so the viewer
        // can open the Uri it receives.
        Robolectric.buildContentProvider(FileProvider.class)
                .create(app.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA));
        // getUriForFile maps the file to a content Uri under a path listed in the provider's
        // meta-data.
        return FileProvider.getUriForFile(app, authority, file);
    }

    private static Intent sent(Uri uri, String type) {
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
    }

    /** Starts the activity the manifest gives the intent, as the system does for another app. */
    private ActivityController<ViewActivity> view(Intent intent) throws Exception {
        AppStart.prepare(null);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // Fails at once if the manifest sends the intent anywhere other than ViewActivity.
        assertEquals(ViewActivity.class.getName(), info.activityInfo.name);
        intent.setClassName(app, info.activityInfo.name);
        return started(intent);
    }

    /** A tap on the document in one of the app's lists. */
    private ActivityController<ViewActivity> tapped(DocType type, File file) throws Exception {
        Activity main = AppStart.launch(null);
        // FileOpenerUtil only queues the start intent in Robolectric; the viewer is built from it
        // below.
        FileOpenerUtil.open(main, type, file.getPath());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), intent.getComponent().getClassName());
        return started(intent);
    }

    private static ActivityController<ViewActivity> started(Intent intent) throws Exception {
        // setup takes the activity to the resumed state; these controllers are not recorded for
        // any teardown.
        ActivityController<ViewActivity> controller = Robolectric.buildActivity(ViewActivity.class, intent).setup();
        AppStart.settle();
        return controller;
    }

    private static Fragment fragment(ViewActivity activity) {
        // The hosted viewer fragment sits in the activity_view_content container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_view_content);
    }

    private static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : String.valueOf(((TextView) toast.getView()).getText());
    }

    private static String dialogTitle() {
        // Expects the latest dialog to be a MaterialDialog; any other dialog fails the cast.
        return String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText());
    }

    private static String loaded(WebView webView) {
        // Only the last loadDataWithBaseURL call counts; a WebView never given data yields empty
        // text, so contains checks on it fail.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(webView).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    private static WebView page(ViewPager pager, int position) {
        // Reads the WebView of the fragment the adapter holds at that position.
        return ((WebFragment) ((ViewPagerAdapter) pager.getAdapter()).getItem(position)).getWebView();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View view, Class<T> type) {
        // Depth-first, returning the view itself when it matches before looking at its children.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Chooses a toolbar menu item as a tap on it does. */
    private static void menu(Activity activity, int id) throws Exception {
        ((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().performIdentifierAction(id, 0);
        AppStart.settle();
    }

    private static EditText search(Activity activity) {
        View bar = activity.findViewById(R.id.viewer_searchview);
        // The search bar must already be visible; the field is its first EditText.
        assertTrue(bar.isShown());
        return first(bar, EditText.class);
    }

    private static void clickDescribed(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        // Searches the whole window by content description and clicks the first view found.
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** Lets the PDF viewer decode in the background and finish its page moves, and reads its page counter. */
    /** Opens the viewer's index, taps the entry at the position and returns the titles the index listed. */
    private static List<CharSequence> pickFromIndex(Activity activity, int entry) {
        activity.findViewById(R.id.bottom_index_button).performClick();
        MaterialDialog index = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = index.getRecyclerView();
        // The dialog's list is measured and laid out by hand at 500 by 1000, so its rows exist as
        // children before one is clicked.
        items.measure(0, 0);
        items.layout(0, 0, 500, 1000);
        items.getChildAt(entry).performClick();
        // Returns the item titles the dialog was built with, not the rows drawn.
        return index.getItems();
    }

    private static String counter(Activity activity) throws Exception {
        // Waits up to 30 settles for the counter to show any text, then moves the main looper's
        // clock one second ahead and settles again, so page moves in progress end before the read.
        for (int wait = 0; wait < 30 && text(activity, R.id.pdf_view_number_view).isEmpty(); wait++) AppStart.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppStart.settle();
        return text(activity, R.id.pdf_view_number_view);
    }

    /** Types a page number into the viewer's jump dialog and confirms it. */
    private static void jump(Activity activity, String page) throws Exception {
        // jump does not settle; callers read the result through counter, which waits.
        activity.findViewById(R.id.bottom_jump_page_button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Checks the dialog is the page-number prompt before typing into it.
        assertEquals(activity.getString(R.string.lbl_page_number), dialogTitle());
        dialog.getInputEditText().setText(page);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }
}
