/*
 * Carries the common playback settings and state for one study item, which the course and series
 * subclasses extend. It implements Serializable so a whole instance can be written with Java
 * serialization and passed between components. toString lists most of the fields but leaves out
 * overlapGuid, both play rates and vertical_use_yn.
 */
package fensaza.player.data;

import java.io.Serializable;

public class StudyPlayData implements Serializable {
    public String userId;
    /**
     * Starts as an empty string rather than null, so it can be appended or compared before a
     * caller assigns it.
     */
    public String overlapGuid = "";
    public String progressRestrictionYn;
    /**
     * The upper and lower playback rates default to 1.5 and 0.8 until a caller sets them.
     */
    public float maxPlayRate = 1.5f;
    public float minPlayRate = 0.8f;
    public String courseName;
    public String title;
    public String indexName;
    public int indexNo;
    public boolean isCompulsionStudy;


    public String studyEndDate;

    //play sec
    public int studySec;

    public String compulsionStudyType;

    public String contentsUrl;

    public String passYn;

    public String externalMemory;


    public String localFilePath;

    /**
     * Both positions are counted in seconds, like studySec above.
     */
    public int lastViewSec;
    public int maxViewSec;
    public String vertical_use_yn;

    @Override
    public String toString() {
        return "StudyPlayData{" +
                "progressRestrictionYn='" + progressRestrictionYn + '\'' +
                ", courseName='" + courseName + '\'' +
                ", indexName='" + indexName + '\'' +
                ", indexNo=" + indexNo +
                ", studyEndDate='" + studyEndDate + '\'' +
                ", studySec=" + studySec +
                ", compulsionStudyType='" + compulsionStudyType + '\'' +
                ", contentsUrl='" + contentsUrl + '\'' +
                ", title='" + title + '\'' +
                ", passYn='" + passYn + '\'' +
                ", userId='" + userId + '\'' +
                ", isCompulsionStudy=" + isCompulsionStudy +
                ", lastViewSec=" + lastViewSec +
                ", maxViewSec=" + maxViewSec +
                ", externalMemory='" + externalMemory + '\'' +
                ", localFilePath='" + localFilePath + '\'' +
                '}';
    }
}
