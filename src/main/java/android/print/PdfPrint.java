/*
 * Drives a PrintDocumentAdapter through its usual order without the print system: print calls
 * onStart and onLayout, and a finished layout leads to write, which opens the target file and
 * calls onWrite for all pages. Each outcome closes the descriptor if one was opened and calls the
 * adapter's onFinish before it tells the Listener. Once the adapter answers, every path ends in
 * exactly one listener call.
 */
package android.print;

import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Runs a PrintDocumentAdapter's layout and write straight into a PDF file, without the print
 * dialog. It sits in android.print because the result callbacks cannot be built elsewhere.
 */
public class PdfPrint {

    /**
     * Receives the outcome of one print call: onWritten with the same path that was passed in, or
     * onFailed for a layout, open or write failure or a cancellation.
     */
    public interface Listener {
        void onWritten(String path);

        void onFailed();
    }

    private final PrintAttributes mAttributes;

    public PdfPrint(PrintAttributes attributes) {
        mAttributes = attributes;
    }

    public void print(final PrintDocumentAdapter adapter, final String path, final Listener listener) {
        adapter.onStart();
        // The null first argument tells the adapter there is no earlier layout. The cancellation
        // signals made here are never cancelled, so a cancel can only come from the adapter.
        adapter.onLayout(null, mAttributes, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // The changed flag is not looked at: the file is written after every finished
                // layout.
                write(adapter, path, listener);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                adapter.onFinish();
                listener.onFailed();
            }

            @Override
            public void onLayoutCancelled() {
                adapter.onFinish();
                listener.onFailed();
            }
        }, null);
    }

    private void write(final PrintDocumentAdapter adapter, final String path, final Listener listener) {
        final ParcelFileDescriptor descriptor;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // When mkdirs fails, the open below throws and the IOException branch reports the
            // failure.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Truncating keeps no bytes of an older, longer file behind the new PDF.
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (IOException e) {
            adapter.onFinish();
            listener.onFailed();
            return;
        }

        adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        close(descriptor);
                        adapter.onFinish();
                        // A write that reports no pages counts as a failure, though the file stays
                        // on disk.
                        if (pages == null || pages.length == 0) {
                            listener.onFailed();
                        } else {
                            listener.onWritten(path);
                        }
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        close(descriptor);
                        adapter.onFinish();
                        // Removes the partly written file, so no broken PDF is left at path.
                        new File(path).delete();
                        listener.onFailed();
                    }

                    @Override
                    public void onWriteCancelled() {
                        close(descriptor);
                        adapter.onFinish();
                        new File(path).delete();
                        listener.onFailed();
                    }
                });
    }

    private static void close(ParcelFileDescriptor descriptor) {
        try {
            descriptor.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
