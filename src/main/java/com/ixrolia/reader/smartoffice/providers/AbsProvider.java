/*
 * Base for providers, supplying the MediaStore content URI for files on the external volume.
 */
package com.ixrolia.reader.smartoffice.providers;

import android.net.Uri;
import android.provider.MediaStore;

public abstract class AbsProvider {

  protected Uri getExternalFilesContentUri() {
    return MediaStore.Files.getContentUri("external");
  }
}
