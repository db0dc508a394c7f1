/*
 * Lists the three server environments, each pairing a numeric code with the scheme-and-prefix that
 * DomainAddress puts before a host name; valueOf(int) turns a stored code back into a constant.
 */
package fensaza.data.enumdata;

public enum ServerDomainType {
    REAL(100, "https://"),
    STAGING(101, "http://test"),
    DEV(103, "http://dev");

    public int typeCode;
    public String preHost; // 호스트 앞부분 (스킴 + 접두어)

    private ServerDomainType(int typeCode, String preHost) {
        this.typeCode = typeCode;
        this.preHost = preHost;
    }

    public static ServerDomainType[] getAll() {
        return new ServerDomainType[]{
                REAL,
                STAGING,
                DEV
        };
    }

    public String getPreHost() {
        return preHost;
    }

    public int getTypeCode() {
        return typeCode;
    }

    /**
     * Overloads the built-in valueOf(String); any code other than 101 or 103, e.g. 102 or 0, falls
     * back to REAL.
     */
    public static ServerDomainType valueOf(int paramTypeCode) {
        if (paramTypeCode == STAGING.getTypeCode()) {
            return STAGING;
        } else if (paramTypeCode == DEV.getTypeCode()) {
            return DEV;
        } else {
            return REAL;
        }
    }
}
