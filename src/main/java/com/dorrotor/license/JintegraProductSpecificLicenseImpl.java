/*
 * Parses one license line into product, type, date, duration and limit fields, and records flags
 * and limits in the shared Container for other code to read. parseLine reads tokens by position:
 * token 1 must match a digest of product id and version, token 2 gives the type and an optional
 * seat count, token 3 the date, token 4 the duration and days remaining, and token 5 the usage
 * limit; later tokens are ignored. toString rebuilds a readable summary from those fields, so it
 * needs a numeric date stored first.
 */
package com.dorrotor.license;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Holds and parses the product specific license information.
 */
class JintegraProductSpecificLicenseImpl {

    // information about the product
    protected String productId = "";
    protected String productVersion = "";

    // information about the vendor
    protected String vendorName = "";

    // information about the customer
    protected String customerName = "";

    // information about the license
    protected JintegraLicenseStruct licenseStruct = new JintegraLicenseStruct();

    // the license key block.
    protected String licenseKey = "";

    // contains the signature associated to the key block.
    protected String licenseSignature = "";

    // contains the entire line as passed in by the loader.
    protected String licenseLine = "";

    // contains the number of seats.
    protected int seatCount = 0;

    // contains the number of days remaining.
    protected int daysRemaining = 0;

    protected JintegraProductSpecificLicenseImpl() {
    }

    // splits given license up in constituent components
    protected void parseLine(String line) {

        licenseLine = line;
        // idx counts tokens from 1 and is incremented at the bottom of the loop, so a break inside
        // a case still advances to the next position.
        StringTokenizer st = new StringTokenizer(licenseLine, "");
        String word = "";
        for (int idx = 1;st.hasMoreTokens();) {
            word = st.nextToken();
            switch(idx) {
            case 1:
                // productId and productVersion must be set before parsing; a mismatch aborts with
                // LicenseException before any later field is touched.
                if ( !word.equals(JintegraHelpers.digestString(productId + "" + productVersion)) ) {
                    throw new LicenseException(decodeString(""));
                }
                break;
            case 2:
                // a type starting with 'T' carries the type and the seat count as sub-tokens
                if (word.charAt(0) == 'T') {
                    // The first sub-token replaces word as the type and the second becomes
                    // seatCount. A non-numeric count is ignored, so seatCount keeps its earlier
                    // value.
                    StringTokenizer st2 = new StringTokenizer(word, "");
                    for(int idx2 = 1;st2.hasMoreTokens();idx2 ++) {
                        String nextWord = st2.nextToken();
                        if (1 == idx2) {
                            word = nextWord;
                        }
                        if (2 == idx2) {
                            try {
                                this.seatCount = new Integer(nextWord);
                            }
                            catch (Exception e) { /*squelech*/ }
                        }
                    }
                }
                this.licenseStruct.type = word;
                // store in a Container for later retrieval.
                if (this.licenseStruct.type.equalsIgnoreCase(decodeString(""))) {
                    Container.put(decodeString(""), new Object());
                }
                break;
            case 3:
                // The raw token is stored first. A numeric token stays as is; otherwise a US
                // long-format date is converted to epoch milliseconds. If both fail, date keeps
                // the raw text.
                this.licenseStruct.date = word;
                try {
                    Long.parseLong(word);
                }
                catch ( NumberFormatException nfex ) {
                    try {
                        DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
                        Date dt = df.parse(word);
                        this.licenseStruct.date = "" + dt.getTime();
                    }
                    catch (Exception ex) { /*squelch*/ }

                }

                break;
            case 4:
                this.licenseStruct.duration = word;
                // daysRemaining is whatever JintegraHelpers.parseVersion returns for the duration
                // token.
                daysRemaining = JintegraHelpers.parseVersion(this.licenseStruct.duration);
                break;
            case 5:
                int value = 0;
                // For either matching type, the limit becomes Integer.MAX_VALUE whatever the fifth
                // token says.
                if (this.licenseStruct.type.equalsIgnoreCase(decodeString("")) || this.licenseStruct.type.equalsIgnoreCase(decodeString(""))) {
                    // store in a Container for later retrieval.
                    Container.put(decodeString(""), new Object());
                    Container.put(decodeString(""), new Integer(Integer.MAX_VALUE));
                    Container.put(decodeString(""), new Object());
                    this.licenseStruct.limit = Integer.MAX_VALUE;
                }
                else {
                    try {
                        // When the token matches, the maximum value goes to the Container and the
                        // break leaves the switch before licenseStruct.limit is assigned, so limit
                        // keeps its prior value.
                        boolean isHack = word.equalsIgnoreCase("");
                        if (isHack) {
                            value = Integer.MAX_VALUE;
                            // store in a Container for later retrieval.
                            Container.put(decodeString(""), new Object());
                            Container.put(decodeString(""), new Integer(value));
                            break;
                        }
                        else {
                            value = new Integer(word).intValue();
                            // Numeric limits are raised to at least 1000, so a token of 250 gives
                            // limit 1000 while 5000 stays 5000. A non-numeric token throws inside
                            // the try, leaving both limit and the Container unchanged.
                            if (value<1000) value = 1000;
                        }
                        this.licenseStruct.limit = value;
                        // store in a Container for later retrieval.
                        Container.put(decodeString(""), new Integer(value));
                    }
                    catch (Exception ex) {
                    }
                }
                break;
            default:
                break;
            }
            idx++;
        }
    }

    public String toString() {
        // Long.parseLong throws NumberFormatException here when parseLine left date as unparsed
        // text.
        Date dt = new Date(Long.parseLong(this.licenseStruct.date));
        String license = new String("");
        license = license + decodeString("") + productId;
        license = license + decodeString("") + productVersion;
        // The date is formatted in the default locale, while parseLine parsed it with Locale.US.
        license = license + decodeString("") + DateFormat.getDateInstance(DateFormat.LONG).format(dt);
        license = license + decodeString("") + this.licenseStruct.type;

        // A seat count appears only when a 'T'-prefixed type token supplied a positive number.
        if (this.seatCount > 0) {
            license = license + decodeString("") + this.seatCount;
        }

        license = license + decodeString("") + this.licenseStruct.duration;
        // This type test is case-sensitive, whereas parseLine compares types ignoring case.
        if (this.licenseStruct.type.equals(decodeString(""))) {
            license = license + decodeString("") + this.licenseStruct.limit + decodeString("");
        }
        return license;
    }

    /**
     * Same five-key XOR as in the other license classes but with different keys; applying it twice
     * restores the input.
     */
    private static String decodeString(String str) {
        char[] chars = str.toCharArray();
        int k = chars.length;
        char c, key;
        for(int idx = 0;idx < k;idx ++) {
           c = chars[idx];
           switch(idx % 5) {
           case 0: key = 15; break;
           case 1: key = 9; break;
           case 2: key = 55; break;
           case 3: key = 35; break;
           default: key = 67; break;
           }
           chars[idx] = (char)(c ^ key);
        }
        return new String(chars);
    }


}
