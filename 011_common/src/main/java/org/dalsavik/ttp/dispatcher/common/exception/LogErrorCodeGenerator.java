/*
 * Generates error codes wrapped in '#' characters and remembers the last raw code in a static
 * field shared by all callers, so the most recent call wins.
 */
package org.dalsavik.ttp.dispatcher.common.exception;

import org.dalsavik.ttp.dispatcher.common.utils.UUIDGenerator;

public class LogErrorCodeGenerator {

    private static String lastErrorCode;
    private static final String enclosingChar = "#";

    public static String genErrCode() {
        String code = UUIDGenerator.createNewUUID();
        lastErrorCode = code;
        return enclosingChar + code + enclosingChar;
    }

    /**
     * Returns "#null#" if genErrCode has not yet been called, because concatenating a null String
     * yields "null".
     */
    public static String getLastErrCode() {
        return enclosingChar + lastErrorCode + enclosingChar;
    }
}
