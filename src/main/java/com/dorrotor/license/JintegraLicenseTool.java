/*
 * Command-line license tool that picks one of several actions by comparing the first argument with
 * decoded constant names: list licenses after checking that the target jars hold a license entry,
 * print fixed messages, insert a license file into jars as an entry, or strip that entry from
 * jars. Jar edits build a new jar at the original path plus a suffix, then copyFileContents copies
 * it back over the original and deletes the copy. Line-based property files are rewritten the same
 * way, through a temp file that replaces the original once the scan ends. Every message and fixed
 * name passes through decodeString, and homeDir is the only instance state. Many failure branches
 * end the process with System.exit(0) instead of throwing.
 */
package com.dorrotor.license;

import com.lantelio.jintegra.Version;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;

/**
 * Besides implementing LicenseCheck, the instance passes itself as the first argument of the
 * SecureVector size and elementAt calls in runCommand.
 */
public class JintegraLicenseTool implements LicenseCheck
{

    /**
     * Reads homeDir once from a system property whose name comes from decodeString;
     * System.getProperty yields null if that property is unset.
     */
    protected JintegraLicenseTool()
    {
        homeDir = System.getProperty(decodeString(""));
    }

    /**
     * The entry point main uses; it only forwards to runCommand, so the dispatch logic lives
     * there.
     */
    protected void execute(String args[])
    {
        runCommand(args);
    }

    /**
     * Command names are tested in a fixed order and the first match wins. For the commands that
     * take jars, exactly two arguments select the jar named in args[1]; any other count falls back
     * to two fixed jar names and ignores extra arguments.
     */
    private void runCommand(String args[])
    {
        int argcnt = args.length;
        // With no arguments, a usage line goes to standard error and nothing else happens.
        if(argcnt == 0)
        {
            System.err.println(decodeString(""));
            return;
        }
        boolean is_command = args[0].equals(decodeString(""));
        if(is_command)
        {
            printVersion();
            argcnt = args.length;
            // A single named jar is checked alone. In the default case both fixed jars must pass,
            // in turn, and the first failure stops the command before any license is loaded.
            if(argcnt == 2)
            {
                System.err.println((new StringBuilder()).append(decodeString("")).append(args[1]).append(decodeString("")).toString());
                // hasLicenseEntry also returns false when the jar cannot be opened, so this
                // message covers both a missing entry and an unreadable jar.
                if(!hasLicenseEntry(args[1]))
                {
                    System.err.println((new StringBuilder()).append(decodeString("")).append(args[1]).append("").toString());
                    System.err.println(decodeString(""));
                    return;
                }
            } else
            {
                System.err.println(decodeString(""));
                boolean pass = hasLicenseEntry(decodeString(""));
                if(pass == false)
                {
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    return;
                }
                System.err.println(decodeString(""));
                pass = hasLicenseEntry(decodeString(""));
                if(pass == false)
                {
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    return;
                }
            }
            try
            {
                // loadLicense has to run first, because the license list is then fetched from
                // Container under a decoded key and cast to SecureVector.
                new JintegraLicenseManager().loadLicense();
                SecureVector licenses = (SecureVector)Container.getValue(decodeString(""));
                System.err.println();
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                // Each element is cast to JintegraProductSpecificLicenseImpl and printed, followed
                // by a separator line.
                for(int i = 0; i < licenses.size(this); i++)
                {
                    printLicense((JintegraProductSpecificLicenseImpl)licenses.elementAt(this, i));
                    System.err.println(decodeString(""));
                }
                return;
            }
            catch(Exception ex)
            {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                // The process ends here with status 0, so the return after it is never reached.
                System.exit(0);
                return;
            }
        }
        // This command and the next only print two fixed lines and return.
        is_command = args[0].equals(decodeString(""));
        if(is_command)
        {
            System.err.println(decodeString(""));
            System.err.println(decodeString(""));
            return;
        }
        is_command = args[0].equals(decodeString(""));
        if(is_command)
        {
            System.err.println(decodeString(""));
            System.err.println(decodeString(""));
            return;
        }
        // Add command: print the version, insert the entry into one named jar or into both fixed
        // jars, then delete the source file. If the first fixed jar throws, the second is not
        // attempted.
        is_command = args[0].equals(decodeString(""));
        if(is_command)
        {
            try
            {
                printVersion();
                System.err.println(decodeString(""));
                if(args.length == 2)
                {
                    System.err.println((new StringBuilder()).append(decodeString("")).append(args[1]).append(decodeString("")).toString());
                    addLicenseToJar(args[1]);
                } else
                {
                    System.err.println(decodeString(""));
                    addLicenseToJar(decodeString(""));
                    System.err.println(decodeString(""));
                    addLicenseToJar(decodeString(""));
                }
                // Runs only after every insertion has succeeded; on the exception path below, the
                // source file stays in place.
                deleteTempFile();
                System.err.println(decodeString(""));
                return;
            }
            catch(Exception ex)
            {
                System.err.println((new StringBuilder()).append(decodeString("")).append(ex.getMessage()).toString());
                ex.printStackTrace();
                return;
            }
        }
        // Remove command, mirroring the add command but without deleting a source file afterwards.
        boolean remove_code = args[0].equals(decodeString(""));
        if(remove_code)
        {
            try
            {
                printVersion();
                System.err.println(decodeString(""));
                if(args.length == 2)
                {
                    System.err.println((new StringBuilder()).append(decodeString("")).append(args[1]).append(decodeString("")).toString());
                    rebuildJarWithoutEntry(args[1]);
                } else
                {
                    System.err.println(decodeString(""));
                    rebuildJarWithoutEntry(decodeString(""));
                    System.err.println(decodeString(""));
                    rebuildJarWithoutEntry(decodeString(""));
                }
                return;
            }
            catch(Exception ex)
            {
                System.err.println((new StringBuilder()).append(decodeString("")).append(ex.getMessage()).toString());
                ex.printStackTrace();
                return;
            }
        } else
        {
            // No command name matched, so the unknown first argument is echoed with a hint line.
            System.err.println((new StringBuilder()).append(decodeString("")).append(args[0]).toString());
            System.err.println(decodeString(""));
        }
    }

    /**
     * Prints the fields of one license. Only a license whose type equals a decoded constant also
     * gets its seat count and an expiry check, and for those the seat count is used as a number of
     * days.
     */
    private void printLicense(JintegraProductSpecificLicenseImpl pslic)
    {
        System.err.println((new StringBuilder()).append(decodeString("")).append(pslic.productId).toString());
        System.err.println((new StringBuilder()).append(decodeString("")).append(pslic.customerName).toString());
        System.err.println((new StringBuilder()).append(decodeString("")).append(Version.getVersion()).toString());
        System.err.println((new StringBuilder()).append(decodeString("")).append(pslic.productVersion).toString());
        System.err.println((new StringBuilder()).append(decodeString("")).append(pslic.vendorName).toString());
        System.err.println((new StringBuilder()).append(decodeString("")).append(pslic.licenseStruct.type).toString());
        if(pslic.licenseStruct.type.equals(decodeString("")))
        {
            System.err.println((new StringBuilder()).append(decodeString("")).append(pslic.seatCount).append(decodeString("")).toString());
            if(isExpired(pslic.licenseStruct.date, pslic.seatCount))
                System.err.println(decodeString(""));
        }
        // The stored date must be epoch milliseconds in decimal. Otherwise Long.parseLong throws
        // NumberFormatException, which reaches the catch in runCommand and ends the process.
        Date date = new Date(Long.parseLong(pslic.licenseStruct.date));
        // Style value 1 is DateFormat.LONG, so the date prints in the default locale's long form.
        System.err.println((new StringBuilder()).append(decodeString("")).append(DateFormat.getDateInstance(1).format(date)).toString());
    }

    /**
     * Prints one line that wraps the library version from Version.getVersion.
     */
    private void printVersion()
    {
        System.err.println((new StringBuilder()).append(decodeString("")).append(Version.getVersion()).append(decodeString("")).toString());
    }

    // True when more than the given number of days have passed since the timestamp, or it is unparsable.
    private boolean isExpired(String exp_date, int csrc)
    {
        try
        {
            Date exp = new Date(Long.parseLong(exp_date));
            long t1 = (new Date()).getTime() - exp.getTime();
            // Compares whole elapsed seconds with days times 86400. For example, csrc 30 gives
            // 2,592,000 seconds, and a timestamp 31 days old gives 2,678,400, so it returns true.
            // A timestamp in the future makes t1 negative, so it returns false. The product is
            // computed in int before widening, so csrc above 24855 wraps.
            if(t1 / 1000L > (long)(csrc * 24 * 60 * 60))
                return true;
            return false;
        }
        catch(NumberFormatException nfex)
        {
            return true;
        }
    }

    /**
     * Any exception from construction or from execute is reported with its message and stack
     * trace, and main then returns normally.
     */
    public static void main(String args[])
    {
        try
        {
            JintegraLicenseTool instance = new JintegraLicenseTool();
            instance.execute(args);
        }
        catch(Exception ex)
        {
            System.err.println(decodeString(""));
            System.err.println((new StringBuilder()).append(decodeString("")).append(ex.getMessage()).toString());
            ex.printStackTrace();
        }
    }

    /**
     * Removes one entry from a property file. Every line is copied to a temp file except the block
     * that starts at the line built from eval_date and runs through the closing line. The temp
     * file then replaces the original.
     */
    private void removeLicenseEntry(String eval_date)
        throws FileNotFoundException, IOException
    {
        String file_prefix = JintegraHelpers.findPropertyDirectory(decodeString(""));
        // No property directory means there is nothing to edit, so the process exits before any
        // file is opened.
        if(file_prefix == null)
        {
            System.err.println(decodeString(""));
            System.err.println(decodeString(""));
            System.exit(0);
        }
        // The match is exact whole-line equality, so the entry's start line must equal this string
        // character for character.
        String line_snippet = (new StringBuilder()).append(decodeString("")).append(eval_date).append("").append(decodeString("")).toString();
        File prod_file = new File((new StringBuilder()).append(file_prefix).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        FileInputStream prod_fis = new FileInputStream(prod_file);
        BufferedInputStream prod_bis = new BufferedInputStream(prod_fis);
        BufferedReader prod_dis = new BufferedReader(new InputStreamReader(prod_bis));
        File temp_file = new File((new StringBuilder()).append(file_prefix).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        // Any leftover temp file is deleted and recreated empty, so output from an earlier run
        // never mixes in.
        boolean tf_exists = temp_file.exists();
        if(tf_exists)
            temp_file.delete();
        temp_file.createNewFile();
        FileOutputStream prod_fos = new FileOutputStream(temp_file);
        FilterOutputStream prod_bos = new BufferedOutputStream(prod_fos);
        BufferedWriter prod_dos = new BufferedWriter(new OutputStreamWriter(prod_bos));
        boolean include_line = true;
        boolean rv = false;
        do
        {
            String current_line = prod_dis.readLine();
            if(null == current_line)
                break;
            // Once a match sets include_line to false, neither the matched line nor the lines
            // after it are written. The closing line is also dropped, because it is tested only in
            // the skip branch, which turns copying back on from the next line.
            boolean matched = current_line.equals(line_snippet);
            if(matched)
            {
                rv = true;
                include_line = false;
            }
            // Lines from the matching entry up to its closing line are left out.
            if(include_line)
            {
                current_line = (new StringBuilder()).append(current_line).append("\n").toString();
                prod_dos.write(current_line, 0, current_line.length());
            } else
            if(current_line.equals(decodeString("")))
                include_line = true;
        } while(true);
        // The writer is flushed and every stream closed before the original is deleted and the
        // temp renamed onto its name, so neither file is held open during the swap.
        prod_dos.flush();
        prod_dis.close();
        prod_bis.close();
        prod_fis.close();
        prod_fos.close();
        prod_bos.close();
        prod_dos.close();
        prod_fis = null;
        prod_bis = null;
        prod_dis = null;
        prod_fos = null;
        prod_bos = null;
        prod_dos = null;
        System.gc();
        prod_file.delete();
        temp_file.renameTo(prod_file);
        // Reached after the file has already been replaced. With no match it holds the same lines,
        // each ending in a newline, and the process then exits.
        if(!rv)
        {
            System.err.println((new StringBuilder()).append(decodeString("")).append(eval_date).append(decodeString("")).toString());
            System.err.println(decodeString(""));
            System.exit(0);
            return;
        }
        System.err.println((new StringBuilder()).append(decodeString("")).append(eval_date).append(decodeString("")).toString());
    }

    /**
     * Two passes. The first reads a source property file and collects each block's four prefixed
     * lines plus its closing line into ProdSnippetInfo objects, and it records the file's third
     * line. The second copies a license file into a temp file, replacing or appending those
     * blocks, then swaps the temp file in.
     */
    private void rewriteSnippets()
        throws FileNotFoundException, IOException
    {
        String file_prefix = JintegraHelpers.findPropertyDirectory(decodeString(""));
        if(file_prefix == null)
        {
            System.err.println(decodeString(""));
            System.err.println(decodeString(""));
            System.exit(0);
        }
        Vector prod_info = new Vector();
        // Collects fields until a closing line, then goes into prod_info and is replaced by a
        // fresh object, so the blocks never share fields.
        ProdSnippetInfo current_prod = new ProdSnippetInfo();
        String replace_snippet = null;
        File prod_file = new File((new StringBuilder()).append(file_prefix).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        boolean tf_exists = prod_file.exists();
        if(!tf_exists)
        {
            System.err.println(decodeString(""));
            System.err.println(decodeString(""));
            System.err.println(decodeString(""));
            System.exit(0);
        }
        FileInputStream prod_fis = new FileInputStream(prod_file);
        BufferedInputStream prod_bis = new BufferedInputStream(prod_fis);
        BufferedReader prod_dis = new BufferedReader(new InputStreamReader(prod_bis));
        boolean include_snippet = false;
        // Line counter starting at 1, so the test below captures the file's third line.
        int current_snippet_line = 1;
        do
        {
            String current_line = prod_dis.readLine();
            if(null == current_line)
                break;
            if(3 == current_snippet_line)
                replace_snippet = current_line;
            // The four prefix tests are independent. A line that matches several prefixes fills
            // several fields, and a later match within the same block overwrites an earlier one.
            boolean eval_matchstart = hasPrefix(decodeString(""), current_line);
            if(eval_matchstart)
            {
                // Every stored field gets a decoded string prepended, so the text written later
                // differs from the raw source line by that leading text.
                current_prod.line1 = (new StringBuilder()).append(decodeString("")).append(current_line).toString();
                include_snippet = true;
            }
            boolean license_matchstart = hasPrefix(decodeString(""), current_line);
            if(license_matchstart)
                current_prod.line2 = (new StringBuilder()).append(decodeString("")).append(current_line).toString();
            boolean time_matchstart = hasPrefix(decodeString(""), current_line);
            if(time_matchstart)
                current_prod.line3 = (new StringBuilder()).append(decodeString("")).append(current_line).toString();
            boolean eval_matchstart2 = hasPrefix(decodeString(""), current_line);
            if(eval_matchstart2)
                current_prod.line4 = (new StringBuilder()).append(decodeString("")).append(current_line).toString();
            boolean closing_bracket = current_line.equals(decodeString(""));
            if(closing_bracket)
            {
                current_prod.endLine = (new StringBuilder()).append(decodeString("")).append(current_line).toString();
                prod_info.addElement(current_prod);
                current_prod = new ProdSnippetInfo();
            }
            current_snippet_line++;
        } while(true);
        // In this pass include_snippet only records whether any block-start line was seen. Without
        // one there is nothing to copy, so the process exits.
        if(!include_snippet)
        {
            System.err.println(decodeString(""));
            System.err.println(decodeString(""));
            System.err.println(decodeString(""));
            System.exit(0);
        }
        // The license file lives in a directory found with a different decoded key from the source
        // file's.
        file_prefix = JintegraHelpers.findPropertyDirectory(decodeString(""));
        if(file_prefix == null)
        {
            System.err.println(decodeString(""));
            System.err.println(decodeString(""));
            System.exit(0);
        }
        File lic_file = new File((new StringBuilder()).append(file_prefix).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        FileInputStream lic_fis = new FileInputStream(lic_file);
        BufferedInputStream lic_bis = new BufferedInputStream(lic_fis);
        BufferedReader lic_dis = new BufferedReader(new InputStreamReader(lic_bis));
        File temp_file = new File((new StringBuilder()).append(file_prefix).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
        boolean tmp_exists = temp_file.exists();
        if(tmp_exists)
            temp_file.delete();
        temp_file.createNewFile();
        FileOutputStream lic_fos = new FileOutputStream(temp_file);
        FilterOutputStream lic_bos = new BufferedOutputStream(lic_fos);
        BufferedWriter lic_dos = new BufferedWriter(new OutputStreamWriter(lic_bos));
        boolean include_line = true;
        // Both flags and the line counter are reset, so line numbers count from the start of the
        // license file.
        current_snippet_line = 1;
        include_snippet = false;
        do
        {
            String current_line = lic_dis.readLine();
            if(null == current_line)
                break;
            // Line 9 of this file must be the line recorded from line 3 of the first file.
            if(9 == current_snippet_line)
            {
                boolean snippet_matches = current_line.equals(replace_snippet);
                if(!snippet_matches)
                {
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    System.err.println(decodeString(""));
                    // Before exiting on a mismatch, the temp writer chain is flushed and closed,
                    // then the temp file is deleted so the license file stays untouched.
                    lic_dos.flush();
                    lic_fos.close();
                    lic_bos.close();
                    lic_dos.close();
                    lic_dos = null;
                    lic_bos = null;
                    lic_fos = null;
                    System.gc();
                    temp_file.delete();
                    System.exit(0);
                }
            }
            // A block-start line is compared with every collected block, and each block whose
            // line1 equals it is written in its place. include_line then turns off, so the old
            // block is skipped up to its closing line.
            boolean found_snippet = hasPrefix(decodeString(""), current_line);
            if(found_snippet)
            {
                for(int i = 0; i < prod_info.size(); i++)
                {
                    ProdSnippetInfo write_prod = (ProdSnippetInfo)prod_info.elementAt(i);
                    if(write_prod.line1.equals(current_line))
                    {
                        include_snippet = true;
                        include_line = false;
                        write_prod.line1 = (new StringBuilder()).append(write_prod.line1).append("\n").toString();
                        write_prod.line2 = (new StringBuilder()).append(write_prod.line2).append("\n").toString();
                        write_prod.line3 = (new StringBuilder()).append(write_prod.line3).append("\n").toString();
                        write_prod.line4 = (new StringBuilder()).append(write_prod.line4).append("\n").toString();
                        write_prod.endLine = (new StringBuilder()).append(write_prod.endLine).append("\n").toString();
                        // Each field is written with the newline just appended, and written marks
                        // the block so the closing-line pass below does not add it again.
                        lic_dos.write(write_prod.line1, 0, write_prod.line1.length());
                        lic_dos.write(write_prod.line2, 0, write_prod.line2.length());
                        lic_dos.write(write_prod.line3, 0, write_prod.line3.length());
                        lic_dos.write(write_prod.line4, 0, write_prod.line4.length());
                        lic_dos.write(write_prod.endLine, 0, write_prod.endLine.length());
                        write_prod.written = true;
                    }
                }

            }
            // At a closing line, if nothing has been replaced yet, every collected block not yet
            // written is inserted at that point.
            boolean closing_bracket = current_line.equals(decodeString(""));
            if(closing_bracket)
            {
                if(!include_snippet)
                {
                    for(int i = 0; i < prod_info.size(); i++)
                    {
                        ProdSnippetInfo write_prod = (ProdSnippetInfo)prod_info.elementAt(i);
                        if(!write_prod.written)
                        {
                            write_prod.line1 = (new StringBuilder()).append(write_prod.line1).append("\n").toString();
                            write_prod.line2 = (new StringBuilder()).append(write_prod.line2).append("\n").toString();
                            write_prod.line3 = (new StringBuilder()).append(write_prod.line3).append("\n").toString();
                            write_prod.line4 = (new StringBuilder()).append(write_prod.line4).append("\n").toString();
                            write_prod.endLine = (new StringBuilder()).append(write_prod.endLine).append("\n").toString();
                            lic_dos.write(write_prod.line1, 0, write_prod.line1.length());
                            lic_dos.write(write_prod.line2, 0, write_prod.line2.length());
                            lic_dos.write(write_prod.line3, 0, write_prod.line3.length());
                            lic_dos.write(write_prod.line4, 0, write_prod.line4.length());
                            lic_dos.write(write_prod.endLine, 0, write_prod.endLine.length());
                        }
                    }

                }
            }
            // The old entry that was replaced is skipped up to its closing line.
            if(include_line)
            {
                current_line = (new StringBuilder()).append(current_line).append("\n").toString();
                lic_dos.write(current_line, 0, current_line.length());
            } else
            if(current_line.equals(decodeString("")))
                include_line = true;
            current_snippet_line++;
        } while(true);
        // Streams from both passes, including the source file reader left open since the first
        // pass, are closed before the license file is deleted and the temp file is renamed onto
        // it.
        lic_dos.flush();
        lic_dis.close();
        lic_bis.close();
        lic_fis.close();
        lic_fos.close();
        lic_bos.close();
        lic_dos.close();
        prod_dis.close();
        prod_bis.close();
        prod_fis.close();
        lic_dos = null;
        lic_dis = null;
        lic_bos = null;
        lic_bis = null;
        lic_fos = null;
        lic_fis = null;
        prod_dis = null;
        prod_bis = null;
        prod_fis = null;
        prod_info = null;
        System.gc();
        lic_file.delete();
        temp_file.renameTo(lic_file);
    }

    /**
     * Returns false whenever the prefix is at least as long as the string, so a string exactly
     * equal to the prefix does not count. With prefix "ab", the string "ab" gives false and "abc"
     * gives true.
     */
    private boolean hasPrefix(String prefix, String string)
    {
        if(prefix.length() >= string.length())
            return false;
        string.substring(0, prefix.length());
        if(string.substring(0, prefix.length()).equals(prefix))
            return true;
        else
            return false;
    }

    /**
     * Copies one named entry out of a resolved jar into a file under homeDir, in 1024-byte chunks.
     * FileOutputStream truncates any existing file first. An unresolved jar path or a missing
     * entry ends the process.
     */
    private void extractEntry(String jarname)
        throws Exception
    {
        try
        {
            String sopath = JintegraHelpers.resolveFilePath(jarname);
            if(null == sopath)
            {
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).append(decodeString("")).toString());
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).append(decodeString("")).toString());
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
            File soFile = new File(sopath);
            JarFile jar = new JarFile(soFile);
            JarEntry licenseEntry = jar.getJarEntry(decodeString(""));
            if(null == licenseEntry)
            {
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).toString());
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
            File licenseFile = new File((new StringBuilder()).append(homeDir).append(JintegraHelpers.fileSeparator).append(decodeString("")).toString());
            FileOutputStream fos = new FileOutputStream(licenseFile);
            InputStream is = jar.getInputStream(licenseEntry);
            byte buffer[] = new byte[1024];
            int read;
            while((read = is.read(buffer)) != -1) 
                fos.write(buffer, 0, read);
            // The jar is closed before its entry stream; the output is flushed and closed last.
            jar.close();
            jar = null;
            is.close();
            is = null;
            fos.flush();
            fos.close();
            fos = null;
        }
        catch(Exception ex)
        {
            // Rethrowing unchanged makes this try/catch pass every exception on; the same pattern
            // appears in the jar helpers below.
            throw ex;
        }
    }

    /**
     * Deletes up to two files whose paths resolve from decoded names. A name that does not
     * resolve, or a file that does not exist, is skipped silently.
     */
    private void deleteTempFiles()
    {
        String so_file = JintegraHelpers.resolveFilePath(decodeString(""));
        if(so_file != null)
        {
            File temp_file = new File(so_file);
            if(temp_file.exists())
                temp_file.delete();
        }
        so_file = JintegraHelpers.resolveFilePath(decodeString(""));
        if(so_file != null)
        {
            File temp_file = new File(so_file);
            if(temp_file.exists())
                temp_file.delete();
        }
    }

    /**
     * Single-file form of the cleanup above, used after a successful add command to remove the
     * file that supplied the jar entry.
     */
    private void deleteTempFile()
    {
        String so_file = JintegraHelpers.resolveFilePath(decodeString(""));
        if(so_file != null)
        {
            File temp_file = new File(so_file);
            if(temp_file.exists())
                temp_file.delete();
        }
    }

    /**
     * Refuses to add a second copy: a jar that already holds the entry ends the process. Because
     * hasLicenseEntry returns false on open errors, an unreadable jar goes on to rebuildJar and
     * fails there.
     */
    private void addLicenseToJar(String jarname)
        throws Exception
    {
        try
        {
            if(hasLicenseEntry(jarname))
            {
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).toString());
                System.err.println(decodeString(""));
                System.exit(0);
            }
            rebuildJar(jarname);
        }
        catch(ZipException zipex)
        {
            System.err.print((new StringBuilder()).append(decodeString("")).append(jarname).append(decodeString("")).toString());
            System.err.println(decodeString(""));
            throw zipex;
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Resolves the jar, then reports whether an entry with the decoded name exists. An unresolved
     * path ends the process, and any exception while opening or reading yields false.
     */
    private boolean hasLicenseEntry(String jarname)
    {
        try
        {
            String path = JintegraHelpers.resolveFilePath(jarname);
            if(path == null)
            {
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).append(decodeString("")).toString());
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).append(decodeString("")).toString());
                System.exit(0);
            }
            File jarFile = new File(path);
            JarFile jarfile = new JarFile(jarFile);
            JarEntry license = jarfile.getJarEntry(decodeString(""));
            if(null != license)
                return true;
            else
                return false;
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Writes a new jar at the original path plus a suffix. The resolved source file goes in first,
     * as an entry with the decoded name, followed by every existing entry. copyFileContents then
     * moves the result over the original.
     */
    private void rebuildJar(String jarname)
        throws Exception
    {
        try
        {
            System.gc();
            String jarpath = JintegraHelpers.resolveFilePath(jarname);
            if(jarpath == null)
            {
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).append(decodeString("")).toString());
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).append(decodeString("")).toString());
                System.exit(0);
            }
            File jarFile = new File(jarpath);
            File jarFileNew = new File((new StringBuilder()).append(jarpath).append(decodeString("")).toString());
            // The entry's content comes from a file resolved from a fixed decoded name, not from
            // the jar argument, so the same file is inserted into every jar.
            String sopath = JintegraHelpers.resolveFilePath(decodeString(""));
            if(null == sopath)
            {
                System.err.println(decodeString(""));
                System.err.println(decodeString(""));
                System.exit(0);
            }
            File soFile = new File(sopath);
            JarFile jar = new JarFile(jarFile);
            java.util.jar.Manifest manifest = jar.getManifest();
            JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFileNew));
            byte buffer[] = new byte[1024];
            FileInputStream is = new FileInputStream(soFile);
            // The new entry goes first, then every existing entry except the skipped one.
            jos.putNextEntry(new JarEntry(decodeString("")));
            for(int read = 0; (read = is.read(buffer)) != -1;)
                jos.write(buffer, 0, read);

            is.close();
            Enumeration entries = jar.entries();
            while(entries.hasMoreElements()) 
            {
                ZipEntry ze = (JarEntry)entries.nextElement();
                // Any existing entry with that name is skipped. JarOutputStream throws
                // ZipException on a duplicate entry name, so copying it after the new entry would
                // fail.
                if(ze.getName().equals(decodeString("")))
                    continue;
                InputStream in = jar.getInputStream(ze);
                // The original ZipEntry object is reused, so its name and metadata carry over into
                // the new jar.
                jos.putNextEntry(ze);
                for(int read = 0; (read = in.read(buffer)) != -1;)
                    jos.write(buffer, 0, read);

            }
            jos.close();
            jos = null;
            entries = null;
            jar.close();
            jar = null;
            manifest = null;
            copyFileContents(jarname);
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Copies the jar argument plus a suffix back over the original path in 1024-byte chunks, then
     * deletes the copy. Both paths go through resolveFilePath, and if the temp path does not
     * resolve, the FileInputStream constructor throws NullPointerException.
     */
    private void copyFileContents(String jarname)
        throws Exception
    {
        try
        {
            System.gc();
            String jarpath = JintegraHelpers.resolveFilePath(jarname);
            String tmpPath = JintegraHelpers.resolveFilePath((new StringBuilder()).append(jarname).append(decodeString("")).toString());
            FileInputStream fis = new FileInputStream(tmpPath);
            // Opening the FileOutputStream truncates the original jar, so from here until the copy
            // loop finishes, the original holds only the bytes written so far.
            FileOutputStream fos = new FileOutputStream(jarpath);
            byte buffer[] = new byte[1024];
            int read;
            while((read = fis.read(buffer)) != -1)
                fos.write(buffer, 0, read);
            fis.close();
            fos.close();
            fis = null;
            fos = null;
            System.gc();
            File tmpFile = new File(tmpPath);
            tmpFile.delete();
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    /**
     * Same rebuild as rebuildJar without inserting anything: every entry except the one with the
     * decoded name is copied to the suffixed file, which then replaces the original. A jar without
     * that entry comes out with the same entries.
     */
    private void rebuildJarWithoutEntry(String jarname)
        throws Exception
    {
        try
        {
            System.gc();
            String jarpath = JintegraHelpers.resolveFilePath(jarname);
            if(jarpath == null)
            {
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).append(decodeString("")).toString());
                System.err.println((new StringBuilder()).append(decodeString("")).append(jarname).append(decodeString("")).toString());
                System.exit(0);
            }
            File jarFile = new File(jarpath);
            JarFile jar = new JarFile(jarFile);
            File jarFileNew = new File((new StringBuilder()).append(jarpath).append(decodeString("")).toString());
            java.util.jar.Manifest manifest = jar.getManifest();
            JarOutputStream jos = new JarOutputStream(new FileOutputStream(jarFileNew));
            byte buffer[] = new byte[1024];
            Enumeration entries = jar.entries();
            while(entries.hasMoreElements()) 
            {
                ZipEntry ze = (JarEntry)entries.nextElement();
                if(ze.getName().equals(decodeString("")))
                    continue;
                InputStream in = jar.getInputStream(ze);
                jos.putNextEntry(ze);
                for(int read = 0; (read = in.read(buffer)) != -1;)
                    jos.write(buffer, 0, read);

            }
            jos.close();
            jos = null;
            entries = null;
            jar.close();
            jar = null;
            manifest = null;
            copyFileContents(jarname);
        }
        catch(Exception ex)
        {
            throw ex;
        }
    }

    // Reverses the XOR obfuscation applied to the string literals.
    private static String decodeString(String src)
    {
        char chars[] = src.toCharArray();
        int length = chars.length;
        for(int i = 0; i < length; i++)
        {
            char orig = chars[i];
            switch(i % 5)
            {
            case 0:
                orig = (char)(orig ^ 0x6c);
                break;

            case 1:
                orig = (char)(orig ^ 0x46);
                break;

            case 2:
                orig = (char)(orig ^ 0x22);
                break;

            case 3:
                orig = (char)(orig ^ 0x5b);
                break;

            default:
                orig = (char)(orig ^ 0x40);
                break;
            }
            chars[i] = orig;
        }

        return new String(chars);
    }

    /**
     * Protected static final String constants initialised with literals are inlined into any class
     * that reads them at compile time, so changing one means recompiling those readers too.
     */
    protected static final String keyA = "";
    protected static final String keyB = "";
    protected static final String keyC = "";
    protected static final String keyD = "";
    protected static final String keyE = "";
    protected static final String keyF = "";
    protected static final String keyG = "";
    protected static final String keyH = "";
    protected static final String keyI = "";
    protected static final String keyJ = "";
    protected static final String keyK = "";
    protected static final String keyL = "";
    protected static final String keyM = "";
    protected static final String keyN = "";
    protected static final String keyO = "";
    protected static final String keyP = "";
    protected static final String keyQ = "";
    protected static final String keyR = "";
    protected static final String keyS = "";
    protected static final String keyT = "";
    protected static final String keyU = "";
    protected static final String keyV = "";
    protected static final String keyW = "";
    protected static final String keyX = "";
    /**
     * Set only by the constructor; extractEntry writes the extracted entry into this directory.
     */
    protected String homeDir;

}
