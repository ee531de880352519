package com.lantelio.spi;

/**
 * The licence of the requesting class: check refuses with a LicenseException.
 */
public interface License
{
    /**
     * The tests show it throws even when validate is false.
     */
    boolean check(boolean validate, StringBuffer l, StringBuffer p);
}
