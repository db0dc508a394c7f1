/*
 * A mutable holder for an error code and message; HNDRMMgr fills it with code -9999 and the caught
 * exception's message.
 */
package kr.co.fensaza.hnmobileframework.drm.hndrm;

public class HNDRMError {

    public int code;

    public String msg;

    public int getCode() {
        return this.code;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(final String msg) {
        this.msg = msg;
    }

}
