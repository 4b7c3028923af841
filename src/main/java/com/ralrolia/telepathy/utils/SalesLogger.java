/*
 * Static logging entry point taking a tag and a message; its body performs no action.
 */
package com.ralrolia.telepathy.utils;

public class SalesLogger {
    public static void log(String tag, String msg) {
    }
}
