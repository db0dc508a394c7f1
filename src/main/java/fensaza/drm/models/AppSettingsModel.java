/*
 * Holds a company sequence number and two player-option strings, defaulting to zero and empty.
 */
package fensaza.drm.models;

public class AppSettingsModel {
    public int company_seq = 0;
    public String enable_sangsang_player_speedbar = "";
    public String enable_sangsang_player_overlap_study = "";
}
