/*
 * Empty checked exception type with no fields or constructors of its own.
 */
package fensaza.exception;

public class DebugException extends Exception {

}
