package com.ixrolia.reader.smartoffice.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Resource를 close해 줌. <code>null</code>인 경우 처리하거나 close시
 * 예외가 발생하는 경우 예외를 처리하지 않을 수 있음.
 *
 */
public class CloseUtil {
    /**
     * 주어진 <code>Closeable</code>을 닫아준다. <code>null</code> 이거나
     * 예외가 발생할 경우 이를 전혀 처리하지 않는다.
     *
     * @param closeable <code>Closeable</code> 객체
     */
    public static void close(final Closeable closeable) {
        if (ObjectUtil.isNull(closeable)) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ioe) {
            // empty
        }
    }

    /**
     * 다수의 <code>Closeable</code> 객체를 모두 닫아준다.
     * <code>null</code> 이거나 예외 발생시 이를 전혀 처리하지 않는다.
     *
     * @param closeables <code>Closeable</code> 배열
     */
    public static void close(final Closeable... closeables) {
        if (ObjectUtil.isNull(closeables)) {
            return;
        }

        for (Closeable closeable : closeables) {
            close(closeable);
        }
    } // end close ()
} // end CloseUtil
