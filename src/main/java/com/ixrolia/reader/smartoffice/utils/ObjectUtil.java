/*
 * Null and emptiness checks that guard arguments across the app. isEmpty underlies isNotEmpty and
 * isAnyEmpty, and the vararg checks stop at the first null or empty argument.
 */
package com.ixrolia.reader.smartoffice.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtil {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * null, an empty char sequence, collection, map or array is empty.
     */
    public static boolean isEmpty(Object object) {
        if (object == null) {
            return true;
        }
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Arrays of any element type, primitive ones included, are measured through reflection
        // because they share no type with a length.
        if (object.getClass().isArray()) {
            return Array.getLength(object) == 0;
        }
        // Any other non-null object, such as the number 0, is never empty.
        return false;
    }

    public static boolean isNotEmpty(Object object) {
        return !isEmpty(object);
    }

    public static boolean isAnyNull(Object... objects) {
        // A null array, as in isAnyNull((Object[]) null), counts as holding a null, while a call
        // with no arguments returns false; isAnyEmpty behaves the same way.
        if (objects == null) {
            return true;
        }
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyEmpty(Object... objects) {
        if (objects == null) {
            return true;
        }
        for (Object object : objects) {
            if (isEmpty(object)) {
                return true;
            }
        }
        return false;
    }
}
