/*
 * Names the kinds of frame content and maps their text form to a constant.
 */
package fensaza.player.enums;

public enum FrameContentType {
    NONE,
    MOVIE,
    ETC,
    ;
    public static FrameContentType[] allValues() {
        return new FrameContentType[]
            {
                NONE,
                MOVIE,
                ETC,
            };
    }
    /**
     * The match is exact and case-sensitive, so "MOVIE", null or any other text gives NONE.
     */
    public static FrameContentType parse(String t) {
        if ("movie".equals(t)) return MOVIE;
        else if ("etc".equals(t)) return ETC;
        return NONE;
    }
}
