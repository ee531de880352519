package com.dorrotor.license;

/**
 * Loads the licence data and creates the licence from it.
 */
interface LicenseManager {
    void loadLicense();

    /**
     * Builds the licence from the data that loadLicense loaded.
     */
    ReflectiveLicense createLicense();
}
