/*
 * Holds the log-server settings that HNLogMgr loads from and saves to SharedPreferences: a boolean
 * flag, three URL strings, a topic and a map of required log fields. Every member is a plain
 * getter or setter except setRequiredLog, which accepts only String values and replaces each one
 * with the result of HNLogUtils.checkValidate.
 */
package kr.co.fensaza.hnmobileframework.log;

import java.util.Map;
import java.util.Set;

import kr.co.fensaza.hnmobileframework.utils.HNLogUtils;

/**
 * 로그 서버의 설정 값
 */
public class HNLogServer {

    private boolean AWSApplogServer = false;
    private String url = null;
    private String xApiUrl = null;
    private String xApiAuthUrl = null;
    private String topic = null;
    private Map requiredLog;

    public Map getRequiredLog() {
        return requiredLog;
    }

    public String getTopic() {
        return topic;
    }

    public String getUrl() {
        return url;
    }

    public String getxApiAuthUrl() {
        return xApiAuthUrl;
    }

    public String getxApiUrl() {
        return xApiUrl;
    }


    public boolean isAWSApplogServer() {
        return AWSApplogServer;
    }

    public void setAWSApplogServer(boolean AWSApplogServer) {
        this.AWSApplogServer = AWSApplogServer;
    }

    /**
     * Rewrites the caller's map in place and keeps a reference to it. A non-String value clears
     * the stored map and returns false, and entries already visited stay rewritten. A null map is
     * stored and returns true.
     */
    public boolean setRequiredLog(Map<String, Object> requiredLog) {

        if(requiredLog != null) {
            Set<Map.Entry<String, Object>> entries = requiredLog.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                if(!(entry.getValue() instanceof String)){
                    this.requiredLog = null;
                    return false;
                }

                requiredLog.put(entry.getKey(), HNLogUtils.checkValidate((String)entry.getValue()));
            }
        }

        this.requiredLog = requiredLog;
        return true;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setxApiAuthUrl(String xApiAuthUrl) {
        this.xApiAuthUrl = xApiAuthUrl;
    }

    public void setxApiUrl(String xApiUrl) {
        this.xApiUrl = xApiUrl;
    }
}
