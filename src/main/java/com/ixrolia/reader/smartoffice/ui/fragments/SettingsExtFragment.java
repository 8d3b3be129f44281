/*
 * Builds a settings screen as a list of preference cards that the MPreference base class obtains
 * through getMaterialPreferenceList. Each card builder reads the current value of each switch or
 * option from OptionService or RememberOptionService when the list is built. Each item's listener
 * writes changes straight back through a freshly created service instance. The theme item opens a
 * single-choice dialog that saves the choice and switches AppCompat's default night mode. The
 * dialog and all switch listeners use mContext, which onAttach sets.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.service.RememberOptionService;
import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;
import com.ixrolia.reader.smartoffice.ui.drawer.IConDrawableFactory;

import java.util.ArrayList;
import java.util.List;

import net.sjava.mpreference.MPreferenceFragment;
import net.sjava.mpreference.items.MPreferenceActionItem;
import net.sjava.mpreference.items.MPreferenceItemOnClickAction;
import net.sjava.mpreference.items.MPreferenceSwitchItem;
import net.sjava.mpreference.model.MPreferenceCard;
import net.sjava.mpreference.model.MPreferenceList;

public class SettingsExtFragment extends MPreferenceFragment {

    /**
     * Host activity captured in onAttach. The theme dialog and every switch listener use this
     * field instead of the context passed into the card builders, so it is null until the fragment
     * is attached.
     */
    private Context mContext;

    public static SettingsExtFragment newInstance() {
        return new SettingsExtFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // After super.onAttach the host activity is available, so this stores the activity rather
        // than the raw context argument. The MaterialDialog built on click is tied to that
        // activity's window.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    protected MPreferenceList getMaterialPreferenceList(Context context) {
        // Hook the MPreference base class calls to get its content. The drawer icon color resource
        // is passed along to every card builder.
        return createSettingList(context, R.color.colorDrawerIcon);
    }

    /**
     * Builds four cards, and the argument order sets the card order: general (theme), menu info,
     * per-format page numbers, then PDF.
     */
    public MPreferenceList createSettingList(Context context,
                                             @ColorRes int iconColor) {

        MPreferenceCard generalCard = createGeneralCard(context, iconColor);
        MPreferenceCard infoCard = createInfoCard(context, iconColor);
        MPreferenceCard displayCard = createDisplayCard(context, iconColor);
        MPreferenceCard pdfCard = createPdfCard(context, iconColor);

        return new MPreferenceList(
                generalCard,
                infoCard,
                displayCard,
                pdfCard
        );
    }

    private MPreferenceCard createGeneralCard(Context context, @ColorRes int iconColor) {
        MPreferenceCard.Builder builder = new MPreferenceCard.Builder();
        builder.title(context.getString(R.string.lbl_general));


        // 1 is the dark theme
        final int theme = OptionService.newInstance(context).getTheme();
        // The subtitle shows the theme saved at build time. A stored value of 1 gives the dark
        // label, and any other value falls back to light.
        int currentTheme = R.string.lbl_theme_light;
        if(theme == 1)
            currentTheme = R.string.lbl_theme_dark;

        //create theme options
        MPreferenceActionItem themeItem = new MPreferenceActionItem.Builder()
                .text(R.string.lbl_theme)
                .subText(currentTheme)
                .icon(R.drawable.ic_day_night_24dp)
                .build();

        // On click, a single-choice dialog lists light at index 0 and dark at index 1, so the
        // selected index equals the stored theme value. The theme captured when the card was built
        // preselects the entry.
        themeItem.setOnClickAction(new MPreferenceItemOnClickAction() {
            @Override
            public void onClick() {
                List<String> themes = new ArrayList<>();
                themes.add(getString(R.string.lbl_theme_light));
                themes.add(getString(R.string.lbl_theme_dark));

                new MaterialDialog.Builder(mContext)
                        .items(themes)
                        .itemsCallbackSingleChoice(theme, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // Picking the entry equal to the captured theme closes the dialog
                                // without saving or touching night mode. Returning true lets the
                                // dialog accept the selection in both branches.
                                if(theme == which){
                                    return true;
                                }

                                //save option
                                OptionService.newInstance(context).setTheme(which);

                                //apply night mode
                                if(which == 1)
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                                else
                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                                return true;
                            }
                        })
                        .show();

            }
        });

        //Add items to card
        builder.addItem(themeItem);

        return builder.build();
    }

    /**
     * Menu card with two switches. Each switch's checked state is loaded from OptionService at
     * build time and saved back on every toggle.
     */
    private MPreferenceCard createInfoCard(Context context, @ColorRes int iconColor) {
        MPreferenceCard.Builder builder = new MPreferenceCard.Builder();
        builder.title(context.getString(R.string.lbl_menu));

        //create action items for card
        //Detail Information (File Count)
        MPreferenceSwitchItem showDetailInfoItem = new MPreferenceSwitchItem.Builder()
                .text(R.string.lbl_show_detailed_information)
                .icon(IConDrawableFactory.getSettingsDetailInfoDrawable(mContext))
                .build();
        showDetailInfoItem.setChecked(OptionService.newInstance(mContext).isDisplayMenuFileCount());
        // Toggling file count also raises the static MainActivity.forceRefresh flag. The
        // family-apps switch below only stores its value.
        showDetailInfoItem.setOnCheckedChanged( (buttonView,  isChecked)-> {
            OptionService service = OptionService.newInstance(mContext);
            service.setDisplayMenuFileCount(isChecked);
            MainActivity.forceRefresh = true;
        });


        //Show Family Apps
        MPreferenceSwitchItem appFamilyProItem = new MPreferenceSwitchItem.Builder()
                .text(R.string.lbl_show_family_apps)
                .icon(IConDrawableFactory.getSettingsAppsDrawable(mContext))
                .build();
        appFamilyProItem.setChecked(OptionService.newInstance(mContext).isDisplayFamilyApps());
        appFamilyProItem.setOnCheckedChanged( (buttonView,  isChecked)-> {
            OptionService service = OptionService.newInstance(mContext);
            service.setDisplayFamilyApps(isChecked);
        });


        //Add items to card
        builder.addItem(showDetailInfoItem);
        builder.addItem(appFamilyProItem);

        return builder.build();
    }


    /**
     * Card titled with the page-number label, holding one switch per format: Word, PowerPoint,
     * text and ebook. Each icon comes from IConDrawableFactory by DocType, and each switch maps to
     * its own OptionService getter/setter pair.
     */
    private MPreferenceCard createDisplayCard(Context context, @ColorRes int iconColor) {
        MPreferenceCard.Builder builder = new MPreferenceCard.Builder();
        builder.title(context.getString(R.string.lbl_display_page_number));

        //Word
        MPreferenceSwitchItem wordItem = new MPreferenceSwitchItem.Builder()
                .text(R.string.lbl_ms_word)
                .icon(IConDrawableFactory.getDrawable(context, DocType.MS_DOCX))
                .build();
        // The initial state comes from the stored option, so the switch reflects saved preferences
        // each time the list is built. The one-line lambda persists each toggle immediately, with
        // no other side effect.
        wordItem.setChecked(OptionService.newInstance(mContext).isDisplayDocxPageCount());
        wordItem.setOnCheckedChanged( (buttonView,  isChecked) -> OptionService.newInstance(mContext).setDisplayDocxPageCount(isChecked));

        //PowerPoint
        MPreferenceSwitchItem powerPointItem = new MPreferenceSwitchItem.Builder()
                .text(R.string.lbl_ms_powerpoint)
                .icon(IConDrawableFactory.getDrawable(context, DocType.MS_PPTX))
                .build();
        powerPointItem.setChecked(OptionService.newInstance(mContext).isDisplayPptxPageCount());
        powerPointItem.setOnCheckedChanged( (buttonView,  isChecked) -> OptionService.newInstance(mContext).setDisplayPptxPageCount(isChecked));

        //Text
        MPreferenceSwitchItem textItem = new MPreferenceSwitchItem.Builder()
                .text(R.string.lbl_text)
                .icon(IConDrawableFactory.getDrawable(context, DocType.TEXT))
                .build();
        textItem.setChecked(OptionService.newInstance(mContext).isDisplayTxtPageCount());
        textItem.setOnCheckedChanged( (buttonView,  isChecked) -> OptionService.newInstance(mContext).setDisplayTxtPageCount(isChecked));

        //Ebook
        MPreferenceSwitchItem ebookItem = new MPreferenceSwitchItem.Builder()
                .text(R.string.lbl_ebook)
                .icon(IConDrawableFactory.getDrawable(context, DocType.EBOOK))
                .build();
        ebookItem.setChecked(OptionService.newInstance(mContext).isDisplayEpubPageCount());
        ebookItem.setOnCheckedChanged((buttonView,  isChecked) -> OptionService.newInstance(mContext).setDisplayEpubPageCount(isChecked));



        // Items show in the order they are added.
        builder.addItem(wordItem);
        builder.addItem(powerPointItem);
        builder.addItem(textItem);
        builder.addItem(ebookItem);

        return builder.build();
    }


    /**
     * PDF card: a page-number switch backed by OptionService and a remember-position switch backed
     * by RememberOptionService.
     */
    private MPreferenceCard createPdfCard(Context context, @ColorRes int iconColor) {
        MPreferenceCard.Builder builder = new MPreferenceCard.Builder();
        builder.title(context.getString(R.string.lbl_pdf));

        //create action items for card
        //Display Page Number
        MPreferenceSwitchItem showPageNumberItem = new MPreferenceSwitchItem.Builder()
                .text(R.string.lbl_display_page_number)
                .icon(IConDrawableFactory.getSettingsPageNumberDrawable(mContext))
                .build();
        showPageNumberItem.setChecked(OptionService.newInstance(mContext).isDisplayPdfPageCount());
        showPageNumberItem.setOnCheckedChanged( (buttonView,  isChecked) -> OptionService.newInstance(mContext).setDisplayPdfPageCount(isChecked));

        //Save current page
        MPreferenceSwitchItem saveCurrentPageItem = new MPreferenceSwitchItem.Builder()
                .text(R.string.lbl_remember_page_position)
                .icon(IConDrawableFactory.getSettingsRememberDrawable(mContext))
                .build();
        // Unlike the page-number switch, this one reads and writes RememberOptionService. Its
        // listener only stores the new flag.
        saveCurrentPageItem.setChecked(RememberOptionService.newInstance(mContext).isRememberPdf());
        saveCurrentPageItem.setOnCheckedChanged((buttonView,  isChecked) -> RememberOptionService.newInstance(mContext).setRememberPdf(isChecked));

        builder.addItem(showPageNumberItem);
        builder.addItem(saveCurrentPageItem);

        return builder.build();
    }

    @Override
    protected int getTheme() {
        // Style resource handed to the MPreference base class through its getTheme hook.
        return R.style.AppTheme_MaterialAboutActivity_FragmentExt;
    }
}
