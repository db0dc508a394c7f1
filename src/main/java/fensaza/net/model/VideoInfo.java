/*
 * Public-field holder for one video frame: its number, path, type and last viewed second.
 */
package fensaza.net.model;

public class VideoInfo {
    public int frame_no;
    public String mov_path;
    public String frame_type;
    public int last_view_sec;
}
