/*
 * Builds the navigation drawer's item list and the icons, badge styles and identifiers each entry
 * uses. createDrawerItems calls per-item builders in a fixed order and interleaves section headers
 * and a divider. Builders for the recent and document-type entries can start a background count
 * task that later writes a badge onto the same item through the Drawer passed in. Whether any
 * count task starts is read from OptionService on every call, so a builder returns an item whose
 * badge text is still unset and is filled in afterwards.
 */
package com.ixrolia.reader.smartoffice.ui.drawer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.models.DocType;
import com.ixrolia.reader.smartoffice.service.OptionService;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.views.NDividerDrawerItem;
import com.ixrolia.reader.smartoffice.views.NSectionDrawerItem;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.holder.BadgeStyle;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

public class DrawerMenuItemFactory {
    /**
     * Uses a default padding of 2dp, so every drawer icon built here is the same 24dp size with
     * the same inset unless a caller asks otherwise.
     */
    public static Drawable drawable24(Context context, CommunityMaterial.Icon icon, int color) {
        return drawable24(context, icon, color, 2);
    }

    /**
     * The color argument is a color resource id, not a color value; ContextCompat resolves it
     * against the given context before tinting. Size is fixed at 24dp and padding is in dp.
     */
    public static Drawable drawable24(Context context, CommunityMaterial.Icon icon, int color,int padding) {
        return new IconicsDrawable(context)
                .icon(icon)
                .color(ContextCompat.getColor(context,color))
                .paddingDp(padding)
                .sizeDp(24);
    }

    /**
     * Returns (normal, selected): normal uses the drawer icon color, or white under night mode,
     * and selected is always tinted with the primary color.
     */
    public static Pair<Drawable,Drawable> getMenuItemDrawable(Context context,CommunityMaterial.Icon icon){
        Drawable normalDrawable = drawable24(context,icon,R.color.colorDrawerIcon);

        // Only a default night mode of exactly MODE_NIGHT_YES switches to white; any other default
        // mode keeps the drawer icon color.
        if(AppCompatDelegate.MODE_NIGHT_YES == AppCompatDelegate.getDefaultNightMode()){
            normalDrawable = drawable24(context,icon,R.color.white);
        }

        Drawable selectedDrawable = drawable24(context,icon,R.color.colorPrimary);
        return new Pair<>(normalDrawable,selectedDrawable);
    }

    /**
     * Same night-mode rule as the overload above, but the selected variant uses the caller's color
     * resource instead of the primary color.
     */
    public static Pair<Drawable,Drawable> getMenuItemDrawable(Context context,CommunityMaterial.Icon icon,int selectedColor){
        Drawable normalDrawable = drawable24(context,icon,R.color.colorDrawerIcon);

        if(AppCompatDelegate.MODE_NIGHT_YES == AppCompatDelegate.getDefaultNightMode()){
            normalDrawable = drawable24(context,icon,R.color.white);
        }

        Drawable selectedDrawable = drawable24(context,icon,selectedColor);
        return new Pair<>(normalDrawable,selectedDrawable);
    }

    /**
     * Default badge: grey 700 text on the shared grey 300 background.
     */
    static BadgeStyle getBadgeStyle(){
        return getBadgeStyle(R.color.md_grey_700);
    }

    /**
     * All badges share corners of 8 and a grey 300 background; only the text color varies by
     * caller.
     */
    static BadgeStyle getBadgeStyle(int textColor) {
        return new BadgeStyle()
                .withCorners(8)
                .withTextColorRes(textColor)
                .withColorRes(R.color.md_grey_300);
    }

    /**
     * Does nothing when docType is null or the file-count option is off, so such items get neither
     * a badge style nor a count. Otherwise it styles the badge first and then starts the count
     * task, so the style is in place before any text arrives.
     */
    static void setDrawerItemBadge(Context context, PrimaryDrawerItem item,Drawer drawer, DocType docType) {

        if (ObjectUtil.isNull(docType)) {
            return;
        }

        OptionService optionService = OptionService.newInstance(context);
        if(!optionService.isDisplayMenuFileCount()){
            return;
        }

        // Each handled DocType gets its own badge text color; any other non-null type falls
        // through to the default grey text.
        if (docType == DocType.MS) {
            item.withBadgeStyle(getBadgeStyle(R.color.office_ms_badge));
        } else if (docType == DocType.OPEN_LIBRE) {
            item.withBadgeStyle(getBadgeStyle(R.color.office_open_libre_badge));
        } else if (docType == DocType.HANCOM) {
            item.withBadgeStyle(getBadgeStyle(R.color.office_hancom_badge));
        } else if (docType == DocType.PDF_TEXT_RTF) {
            item.withBadgeStyle(getBadgeStyle(R.color.file_pdf_badge));
        } else if (docType == DocType.MARKUP_CODE_EBOOK) {
            item.withBadgeStyle(getBadgeStyle(R.color.file_epub_badge));
        } else {
            item.withBadgeStyle(getBadgeStyle());
        }

        // The badge text is set only when this task finishes and updates the item through the
        // drawer; until then the item shows no count.
        GetAndSetDocTypeCountTask countTask = new GetAndSetDocTypeCountTask(context,item,drawer,docType);
        AdvancedAsyncTaskCompat.executeParallel(countTask);
    }

    /**
     * Both icon slots use the recent-colored variant (pair.second), so the icon stays colored
     * whether or not the item is selected.
     */
    static PrimaryDrawerItem getRecentDrawerItem(Context context, Drawer drawer) {
        Pair<Drawable, Drawable> pair = getMenuItemDrawable(context, CommunityMaterial.Icon.cmd_history,R.color.recent);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName(context.getString(R.string.lbl_recent));
        drawerItem.withIcon(pair.second);
        drawerItem.withSelectedIcon(pair.second);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectedTextColorRes(R.color.recent);
        // Identifiers in this class are all distinct (9, 11 to 13, 21, 22, 101 to 103, 1001,
        // 1002); a new item needs a value not already used here.
        drawerItem.withIdentifier(9L);

        // The count task starts only when the option is on, and a new task runs on each call to
        // this builder.
        OptionService optionService = OptionService.newInstance(context);
        if(optionService.isDisplayMenuFileCount()) {
            drawerItem.withBadgeStyle(getBadgeStyle(R.color.recent_badge));
            GetAndSetRecentHistoryCountTask countTask = new GetAndSetRecentHistoryCountTask(context, drawerItem, drawer);
            AdvancedAsyncTaskCompat.executeParallel(countTask);
        }
        return drawerItem;
    }

    /**
     * Not selectable, so tapping it does not move the drawer's selection highlight; only the
     * normal icon is set.
     */
    static PrimaryDrawerItem getAboutDrawerItem(Context context) {
        Pair<Drawable, Drawable> pair = getMenuItemDrawable(context, CommunityMaterial.Icon.cmd_information_outline);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName(context.getString(R.string.lbl_about));
        drawerItem.withIcon(pair.first);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectable(false);

        drawerItem.withIdentifier(1002L);
        return drawerItem;
    }

    static PrimaryDrawerItem getSettingDrawerItem(Context context) {
        Pair<Drawable, Drawable> pair = getMenuItemDrawable(context, CommunityMaterial.Icon.cmd_settings);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName(context.getString(R.string.lbl_settings));
        drawerItem.withIcon(pair.first);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectable(false);

        drawerItem.withIdentifier(1001L);
        return drawerItem;
    }

    /**
     * Uses a fixed mipmap image with no selected icon, so selection shows only through the text
     * color change.
     */
    static PrimaryDrawerItem getOpenLibreDrawerItem(Context context, Drawer drawer) {
        Drawable drawable = ContextCompat.getDrawable(context,R.mipmap.ic_open_libre_black);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName(context.getString(R.string.lbl_open_libre));
        drawerItem.withIcon(drawable);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectedTextColorRes(R.color.office_open_libre);

        setDrawerItemBadge(context,drawerItem,drawer,DocType.OPEN_LIBRE);

        drawerItem.withIdentifier(12L);
        return drawerItem;
    }

    static PrimaryDrawerItem getMicrosoftDrawerItem(Context context, Drawer drawer) {
        Drawable drawable = ContextCompat.getDrawable(context,R.mipmap.ic_office_orange);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName(context.getString(R.string.lbl_microsoft));
        drawerItem.withIcon(drawable);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectedTextColorRes(R.color.office_ms);

        setDrawerItemBadge(context,drawerItem,drawer,DocType.MS);

        drawerItem.withIdentifier(11L);
        return drawerItem;
    }

    static PrimaryDrawerItem getHancomDrawerItem(Context context, Drawer drawer) {
        Drawable drawable = ContextCompat.getDrawable(context,R.mipmap.ic_file_hwp);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName(context.getString(R.string.lbl_hancom));
        drawerItem.withIcon(drawable);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectedTextColorRes(R.color.office_hancom);

        setDrawerItemBadge(context,drawerItem,drawer,DocType.HANCOM);

        drawerItem.withIdentifier(13L);
        return drawerItem;
    }

    /**
     * Icon variant is tinted with the file_pdf color, while the selected text uses md_red_300.
     */
    static PrimaryDrawerItem getPdfTextDrawerItem(Context context, Drawer drawer) {
        Pair<Drawable, Drawable> pair = getMenuItemDrawable(context, CommunityMaterial.Icon.cmd_file_pdf_box,R.color.file_pdf);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName(context.getString(R.string.lbl_pdf_text_rtf));
        drawerItem.withIcon(pair.second);
        drawerItem.withSelectedIcon(pair.second);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectedTextColorRes(R.color.md_red_300);
        setDrawerItemBadge(context,drawerItem,drawer,DocType.PDF_TEXT_RTF);

        drawerItem.withIdentifier(21L);
        return drawerItem;
    }

    static PrimaryDrawerItem getMarkupCodeEbookDrawerItem(Context context,Drawer drawer) {
        Pair<Drawable, Drawable> pair = getMenuItemDrawable(context, CommunityMaterial.Icon.cmd_code_tags,R.color.file_epub);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName(context.getString(R.string.lbl_markup_code_ebook));
        drawerItem.withIcon(pair.second);
        drawerItem.withSelectedIcon(pair.second);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectedTextColorRes(R.color.file_epub);
        setDrawerItemBadge(context,drawerItem,drawer,DocType.MARKUP_CODE_EBOOK);

        drawerItem.withIdentifier(22L);
        return drawerItem;
    }

    /**
     * Names are literal strings, not resources, so they are not localized; like About, these items
     * are not selectable.
     */
    static PrimaryDrawerItem getGoogleDriveDrawerItem(Context context) {
        Pair<Drawable, Drawable> pair = getMenuItemDrawable(context, CommunityMaterial.Icon.cmd_google_drive);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName("Google Drive");
        drawerItem.withIcon(pair.first);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectable(false);

        drawerItem.withIdentifier(101L);
        return drawerItem;
    }

    static PrimaryDrawerItem getOneDriveDrawerItem(Context context) {
        Pair<Drawable, Drawable> pair = getMenuItemDrawable(context, CommunityMaterial.Icon.cmd_onedrive);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName("OneDrive");
        drawerItem.withIcon(pair.first);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectable(false);

        drawerItem.withIdentifier(102L);
        return drawerItem;
    }

    static PrimaryDrawerItem getBoxDrawerItem(Context context) {
        Pair<Drawable, Drawable> pair = getMenuItemDrawable(context, CommunityMaterial.Icon.cmd_box);

        PrimaryDrawerItem drawerItem = new PrimaryDrawerItem();
        drawerItem.withName("Box");
        drawerItem.withIcon(pair.first);
        drawerItem.withTextColorRes(R.color.textColorPrimary);
        drawerItem.withSelectable(false);

        drawerItem.withIdentifier(103L);
        return drawerItem;
    }

    /**
     * Order in the returned array is the drawer order: recent, an office section (MS, OPEN_LIBRE,
     * HANCOM), a files section (PDF, markup), a storage section with three entries, then a divider
     * and About. Building the items starts their count tasks, so the drawer given here is the one
     * their badges update.
     */
    public static IDrawerItem[] createDrawerItems(Context context, Drawer drawer) {
        List<IDrawerItem> items =new ArrayList<IDrawerItem>();

        items.add(getRecentDrawerItem(context,drawer));

        items.add(new NSectionDrawerItem().withTextColorRes(R.color.textColorSecondary)
                .withName(R.string.lbl_office)
                .withDivider(true));

        items.add(getMicrosoftDrawerItem(context,drawer));
        items.add(getOpenLibreDrawerItem(context,drawer));
        items.add(getHancomDrawerItem(context,drawer));

        items.add(new NSectionDrawerItem()
                .withTextColorRes(R.color.textColorSecondary)
                .withName(R.string.lbl_files)
                .withDivider(true));

        items.add(getPdfTextDrawerItem(context,drawer));
        items.add(getMarkupCodeEbookDrawerItem(context,drawer));

        // Unlike the two section headers above, this header has no divider and takes an
        // already-resolved string rather than a resource id.
        items.add(new NSectionDrawerItem().withTextColorRes(R.color.textColorSecondary).withName(context.getString(R.string.lbl_storage_services)));
        items.add(getGoogleDriveDrawerItem(context));
        items.add(getOneDriveDrawerItem(context));
        items.add(getBoxDrawerItem(context));

        items.add(new NDividerDrawerItem());
        items.add(getAboutDrawerItem(context));

        // Passing a correctly sized array lets toArray fill it directly instead of allocating
        // another.
        return items.toArray(new IDrawerItem[items.size()]);
    }

}
