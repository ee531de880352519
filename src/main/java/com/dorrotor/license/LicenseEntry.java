package com.dorrotor.license;

/**
 * One licence entry: the provider class, the name of its check method and the class list.
 */
class LicenseEntry {
    /**
     * All three start empty rather than null, so they can be compared without a null check.
     */
    protected String provider = "";
    protected String name = "";
    protected String classList = "";
}
