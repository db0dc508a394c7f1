/*
 * Holds a sequence number, URL, parameter string and registration date; the strings start null.
 */
package fensaza.drm.models;

public class StudyProgressSyncFailedModel {
    public int seq;
    public String url;
    public String params;
    public String reg_date;
}
