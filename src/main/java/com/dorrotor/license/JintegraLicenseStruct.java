package com.dorrotor.license;

/**
 * The fields of a product licence line: type, creation date, duration and limit.
 */
class JintegraLicenseStruct {
    /**
     * All fields start empty and the limit at zero, so an unfilled struct never holds null.
     */
    protected String type = "";
    protected String date = "";
    protected String duration = "";
    protected int limit = 0;
}
