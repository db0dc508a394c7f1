/*
 * Declares an empty public class with no fields or methods.
 */
package kr.co.fensaza.netspecific;

public class FileUpload {



}
