/*
 * Pairs each direction-button style with the drawable ids for its previous and next buttons, which
 * the getters return unchanged.
 */
package fensaza.player.enums;

import fensaza.library.hunetplayer.R;

public enum  DirectionButtonType {
    /**
     * NONE carries 0 for both ids, and 0 is never a valid Android resource id, so this style has
     * no image.
     */
    NONE(0,0),
    ARROW(R.drawable.btn_prev_video,R.drawable.btn_next_video),
    TEXT(R.drawable.btn_prev_frame,R.drawable.btn_next_frame),
    ;

    public int prevDrawableId;
    public int nextDrawableId;
    private DirectionButtonType(int prevDrawable, int nextDrawable) {
        prevDrawableId = prevDrawable;
        nextDrawableId = nextDrawable;
    }
    public int getNextBtnDrawableId(){
        return nextDrawableId;
    }
    public int getPrevBtnDrawableId(){
        return prevDrawableId;
    }
    public static DirectionButtonType[] allValues() {
        return new DirectionButtonType[]
        {
            NONE,
            ARROW,
            TEXT,
        };
    }
}
