/*
 * Response built from an exception, with message e.getMessage() + " [] " + json, keeping the
 * exception for getException.
 */
package kr.co.fensaza.network;

public class ErrorResponse extends Response {
    public Exception exception;

    public ErrorResponse(int responseCode, Exception exception, String json) {
        super(responseCode, exception.getMessage()+" [] "+json, null);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
