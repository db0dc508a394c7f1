/*
 * Maps the one-letter question codes to three question kinds and to the string resources that hold
 * their display names.
 */
package kr.co.fensaza.tourmaker.data.enumtype;

import kr.co.fensaza.tourmaker.R;

public enum QuestionType {
    SUBJECTIVE("J", R.string.tour_option_open), CHOICE("K", R.string.tour_option_multiple), OX("O", R.string.tour_option_ox);

    QuestionType(String code, int nameResId) {
        this.code = code;
        this.displayNameResId = nameResId;
    }

    public static QuestionType[] getAllTypes() {
        return new QuestionType[]{SUBJECTIVE, CHOICE, OX};
    }

    /**
     * The code is upper-cased before comparing, so "j" gives SUBJECTIVE and "o" gives OX. Null
     * becomes an empty string, and that or any unknown code such as "X" falls through to CHOICE,
     * so the method never returns null.
     */
    public static QuestionType getTypeByCode(String code) {
        String upperStr = (code == null) ? "" : code.toUpperCase();

        QuestionType type;
        if (upperStr.equals(QuestionType.SUBJECTIVE.getCode())) {
            type = QuestionType.SUBJECTIVE;
        } else if (upperStr.equals(QuestionType.OX.getCode())) {
            type = QuestionType.OX;
        } else { // default choice
            type = QuestionType.CHOICE;
        }
        return type;
    }

    public String getCode() {
        return code;
    }

    public int getDisplayNameResId() {
        return displayNameResId;
    }

    public String code;

    public int displayNameResId;
}
