/*
 * Holds the category tree in two shared static lists and answers lookups over them.
 * setCategoryList must run first: it splits the input into first-level entries and all deeper
 * entries, and every other method reads only those two lists. Children are found by matching a
 * parent number against categoryNo. getCategoryText walks up at most two parent links to build a
 * "parent > child" label. Lists handed back are ordered by display order.
 */
package kr.co.fensaza.tourmaker.util;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.fensaza.tourmaker.data.TourCategoryData;

/**
 * 카테고리 값을 출력하거나 입력받을 때 사용하는 클래스
 */

public class CategoryUtil {

    /**
     * Both lists are shared by every caller and are refilled only by setCategoryList;
     * getCategoryLevel(null) also reorders the top list in place.
     */
    public static List<TourCategoryData> topCategories;
    public static List<TourCategoryData> subCategories;

    static {
        topCategories = new ArrayList<>();
        subCategories = new ArrayList<>();
    }

    public static void setCategoryList(List<TourCategoryData> array) {
        topCategories.clear();
        subCategories.clear();

        for(TourCategoryData data : array) {
            // Entries whose parent number is below 1 are dropped, so a first-level category is
            // kept only when its parent number is 1 or more; any level other than 1 goes to the
            // sub list.
            if(data.getParentCategoryNo() < 1) continue;
            if(data.getCategoryLevel() == 1) {          // 1차 분류
                topCategories.add(data);
            } else {
                subCategories.add(data);
            }
        }
    }

    public static List<TourCategoryData> getCategoryLevel(TourCategoryData category) {
        if(category == null) {
            // Sorts and returns the shared top list itself, so a caller that edits the result
            // changes the stored list.
            CategoryUtil.sort(topCategories);
            return topCategories;
        } else {
            // A new list of direct children, made of the sub entries whose parent number equals
            // the given categoryNo; it is empty when none match.
            List<TourCategoryData> list = new ArrayList<>();
            for(TourCategoryData data : subCategories) {
                if(category.getCategoryNo() == data.getParentCategoryNo()) {
                    list.add(data);
                }
            }
            CategoryUtil.sort(list);
            return list;
        }
    }

    public static TourCategoryData findParentCategory(@NonNull TourCategoryData category) {
        TourCategoryData parentTop = null;
        // Searches the top list before the sub list and returns null when neither holds the parent
        // number.
        for(TourCategoryData data : topCategories) {
            if(data.getCategoryNo() == category.getParentCategoryNo()) {
                parentTop = data;
                break;
            }
        }

        if(parentTop == null) {
            for(TourCategoryData data : subCategories) {
                if(data.getCategoryNo() == category.getParentCategoryNo()) {
                    parentTop = data;
                    break;
                }
            }
        }
        return parentTop;
    }

    public static String getCategoryText(int categoryNo) {
        TourCategoryData selectedCategory = null;
        String categoryText = "";

        // Example: with A (no. 10, level 1, parent 1), B (no. 20, parent 10) and C (no. 30, parent
        // 20), getCategoryText(30) gives "A > B > C". getCategoryText(20) gives "A > B", because
        // category 1 is in neither list, so the grandparent lookup returns null and nothing is
        // prefixed. An unknown number keeps the initial text.
        for(TourCategoryData category : subCategories) {
            if(category.getCategoryNo() == categoryNo) {
                categoryText = category.getCategoryName();
                selectedCategory = category;
                break;
            }
        }

        if(selectedCategory == null) {  // 1차 분류 category 인 경우
            for(TourCategoryData category : topCategories) {
                if(category.getCategoryNo() == categoryNo) {
                    categoryText = category.getCategoryName();
                    break;
                }
            }
        } else {
            TourCategoryData parent = CategoryUtil.findParentCategory(selectedCategory);
            categoryText = parent.getCategoryName() + " > " + categoryText;

            if(parent.getParentCategoryNo() > 0) {
                TourCategoryData grandParent = CategoryUtil.findParentCategory(parent);
                if(grandParent != null) {
                    categoryText = grandParent.getCategoryName() + " > " + categoryText;
                }
            }
        }

        return categoryText;
    }

    public static void sort(List<TourCategoryData> categories) {
        // Collections.sort is stable, so entries with equal display order keep their current
        // relative order.
        Collections.sort(categories, displayOrderComparator);
    }

    public static final Comparator<TourCategoryData> displayOrderComparator = new Comparator<TourCategoryData>() {

        @Override
        public int compare(TourCategoryData o1, TourCategoryData o2) {
            // Sorts ascending by display order; a negative result places o1 first.
            return o1.getDisplayOrder() - o2.getDisplayOrder();
        }
    };
}
