/*
 * Ties three tabs to fixed integer ids and converts an id back to a tab with valueOf(int).
 */
package fensaza.data.enumdata;

public enum TabLocation {
    HOME(401), MY_CLASSROOM(405), DOWNLOAD_CENTER(428);

    public int tabId;

    private TabLocation(int tabId) {

        this.tabId = tabId;
    }

    public static TabLocation[] getAll() {
        return new TabLocation[]{
                HOME,
                MY_CLASSROOM,
                DOWNLOAD_CENTER
        };
    }

    public int getTabId() {
        return tabId;
    }

    /**
     * Any id other than 428 or 405, e.g. 0, yields HOME, so an unknown or unset id lands on the
     * first declared tab.
     */
    public static TabLocation valueOf(int paramTabLocation) {
        if (paramTabLocation == DOWNLOAD_CENTER.getTabId()) {
            return DOWNLOAD_CENTER;
        } else if (paramTabLocation == MY_CLASSROOM.getTabId()) {
            return MY_CLASSROOM;
        } else {
            return HOME;
        }
    }
}
