/*
 * Lists the three kinds of content the player opens, each carrying a settable local flag.
 */
package fensaza.player.enums;

public enum ContentsType {
    WEB,                    // 웹사이트
    MODULE,                 // 차시플레이어 모듈
    MICRO_LEARNING;         // 마이크로러닝 웹 사이트
    /**
     * Each constant is one shared instance, so setting local on a constant changes it for every
     * holder of that constant.
     */
    public boolean local;

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public static ContentsType[] allValues() {
        return new ContentsType[]
            {
                WEB,
                MODULE,
                MICRO_LEARNING,
            };
    }
}
