/*
 * Reports a map conversion's outcome: the converted map, or the exception.
 */
package kr.co.fensaza.hnmobileframework.log;

import java.util.Map;

public interface HNMapConvertCallBack {

    void onConvertComplete(Map map);

    void onConvertFail(Exception e);
}
