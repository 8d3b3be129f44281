package com.ixrolia.reader.smartoffice;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.evernote.android.state.StateSaver;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.tasks.ThumbNailCacheManager;
import com.ixrolia.reader.smartoffice.ui.drawer.IConDrawableFactory;

import io.paperdb.Paper;

public class DocsApp extends Application {
    // set after a file is saved, viewers reload the file when they come back
    public static boolean isSaved = false;
    // set when the user clicked an ad, hides the ad view and the support item
    public static boolean isAdClicked = false;

    @Override
    public void onCreate() {
        super.onCreate();

        Paper.init(this);
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true);
        IConDrawableFactory.init(this);
        ThumbNailCacheManager.init(this);

        // 1 is the dark theme
        if (OptionService.newInstance(this).getTheme() == 1)
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }
}
