/*
 * Serializable bundle for an HTML course screen, holding a user ID, the URL to load and the chrome
 * client to attach. Each field has a plain getter and setter.
 */
package fensaza.activities.data;

import java.io.Serializable;

public class HtmlCourseActivityIntentData implements Serializable {
	public static final long serialVersionUID = -8337505042521712706L;
	public String userID;
	public String loadURL;
	/**
	 * Serialized together with the holder, since FensazaWebChromeClient is itself Serializable.
	 */
	public FensazaWebChromeClient webChromeClient;
	
	public String getLoadURL() {
		return loadURL;
	}
	public String getUserID() {
		return userID;
	}
	public FensazaWebChromeClient getWebChromeClient(){
		return webChromeClient;
	}
	
	public void setLoadURL(String loadURL) {
		this.loadURL = loadURL;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public void setWebChromeClient(FensazaWebChromeClient webChromeClient) {
		this.webChromeClient = webChromeClient;
	}
}
