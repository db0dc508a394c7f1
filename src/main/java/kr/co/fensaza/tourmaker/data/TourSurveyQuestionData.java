/*
 * Holds a survey question on top of the shared question data, adding the survey sequence and the
 * survey type string. The survey type supplies the code from which the base class resolves the
 * question type.
 */
package kr.co.fensaza.tourmaker.data;

import com.google.gson.annotations.SerializedName;

public class TourSurveyQuestionData extends TourQuestionData{
    @SerializedName("survey_seq")
    public int surveySeq;

    @SerializedName("survey_type")
    public String surveyType;

    /**
     * The survey_type string is what TourQuestionData.getType resolves into a QuestionType.
     */
    @Override
    public String getQuestionTypeCode() {
        return surveyType;
    }

    public int getSurveySeq() {
        return surveySeq;
    }

    public void setSurveySeq(int surveySeq) {
        this.surveySeq = surveySeq;
    }
}
