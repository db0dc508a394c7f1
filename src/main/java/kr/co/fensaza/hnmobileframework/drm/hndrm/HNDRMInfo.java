/*
 * The outcomes of a DRM check: valid, invalid, expired, or a package-name mismatch. getAllStatuses
 * builds a new array of all four, in declaration order.
 */
package kr.co.fensaza.hnmobileframework.drm.hndrm;

public enum HNDRMInfo {
    DRM_INFO_STATUS_VALID,
    DRM_INFO_STATUS_INVALID,
    DRM_INFO_STATUS_EXPIRED,
    DRM_INFO_STATUS_BUNDLE_ID_NOT_EQUAL;

    public static HNDRMInfo[] getAllStatuses() {
        final HNDRMInfo[] allStatuses = {
                DRM_INFO_STATUS_VALID,
                DRM_INFO_STATUS_INVALID,
                DRM_INFO_STATUS_EXPIRED,
                DRM_INFO_STATUS_BUNDLE_ID_NOT_EQUAL
        };
        return allStatuses;
    }
}
