/*
 * Result listener; CallTask passes the response code, or -1, as callNo.
 */
package kr.co.fensaza.network;

public interface Callback {
    void onResponse(Call call, int callNo, Response response);
}
