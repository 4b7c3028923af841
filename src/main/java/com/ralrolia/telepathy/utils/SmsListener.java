/*
 * Callback through which a caller is handed the text of a received message.
 */
package com.ralrolia.telepathy.utils;

public interface SmsListener {
    void messageReceived(String messageText);
}
