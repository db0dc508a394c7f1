/*
 * Checked exception for a local file not smaller than the server copy; its message lists both
 * sizes, the path and the URL.
 */
package fensaza.exception;

public class BigSizeLocalException extends Exception {

    public BigSizeLocalException(long sizeLocal, long sizeOnServer, String localFilePath, String url) {
        super("Local file size is greater than file size on server. " + sizeLocal + ">" + sizeOnServer + ",file=" + localFilePath + ",url=" + url);
    }

}
