/*
 * Builds the about screen as a list of preference cards. An app card holds the name, version and
 * open-source licenses; a help card holds support, feedback mail, rating and translation items; a
 * family-apps card has items that launch other apps by package name. The base MPreferenceFragment
 * gets its content from getMaterialPreferenceList, which calls createMaterialAboutList, which runs
 * the card builders in a fixed order and adds whichever cards were built. Click handlers run
 * later, on user taps, and use either the context passed to the builders or mContext, the host
 * activity captured in onAttach.
 */
package com.ixrolia.reader.smartoffice.ui.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixrolia.reader.smartoffice.DocsApp;
import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.actors.OpenWebActor;
import com.ixrolia.reader.smartoffice.ui.activities.OpenSourceActivity;
import com.ixrolia.reader.smartoffice.utils.AppCheckUtils;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.Spanny;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.luseen.logger.Logger;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import net.sjava.fabric.FabricEventLogger;
import net.sjava.mpreference.ConvenienceBuilder;
import net.sjava.mpreference.MPreferenceFragment;
import net.sjava.mpreference.items.MPreferenceActionItem;
import net.sjava.mpreference.items.MPreferenceItemOnClickAction;
import net.sjava.mpreference.model.MPreferenceCard;
import net.sjava.mpreference.model.MPreferenceList;

public class AboutFragment extends MPreferenceFragment {
    /**
     * Host activity stored in onAttach. The dialog, web-opening, clipboard, toast and
     * event-logging handlers use it, so those taps rely on the fragment having been attached
     * first.
     */
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host activity as returned by getActivity, not the context argument.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Hook the base fragment calls to get its content; every tinted icon uses the drawer icon
     * color resource.
     */
    protected MPreferenceList getMaterialPreferenceList(Context context) {
        return createMaterialAboutList(context, R.color.colorDrawerIcon);
    }

    /**
     * tintColor is a color resource id, not an ARGB value; each card builder resolves it with
     * ContextCompat.getColor.
     */
    public MPreferenceList createMaterialAboutList(
            Context context,
            int tintColor
    ) {
        MPreferenceCard aboutCard = null;
        MPreferenceCard helpCard = null;
        MPreferenceCard familyAppsCard = null;

        // All three builders share one try, so an IllegalStateException stops the ones after it.
        // For example, if createHelpCard throws, aboutCard is kept while helpCard and
        // familyAppsCard stay null.
        try {
            aboutCard =  createAboutCard(context, tintColor);
            helpCard = createHelpCard(context, tintColor);
            familyAppsCard = createFamilyAppsCard(context);

        } catch (IllegalStateException e) {
            Logger.e(Log.getStackTraceString(e));
        }

        MPreferenceList preferenceList = new MPreferenceList();

        // The null checks drop cards that were not built, so the list holds zero to three cards,
        // always in the order about, help, family apps.
        if(ObjectUtil.isNotNull(aboutCard)) {
            preferenceList.addCard(aboutCard);
        }
        if(ObjectUtil.isNotNull(helpCard)) {
            preferenceList.addCard(helpCard);
        }
        if (ObjectUtil.isNotNull(familyAppsCard)) {
            preferenceList.addCard(familyAppsCard);
        }
        return preferenceList;
    }

    private MPreferenceCard createAboutCard(final Context context, final int tintColor) throws IllegalStateException {
        MPreferenceCard.Builder cardBuilder = new MPreferenceCard.Builder();
        cardBuilder.title(context.getString(R.string.lbl_app));
        // Header item with the launcher icon and no click action.
        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.app_name))
                .subText(R.string.lbl_by_nTools)
                .icon(R.mipmap.ic_launcher)
                .build());

        // Icons are 18dp and tinted with the resolved color; the same recipe repeats for every
        // tinted item in this class.
        final IconicsDrawable icon = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_information_outline)
                .color(ContextCompat.getColor(context, tintColor))
                .sizeDp(18);

        // The library's ConvenienceBuilder makes the version item.
        cardBuilder.addItem(ConvenienceBuilder.createVersionActionItem(
                context,
                icon,
                context.getString(R.string.lbl_version),
                false)
        );

        final IconicsDrawable licenseIcon = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_book)
                .color(ContextCompat.getColor(context, tintColor))
                .sizeDp(18);


        // Tapping starts OpenSourceActivity from the passed context.
        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.lbl_open_source_license))
                .subText(context.getString(R.string.lbl_open_source_license_desc))
                .icon(licenseIcon)
                .setOnClickAction(() -> {
                    context.startActivity(new Intent(context, OpenSourceActivity.class));
                })
                .build());

        return cardBuilder.build();
    }

    private MPreferenceCard createHelpCard(
            final Context context,
            final int tintColor
    ) throws IllegalStateException {
        // Items are added in this order: support (only in one case), feedback, rate, help
        // translate, translation credits.
        MPreferenceCard.Builder cardBuilder = new MPreferenceCard.Builder();
        cardBuilder.title(context.getString(R.string.lbl_help));


        // Two shades color the support item's title and subtitle through ForegroundColorSpan.
        int support1Color = ContextCompat.getColor(context, R.color.md_deep_orange_300);
        int support2Color = ContextCompat.getColor(context, R.color.md_deep_orange_200);
        // The support item is added only while DocsApp.isAdClicked is false. Its text comes from
        // the fragment's getString, which throws IllegalStateException when the fragment is not
        // attached; createMaterialAboutList catches that case.
        if (!DocsApp.isAdClicked) {
            cardBuilder.addItem(new MPreferenceActionItem.Builder()
                    .text(Spanny.spanText(getString(R.string.lbl_support), new ForegroundColorSpan(support1Color)))
                    .subText(Spanny.spanText(getString(R.string.lbl_support_desc), new ForegroundColorSpan(support2Color)))
                    .icon(R.drawable.ic_coffee_cup_4)
                    .setOnClickAction(() -> {
                    })
                    .build());
        }

        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.lbl_feedback))
                .icon(new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_email).color(ContextCompat.getColor(context, tintColor)).sizeDp(18))
                .setOnClickAction(new MPreferenceItemOnClickAction() {
                    @Override
                    public void onClick() {
                        // ACTION_SENDTO with a mailto URI restricts handlers to mail apps; the
                        // address comes from a string resource.
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                                Uri.parse("mailto:" + context.getString(R.string.lbl_feedback_email_address)));
                        mailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.lbl_feedback_email_subject));
                        // The body template is filled with the SDK level as text and a
                        // manufacturer/model pair joined by a slash, for example "30" and
                        // "Maker/Model".
                        String emailBody = String.format(context.getString(R.string.lbl_feedback_email_body), String.valueOf(Build.VERSION.SDK_INT), (Build.MANUFACTURER + "/" + Build.MODEL));
                        // startActivity throws when no app handles the intent; the failure is only
                        // logged, and the tap has no visible effect.
                        try {
                            mailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                            context.startActivity(mailIntent);
                        } catch (Exception e) {
                            Logger.e(Log.getStackTraceString(e));
                        }
                    }
                })
                .build());


        final IconicsDrawable rateIcon = new IconicsDrawable(context)
                .icon(CommunityMaterial.Icon.cmd_star)
                .color(ContextCompat.getColor(context, tintColor))
                .sizeDp(18);

        // The library's ConvenienceBuilder makes the rate item with the tinted star icon.
        cardBuilder.addItem(ConvenienceBuilder.createRateActionItem(
                context,
                rateIcon,
                context.getString(R.string.lbl_rate_app),
                null)
        );

        // help translate
        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.lbl_help_translation))
                .icon(new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_help_circle).color(ContextCompat.getColor(context, tintColor)).sizeDp(18))
                .setOnClickAction(new MPreferenceItemOnClickAction() {
                    @Override
                    public void onClick() {
                        // A plain tap opens the translation URL through OpenWebActor.
                        OpenWebActor.newInstance(mContext,
                                getString(R.string.lbl_translate_url)).act();
                    }
                })
                .setOnLongClickAction(new MPreferenceItemOnClickAction() {
                    @Override
                    public void onClick() {
                        // The label order must match the indices checked in onSelection: index 0
                        // copies, index 1 shares.
                        List<String> actionLabels = new ArrayList<>();
                        actionLabels.add(getString(R.string.lbl_copy_to_clipboard));
                        actionLabels.add(getString(R.string.lbl_share));

                        new MaterialDialog.Builder(mContext)
                                .items(actionLabels)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                        if (which == 0) {
                                            try {
                                                String url = getString(R.string.lbl_translate_url);
                                                // Puts the URL on the clipboard as plain text and
                                                // confirms with a toast. Any exception here, such as
                                                // from a null clipboard service, is only logged.
                                                ClipboardManager clipboard = (ClipboardManager)
                                                        mContext.getSystemService (Context.CLIPBOARD_SERVICE);
                                                ClipData clip = ClipData.newPlainText("barcode", url);
                                                clipboard.setPrimaryClip(clip);
                                                ToastFactory.show(mContext, R.string.msg_project_url_copied);
                                            } catch (Exception e) {
                                                Logger.e(Log.getStackTraceString(e));
                                            }
                                        } else if (which == 1) {
                                            // The subject is the app name, a space, and the
                                            // lowercased translation label. For example, "App" and
                                            // "Help Translate" give "App help translate".
                                            String msg = getString(R.string.app_name) +
                                                    " " + getString(R.string.lbl_help_translation).toLowerCase();
                                            String url = getString(R.string.lbl_translate_url);

                                            Intent sendIntent = new Intent();
                                            sendIntent.setAction(Intent.ACTION_SEND);
                                            sendIntent.setType("text/plain");
                                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
                                            sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                                            // createChooser shows the share picker on each tap
                                            // instead of going straight to a default handler.
                                            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.lbl_share)));
                                        }
                                    }
                                })
                                .show();
                    }
                })
                .build());
        // Credits item with no click action.
        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.lbl_translation_lang))
                .subText(context.getString(R.string.lbl_translation_contributor))
                .icon(new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_translate).color(ContextCompat.getColor(context, tintColor)).sizeDp(18))
                .build());
        return cardBuilder.build();
    }

    /**
     * Each item opens another app by package name through AppCheckUtils.openApp. The last two
     * items also log an event keyed by a string resource after the open call.
     */
    private MPreferenceCard createFamilyAppsCard(Context context) throws IllegalStateException {
        MPreferenceCard.Builder cardBuilder = new MPreferenceCard.Builder();
        cardBuilder.title(context.getString(R.string.lbl_family_apps));
        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.lbl_family_apps_file_manager))
                .subText(context.getString(R.string.lbl_family_apps_file_manager_desc))
                .icon(R.mipmap.ic_family_apps_file_manager_24dp)
                .setOnClickAction(new MPreferenceItemOnClickAction() {
                    @Override
                    public void onClick() {
                        AppCheckUtils.openApp(context, "net.sjava.file");
                    }
                })
                .build());
        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.lbl_family_apps_openoffice_viewer))
                .subText(context.getString(R.string.lbl_family_apps_openoffice_viewer_desc))
                .icon(R.mipmap.ic_family_apps_openofficeviewer_24dp)
                .setOnClickAction(new MPreferenceItemOnClickAction() {
                    @Override
                    public void onClick() {
                        AppCheckUtils.openApp(context, "net.sjava.openofficeviewer");
                    }
                })
                .build());
        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.lbl_family_apps_barcode))
                .subText(context.getString(R.string.lbl_family_apps_barcode_desc))
                .icon(R.mipmap.ic_family_apps_barcode_24dp)
                .setOnClickAction(() -> {
                    AppCheckUtils.openApp(context, "net.sjava.barcode");
                    FabricEventLogger.event(mContext, R.string.evt_apps_qr_barcode);
                })
                .build());
        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.lbl_family_apps_sale))
                .subText(context.getString(R.string.lbl_family_apps_sale_desc))
                .icon(R.mipmap.ic_family_apps_sale_24dp)
                .setOnClickAction(() -> {
                    AppCheckUtils.openApp(context, "net.sjava.salesapp");
                    FabricEventLogger.event(mContext, R.string.evt_apps_apps_sale);
                })
                .build());

        return cardBuilder.build();
    }


    /**
     * Static, so it depends only on its arguments and on no fragment state.
     */
    private static MPreferenceCard createContributorsCard(Context context, int tintColor) {
        MPreferenceCard.Builder cardBuilder = new MPreferenceCard.Builder();
        cardBuilder.title(context.getString(R.string.lbl_translators));
        cardBuilder.addItem(new MPreferenceActionItem.Builder()
                .text(context.getString(R.string.lbl_translators))
                .icon(new IconicsDrawable(context).icon(CommunityMaterial.Icon.cmd_translate).color(ContextCompat.getColor(context, tintColor)).sizeDp(18))
                .setOnClickAction(new MPreferenceItemOnClickAction() {
                    @Override
                    public void onClick() {

                    }
                })
                .build());
        return cardBuilder.build();
    }

    private void loadAd() {
    }

    /**
     * Style that the base fragment applies to this screen.
     */
    @Override
    protected int getTheme() {
        return R.style.AppTheme_MaterialAboutActivity_FragmentExt;
    }
}
