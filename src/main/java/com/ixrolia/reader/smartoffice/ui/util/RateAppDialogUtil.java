/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixrolia.reader.smartoffice.ui.util;

public class RateAppDialogUtil {
}
