package com.dorrotor.license;

/**
 * Thrown where a licence check refuses.
 */
public class LicenseException extends RuntimeException {

    // branches that the licence code never takes
    static final boolean controlFlag = false;
    static final boolean branchFlag = false;

    /**
     * Unchecked, so callers such as Dispatch.initialize need not declare it.
     */
    public LicenseException() {
    }

    public LicenseException(String message) {
        super(message);
    }
}
