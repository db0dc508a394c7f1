/*
 * Holds static real and test mode flags, the current mode and a content host value.
 */
package kr.co.CysaZo.hybridBridge;

public class HybridConstant {

	static public final boolean MODE_REAL = true;
	static public final boolean MODE_TEST = false;

	static public boolean CURRENT_MODE = MODE_REAL;
	static public String CONTENT_URL = "172.20.70.56";
}
