/*
 * A category record mapped from JSON by Gson, holding group, own and parent category numbers, a
 * name, a level and a display order. equals and hashCode use only the three numbers, so records
 * with the same ids but a different name or order are equal. compareTo uses only displayOrder, so
 * sorting is by display position, and two unequal categories with the same order compare as 0.
 */
package kr.co.fensaza.tourmaker.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * category TourData
 */
public class TourCategoryData implements Serializable, Comparable<TourCategoryData> {

    /**
     * Each SerializedName ties the field to its JSON key, so renaming the Java field does not
     * change the wire format.
     */
    @SerializedName("group_category_no")
    public int groupCategoryNo;

    @SerializedName("category_no")
    public int categoryNo;

    @SerializedName("parent_category_no")
    public int parentCategoryNo;

    @SerializedName("category_nm")
    public String categoryName;

    @SerializedName("level")
    public int categoryLevel;

    @SerializedName("display_order")
    public int displayOrder;

    public TourCategoryData() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // A getClass comparison rather than instanceof, so an instance of a subclass never equals
        // a TourCategoryData.
        if (o == null || TourCategoryData.class != o.getClass()) return false;

        TourCategoryData category = (TourCategoryData) o;

        if (groupCategoryNo != category.groupCategoryNo) return false;
        if (categoryNo != category.categoryNo) return false;
        return parentCategoryNo == category.parentCategoryNo;

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, using the usual multiplier 31; for example ids
        // (1, 2, 3) give (1*31+2)*31+3 = 1026.
        int result = groupCategoryNo;
        result = 31 * result + categoryNo;
        result = 31 * result + parentCategoryNo;
        return result;
    }

    public int getCategoryLevel() {
        return categoryLevel;
    }

    public void setCategoryLevel(int categoryLevel) {
        this.categoryLevel = categoryLevel;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryNo() {
        return categoryNo;
    }

    public void setCategoryNo(int categoryNo) {
        this.categoryNo = categoryNo;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public int getGroupCategoryNo() {
        return groupCategoryNo;
    }

    public void setGroupCategoryNo(int groupCategoryNo) {
        this.groupCategoryNo = groupCategoryNo;
    }

    public int getParentCategoryNo() {
        return parentCategoryNo;
    }

    public void setParentCategoryNo(int parentCategoryNo) {
        this.parentCategoryNo = parentCategoryNo;
    }

    @Override
    public String toString() {
        // Lists every field, with the name in quotes; a null name prints as 'null'.
        return "TourCategoryData{" +
                "groupCategoryNo=" + groupCategoryNo +
                ", categoryNo=" + categoryNo +
                ", parentCategoryNo=" + parentCategoryNo +
                ", categoryName='" + categoryName + '\'' +
                ", categoryLevel=" + categoryLevel +
                ", displayOrder=" + displayOrder +
                '}';
    }

    @Override
    public int compareTo(@NonNull TourCategoryData o) {
        // Ascending by display order: orders 2 and 5 give -3, so 2 sorts first.
        return this.getDisplayOrder() - o.getDisplayOrder();
    }
}
