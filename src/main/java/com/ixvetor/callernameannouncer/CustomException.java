/*
 * Checked exception pairing a message with its cause, as ConnectionUtil.getData throws it.
 */
package com.ixvetor.callernameannouncer;

public class CustomException extends Exception {

    public CustomException(String message, Throwable cause) {
        super(message, cause);
    }
}
