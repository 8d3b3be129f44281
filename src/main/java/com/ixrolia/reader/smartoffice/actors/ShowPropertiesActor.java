/*
 * Shows a bottom-sheet dialog listing the properties of one file, choosing among three layouts by
 * file type. act checks the context and path, then sends PDFs to showPdf, EPUB-style ebooks to
 * showEbook and all other files to show. showPdf reads title, creator and author through Pdfium on
 * the calling thread before building its dialog. showEbook instead starts a background task that
 * parses the book's metadata and builds the dialog in onPostExecute. Every variant reads size and
 * timestamp from java.io.File using the path held in mFileFullPath.
 */
package com.ixrolia.reader.smartoffice.actors;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.CloseUtil;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.ToastFactory;
import com.ixrolia.reader.smartoffice.utils.file.FileUtil;
import com.ixrolia.reader.smartoffice.utils.validators.EbookFileValidator;
import com.ixrolia.reader.smartoffice.utils.validators.PdfFileValidator;
import com.github.javiersantos.bottomdialogs.BottomDialog;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.luseen.logger.Logger;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import net.sjava.advancedasynctask.AdvancedAsyncTask;
import net.sjava.advancedasynctask.AdvancedAsyncTaskCompat;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Metadata;
import nl.siegmann.epublib.epub.EpubReader;

/**
 * mContext comes from AbsActor and is assigned here in the constructor; apart from it, the only
 * state is the path.
 */
public class ShowPropertiesActor extends AbsActor {
    /**
     * The helpers receive this path as an argument, but each dialog still reads this field for the
     * File object and the path row.
     */
    private String mFileFullPath;

    public ShowPropertiesActor(Context context, String fileFullPath) {
        this.mContext = context;
        this.mFileFullPath = fileFullPath;
    }

    @Override
    public void act() {
        // Nothing is shown if either value is null. The PDF test runs first, so a path that both
        // validators accept is shown with the PDF layout.
        if (ObjectUtil.isAnyNull(mContext, mFileFullPath)) return;

        if (PdfFileValidator.create().validate(mFileFullPath)) {
            showPdf(mFileFullPath);
        } else if (EbookFileValidator.create().validate(mFileFullPath)) {
            showEbook(mFileFullPath);
        } else {
            show(mFileFullPath);
        }
    }

    /**
     * Generic layout with name, path, size and two date rows, and no parsing of file contents.
     */
    private void show(String fileFullPath) {
        if (ObjectUtil.isNull(mContext) || ObjectUtil.isEmpty(fileFullPath)) return;

        View view = LayoutInflater.from(mContext).inflate(R.layout.dl_properties_view, null);
        TextView actionName = view.findViewById(R.id.action_detail_name);
        TextView actionPath = view.findViewById(R.id.action_detail_path);
        TextView actionSize = view.findViewById(R.id.action_detail_size);
        TextView actionCreated = view.findViewById(R.id.action_detail_created);
        TextView actionModified = view.findViewById(R.id.action_detail_modified);

        // For a path that does not exist, File.length() and lastModified() both return 0, so the
        // dialog still opens and shows a zero size and the epoch-based date.
        File file = new File(mFileFullPath);
        String fileSize = FileUtil.getReadableFileSize(file.length());

        actionName.setText(file.getName());
        actionPath.setText(mFileFullPath);
        actionSize.setText(fileSize);
        // Both the created and modified rows get lastModified(), because java.io.File exposes no
        // creation time.
        actionCreated.setText(FileUtil.getBestFormattedDate(file.lastModified()));
        actionModified.setText(FileUtil.getBestFormattedDate(file.lastModified()));

        // The dialog can be cancelled by the user, and its single positive button only dismisses
        // it.
        new BottomDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.lbl_properties))
                .setTitleColor(R.color.textColorPrimary)
                .setCustomView(view)
                .setCancelable(true)
                .setBackgroundColor(R.color.colorBackground)
                .setPositiveText(mContext.getString(R.string.lbl_close))
                .setPositiveTextColorResource(R.color.colorBackground)
                .setPositiveBackgroundColorResource(R.color.colorAccent)
                .onPositive(BottomDialog::dismiss)
                .build()
                .show();
    }

    private void showPdf(String fileFullPath) {
        if (ObjectUtil.isNull(mContext) || ObjectUtil.isEmpty(fileFullPath)) return;

        // These "-" placeholders survive when opening or reading the PDF throws, so the dialog
        // still appears. For example, a corrupt file gives a name row of "-/file.pdf".
        String name = "-";
        String creator = "-";
        String author = "-";
        PdfiumCore core = new PdfiumCore(mContext);
        try {
            // Opens a read-only descriptor and parses the document synchronously, on whatever
            // thread called act.
            PdfDocument document = core.newDocument(ParcelFileDescriptor.open(new File(fileFullPath), ParcelFileDescriptor.MODE_READ_ONLY));
            PdfDocument.Meta meta = core.getDocumentMeta(document);
            name = meta.getTitle();
            creator = meta.getCreator();
            author = meta.getAuthor();
            // An empty metadata field is turned into "-" so that no row is left blank.
            name = ObjectUtil.isEmpty(name) ? "-" : name;
            creator = ObjectUtil.isEmpty(creator) ? "-" : creator;
            author = ObjectUtil.isEmpty(author) ? "-" : author;
            core.closeDocument(document);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.dl_properties_pdf_view, null);
        TextView actionName = view.findViewById(R.id.action_detail_name);
        TextView actionCreator = view.findViewById(R.id.action_detail_creator);
        TextView actionAuthor = view.findViewById(R.id.action_detail_author);
        TextView actionPath = view.findViewById(R.id.action_detail_path);
        TextView actionSize = view.findViewById(R.id.action_detail_size);
        TextView actionCreated = view.findViewById(R.id.action_detail_created);
        TextView actionModified = view.findViewById(R.id.action_detail_modified);

        File file = new File(mFileFullPath);
        String fileSize = FileUtil.getReadableFileSize(file.length());

        // Joins the metadata title and the file name, for example "Annual Report/report.pdf".
        actionName.setText(name + "/" + file.getName());
        actionAuthor.setText(author);
        actionCreator.setText(creator);
        actionPath.setText(mFileFullPath);
        actionSize.setText(fileSize);
        actionCreated.setText(FileUtil.getBestFormattedDate(file.lastModified()));
        actionModified.setText(FileUtil.getBestFormattedDate(file.lastModified()));

        new BottomDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.lbl_properties))
                .setTitleColor(R.color.textColorPrimary)
                .setCustomView(view)
                .setCancelable(true)
                .setBackgroundColor(R.color.colorBackground)
                .setPositiveText(mContext.getString(R.string.lbl_close))
                .setPositiveTextColorResource(R.color.colorBackground)
                .setPositiveBackgroundColorResource(R.color.colorAccent)
                .onPositive(new BottomDialog.ButtonCallback() {
                    @Override
                    public void onClick(BottomDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Returns at once. The dialog appears later, only if the background parse produces metadata.
     */
    private void showEbook(String fileFullPath) {
        if (ObjectUtil.isNull(mContext) || ObjectUtil.isEmpty(fileFullPath)) return;
        // Uses the parallel executor, so this parse is not queued behind other tasks. No execute
        // arguments are passed, because the task takes its path from its constructor.
        AdvancedAsyncTaskCompat.executeParallel(new ViewEpubPropertiesAsyncTask(fileFullPath));
    }

    /**
     * Declared as an inner, non-static class so it can read the outer actor's mContext and
     * mFileFullPath from onPostExecute.
     */
    class ViewEpubPropertiesAsyncTask extends AdvancedAsyncTask<String, String, Metadata> {
        private String fileFullPath;

        public ViewEpubPropertiesAsyncTask(String fileFullPath) {
            this.fileFullPath = fileFullPath;
        }

        @Override
        protected Metadata doInBackground(String... strings) {
            // A null result here leads onPostExecute to show the load-error toast.
            if (ObjectUtil.isNull(mContext) || ObjectUtil.isEmpty(fileFullPath))
                return null;

            FileInputStream inputStream = null;
            Book epubBook;
            Metadata metadata = null;
            try {
                inputStream = new FileInputStream(new File(fileFullPath));
                EpubReader epubReader = new EpubReader();
                // Reads the whole book from the stream, but only its metadata is kept.
                epubBook = epubReader.readEpub(inputStream);
                metadata = epubBook.getMetadata();
            } catch (Exception e) {
                // Any parse failure leaves metadata null, which has the same effect as the guard
                // above.
                Logger.e(Log.getStackTraceString(e));
            } finally {
                // Runs whether or not parsing threw. If the FileInputStream constructor failed,
                // inputStream is still null at this point.
                CloseUtil.close(inputStream);
            }
            return metadata;
        }

        @Override
        protected void onPostExecute(Metadata metadata) {
            // Null means either the guard returned early or the EPUB could not be read; in both
            // cases the user gets a toast and no dialog.
            if (metadata == null) {
                ToastFactory.error(mContext, R.string.err_msg_load_file);
                return;
            }

            List<String> titleList = metadata.getTitles();
            List<Author> authors = metadata.getAuthors();
            List<String> publishers = metadata.getPublishers();
            String language = metadata.getLanguage();

            language = ObjectUtil.isEmpty(language) ? "-" : language;
            // Only the first title is shown, and "-" is used when the list is empty.
            String title = ObjectUtil.isNotEmpty(titleList) ? titleList.get(0) : "-";
            // Authors are joined as "first last" with " | " between entries and none after the
            // last. For example, two authors give "Ann Lee | Bo Kim", and an empty list gives "-".
            String allAuthors = "";
            if (ObjectUtil.isNotEmpty(authors)) {
                for (int i = 0; i < authors.size(); i++) {
                    if (i == (authors.size() - 1)) {
                        allAuthors += authors.get(i).getFirstname() + " " + authors.get(i).getLastname();
                    } else {
                        allAuthors += authors.get(i).getFirstname() + " " + authors.get(i).getLastname() + " | ";
                    }
                }
            } else {
                allAuthors = "-";
            }

            // As with titles, only the first publisher is used.
            String publisher = ObjectUtil.isNotEmpty(publishers) ? publishers.get(0) : "-";

            // Any failure while inflating or filling the layout, or while building the dialog, is
            // logged and the dialog is skipped.
            try {
                View view = LayoutInflater.from(mContext).inflate(R.layout.dl_properties_epub_view, null);
                TextView actionName = view.findViewById(R.id.action_detail_name);
                TextView actionAuthor = view.findViewById(R.id.action_detail_author);
                AutoLinkTextView actionPublisher = view.findViewById(R.id.action_detail_publisher);
                TextView actionLanguage = view.findViewById(R.id.action_detail_language);
                TextView actionPath = view.findViewById(R.id.action_detail_path);
                TextView actionSize = view.findViewById(R.id.action_detail_size);
                TextView actionCreated = view.findViewById(R.id.action_detail_created);
                TextView actionModified = view.findViewById(R.id.action_detail_modified);

                // Reads the outer field rather than the task's own copy; both hold the same path,
                // since act passes mFileFullPath to showEbook.
                File file = new File(mFileFullPath);
                String fileSize = FileUtil.getReadableFileSize(file.length());

                actionName.setText(title + "/" + file.getName());
                actionAuthor.setText(allAuthors);
                // The publisher view detects URLs in the publisher text and shows them underlined
                // in orange.
                actionPublisher.addAutoLinkMode(AutoLinkMode.MODE_URL);
                actionPublisher.setUrlModeColor(ContextCompat.getColor(mContext, R.color.md_orange_600));
                actionPublisher.enableUnderLine();
                actionPublisher.setAutoLinkText(publisher);
                // toUpperCase() uses the default locale, so "en" becomes "EN"; the "-" placeholder
                // stays unchanged.
                actionLanguage.setText(language.toUpperCase());
                actionPath.setText(mFileFullPath);
                actionSize.setText(fileSize);
                actionCreated.setText(FileUtil.getBestFormattedDate(file.lastModified()));
                actionModified.setText(FileUtil.getBestFormattedDate(file.lastModified()));

                new BottomDialog.Builder(mContext)
                        .setTitle(mContext.getString(R.string.lbl_properties))
                        .setTitleColor(R.color.textColorPrimary)
                        .setCustomView(view)
                        .setCancelable(true)
                        .setBackgroundColor(R.color.colorBackground)
                        .setPositiveText(mContext.getString(R.string.lbl_close))
                        .setPositiveTextColorResource(R.color.colorBackground)
                        .setPositiveBackgroundColorResource(R.color.colorAccent)
                        .onPositive(new BottomDialog.ButtonCallback() {
                            @Override
                            public void onClick(BottomDialog dialog) {
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
            } catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }
    }
}
