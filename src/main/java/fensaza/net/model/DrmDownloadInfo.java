/*
 * Public-field record of a course lesson's study and download state, with a nested Module held in
 * module_drm.
 */
package fensaza.net.model;

public class DrmDownloadInfo
{
	public int take_course_seq;
	public String course_cd;
	public String course_nm;
	public String pass_yn;
	public int assembly_type;
	public String progress_restriction_yn;
	public String chapter_no;
	public int index_no;
	public String index_nm;
	public String mov_url;
    public Module module_drm;
	public int mark_sec;
	public int last_mark_sec;
	public String user_id;
	public String study_end_date;
    public String compulsion_study_type;
}
