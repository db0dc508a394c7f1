/*
 * Maps storage choices to integer codes 0, 1 and 2, with valueOf(int) for reading a stored code
 * back.
 */
package fensaza.data.enumdata;

public enum StorageType {
    /**
     * Declaration order differs from the codes, so ordinal() is 0 for SAVE_BUT_DEL while getType()
     * is 2; persist getType(), not the ordinal.
     */
    SAVE_BUT_DEL(2),
    INTERNAL(0),
    EXTERNAL(1),
    ;

    public int type;

    private StorageType(int type) {
        this.type = type;
    }

    public static StorageType[] getAll() {
        return new StorageType[]{
                SAVE_BUT_DEL,
                INTERNAL,
                EXTERNAL
        };
    }

    public int getType() {
        return type;
    }

    /**
     * Codes other than 1 and 2, e.g. -1 or 5, become INTERNAL.
     */
    public static StorageType valueOf(int paramType) {
        if (paramType == EXTERNAL.getType()) {
            return EXTERNAL;
        } else if (paramType == SAVE_BUT_DEL.getType()) {
            return SAVE_BUT_DEL;
        } else {
            return INTERNAL;
        }
    }
}
