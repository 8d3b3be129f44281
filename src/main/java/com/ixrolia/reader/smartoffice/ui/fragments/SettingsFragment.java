/*
 * Shows the settings hierarchy inflated from R.xml.settings and binds each switch to OptionService
 * or RememberOptionService, so the checked state comes from the service. onCreatePreferences
 * inflates the XML and keeps the host activity. onStart hides dividers and restyles the three
 * category headers. onResume looks each switch up by its string key, installs a listener that
 * saves changes through the service, and sets the checked state from that service. Every key
 * passed to findPreference must exist in the XML, since the results are cast and used directly.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.service.RememberOptionService;
import com.ixrolia.reader.smartoffice.ui.activities.MainActivity;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Host activity stored when preferences are created. Every change listener builds its service
     * from it.
     */
    private Context mContext;

    /**
     * These fields are reassigned on each onResume, so they hold only the latest lookup.
     */
    private SwitchPreferenceCompat mSwitchMenuCountCompat;
    private SwitchPreferenceCompat mSwitchFamilyAppsCompat;
    private SwitchPreferenceCompat mSwitchWordCountCompat;
    private SwitchPreferenceCompat mSwitchPowerpointCountCompat;
    private SwitchPreferenceCompat mSwitchTxtCountCompat;
    private SwitchPreferenceCompat mSwitchEpubCountCompat;

    private SwitchPreferenceCompat mSwitchPdfCountCompat;
    private SwitchPreferenceCompat mSwitchPdfPosCompat;
    private SwitchPreferenceCompat mSwitchPowerpointPosCompat;
    private SwitchPreferenceCompat mSwitchTxtPosCompat;
    private SwitchPreferenceCompat mSwitchWordPosCompat;


    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflating first makes the keyed preferences available to findPreference in onStart and
        // onResume.
        addPreferencesFromResource(R.xml.settings);
        mContext = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A transparent drawable hides the divider lines between preferences.
        super.setDivider(new ColorDrawable(Color.TRANSPARENT));

        // Category headers get the upper-case treatment, e.g. a title "Pdf" becomes " PDF ". The
        // title is trimmed before padding, so another onStart yields the same " PDF " instead of
        // adding spaces.
        final Preference menu = findPreference(getString(R.string.key_category_menu));
        setPreferenceFont(menu, true);

        final Preference display = findPreference(getString(R.string.key_category_display));
        setPreferenceFont(display, true);


        final Preference pdf = findPreference(getString(R.string.key_category_pdf));
        setPreferenceFont(pdf, true);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Binding here means the switches are re-synced from the services each time the screen
        // returns to the foreground.
        handleMenuCategory();
        handleDisplayCategory();
        handlePdfCategory();
    }

    public void handleMenuCategory(){
        //display details information - file count
        mSwitchMenuCountCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.key_pref_display_menu_file_count));
        // newValue is parsed through toString, so anything other than "true" (ignoring case) reads
        // as false. Returning true lets the switch accept and keep the change.
        mSwitchMenuCountCompat.setOnPreferenceChangeListener( (preference, newValue) -> {
            boolean isOnOption = Boolean.parseBoolean(newValue.toString());
            OptionService service = OptionService.newInstance(mContext);
            service.setDisplayMenuFileCount(isOnOption);

            // Only the file-count switch raises the static MainActivity.forceRefresh flag.
            MainActivity.forceRefresh = true;
            return true;
        });
        boolean isMenuFileCount = OptionService.newInstance(mContext)
                .isDisplayMenuFileCount();
        // Calling setChecked directly does not go through the change listener, so this only syncs
        // the UI to the service value.
        mSwitchMenuCountCompat.setChecked(isMenuFileCount);

        // Non-category titles keep their case but are scaled to 97%, and summaries are tinted.
        setPreferenceFont(mSwitchMenuCountCompat, false);


        //display details information - family apps
        mSwitchFamilyAppsCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.key_pref_display_family_apps));
        mSwitchFamilyAppsCompat.setOnPreferenceChangeListener( (preference, newValue) -> {
            boolean isOnOption = Boolean.parseBoolean(newValue.toString());
            OptionService service = OptionService.newInstance(mContext);
            service.setDisplayFamilyApps(isOnOption);
            return true;
        });
        boolean isFamilyApps = OptionService.newInstance(mContext)
                .isDisplayFamilyApps();
        mSwitchFamilyAppsCompat.setChecked(isFamilyApps);

        setPreferenceFont(mSwitchFamilyAppsCompat, false);
    }

    /**
     * The four per-format page-number switches follow one pattern. Each is looked up by key, saves
     * toggles through the matching OptionService setter, and then takes its checked state from the
     * stored value.
     */
    public void handleDisplayCategory(){
        //word
        mSwitchWordCountCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.key_pref_display_word_page));
        mSwitchWordCountCompat.setOnPreferenceChangeListener( (preference, newValue) -> {
            boolean isOnOption = Boolean.parseBoolean(newValue.toString());
            OptionService service = OptionService.newInstance(mContext);
            service.setDisplayDocxPageCount(isOnOption);
            return true;
        });
        boolean isDisplayDocx = OptionService.newInstance(mContext)
                .isDisplayDocxPageCount();
        mSwitchWordCountCompat.setChecked(isDisplayDocx);

        setPreferenceFont(mSwitchWordCountCompat, false);

        mSwitchPowerpointCountCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.key_pref_display_powerpoint_page));
        mSwitchPowerpointCountCompat.setOnPreferenceChangeListener( (preference, newValue) -> {
            boolean isOnOption = Boolean.parseBoolean(newValue.toString());
            OptionService service = OptionService.newInstance(mContext);
            service.setDisplayPptxPageCount(isOnOption);
            return true;
        });
        boolean isDisplayPptx = OptionService.newInstance(mContext)
                .isDisplayPptxPageCount();
        mSwitchPowerpointCountCompat.setChecked(isDisplayPptx);

        setPreferenceFont(mSwitchPowerpointCountCompat, false);

        mSwitchTxtCountCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.key_pref_display_txt_page));
        mSwitchTxtCountCompat.setOnPreferenceChangeListener( (preference, newValue) -> {
            boolean isOnOption = Boolean.parseBoolean(newValue.toString());
            OptionService service = OptionService.newInstance(mContext);
            service.setDisplayTxtPageCount(isOnOption);
            return true;
        });
        boolean isDisplayTxt = OptionService.newInstance(mContext)
                .isDisplayTxtPageCount();
        mSwitchTxtCountCompat.setChecked(isDisplayTxt);

        setPreferenceFont(mSwitchTxtCountCompat, false);

        mSwitchEpubCountCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.key_pref_display_epub_page));
        mSwitchEpubCountCompat.setOnPreferenceChangeListener( (preference, newValue) -> {
            boolean isOnOption = Boolean.parseBoolean(newValue.toString());
            OptionService service = OptionService.newInstance(mContext);
            service.setDisplayEpubPageCount(isOnOption);
            return true;
        });
        boolean isDisplayEpub = OptionService.newInstance(mContext)
                .isDisplayEpubPageCount();
        mSwitchEpubCountCompat.setChecked(isDisplayEpub);

        setPreferenceFont(mSwitchEpubCountCompat, false);
    }

    /**
     * PDF category: a page-number switch backed by OptionService and a position-remembering switch
     * backed by RememberOptionService.
     */
    public void handlePdfCategory(){
        //display pdf - page number
        mSwitchPdfCountCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.key_pref_display_pdf_page));
        mSwitchPdfCountCompat.setOnPreferenceChangeListener( (preference, newValue) -> {
            boolean isOnOption = Boolean.parseBoolean(newValue.toString());
            OptionService service = OptionService.newInstance(mContext);
            service.setDisplayPdfPageCount(isOnOption);
            return true;
        });
        boolean isDisplayPdf = OptionService.newInstance(mContext)
                .isDisplayPdfPageCount();
        mSwitchPdfCountCompat.setChecked(isDisplayPdf);

        setPreferenceFont(mSwitchPdfCountCompat, false);

        //pdf - remember page position
        mSwitchPdfPosCompat = (SwitchPreferenceCompat) findPreference(getString(R.string.key_pref_remember_pdf_pos));
        mSwitchPdfPosCompat.setOnPreferenceChangeListener( (preference, newValue) -> {
            boolean isOnOption = Boolean.parseBoolean(newValue.toString());
            RememberOptionService service = RememberOptionService.newInstance(mContext);
            service.setRememberPdf(isOnOption);

            // When switched off, the listener also calls clearRememberPdf after storing false.
            // Switching on calls only the setter.
            if(!isOnOption)
                service.clearRememberPdf();

            return true;
        });
        boolean isRememberPdf = RememberOptionService.newInstance(mContext).isRememberPdf();
        mSwitchPdfPosCompat.setChecked(isRememberPdf);

        setPreferenceFont(mSwitchPdfPosCompat, false);
    }

    /**
     * Rebuilds the title and summary as spanned text, skipping a null preference or a null title
     * or summary. Upper-case mode replaces the title with a trimmed, upper-cased, space-padded
     * copy and adds no span. Otherwise the title keeps its text with a 0.97 relative-size span.
     */
    private void setPreferenceFont(Preference pref, boolean upperCase){
        if(pref == null)
            return;

        if(pref.getTitle() != null){
            // Building from toString drops spans from an earlier pass, so repeated calls from
            // onResume don't stack size spans. The scale stays 0.97 rather than becoming 0.97 ×
            // 0.97.
            SpannableStringBuilder builder = new SpannableStringBuilder(pref.getTitle().toString());

            if(upperCase) {
                builder = new SpannableStringBuilder(" " + pref.getTitle().toString().trim().toUpperCase() + " ");
            }else {
                builder.setSpan(new RelativeSizeSpan(0.97f), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            pref.setTitle(builder);
        }

        if(pref.getSummary() != null){
            SpannableStringBuilder builder = new SpannableStringBuilder(pref.getSummary().toString());

            // Summaries get the secondary text color and the 0.97 scale in both modes, category
            // headers included.
            int color = ContextCompat.getColor(getContext(), R.color.textColorSecondary);

            builder.setSpan(new ForegroundColorSpan(color), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(0.97f), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            pref.setSummary(builder);
        }
    }
}
