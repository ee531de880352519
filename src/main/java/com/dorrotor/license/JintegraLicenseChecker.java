package com.dorrotor.license;

import com.lantelio.jintegra.Banner;
import com.lantelio.jintegra.Version;

import java.io.Serializable;

class JintegraLicenseChecker extends LicenseChecker implements LicenseCheck, Serializable, Runnable {
    private static boolean bannerShown = true;

    protected JintegraLicenseChecker() {
    }
/**
 * This method checks the version and the installed product specific licenses,
 * appending each license's description to the second buffer
 */
    public boolean doCheck(StringBuffer holder, StringBuffer security) {
        boolean branchFlag = LicenseException.branchFlag;
        try {
            new JintegraLicenseManager();
            SecureVector sv = (SecureVector) Container.getValue(decryptString(""));
            // with the flag set, the first entry is appended before the size is checked
            for (int n = 0; (branchFlag && n == 0) || n < sv.size(this); n++) {
                security.append(((JintegraProductSpecificLicenseImpl) sv.elementAt(this, n)).toString());
            }
        } catch (Exception ex) {
            System.err.println(decryptString(""));
            System.err.println(decryptString(""));
            System.err.println(decryptString(""));
            System.exit(0);
        }

        JintegraProductSpecificLicenseImpl useLicense = null;

        useLicense = findPrimaryLicense();

        if (!branchFlag) {
            if (useLicense != null) {
                checkVersion(useLicense);
                checkForbiddenClasses(useLicense);
                boolean tmp = useLicense.licenseStruct.type.equals(decryptString(""));
                if (tmp) {
                    tmp = isExpired(useLicense.licenseStruct.date, useLicense.seatCount);
                    if (!tmp) {
                        showBannerWithCount(useLicense);
                        recordCheck();
                        startExitTimer();
                        return true;
                    }
                    JintegraProductSpecificLicenseImpl validLicense = findValidLicense();

                    if (null == validLicense) {
                        throw new LicenseException(decryptString(""));
                    }
                    boolean isPersistentSaveLicense = validLicense.licenseKey.equals(decryptString(""));
                    if (isPersistentSaveLicense) {
                        throw new LicenseException(decryptString(""));
                    }

                    tmp = validLicense.licenseStruct.type.equals(decryptString(""));
                    if (tmp) {
                        boolean pexpired = isExpired(validLicense.licenseStruct.date, validLicense.seatCount);
                        if (pexpired) {
                            throw new LicenseException(decryptString(""));
                        }
                        showBannerWithCount(validLicense);
                        startExitTimer();
                        return true;
                    }
                }
                tmp = useLicense.licenseStruct.type.equals(decryptString(""));
                if (tmp) {
                    showBanner(useLicense);
                }
                recordCheck();
                return true;
            }
            useLicense = findValidLicense();
        }

        if (!branchFlag) {
            if (null == useLicense) {
                throw new LicenseException(decryptString(""));
            }
            checkVersion(useLicense);
        }

        boolean persistent = useLicense.licenseKey.equals(decryptString(""));

        if (!branchFlag) {
            if (persistent) {
                throw new LicenseException(decryptString(""));
            }
            persistent = useLicense.licenseStruct.type.equals(decryptString(""));
            if (persistent) {
                boolean expired = isExpired(useLicense.licenseStruct.date, useLicense.seatCount);
                if (expired) {
                    throw new LicenseException(decryptString(""));
                }
                showBannerWithCount(useLicense);
            }
            recordCheck();
            persistent = true;
        }
        return persistent;
    }

    private JintegraProductSpecificLicenseImpl findPrimaryLicense() {
        boolean branchFlag = LicenseException.branchFlag;
        SecureVector sv = (SecureVector) Container.getValue(decryptString(""));
        for (int k = 0; branchFlag || k < sv.size(this); k++) // check all the products in turn
        {
            JintegraProductSpecificLicenseImpl sl = (JintegraProductSpecificLicenseImpl) sv.elementAt(this, k);
            if (branchFlag) {
                return sl;
            }
            if (sl.licenseKey.equals(decryptString(""))) {
                return sl;
            }
        }

        return null;
    }

    private void checkVersion(JintegraProductSpecificLicenseImpl sl) {
        int version = JintegraHelpers.parseVersion(Version.getVersion());
        if (sl.daysRemaining < version) {
            String message = decryptString("") + sl.licenseStruct.duration + decryptString("") + Version.getVersion() + decryptString("") + decryptString("");
            throw new LicenseException(message);
        }
    }

    private void checkForbiddenClasses(JintegraProductSpecificLicenseImpl sl) {
        if (sl.licenseStruct.type.equalsIgnoreCase(decryptString(""))) {
            if (isFirstClassPresent()) {
                throw new LicenseException(decryptString(""));
            }

            if (isSecondClassPresent()) {
                throw new LicenseException(decryptString(""));
            }

            if (isThirdClassPresent()) {
                throw new LicenseException(decryptString(""));
            }
        }
    }

    private boolean isFirstClassPresent() {
        Class<?> c = null;
        try {
            c = Class.forName(decryptString(""), false, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException cnf) {
        }
        if (null != c) {
            return true;
        }

        return false;
    }

    private boolean isSecondClassPresent() {
        Class<?> c = null;
        try {
            c = Class.forName(decryptString(""), false, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException cnf) {
        }
        if (null != c) {
            return true;
        }
        return false;
    }

    private boolean isThirdClassPresent() {
        Class<?> c = null;
        try {
            c = Class.forName(decryptString(""), false, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException cnf) {
        }
        if (null != c) {
            return true;
        }
        return false;
    }
/**
 * This method returns the first license whose key type matches
 */
    private JintegraProductSpecificLicenseImpl findSecondaryLicense() {
        boolean branchFlag = LicenseException.branchFlag;
        SecureVector sv = (SecureVector) Container.getValue(decryptString(""));
        for (int k = 0; branchFlag || k < sv.size(this); k++) // check all the products in turn
        {
            JintegraProductSpecificLicenseImpl sl = (JintegraProductSpecificLicenseImpl) sv.elementAt(this, k);
            if (branchFlag) {
                return sl;
            }
            if (sl.licenseStruct.type.equals(decryptString(""))) {
                return sl;
            }
        }

        return null;
    }
/**
 * This method loops over the licenses and returns the first one whose signature is a known entry
 */
    private JintegraProductSpecificLicenseImpl findValidLicense() {
        boolean branchFlag = LicenseException.branchFlag;
        captureStack();
        SecureVector sv = (SecureVector) Container.getValue(decryptString(""));
        for (int k = 0; (branchFlag && k == 0) || k < sv.size(this); k++) // check all the products in turn
        {
            JintegraProductSpecificLicenseImpl sl = (JintegraProductSpecificLicenseImpl) sv.elementAt(this, k);

            String dateToCheck = sl.licenseKey;
            if (!branchFlag) {
                if (sl.licenseKey.equals(decryptString("")) || sl.licenseKey.equals(decryptString(""))) {
                    dateToCheck = sl.licenseSignature;
                } else {
                    continue;
                }
            }
            if (containsEntry(dateToCheck)) {
                return sl;
            }
        }

        return null;
    }

    private void showBanner(JintegraProductSpecificLicenseImpl usel) {
        if (bannerShown) {
            System.err.println("\n");
            Banner.printBanner();

            System.err.println(decryptString(""));
            System.err.println(decryptString(""));
            System.err.println(decryptString(""));
            System.err.println(decryptString(""));

            System.err.println(decryptString(""));

            bannerShown = false;
        }

    }

    private void showBannerWithCount(JintegraProductSpecificLicenseImpl usel) {
        if (bannerShown) {
            int daysLeft = daysSince(usel.licenseStruct.date);
            System.err.println("\n");
            Banner.printBanner();

            System.err.println(decryptString(""));
            System.err.println(decryptString(""));
            System.err.println(decryptString("") + (daysLeft) + decryptString(""));
            System.err.println(decryptString(""));

            System.err.println(decryptString(""));
            System.err.println(decryptString(""));

            bannerShown = false;
        }

    }

    private void startExitTimer() { // run() ends the process after the wait
        try {
            Thread t = new Thread(this);
            t.setDaemon(true);
            t.start();
        } catch (Throwable ex) {
        }
    }

    private void recordCheck() {
        LicenseVerifier v = new LicenseVerifier();
        v.validate(this);
    }

    public void run() {
        int wait = 60 * 60 * 2 * 1000; // total of 2 hours
        try {
            Thread.sleep(wait);

            System.err.println(decryptString(""));
            System.err.println(decryptString(""));
            System.err.println(decryptString(""));
            System.err.println(decryptString(""));

            System.exit(0);
        } catch (Exception ex) {
        }
    }

    private static String decryptString(String toDecrypt) {
        char[] s = toDecrypt.toCharArray();
        for (int p = 0, e = s.length; p < e; p++) {
            s[p] ^= (char) ((p % 5) == 0 ? (int) 'y' : (p % 5) == 1 ? (int) 'M' : (p % 5) == 2 ? (int) '&' : (p % 5) == 3 ? (int) 'i' : (int) '}');
        }
        return new String(s);
    }

}
