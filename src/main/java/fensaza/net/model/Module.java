/*
 * Public-field holder for frame progress, study seconds, a pass flag and a list of VideoInfo
 * entries.
 */
package fensaza.net.model;

import java.util.List;

public class Module {
    public int current_study_frame;
    public int total_frame_count;
    public int study_sec;
    public List<VideoInfo> videos;
    public String pass_yn;
}
