package com.dorrotor.license;

/**
 * The certificate bundle that the licence verifier retrieves from the Container.
 */
class LicenseCertBundle {
}
