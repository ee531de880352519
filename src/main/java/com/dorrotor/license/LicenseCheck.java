package com.dorrotor.license;

/**
 * Marks the classes of the licence code that may reach its guarded data.
 */
interface LicenseCheck {
}
