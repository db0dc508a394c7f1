/*
 * Two study kinds with codes 0 and 1; valueOf(int) returns MICRO only for 1 and REGULAR for every
 * other number, e.g. 2 or -1.
 */
package fensaza.data.enumdata;

public enum StudyType {
    REGULAR(0),
    MICRO(1);

    public int typeNo;

    private StudyType(int typeNo) {
        this.typeNo = typeNo;
    }

    public static StudyType[] getAll() {
        return new StudyType[]{
                REGULAR,
                MICRO
        };
    }

    public int getTypeNo() {
        return typeNo;
    }

    public static StudyType valueOf(int typeNo) {
        if (typeNo == MICRO.typeNo) {
            return MICRO;
        } else {
            return REGULAR;
        }
    }
}
