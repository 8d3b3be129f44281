/*
 * Drives the Settings and About screens under Robolectric the way a person taps them, then checks
 * saved options, started intents and the visible texts. AppStart.prepare sets up the app's state,
 * and AppStart.settle runs after each step that may post work, before the screen is read.
 * Reflection reaches two private fields: the Drawer kept in AbsBaseActivity, and AppCompat's
 * static registry of activity delegates. Rows, dialogs and lists are found by walking view trees
 * for exact texts. Each test starts from prepare(null) in setUp, and the After method clears the
 * delegate registry before resetting night mode, so a theme change made in one test does not
 * recreate activities left over from others.
 */
package com.ixrolia.reader.smartoffice;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.service.RememberOptionService;
import com.ixrolia.reader.smartoffice.ui.activities.AboutActivity;
import com.ixrolia.reader.smartoffice.ui.activities.AbsBaseActivity;
import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;
import com.ixrolia.reader.smartoffice.ui.activities.OpenSourceActivity;
import com.ixrolia.reader.smartoffice.ui.activities.SettingsActivity;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: Settings from the drawer header's gear, About from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutJobsTest {
    /**
     * Each test gets a fresh folder; the first test writes plan.txt into it and passes it to
     * AppStart.prepare, so the drawer can later count that file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // null means no document folder; tests that need files call prepare again with their
        // temporary folder before building an activity.
        AppStart.prepare(null);
    }

    @After
    public void resetStatics() throws Exception {
        // The registry is cleared first, because the setDefaultNightMode call below recreates
        // every activity still registered, including those kept alive from this test.
        forgetActivities();
        // The theme test leaves MODE_NIGHT_YES behind; without this reset the following tests
        // would start in dark mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // as DocsApp sets it next
    }

    /**
     * Robolectric leaves the activities of earlier tests alive, and a night-mode change recreates
     * every activity in AppCompat's registry: forget them.
     */
    private static void forgetActivities() throws Exception {
        // The field is private and static, so it is read with reflection on AppCompatDelegate
        // itself and fetched with a null receiver.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((java.util.Collection<?>) delegates.get(null)).clear();
    }

    /**
     * Before the change, Home lists a family app and the drawer shows the kind labels without
     * counts; after two rows in Settings are toggled and MainActivity comes back to the front, the
     * drawer shows counts and the family app is gone.
     */
    @Test
    public void settingsFromTheGearShowFileCountsInTheDrawerAndHideFamilyApps() throws Exception {
        // One text file, so the counted drawer item reads 0/1/0 at the end: zero of the first
        // kind, one text, zero of the third.
        Files.write(new File(tmp.getRoot(), "plan.txt").toPath(), "text".getBytes());
        AppStart.prepare(tmp.getRoot());
        // setup() runs create, start and resume; settle is needed before reading the home cards
        // and the drawer list.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppStart.settle();
        assertTrue(Shown.texts(main.get()).contains("File manager")); // a family app on Home
        // The drawer is taken from AbsBaseActivity's private mDrawer field, since MainActivity
        // exposes no getter for it here.
        List<String> drawerTexts = visibleTexts(drawer(main.get()).getRecyclerView());
        // Before the option is turned on, the item shows its label and no count.
        assertTrue(drawerTexts.contains("PDF, Text, RTF") && !drawerTexts.contains("0/1/0"));

        // The gear sits in the drawer header, so the drawer is opened before the click.
        drawer(main.get()).openDrawer();
        main.get().findViewById(R.id.header_settings).performClick();
        // Robolectric only records the started intent; start() takes it and builds
        // SettingsActivity from it.
        AppCompatActivity settings = start(main.get(), SettingsActivity.class);
        // Pausing and stopping MainActivity lets the restart below go through the same callbacks
        // as coming back from Settings.
        main.pause().stop();
        assertEquals("Settings", String.valueOf(settings.getSupportActionBar().getTitle()));
        // clickRow taps each row once, so each setting flips away from its starting value.
        clickRow(settings, "Show file counts in the menu");
        clickRow(settings, "Show family apps");
        settings.finish();

        // The restart, start and resume run MainActivity's lifecycle again so it reads the options
        // just changed.
        main.restart().start().resume();
        AppStart.settle();
        // the PDF / Text / RTF item counts its files: one text file
        assertTrue(visibleTexts(drawer(main.get()).getRecyclerView()).contains("0/1/0"));
        assertFalse(Shown.texts(main.get()).contains("File manager"));
    }

    /**
     * Picks Dark in the theme dialog, checks that it is stored as theme 1 and applied as night
     * mode, then replays startup to show that the stored choice is applied again.
     */
    @Test
    public void themeChoiceIsSavedAppliedAndReappliedAtStartup() throws Exception {
        // Cleared here as well, so the night-mode change below recreates only this test's
        // activities.
        forgetActivities();
        AppCompatActivity settings = settings();
        clickRow(settings, "Theme");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The theme dialog offers exactly two choices.
        assertEquals(2, dialog.getItems().size());
        ((View) find(dialog.getWindow().getDecorView(), "Dark").getParent()).performClick();
        AppStart.settle();
        // The stored value for Dark is 1.
        assertEquals(1, OptionService.newInstance(settings).getTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Back to light first, so the next assertion can only pass if onCreate read the stored
        // choice and set night mode again.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        RuntimeEnvironment.getApplication().onCreate(); // DocsApp at the next start
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A new Settings screen must show Dark as the current theme.
        AppCompatActivity again = settings();
        assertTrue(Shown.texts(again).contains("Dark"));
    }

    /**
     * Each page-number switch flips only its own kind; the text viewer then shows or hides its
     * page number by the current Text option.
     */
    @Test
    public void pageNumberSwitchesFlipTheirOwnKindAndTheViewerReadsIt() throws Exception {
        AppCompatActivity settings = settings();
        OptionService options = OptionService.newInstance(settings);
        // Turning Word off leaves PowerPoint and Text on, which shows that the switches are
        // independent.
        clickRow(settings, "Word");
        assertFalse(options.isDisplayDocxPageCount());
        assertTrue(options.isDisplayPptxPageCount() && options.isDisplayTxtPageCount());
        clickRow(settings, "PowerPoint");
        assertFalse(options.isDisplayPptxPageCount());
        clickRow(settings, "eBook");
        assertFalse(options.isDisplayEpubPageCount());
        assertTrue(options.isDisplayTxtPageCount() && options.isDisplayPdfPageCount());
        clickRow(settings, "Show page number"); // the PDF card's row (the other is a card title)
        assertFalse(options.isDisplayPdfPageCount());
        // The PDF viewer reads it and "remember page position" (ViewerJobsTest: the page is remembered with the number hidden).
        clickRow(settings, "Remember page position");
        // The remember row turns off PDF page remembering, as RememberOptionService reports.
        assertFalse(RememberOptionService.newInstance(settings).isRememberPdf());

        File note = tmp.newFile("note.txt");
        Files.write(note.toPath(), "a line".getBytes());
        // Text page numbers are still on at this point, so the number view is visible.
        assertEquals(View.VISIBLE, AppStart.open(note).findViewById(R.id.activity_view_number_view).getVisibility());
        clickRow(settings, "Text");
        assertFalse(options.isDisplayTxtPageCount());
        // Each AppStart.open builds a new viewer activity, so it reads the option as it stands
        // now, and the number view is GONE.
        assertEquals(View.GONE, AppStart.open(note).findViewById(R.id.activity_view_number_view).getVisibility());
    }

    /**
     * Opens About through MainActivity's drawer handler, checks its title, version and entries,
     * then follows the licences, feedback and rate rows to what each one starts.
     */
    @Test
    public void aboutFromTheDrawerShowsVersionLicencesFeedbackAndRate() throws Exception {
        // launch(null) starts MainActivity with no document folder.
        Activity main = AppStart.launch(null);
        // MainActivity's drawer handler for the About item (identifier 1002)
        drawer(main).getOnDrawerItemClickListener().onItemClick(null, -1, new PrimaryDrawerItem().withIdentifier(1002L));
        AppCompatActivity about = start(main, AboutActivity.class);
        List<String> texts = Shown.texts(about);
        assertEquals("About", String.valueOf(about.getSupportActionBar().getTitle()));
        // Shown.texts keeps layout order, so the version value is the text right after the Version
        // label.
        assertEquals("1.0", texts.get(texts.indexOf("Version") + 1));
        assertTrue(texts.contains("Support the app"));

        clickRow(about, "Open source licenses");
        AppCompatActivity licences = start(about, OpenSourceActivity.class);
        RecyclerView libraries = find(licences.getWindow().getDecorView(), RecyclerView.class);
        // Up to 20 rounds of settle, stopping as soon as more than one item is present; the
        // assertion below fails if the list never fills.
        for (int i = 0; i < 20 && libraries.getAdapter().getItemCount() <= 1; i++) AppStart.settle(); // read off the main thread
        assertTrue(libraries.getAdapter().getItemCount() > 1); // the header and the libraries

        clickRow(about, "Send feedback");
        // Feedback starts a SENDTO mail intent with a fixed subject.
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", String.valueOf(mail.getData()));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Rate opens the store page of the app's own package through the market scheme.
        clickRow(about, "Rate this app");
        assertEquals("market://details?id=" + about.getPackageName(),
                String.valueOf(shadowOf(about).getNextStartedActivity().getData()));
    }

    /**
     * Without the family app installed, its row opens the store page; with a launcher activity for
     * that package, the same row starts that activity; and once DocsApp.isAdClicked is set, About
     * no longer offers support.
     */
    @Test
    public void familyAppOpensWhenInstalledElseItsStorePageAndSupportHidesAfterAdClick() throws Exception {
        AppCompatActivity about = about();
        // The family app's package is not installed yet, so the row falls back to its store page.
        clickRow(about, "File manager");
        assertEquals("market://details?id=net.sjava.file", String.valueOf(shadowOf(about).getNextStartedActivity().getData()));

        // Registering an activity with a MAIN and LAUNCHER filter under that package makes the
        // package manager resolve a launcher entry for it.
        ComponentName launcher = new ComponentName("net.sjava.file", "net.sjava.file.Main");
        shadowOf(about.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(about.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        clickRow(about, "File manager");
        assertEquals(launcher, shadowOf(about).getNextStartedActivity().getComponent());

        // DocsApp.isAdClicked is a static field, so the About screen built next reads the new
        // value.
        DocsApp.isAdClicked = true;
        // A new About activity is built, because the one above was laid out before the flag was
        // set.
        assertFalse(Shown.texts(about()).contains("Support the app"));
    }

    // ---- helpers

    private static AppCompatActivity settings() throws Exception {
        // Calls prepare(null) again before building the activity, so the state does not depend on
        // what the calling test did earlier.
        AppStart.prepare(null);
        AppCompatActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        AppStart.settle();
        return activity;
    }

    private static AppCompatActivity about() throws Exception {
        AppStart.prepare(null);
        AppCompatActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        AppStart.settle();
        return activity;
    }

    /** Starts the activity that the given one asked for, checking that it is of the expected class. */
    private static <T extends AppCompatActivity> T start(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checks the target class before building, so a click that started the wrong screen fails
        // here and not later.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent gives the new activity the same data and extras the app
        // passed.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppStart.settle();
        return activity;
    }

    private static Drawer drawer(Activity main) throws Exception {
        // getDeclaredField does not see inherited fields, so the field is looked up on
        // AbsBaseActivity, the class that declares it.
        Field field = AbsBaseActivity.class.getDeclaredField("mDrawer");
        field.setAccessible(true);
        return (Drawer) field.get(main);
    }

    /** Taps the preference row (card item) that shows the text. */
    private static void clickRow(Activity activity, String text) throws Exception {
        // Collects every shown TextView whose text matches exactly, then taps the first one whose
        // grandparent handles clicks.
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        for (View view : found) {
            // A matching text sits two levels below its clickable row; for example "Show page
            // number" is both a card title and a row label, and only the label's grandparent has a
            // click listener, so the row is tapped.
            View row = (View) view.getParent().getParent();
            if (row.hasOnClickListeners()) {
                row.performClick();
                // settle lets the option be saved or the dialog open before the caller checks it.
                AppStart.settle();
                return;
            }
        }
        // The message lists every shown text, so a renamed row is easy to spot.
        throw new AssertionError("no row " + text + " in " + Shown.texts(activity));
    }

    /**
     * Returns the first match in depth-first order; with no match, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static View find(View root, String text) {
        List<View> found = new ArrayList<>();
        collect(root, text, found);
        return found.get(0);
    }

    private static void collect(View view, String text, List<View> out) {
        // isShown is false for a hidden view and for any view under a hidden parent, so whole
        // hidden subtrees are skipped.
        if (!view.isShown()) return;
        // The match is exact and case-sensitive on the whole text.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, out);
        }
    }

    /**
     * A depth-first search by class that returns the first view found, or null when there is none
     * or the subtree is not shown.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (!view.isShown()) return null;
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Texts of the visible views under a view that may be off screen (the closed drawer). */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Only each view's own visibility flag is checked, not isShown, so views inside the closed
        // drawer are still read; a GONE or INVISIBLE view drops its subtree.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Unlike Shown.texts, texts are kept as they are, neither trimmed nor skipped when empty.
        if (view instanceof TextView) texts.add(String.valueOf(((TextView) view).getText()));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
