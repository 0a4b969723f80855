package com.garrobex.adtechhelper;

/**
 * AOL Ad configuration.
 */
public class AOLAdConfiguration {

    /**
     * 1000 * 60 * 60 * 4 = 14,400,000 ms, which is four hours. The product fits in an int before
     * it is widened to long.
     */
    public static final long DEFAULT_MANIFEST_RELOAD_INTERVAL = 1000 * 60 * 60 * 4;

    private boolean useDevelopmentCDN = false;
    private long manifestReloadInterval = DEFAULT_MANIFEST_RELOAD_INTERVAL;

    public boolean isDevelopmentCDNEnabled() {
        return useDevelopmentCDN;
    }

    public void setUseDevelopmentCDN(boolean useDevelopmentCDN) {
        this.useDevelopmentCDN = useDevelopmentCDN;
    }

    /**
     * Gets the manifest reload interval in milliseconds, which defaults to 4 hours.
     *
     * @return the manifest reload interval
     */
    public long getManifestReloadInterval() {
        return manifestReloadInterval;
    }

    /**
     * Sets the manifest reload interval in milliseconds.
     *
     * @param manifestReloadInterval the manifest reload interval
     */
    public void setManifestReloadInterval(long manifestReloadInterval) {
        // The value is stored without validation, so zero or negative values are passed through as
        // given.
        this.manifestReloadInterval = manifestReloadInterval;
    }

}
