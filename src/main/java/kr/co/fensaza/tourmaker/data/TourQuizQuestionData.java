/*
 * Holds a quiz question on top of the shared question data, adding the quiz sequence, answer text
 * and quiz type string. The quiz type supplies the code from which the base class resolves the
 * question type.
 */
package kr.co.fensaza.tourmaker.data;

import com.google.gson.annotations.SerializedName;

public class TourQuizQuestionData extends TourQuestionData {
    @SerializedName("quiz_seq")
    public int quizSeq;

    @SerializedName("answer")
    public String quizAnswer;

    @SerializedName("quiz_type")
    public String quizType;

    /**
     * Feeds the JSON quiz_type string to TourQuestionData.getType, which resolves it into a
     * QuestionType.
     */
    @Override
    public String getQuestionTypeCode() {
        return quizType;
    }

    public String getQuizAnswer() {
        return quizAnswer;
    }

    public int getQuizSeq() {
        return quizSeq;
    }

    public void setQuizAnswer(String quizAnswer) {
        this.quizAnswer = quizAnswer;
    }

    public void setQuizSeq(int quizSeq) {
        this.quizSeq = quizSeq;
    }
}
