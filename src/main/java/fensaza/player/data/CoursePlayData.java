/*
 * Adds course-specific fields to StudyPlayData: chapter and course codes, progress and enrollment
 * numbers, frame positions and display flags. toString prints these fields and then appends the
 * parent's string; progressControlCustom is not included.
 */
package fensaza.player.data;

public class CoursePlayData extends StudyPlayData {
    public boolean isModuleStudy;
    public boolean htmlLanguageType;
    public String chapterNo;
    public String courseCd;
    public int progressNo;
    public int takeCourseSeq;
    public int frameNo;
    public int currentFrame;
    public int totalFrame;
    /**
     * The video pager is shown unless a caller clears this flag.
     */
    public boolean showVideoPager = true;
    public boolean progressControlCustom;

    @Override
    public String toString() {
        return "CoursePlayData{" +
                "isModuleStudy=" + isModuleStudy +
                ", htmlLanguageType=" + htmlLanguageType +
                ", chapterNo='" + chapterNo + '\'' +
                ", courseCd='" + courseCd + '\'' +
                ", progressNo=" + progressNo +
                ", takeCourseSeq=" + takeCourseSeq +
                ", frameNo=" + frameNo +
                ", currentFrame=" + currentFrame +
                ", totalFrame=" + totalFrame +
                ", showVideoPager=" + showVideoPager +
                '}' + super.toString();
    }
}
