package com.ixrolia.reader.smartoffice;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.MimeTypeMap;


import androidx.core.content.FileProvider;

import com.android.providers.media.MediaProvider;
import com.evernote.android.state.StateSaver;
import com.ixrolia.reader.smartoffice.host.PrintSpooler;
import com.ixrolia.reader.smartoffice.providers.DocCacheProvider;
import com.ixrolia.reader.smartoffice.providers.DocFileProvider;
import com.ixrolia.reader.smartoffice.service.RecentService;
import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;

import io.paperdb.Paper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app: boots it as a phone does and prints what the screen shows.
 * ./start [document or folder]: a document is sent as an ACTION_VIEW intent with a file Uri; a folder's
 * files are first put into shared storage. Not part of the default test run (run by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        String path = System.getProperty("start.path", "");
        File given = new File(path);
        Activity activity;
        if (!path.isEmpty() && given.isFile()) {
            activity = open(given);
        } else {
            activity = launch(path.isEmpty() ? null : given);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        for (String text : Shown.texts(activity)) System.out.println(text);
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        screenshot(activity, png);
        System.out.println("== screenshot: " + png);
    }

    private static Application preparedFor;

    /** Grants storage, registers the MediaStore stand-in and puts a folder's files into shared storage. */
    public static void prepare(File folder) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (app != preparedFor) {
            preparedFor = app;
            forget(app);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) return;
        File storage = Environment.getExternalStorageDirectory();
        for (File file : files) {
            if (file.isFile()) {
                Files.copy(file.toPath(), new File(storage, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Clears what the app, its libraries and the host's stand-ins keep in statics, which outlive one test in the same sandbox. */
    private static void forget(Application app) throws Exception {
        // StateSaver keeps "enabled" in a static, so DocsApp's call registers it only on the first test's application
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(app, false);
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(app, true);
        // FileProvider keeps the roots it read in a static cache; each test has another storage folder
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        field(RecentService.class, "items").set(null, null);
        ((Map<?, ?>) field(Paper.class, "mBookMap").get(null)).clear();
        ((Map<?, ?>) field(DocCacheProvider.class, "cachedMap").get(null)).clear();
        ((Map<?, ?>) field(DocFileProvider.class, "cachedMap").get(null)).clear();
        DocCacheProvider.isLoaded = false;
        MainActivity.forceRefresh = false;
        DocsApp.isSaved = false;
        DocsApp.isAdClicked = false;
        PrintSpooler.names.clear();
        PrintSpooler.jobs.clear();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Starts the launcher activity of the manifest. */
    public static Activity launch(File folder) throws Exception {
        prepare(folder);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Sends a document the way another app opens it. */
    public static Activity open(File document) throws Exception {
        prepare(null);
        String name = document.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(document.getAbsoluteFile()), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        return start(intent);
    }

    private static Activity start(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) throw new IllegalStateException("no activity of the app takes " + intent);
        intent.setClassName(app, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Lets background work finish and the main looper run what it posted. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
