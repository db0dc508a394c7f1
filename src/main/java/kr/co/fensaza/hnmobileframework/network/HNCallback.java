/*
 * Receives a request's result map on success, or an error map.
 */
package kr.co.fensaza.hnmobileframework.network;

import java.util.HashMap;

public interface HNCallback {
     void executeSuccess(HashMap<String, Object> data);
     void executeFail(HashMap<String, Object> error);
}
