/*
 * Drives the app on Robolectric the way a user would. Each test writes small files with chosen
 * sizes and ages into external storage, launches the main screen and taps views found by their
 * visible text, then checks titles, lists, started intents and stored state. A second group checks
 * the rules under those screens: which files each type selects, how sort choices flip and are
 * saved, how the recent store is pruned, and how counts behave. The helpers have three jobs: put
 * and remember create files and recent entries, collect, find, row and tap locate and click views
 * by text, and animate runs frames and draws the window so drawer and spinner animations can
 * finish.
 */
package com.ixrolia.reader.smartoffice;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.models.DocItem;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.models.RecentItem;
import com.ixrolia.reader.smartoffice.providers.DocCacheProvider;
import com.ixrolia.reader.smartoffice.providers.DocFileProvider;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.service.SearchService;
import com.ixrolia.reader.smartoffice.ui.activities.AboutActivity;
import com.ixrolia.reader.smartoffice.ui.activities.SearchActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewerOfficeActivity;
import com.ixrolia.reader.smartoffice.ui.activities.ViewerTextActivity;
import com.ixrolia.reader.smartoffice.ui.activities.clouds.BoxNetActivity;
import com.ixrolia.reader.smartoffice.ui.activities.clouds.OneDriveActivity;
import com.ixrolia.reader.smartoffice.ui.adapter.HomeRecentItemAdapter;
import com.ixrolia.reader.smartoffice.ui.fragments.DocsFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.FileTabFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.OfficeTabFragment;
import com.ixrolia.reader.smartoffice.ui.fragments.RecentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, drawer, the lists by type, Recent and Search, run from the launcher as a person does, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp-mdpi")
public class DocumentListsJobsTest {
    /**
     * One day in milliseconds (86,400,000), used to backdate file modification times and
     * recent-entry times.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * External storage root. Every file put writes lives under it, and expected intent data paths
     * are built from it.
     */
    private File storage;

    /**
     * Runs before each test. AppStart.prepare(null) is called first, and storage is read
     * afterwards.
     */
    @Before
    public void freshState() throws Exception {
        AppStart.prepare(null);
        storage = Environment.getExternalStorageDirectory();
    }

    // ---- jobs, as a person runs them

    @Test
    public void launchShowsCountsRecentStripAndOfficeCardsWhichOpenTheirLists() throws Exception {
        // Every home card gets one file, each 10 bytes and one day old, so every count shown is 1
        // except the RTF count.
        put("report.pdf", 10, DAY);
        File notes = put("notes.txt", 10, DAY);
        put("page.html", 10, DAY);
        put("plan.docx", 10, DAY);
        put("calc.ods", 10, DAY);
        // The history entry is added before launch so the home recent strip can show notes.txt.
        RecentService.newInstance().addHistory(notes.getPath());
        Activity main = AppStart.launch(null);

        List<String> shown = Shown.texts(main);
        // containsAll checks only presence, not order. "RTF : 0" shows that a type with no files
        // still gets its card with a zero count.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("PDF : 1", "Text : 1", "RTF : 0", "Markup : 1",
                "notes.txt", "Microsoft Office", "Word : 1", "OpenOffice / LibreOffice", "Calc : 1")));

        // The card label with its count is the tap target, and the list it opens carries the
        // combined title.
        tap(root(main), "Markup : 1");
        assertEquals("Markup, Code, eBook", title(main));
        assertTrue(Shown.texts(main).contains("page.html"));

        // Back returns to home. settle runs before the next lookup, as tap does after each click.
        main.onBackPressed();
        AppStart.settle();
        tap(root(main), "OpenOffice / LibreOffice");
        assertEquals("OpenOffice / LibreOffice", title(main));
        assertTrue(Shown.texts(main).containsAll(Arrays.asList("Writer", "Calc", "Impress", "calc.ods")));
    }

    @Test
    public void drawerShowsEveryEntryWithCountBadgesAndOpensWhatItsIdOpens() throws Exception {
        // commit writes the preference synchronously before launch, so the drawer sees the
        // count-badge option when it is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_option_display_menu_file_count", true).commit();
        put("report.pdf", 10, DAY);
        put("notes.txt", 10, DAY);
        put("calc.ods", 10, DAY);
        put("memo.hwp", 10, DAY);
        put("Main.java", 10, DAY);
        Activity main = AppStart.launch(null);

        View drawer = openDrawer(main);
        // Recent is 0 because nothing was opened. The slash badges give one count per sub-type in
        // title order: pdf/txt/rtf is 1/1/0, and html/java/epub is 0/1/0 because only Main.java
        // exists.
        assertEquals(Arrays.asList("Recent", "0"), texts(row(drawer, "Recent")));
        assertEquals(Arrays.asList("Microsoft Office", "0"), texts(row(drawer, "Microsoft Office")));
        assertEquals(Arrays.asList("OpenOffice / LibreOffice", "1"), texts(row(drawer, "OpenOffice / LibreOffice")));
        assertEquals(Arrays.asList("Hancom Office", "1"), texts(row(drawer, "Hancom Office")));
        assertEquals(Arrays.asList("PDF, Text, RTF", "1/1/0"), texts(row(drawer, "PDF, Text, RTF")));
        assertEquals(Arrays.asList("Markup, Code, eBook", "0/1/0"), texts(row(drawer, "Markup, Code, eBook")));
        // These entries only need to be present, since they carry no count badge.
        for (String entry : new String[]{"Google Drive", "OneDrive", "Box", "About"}) {
            assertNotNull(entry, find(drawer, entry));
        }

        tap(drawer, "Hancom Office");
        assertEquals("Hancom Office", title(main));
        assertTrue(Shown.texts(main).contains("memo.hwp"));
        // Each pair holds a drawer entry and the fragment class it must place in
        // activity_main_content.
        Object[][] lists = {{"Recent", RecentFragment.class}, {"OpenOffice / LibreOffice", OfficeTabFragment.class},
                {"Markup, Code, eBook", FileTabFragment.class}};
        for (Object[] list : lists) {
            tap(openDrawer(main), (String) list[0]);
            assertEquals(list[0], title(main));
            assertEquals(list[1], ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.activity_main_content).getClass());
        }
        // After the loop the Markup, Code, eBook list is showing, so Main.java must appear there.
        assertTrue(Shown.texts(main).contains("Main.java"));
        // These entries start another activity instead of swapping the content.
        // getNextStartedActivity consumes each intent, so every check sees its own.
        Object[][] screens = {{"OneDrive", OneDriveActivity.class}, {"Box", BoxNetActivity.class}, {"About", AboutActivity.class}};
        for (Object[] screen : screens) {
            tap(openDrawer(main), (String) screen[0]);
            assertEquals(((Class<?>) screen[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // No such package is installed here, so this entry falls back to the store page URI.
        tap(openDrawer(main), "Google Drive");
        assertEquals("market://details?id=com.google.android.apps.docs", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void googleDriveOpensTheInstalledAppElseItsStorePage() throws Exception {
        // The first tap comes from the home screen with no package installed, so a VIEW intent for
        // the store page is expected.
        Activity main = AppStart.launch(null);
        tap(root(main), "Google Drive");
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.google.android.apps.docs", store.getDataString());

        // Registers a package whose activity has a MAIN/LAUNCHER filter, so a launch intent can
        // resolve. The same tap must then start that component instead of the store page.
        ComponentName drive = new ComponentName("com.google.android.apps.docs", "com.google.android.apps.docs.Launcher");
        PackageInfo info = new PackageInfo();
        info.packageName = drive.getPackageName();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = drive.getPackageName();
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        packages.installPackage(info);
        packages.addActivityIfNotPresent(drive);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(drive, launcher);

        tap(root(main), "Google Drive");
        assertEquals(drive, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void textTabListsSortsKeepsTheChoiceRefreshesOnSwipeAndOpensOnTap() throws Exception {
        // Sizes and ages both run banana, cherry, Apple. The first order therefore fits either
        // newest-first or largest-first, and the name sort then gives a different order.
        put("banana.txt", 300, DAY);
        put("Apple.txt", 100, 3 * DAY);
        put("cherry.txt", 200, 2 * DAY);
        put("report.pdf", 10, DAY);
        Activity main = AppStart.launch(null);
        tap(root(main), "Text : 3");
        assertEquals("PDF, Text, RTF", title(main));
        assertEquals(Arrays.asList("banana.txt", "cherry.txt", "Apple.txt"), names(docs(main, DocType.TEXT)));

        // The name sort puts Apple.txt first.
        sortBy(main, "Name");
        assertEquals(Arrays.asList("Apple.txt", "banana.txt", "cherry.txt"), names(docs(main, DocType.TEXT)));

        // date.txt has age 0 and is created after the list loaded, so only the swipe refresh can
        // bring it in. Under the name sort it lands last.
        put("date.txt", 10, 0);
        swipeDown(main, docs(main, DocType.TEXT).getView());
        assertEquals(Arrays.asList("Apple.txt", "banana.txt", "cherry.txt", "date.txt"), names(docs(main, DocType.TEXT)));

        // A second launch with no sortBy still shows name order, which proves the choice was saved
        // rather than held in the first activity.
        Activity again = AppStart.launch(null);
        tap(root(again), "Text : 4");
        assertEquals(Arrays.asList("Apple.txt", "banana.txt", "cherry.txt", "date.txt"), names(docs(again, DocType.TEXT)));

        // Tapping a text file must start the text viewer with the file's full path as the intent
        // data.
        tap(docs(again, DocType.TEXT).getView(), "cherry.txt");
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(ViewerTextActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(new File(storage, "cherry.txt").getPath(), opened.getDataString());
    }

    @Test
    public void officeListEmptiesOnSwipeOnceItsLastFileIsGone() throws Exception {
        // The office list holds only plan.docx. Once that file is deleted, the refresh must clear
        // the list.
        File plan = put("plan.docx", 10, DAY);
        Activity main = AppStart.launch(null);
        tap(root(main), "Microsoft Office");
        assertTrue(Shown.texts(main).contains("plan.docx"));

        assertTrue(plan.delete());
        swipeDown(main, main.findViewById(R.id.fg_list_swipe_refresh_layout));
        assertFalse(Shown.texts(main).contains("plan.docx"));
    }

    @Test
    public void recentListsOpenedDocumentsByDayNewestFirstSortsAndRemovesOne() throws Exception {
        // alpha.txt is recorded as opened three days ago straight in the store. zulu.txt is opened
        // through the list below, so it is recorded today.
        File alpha = put("alpha.txt", 10, DAY);
        put("zulu.txt", 20, DAY);
        remember(alpha, 3 * DAY);
        Activity main = AppStart.launch(null);
        tap(root(main), "Text : 2");
        tap(docs(main, DocType.TEXT).getView(), "zulu.txt");
        main.onBackPressed();
        AppStart.settle();

        tap(openDrawer(main), "Recent");
        // The day header uses the pattern "MMM dd, yyyy" in the default locale for the date three
        // days back, while today's group is headed "Today". Groups run newest first.
        String day = new java.text.SimpleDateFormat("MMM dd, yyyy").format(new java.util.Date(System.currentTimeMillis() - 3 * DAY));
        assertEquals(Arrays.asList("Today", "zulu.txt", day, "alpha.txt"), recentTexts(main));

        // After sorting by name the day headers disappear and only the names remain, in name
        // order.
        sortBy(main, "Name");
        assertEquals(Arrays.asList("alpha.txt", "zulu.txt"), recentTexts(main));

        // The row's popup icon opens a dialog. "Remove" is tapped in it, then the confirming
        // dialog's positive button.
        row(root(main), "zulu.txt").findViewById(R.id.fg_list_item_popup_iv).performClick();
        AppStart.settle();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Remove");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.settle();
        assertEquals(Arrays.asList("alpha.txt"), recentTexts(main));
        // The stored history must shrink as well, not only the list on screen.
        assertEquals(1, RecentService.newInstance().getHistories().size());
    }

    @Test
    public void searchListsMatchesPerTypeTabHighlightedAndOpensOnTap() throws Exception {
        // The upper-case query "PLAN" must match MyPlan.docx and plan.txt but not other.txt.
        put("MyPlan.docx", 10, DAY);
        put("plan.txt", 10, DAY);
        put("other.txt", 10, DAY);
        Activity main = AppStart.launch(null);
        // Robolectric does not start the activity a click requests. The test builds SearchActivity
        // from the captured intent.
        shadowOf(main).clickMenuItem(R.id.menu_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = firstOf(root(search), EditText.class);
        input.setText("PLAN");
        // IME_ACTION_SEARCH submits the query as the keyboard's search key would.
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        AppStart.settle();

        TextView match = find(root(search), "MyPlan.docx");
        // Exactly one colour span is expected. In "MyPlan.docx" it runs from 2 to an exclusive 6,
        // which covers "Plan" for the query "PLAN", so the highlight ignores case.
        ForegroundColorSpan[] spans = ((Spanned) match.getText()).getSpans(0, match.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, ((Spanned) match.getText()).getSpanStart(spans[0]));
        assertEquals(6, ((Spanned) match.getText()).getSpanEnd(spans[0]));

        // Only the tab fragment whose "position" argument is 4 is checked, and it must list just
        // plan.txt.
        tap(root(search), "Text");
        for (Fragment tab : ((AppCompatActivity) search).getSupportFragmentManager().getFragments()) {
            if (tab.getArguments().getInt("position") == 4) assertEquals(Arrays.asList("plan.txt"), names(tab.getView()));
        }

        // Tapping an office result must start the office viewer with the file's path.
        tap(root(search), "MyPlan.docx");
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(ViewerOfficeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(new File(storage, "MyPlan.docx").getPath(), opened.getDataString());
    }

    @Test
    public void listButtonHidesAgainOnScrollingDownAfterItShowedAtRest() throws Exception {
        // Fifty files make the list long enough to scroll.
        for (int i = 0; i < 50; i++) put("note" + i + ".txt", 10, DAY);
        Activity main = AppStart.launch(null);
        tap(root(main), "Text : 50");
        RecyclerView list = docs(main, DocType.TEXT).getView().findViewById(R.id.fg_list_rv);
        // the speed dial's main button, after the layout of its menu's buttons
        View fab = ((ViewGroup) main.findViewById(R.id.fab)).getChildAt(1);
        // A smooth scroll followed by two idle seconds lets the list come to rest, and at rest the
        // button must be visible.
        list.smoothScrollBy(0, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, fab.getVisibility());

        // Two small scrolls down with no idle between them must hide the button again.
        list.scrollBy(0, 50);
        list.scrollBy(0, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Either INVISIBLE or GONE passes.
        assertTrue(fab.getVisibility() != View.VISIBLE);
    }

    @Test
    public void searchKeepsTheSubmittedQueryInItsHistory() throws Exception {
        // Built with no intent. After the query is submitted, the activity goes through pause,
        // stop and destroy, and only then is the saved history read.
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        EditText input = firstOf(root(search.get()), EditText.class);
        input.setText("plan");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        search.pause().stop().destroy();
        assertEquals(Collections.singleton("plan"), SearchService.newInstance(search.get()).getSearchHistory());
    }

    // ---- the rules these jobs rest on

    @Test
    public void eachTypeSelectsOnlyItsOwnDocumentsAndSkipsHiddenFolders() throws Exception {
        // There is one file per extension, and s.jpg matches no type. The hidden folder's t.pdf
        // must be skipped, while sub/u.pdf must be found, so the scan enters ordinary subfolders.
        String[] names = {"a.doc", "b.docx", "c.xlsx", "d.pptx", "e.dotx", "f.odt", "g.ods", "h.odp", "i.ott",
                "j.hwp", "k.cell", "l.show", "m.pdf", "n.txt", "o.rtf", "p.html", "q.java", "r.epub", "s.jpg"};
        for (String name : names) put(name, 10, DAY);
        put(".hidden/t.pdf", 10, DAY);
        put("sub/u.pdf", 10, DAY);
        // prepare runs again after the files are written and before the provider is created.
        AppStart.prepare(null);
        DocFileProvider provider = DocFileProvider.newInstance(RuntimeEnvironment.getApplication());
        // Each row pairs a type with its expected names, sorted and space-separated. a.doc counts
        // for MS_DOCX, and the group types are the union of their parts.
        Object[][] expected = {
                {DocType.MS, "a.doc b.docx c.xlsx d.pptx e.dotx"}, {DocType.MS_DOCX, "a.doc b.docx"}, {DocType.MS_XLSX, "c.xlsx"},
                {DocType.MS_PPTX, "d.pptx"}, {DocType.MS_TEMPLATE, "e.dotx"}, {DocType.OPEN_LIBRE, "f.odt g.ods h.odp i.ott"},
                {DocType.OPEN_LIBRE_WRITER, "f.odt"}, {DocType.OPEN_LIBRE_CALC, "g.ods"}, {DocType.OPEN_LIBRE_IMPRESS, "h.odp"},
                {DocType.OPEN_LIBRE_TEMPLATE, "i.ott"}, {DocType.HANCOM, "j.hwp k.cell l.show"}, {DocType.HANCOM_HWP, "j.hwp"},
                {DocType.HANCOM_CELL, "k.cell"}, {DocType.HANCOM_SHOW, "l.show"}, {DocType.PDF, "m.pdf u.pdf"},
                {DocType.TEXT, "n.txt"}, {DocType.RTF, "o.rtf"}, {DocType.MARKUP, "p.html"}, {DocType.CODE, "q.java"},
                {DocType.EBOOK, "r.epub"}, {DocType.PDF_TEXT_RTF, "m.pdf n.txt o.rtf u.pdf"}, {DocType.MARKUP_CODE_EBOOK, "p.html q.java r.epub"}};
        for (Object[] row : expected) {
            List<String> found = new ArrayList<>();
            for (DocItem item : provider.docItems((DocType) row[0])) found.add(item.getFileName());
            // Sorting the found names makes provider order irrelevant. The expected strings are
            // already in that order.
            java.util.Collections.sort(found);
            assertEquals(row[0].toString(), Arrays.asList(((String) row[1]).split(" ")), found);
        }
    }

    @Test
    public void sortChoicesFlipDirectionCompareNamesByLocaleAndAreKeptPerType() throws Exception {
        // The three keys give three different orders. Sizes run apple 100, Cherry 200, banana 300,
        // and ages run apple 1 day, banana 2, Cherry 3.
        put("banana.txt", 300, 2 * DAY);
        put("apple.txt", 100, DAY);
        put("Cherry.txt", 200, 3 * DAY);
        Activity main = AppStart.launch(null);
        tap(root(main), "Text : 3");
        // Each step holds a menu label, the value expected under the "TEXT" preference, and the
        // expected order. The first digit names the field (0 name, 2 size, 1 date), and choosing
        // the same field twice flips the second digit. Cherry.txt falls between banana and apple
        // in both name orders, so names are not compared by raw character codes, where an
        // upper-case C comes first.
        String[][] steps = {
                {"Name", "01", "apple.txt banana.txt Cherry.txt"}, {"Name", "02", "Cherry.txt banana.txt apple.txt"},
                {"Size", "21", "apple.txt Cherry.txt banana.txt"}, {"Size", "22", "banana.txt Cherry.txt apple.txt"},
                {"Date", "11", "Cherry.txt banana.txt apple.txt"}, {"Date", "12", "apple.txt banana.txt Cherry.txt"}};
        for (String[] step : steps) {
            sortBy(main, step[0]);
            assertEquals(step[0], Arrays.asList(step[2].split(" ")), names(docs(main, DocType.TEXT)));
            assertEquals(step[1], PreferenceManager.getDefaultSharedPreferences(main).getString("TEXT", null));
        }
        // Choices are kept per type, so the untouched PDF type has no entry.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("PDF"));
    }

    @Test
    public void recentDropsEntriesOlderThanThirtyDaysAndMissingFiles() throws Exception {
        // recent.txt at 29 days is kept and old.txt at 31 days is dropped. gone.txt is never
        // created, so its entry is dropped even though it is only one day old.
        File recent = put("recent.txt", 10, DAY);
        File old = put("old.txt", 10, DAY);
        File gone = new File(storage, "gone.txt");
        remember(recent, 29 * DAY);
        remember(old, 31 * DAY);
        remember(gone, DAY);
        Activity main = AppStart.launch(null);

        assertTrue(Shown.texts(main).contains("recent.txt"));
        assertFalse(Shown.texts(main).contains("old.txt"));
        assertFalse(Shown.texts(main).contains("gone.txt"));
        // The pruning is written back to the store itself, leaving only recent.txt's path.
        Map<String, RecentItem> stored = Paper.book().read("RECENTS_KEY");
        assertEquals(Arrays.asList(recent.getPath()), new ArrayList<>(stored.keySet()));

        // removing the last entry empties the store, a later opening is kept again
        assertTrue(RecentService.newInstance().deleteHistory(recent.getPath()));
        RecentService.newInstance().addHistory(old.getPath());
        // Nulls the static items field so the next instance cannot reuse the earlier instance's
        // entries. old.txt can then be found only if addHistory wrote it to the store.
        field(RecentService.class, "items").set(null, null);
        assertEquals(old.getPath(), RecentService.newInstance().getHistories().get(0).fileFullPath);
    }

    @Test
    public void countBeforeTheCacheIsFilledCountsTheDocuments() throws Exception {
        put("report.pdf", 10, DAY);
        put("plan.pdf", 10, DAY);
        // No list has been opened in this test, yet the count must still be 2.
        assertEquals(2, DocCacheProvider.getCachedItemCount(RuntimeEnvironment.getApplication(), DocType.PDF));
    }

    @Test
    public void deletingARecentEntryFirstInTheProcessRemovesIt() throws Exception {
        File notes = put("notes.txt", 10, DAY);
        remember(notes, DAY);
        // The delete is the first RecentService call in this test, before anything has loaded the
        // history.
        assertTrue(RecentService.newInstance().deleteHistory(notes.getPath()));
        assertEquals(0, RecentService.newInstance().getHistoryCount());
    }

    @Test
    public void anUnreadableRecentStoreCountsNoEntries() throws Exception {
        remember(put("notes.txt", 10, DAY), DAY);
        // The store file is overwritten with three arbitrary bytes. The count must then come out
        // as 0.
        Files.write(new File(Paper.book().getPath("RECENTS_KEY")).toPath(), new byte[]{1, 2, 3});
        assertEquals(0, RecentService.newInstance().getHistoryCount());
    }

    @Test
    public void homeRecentStripHoldsTheTwentyNewest() throws Exception {
        List<String> newest = new ArrayList<>();
        // Doc i is recorded as opened i minutes ago, so doc0 to doc19 are the twenty newest and
        // are expected newest first, in index order.
        for (int i = 0; i < 26; i++) {
            File file = put("doc" + i + ".txt", 10, DAY);
            remember(file, i * 60000L);
            if (i < 20) newest.add(file.getPath());
        }
        Activity main = AppStart.launch(null);
        RecyclerView strip = main.findViewById(R.id.fg_home_recent_recycler_view);
        List<String> shown = new ArrayList<>();
        for (RecentItem item : ((HomeRecentItemAdapter) strip.getAdapter()).getItems()) shown.add(item.fileFullPath);
        assertEquals(newest, shown);
    }

    // ---- helpers

    private File put(String name, int size, long age) throws Exception {
        // Creates parent folders for nested names, fills size bytes with 'x', and backdates the
        // modification time by age milliseconds.
        File file = new File(storage, name);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) 'x');
        Files.write(file.toPath(), bytes);
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /** Stores an opening of the file some time ago, as RecentService keeps it. */
    private static void remember(File file, long ago) {
        // Reads the map or starts an empty one, keyed by path, so remembering the same path again
        // replaces its entry.
        ConcurrentHashMap<String, RecentItem> items = Paper.book().read("RECENTS_KEY", new ConcurrentHashMap<>());
        items.put(file.getPath(), RecentItem.newInstance(file.getPath(), System.currentTimeMillis() - ago));
        Paper.book().write("RECENTS_KEY", items);
    }

    /**
     * Reflection helper that opens a declared field, private or static, for reading and writing.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * String.valueOf yields "null" when the bar has no title, so a failed assertion still prints.
     */
    private static String title(Activity activity) {
        return String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle());
    }

    /**
     * Depth-first and in child order, so texts come out in layout order. An invisible view hides
     * its whole subtree, and blank texts are skipped.
     */
    private static void collect(View view, List<String> texts, List<TextView> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
            views.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts, views);
        }
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts, new ArrayList<>());
        return texts;
    }

    /**
     * Returns the first visible TextView, in traversal order, whose trimmed text equals the given
     * text, or null when none does.
     */
    private static TextView find(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, new ArrayList<>(), views);
        for (TextView view : views) if (view.getText().toString().trim().equals(text)) return view;
        return null;
    }

    /**
     * Pre-order search in which the starting view itself counts, returning the first instance of
     * the type or null.
     */
    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The clickable row or card that holds the text. */
    private static View row(View root, String text) {
        View view = find(root, text);
        assertNotNull(text + " not shown", view);
        while (!view.isClickable()) view = (View) view.getParent();
        return view;
    }

    private static void tap(View root, String text) throws Exception {
        // performClick calls the click handler directly without sending touch events, and settle
        // runs before the next lookup.
        row(root, text).performClick();
        AppStart.settle();
    }

    /** Taps the menu button of the toolbar and returns the drawer it opens. */
    private static View openDrawer(Activity activity) throws Exception {
        // Frames run before the click and again after it, so the drawer finishes sliding in before
        // its layout is returned. The first ImageButton in the toolbar is the one clicked.
        animate(activity);
        Toolbar toolbar = activity.findViewById(R.id.main_toolbar);
        firstOf(toolbar, ImageButton.class).performClick();
        animate(activity);
        return activity.findViewById(R.id.material_drawer_slider_layout);
    }

    private static void sortBy(Activity activity, String field) throws Exception {
        // The sort item opens a dialog sheet, and the field's row is tapped inside that dialog's
        // window.
        shadowOf(activity).clickMenuItem(R.id.menu_sort);
        AppStart.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.getWindow().getDecorView(), field);
    }

    private static void swipeDown(Activity activity, View view) throws Exception {
        // the spinner tells the list to refresh when its view animation ends in a draw pass
        ShadowView.setUseRealViewAnimations(true);
        // Ten moves, 20 ms apart, drag the finger down 60 px each, from y 10 to 610, with the lift
        // at 240 ms. x stays at the view's centre.
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 240, MotionEvent.ACTION_UP, x, 610, 0));
        animate(activity);
        // Real view animations are switched off again so later draws in the test run without them.
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Runs frames and draws the screen, as the view animations (drawer slide, refresh spinner) need. */
    private static void animate(Activity activity) throws Exception {
        View root = root(activity);
        // The bitmap takes the root's size, so the window must already be laid out with a non-zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The window's attach info is read by reflection, because its drawing time must be set by
        // hand below.
        Object attachInfo = field(View.class, "mAttachInfo").get(root);
        // Forty rounds of 25 ms each give one second of frames, with a full draw after each round.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            // the frame time a real draw pass hands to the views' animations
            field(attachInfo.getClass(), "mDrawingTime").setLong(attachInfo, SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
        }
        AppStart.settle();
    }

    private static DocsFragment docs(Activity activity, DocType type) {
        FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
        // The content fragment holds its tab lists as child fragments. The list is picked by its
        // mDocType, and the call fails if no tab has that type.
        Fragment tabs = fm.findFragmentById(R.id.activity_main_content);
        for (Fragment fragment : tabs.getChildFragmentManager().getFragments()) {
            if (fragment instanceof DocsFragment && ((DocsFragment) fragment).mDocType == type) return (DocsFragment) fragment;
        }
        throw new AssertionError("no list of " + type);
    }

    private static List<String> names(DocsFragment fragment) {
        return names(fragment.getView());
    }

    /** The file names a list shows, in order. */
    private static List<String> names(View list) {
        List<String> names = new ArrayList<>();
        // Keeps texts that contain a dot and no '|'. Labels without a dot, such as tab titles, are
        // dropped, and so are texts with '|'.
        for (String text : texts(list)) if (text.contains(".") && !text.contains("|")) names.add(text);
        return names;
    }

    /** Day headers and file names of the Recent list, in order. */
    private static List<String> recentTexts(Activity activity) {
        List<String> shown = new ArrayList<>();
        View list = activity.findViewById(R.id.fg_list_rv);
        // Day headers have no dot, so only the '|' filter applies here and the headers stay in
        // order with the names.
        for (String text : texts(list)) if (!text.contains("|")) shown.add(text);
        return shown;
    }
}
