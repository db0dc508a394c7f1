/*
 * Defines the common base for quiz and survey questions that Gson fills from JSON. It holds the
 * content sequence, display order, title and example list. Each subclass supplies its own type
 * code through getQuestionTypeCode, and getType turns that code into a QuestionType on first use.
 * Questions sort by display order.
 */
package kr.co.fensaza.tourmaker.data;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import kr.co.fensaza.tourmaker.data.enumtype.QuestionType;

public abstract class TourQuestionData implements Serializable, Comparable<TourQuestionData> {

    /**
     * SOURCE-retention int markers for lint; the three constants below are the only values it
     * accepts.
     */
    @IntDef({TYPE_QUIZ, TYPE_SURVEY,TYPE_QUIZ_ANSWER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public static final int TYPE_QUIZ = 0x1001;
    public static final int TYPE_SURVEY = 0x1002;
    public static final int TYPE_QUIZ_ANSWER = 0x1003;

    @SerializedName("contents_seq")
    public int contentsSeq;

    @SerializedName("display_order_no")
    public int orderNo;

    @SerializedName("question_nm")
    public String questionTitle;

    public List<TourExampleData> exampleList;

    public QuestionType type;

    public int getContentsSeq() {
        return contentsSeq;
    }

    public List<TourExampleData> getExampleList() {
        return exampleList;
    }

    public int getOrderNo() {
        return orderNo;
    }

    /**
     * Subclasses return the raw type string from their own JSON field; getType depends on this
     * value.
     */
    public abstract String getQuestionTypeCode();

    public String getQuestionTitle() {
        return questionTitle;
    }

    /**
     * Computes the type from the code only while the field is null, then caches it. A value given
     * to setType wins over the code.
     */
    public QuestionType getType() {
        if (this.type == null) {
            this.type = QuestionType.getTypeByCode(getQuestionTypeCode());
        }
        return type;
    }

    public void setContentsSeq(int contentsSeq) {
        this.contentsSeq = contentsSeq;
    }

    public void setExampleList(List<TourExampleData> exampleList) {
        this.exampleList = exampleList;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public void setType(QuestionType type) {
        this.type = type;
    }

    /**
     * Orders questions by ascending orderNo, using subtraction. For example, order 3 against order
     * 5 gives -2, so 3 sorts first.
     */
    @Override
    public int compareTo(@NonNull TourQuestionData o) {
        return orderNo - o.getOrderNo();
    }
}
