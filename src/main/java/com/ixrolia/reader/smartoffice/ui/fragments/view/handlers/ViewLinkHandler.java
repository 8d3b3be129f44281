/*
 * Handles taps on links inside a rendered PDF page. A link whose URI passes the URL check is
 * opened through OpenWebActor. Otherwise any "mailto:" prefix is stripped, and if the rest passes
 * the email check a send-to intent is started for it. Links with no URI, or URIs that pass neither
 * check, are ignored.
 */
package com.ixrolia.reader.smartoffice.ui.fragments.view.handlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixrolia.reader.smartoffice.actors.OpenWebActor;
import com.ixrolia.reader.smartoffice.utils.ObjectUtil;
import com.ixrolia.reader.smartoffice.utils.validators.EmailValidator;
import com.ixrolia.reader.smartoffice.utils.validators.UrlValidator;
import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.model.LinkTapEvent;
import com.luseen.logger.Logger;
import com.shockwave.pdfium.PdfDocument;

public class ViewLinkHandler implements LinkHandler {

    private Context mContext;

    public ViewLinkHandler(Context context) {
        mContext = context;
    }

    @Override
    public void handleLinkEvent(LinkTapEvent event) {
        PdfDocument.Link link = event.getLink();
        if (ObjectUtil.isNull(link)) return;

        String uriString = link.getUri();
        if (ObjectUtil.isEmpty(uriString)) return;

        UrlValidator urlValidator = new UrlValidator();
        if (urlValidator.validate(uriString)) {
            OpenWebActor.newInstance(mContext, uriString).act();
            return;
        }

        uriString = uriString.replace("mailto:", "");
        EmailValidator emailValidator = new EmailValidator();
        if (emailValidator.validate(uriString)) {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_SENDTO, Uri.parse("mailto:" + uriString));
                mContext.startActivity(intent);
            }catch (Exception e) {
                Logger.e(Log.getStackTraceString(e));
            }
        }

    }

}
