/*
 * Plain holder for the progress state that SelectProgressInfo reads. Its constructor starts every
 * number at 0, both flags at false and the course data as a new, non-null CourseData, so a failed
 * lookup still gives callers usable defaults.
 */
package kr.co.CysaZo.OldPlayer;

public class ProgressData {

	public int progressNo;
	public int lastMarkNo;
	public boolean blListMov;
	public boolean blProgressRestrict;
	public int studySec;
	public int mobileStudySec;
	public CourseData courseData;
	
	public ProgressData()
	{
		this.progressNo = 0;
		this.lastMarkNo = 0;
		this.blListMov = false;
		this.blProgressRestrict = false;
		this.studySec = 0;
		this.mobileStudySec = 0;
		// Starts non-null so get_CourseData can be used without a null check even when no course
		// data was set.
		this.courseData = new CourseData();
	}
	
	public int getLastMarkNo() {
		return lastMarkNo;
	}
	public int getMobileStudySec() {
		return mobileStudySec;
	}
	public int getProgressNo() {
		return progressNo;
	}
	public int getStudySec() {
		return studySec;
	}
	public CourseData get_CourseData() {
		return courseData;
	}
	public boolean isBlListMov() {
		return blListMov;
	}
	public boolean isBlProgressRestrict() {
		return blProgressRestrict;
	}
	public void setBlListMov(boolean blListMov) {
		this.blListMov = blListMov;
	}
	public void setBlProgressRestrict(boolean blProgressRestrict) {
		this.blProgressRestrict = blProgressRestrict;
	}
	public void setLastMarkNo(int lastMarkNo) {
		this.lastMarkNo = lastMarkNo;
	}
	public void setMobileStudySec(int mobileStudySec) {
		this.mobileStudySec = mobileStudySec;
	}
	public void setProgressNo(int progressNo) {
		this.progressNo = progressNo;
	}
	public void setStudySec(int studySec) {
		this.studySec = studySec;
	}
	/**
	 * Replaces the default object; a null passed here is stored as is.
	 */
	public void set_CourseData(CourseData _courseData) {
		this.courseData = _courseData;
	}
}
