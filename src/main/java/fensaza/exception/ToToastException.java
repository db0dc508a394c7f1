/*
 * Checked exception carrying a message, with or without a cause, passed straight to Exception.
 */
package fensaza.exception;

public class ToToastException extends Exception {

    public ToToastException(String msg, Throwable e) {
        super(msg, e);
    }

    public ToToastException(String msg) {
        super(msg);
    }
}
