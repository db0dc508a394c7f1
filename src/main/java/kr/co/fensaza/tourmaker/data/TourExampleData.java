/*
 * One answer choice in a quiz, holding its number, text and etc flag, mapped by Gson. equals and
 * hashCode use the text and etcYn only, so the same text at two positions counts as equal.
 * compareTo orders choices by example_no.
 */
package kr.co.fensaza.tourmaker.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * quiz example TourData
 */
public class TourExampleData implements Serializable, Comparable<TourExampleData> {

    @SerializedName("example_no")
    public int sortOrder;

    /**
     * The "" initializer is replaced by whatever the constructor receives.
     */
    @SerializedName("example")
    public String content = "";

    @SerializedName("etc_yn")
    public String etcYn;

    /**
     * content is stored as given; equals and hashCode call methods on it, so it must be non-null.
     */
    public TourExampleData(int sortOrder, String content) {
        this.sortOrder = sortOrder;
        this.content = content;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || TourExampleData.class != o.getClass()) return false;

        TourExampleData example = (TourExampleData) o;

        if (!content.equals(example.content)) return false;
        // Compares etcYn null-safely: two nulls are equal, and null never equals a value.
        return etcYn != null ? etcYn.equals(example.etcYn) : example.etcYn == null;

    }

    @Override
    public int hashCode() {
        // Mixes in etcYn, with null counting as 0; for example content "A" with a null etcYn
        // hashes to 65*31 = 2015.
        int result = content.hashCode();
        result = 31 * result + (etcYn != null ? etcYn.hashCode() : 0);
        return result;
    }

    public String getContent() {
        return content;
    }

    public String getEtcYN() {
        return etcYn;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEtcYn(String etcYn) {
        this.etcYn = etcYn;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compareTo(@NonNull TourExampleData o) {
        // Ascending by example number: 1 versus 3 gives -2, so example 1 comes first.
        return this.getSortOrder() - o.getSortOrder();
    }
}
