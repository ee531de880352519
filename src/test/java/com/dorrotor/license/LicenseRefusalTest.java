package com.dorrotor.license;

import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Without a licence the licence code refuses.
 */
public class LicenseRefusalTest {

    public static class RefusingProvider {
        public void verify(StringBuffer l, StringBuffer p) {
            throw new LicenseException("refused");
        }
    }

    @Test(expected = LicenseException.class)
    public void checkRefusesWithoutValidation() {
        new ReflectiveLicense().check(false, new StringBuffer(), new StringBuffer());
    }

    @Test(expected = LicenseException.class)
    public void checkRefusesWithoutProvider() {
        new ReflectiveLicense().check(true, new StringBuffer(), new StringBuffer());
    }

    @Test(expected = LicenseException.class)
    public void checkRefusesWhenProviderRefuses() {
        ReflectiveLicense license = new ReflectiveLicense();
        license.init(new RefusingProvider(), "verify");
        // stops at the hidden class lookup of its parameter types (ReflectiveLicense:24)
        license.check(true, new StringBuffer(), new StringBuffer());
    }

    @Test(expected = LicenseException.class)
    public void parserRefusesMalformedDocument() {
        String document = "<license><product id='1'><credential>";
        new JintegraLicParser().load("license.xml", new ByteArrayInputStream(document.getBytes()));
    }

    @Test
    public void noLicenseOutsideLicensedPackages() {
        assertNull(LicenseFactory.getLicense(String.class));
    }
}
