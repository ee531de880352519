package com.dorrotor.license;

/**
 * The lines of one product snippet, as the licence tool copies them.
 */
class ProdSnippetInfo {
    protected String line1;
    protected String line2;
    protected String line3;
    protected String line4;
    protected String endLine;
    /**
     * False until the snippet's lines have been written out.
     */
    protected boolean written = false;
}
