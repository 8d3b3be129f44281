/*
 * Keeps per-file reading positions for PDF and Word documents, plus the switches that turn
 * remembering on. The switches live in preferences through SharedPrefsUtil. Positions go to two
 * Paper books, PDF_POSITION and WORD_POSITION, placed in the app cache directory and keyed by the
 * decimal text of the path's hashCode. The PDF methods log failures and try once more, while the
 * Word methods let Paper exceptions reach the caller.
 */
package com.ixrolia.reader.smartoffice.service;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixrolia.reader.smartoffice.R;
import com.ixrolia.reader.smartoffice.utils.SharedPrefsUtil;
import com.luseen.logger.Logger;

import io.paperdb.Paper;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class RememberOptionService {

    private Context mContext;

    public static RememberOptionService newInstance(@NonNull Context context) {
        RememberOptionService service = new RememberOptionService();
        service.mContext = context;
        return service;
    }

    /**
     * Defaults to true, whereas isRememberWord defaults to false.
     */
    public boolean isRememberPdf() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_remember_pdf_pos), true
        );
    }

    public void setRememberPdf(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_remember_pdf_pos),
                enable
        );
    }

    /**
     * A null path throws before the try, because hashCode is called outside it. A failed read is
     * logged and retried once. If the retry also fails, 0 is returned, the same value as a
     * position that was never stored.
     */
    public int getRememberPdfPos(String path) {
        // For example, a path whose hashCode is -42 is stored under the key "-42".
        String hashcodeKey = String.valueOf(path.hashCode());
        try {
            return Paper.bookOn(mContext.getCacheDir().getAbsolutePath(),
                    "PDF_POSITION")
                    .read(hashcodeKey, 0);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            try {
                return Paper.bookOn(mContext.getCacheDir().getAbsolutePath(),
                        "PDF_POSITION")
                        .read(hashcodeKey, 0);
            } catch (Exception ex) {
                Logger.e(Log.getStackTraceString(ex));
            }
        }
        return 0;
    }

    /**
     * Like the getter, this retries once after a logged failure. A second failure is only logged,
     * so the caller cannot tell the position was lost.
     */
    public void setRememberPdfPos(String path, Integer pos) {
        String hashcodeKey = String.valueOf(path.hashCode());
        try {
            Paper.bookOn(mContext.getCacheDir().getAbsolutePath(),
                    "PDF_POSITION")
                    .write(hashcodeKey, pos);
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
            try {
                Paper.bookOn(mContext.getCacheDir().getAbsolutePath(),
                        "PDF_POSITION")
                        .write(hashcodeKey, pos);
            } catch (Exception ex) {
                Logger.e(Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Destroying the book drops the positions of all PDFs at once, not just one file; a failure is
     * logged and swallowed.
     */
    public void clearRememberPdf() {
        try {
            Paper.bookOn(mContext.getCacheDir().getAbsolutePath(),
                    "PDF_POSITION").destroy();
        } catch (Exception e) {
            Logger.e(Log.getStackTraceString(e));
        }
    }

    public boolean isRememberWord() {
        return SharedPrefsUtil.getBoolean(
                mContext,
                mContext.getString(R.string.key_option_remember_word_pos), false
        );
    }

    public void setRememberWord(boolean enable) {
        SharedPrefsUtil.putBoolean(
                mContext,
                mContext.getString(R.string.key_option_remember_word_pos),
                enable
        );
    }

    /**
     * There is no try/catch, so a Paper read error propagates; a path never stored yields 0.
     */
    public int getRememberWordPos(String path) {
        String hashcodeKey = String.valueOf(path.hashCode());
        return Paper.bookOn(mContext.getCacheDir().getAbsolutePath(),
                "WORD_POSITION")
                .read(hashcodeKey, 0);
    }

    public void setRememberWordPos(String path, Integer pos) {
        String hashcodeKey = String.valueOf(path.hashCode());
        Paper.bookOn(mContext.getCacheDir().getAbsolutePath(),
                "WORD_POSITION")
                .write(hashcodeKey, pos);
    }

    /**
     * Removes every stored Word position in one call, and exceptions are not caught.
     */
    public void clearRememberWord() {
        Paper.bookOn(mContext.getCacheDir().getAbsolutePath(),
                "WORD_POSITION").destroy();
    }
}
