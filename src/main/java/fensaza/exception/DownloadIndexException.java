/*
 * Checked exception whose message records a download index together with the download list size.
 */
package fensaza.exception;

public class DownloadIndexException extends Exception {

    public DownloadIndexException(int downloadIndex, int downloadListSize) {


        super("Index Error :: downloadIndex=" + downloadIndex + ", downloadListSize=" + downloadListSize);
    }
}
