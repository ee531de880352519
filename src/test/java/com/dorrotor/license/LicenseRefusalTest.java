package com.dorrotor.license;

import static org.junit.Assert.assertNull;

import com.lantelio.jintegra.Dispatch;
import com.lantelio.spi.License;
import com.lantelio.spi.Manager;
import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Without a licence the licence code refuses.
 */
public class LicenseRefusalTest {

    @Test(expected = LicenseException.class)
    public void checkRefusesWithoutValidation() {
        // The check refuses even when validation is off.
        new ReflectiveLicense().check(false, new StringBuffer(), new StringBuffer());
    }

    @Test(expected = LicenseException.class)
    public void checkRefusesWithoutProvider() {
        // Asking for validation does not get past the refusal.
        new ReflectiveLicense().check(true, new StringBuffer(), new StringBuffer());
    }

    @Test(expected = LicenseException.class)
    public void parserRefusesMalformedDocument() {
        // The document breaks off inside the credential element, so load refuses it.
        String document = "<license><product id='1'><credential>";
        new JintegraLicParser().load("license.xml", new ByteArrayInputStream(document.getBytes()));
    }

    /**
     * Manager.get returns null here, so the runtime receives no licence.
     */
    @Test
    public void noLicenceIsHandedToTheRuntime() {
        // the join Dispatch.initialize asks through; a class literal does not initialise Dispatch
        assertNull(Manager.get(Dispatch.class, License.class));
    }
}
