/*
 * Contract for converting a file; the returned string identifies the result.
 */
package com.ixrolia.reader.smartoffice.utils.convertors;

import java.io.File;

public interface Convertable {
    String convert(File file);
}
