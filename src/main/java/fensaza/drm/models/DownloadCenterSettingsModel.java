/*
 * Holds a company sequence number and three text settings, defaulting to zero and empty.
 */
package fensaza.drm.models;

public class DownloadCenterSettingsModel {
    public int company_seq = 0;
    public String tab1_text = "";
    public String tab2_text = "";
    public String only_imagine_yn = "";
}
