/*
 * Generates a type library text file, a second output file and per-class wrapper files for a set
 * of Java classes, started either from a dialog or from a settings file given as the only
 * argument. main reads the settings, optionally builds a class loader from a class path, and hands
 * off to writeTypeLib. writeTypeLib calls analyzeClasses, which fills the static queue
 * classesToAnalyze and drains it until empty, storing one WrapperGenerator per class in
 * classesAnalyzed. writeTypeLib then sorts the generators by class name and has each one write its
 * part of every output, reporting progress to a text field or to the console.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Holds only static state, so every run shares the same fields; analyzeClasses replaces the queue
 * and the table at its start, while typelibUuid and structClasses keep their values across runs.
 */
public class Main
{
    // The classes that are waiting to be analyzed
    public static Vector classesToAnalyze;

    // The java.lang.Class -> com.lantelio.java2com.WrapperGenerator hashtable
    // Contains all analyzed classes and interfaces
    public static Hashtable classesAnalyzed;

    // The guid of the type library; a settings file may replace it
    public static String typelibUuid;

    // The classes, named in a system property, that are treated as structures
    public static Vector structClasses;

    // true if the name mappings of all analyzed classes should be saved
    public static boolean mapAll = System.getProperty(decrypt("")) != null;

    private static final String EMPTY = "";

    /**
     * Built once, when the class is initialized, from the current version string.
     */
    private static final String USAGE_MESSAGE = 
        Messages.translate(Messages.MAIN_HELP_MESSAGE, Version.getVersion());

    static
    {
        // Each start of the program gets a freshly generated guid unless main later overwrites it
        // with the value from the settings file.
        typelibUuid = new StringBuffer().append(new Uuid()).append(EMPTY).toString();
        structClasses = new Vector();

        // a ';' separated list of classes to be treated as structures
        try
        {
            // Any failure while reading or parsing the property is swallowed, so bad input just
            // leaves structClasses shorter or empty.
            String names = System.getProperty(decrypt(""));
            if (names != null)
            {
                try
                {
                    // Each segment before a ';' is loaded as a class. For example, "a.B;c.D" loads
                    // a.B inside the loop and leaves "c.D", which is loaded after the loop ends.
                    int i = names.indexOf(';');
                    while (i != -1)
                    {
                        String name = names.substring(0, i);
                        try
                        {
                            // A name that cannot be loaded is skipped silently, and the remaining
                            // names are still processed.
                            structClasses.addElement(GenNetClassLoader.getClassForName(name));
                        }
                        catch (ClassNotFoundException e2)
                        { 
                        }
                        names = names.substring(i + 1);
                        i = names.indexOf(';');
                    }
                    try
                    {
                        // The text after the last ';', or the whole value if it has no ';', is
                        // loaded here.
                        structClasses.addElement(GenNetClassLoader.getClassForName(names));
                    } 
                    catch (ClassNotFoundException ex) 
                    { 
                    }
                } 
                catch (Exception e2) { }
            }
        }
        catch (Exception ex) { }
    } 


    /**
     * Entry point; opens a dialog or processes the given settings file
     */
    public static void main(String[] args) 
        throws ClassNotFoundException, IOException
    {
        // With no arguments the dialog runs instead of batch mode, and more than one argument only
        // prints the usage text.
        if (args.length == 0)
        {
            MainDialog.main( args );
            return;
        } 
        if (args.length != 1)
        {
            System.out.println(USAGE_MESSAGE);
            return;
        }
        // A single argument matching this decoded value selects the classic dialog; any other
        // argument is taken as a settings file path.
        if (args[0].equals(decrypt("")))
        {
            ClassicMainDialog.main( args );
            return;
        } 
        try
        {
            File f = new File(args[0]);
            if (!f.exists())
            {
                // A missing settings file ends the process with status 1.
                System.err.println(Messages.SETTINGS_FILE_NOT_EXIST);
                System.exit(1);
            }
            String path = f.getPath();
            FileInputStream in = new FileInputStream(f);
            // A path without the expected extension is closed and ignored. main then returns
            // without calling System.exit, so no output is written.
            if (!path.toLowerCase().endsWith(decrypt("")))
            {
                in.close();
                return;
            }
            // The pushback buffer holds two chars for the parser to look ahead with. The reader is
            // closed right after the XmlElement is built, so the whole document has to be read by
            // then.
            PushbackReader pr = new PushbackReader(new InputStreamReader(in), 2);
            XmlElement parser = new XmlElement(pr);
            pr.close();
            SettingsReader settings = new SettingsReader(parser);

            // An empty jar node gives the analysis nothing to start from, so it is reported as a
            // corrupted file and the process exits with status 1.
            if (settings.jarNode.text.length() == 0)
            {
                System.err.println(Messages.SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED);
                System.exit(1);
            }
            // Replaces the guid generated in the static initializer with the one stored in the
            // options node.
            Main.typelibUuid = new StringBuffer().append(settings.optionsNode.attributes.get(decrypt(""))).append(EMPTY).toString();
            if (settings.classPathNode != null)
            {
                Vector v = new Vector();
                // Collects every token of the class path text. The flag loop keeps running while
                // tokens remain, like a plain hasMoreTokens loop.
                StringTokenizer st = new StringTokenizer(settings.classPathNode.text, "");
                boolean b = true;
                while (b)
                {
                    b = false;
                    if (st.hasMoreTokens())
                    {
                        v.add(st.nextToken());
                        b = true;
                        continue;
                    } 
                }
                // Builds the class loader before any class is looked up, so that the loads in
                // analyzeClasses can see these entries.
                GenNetClassLoader.createClassLoader( (String[])v.toArray(new String[0]) );
            }
            // The guids are handed over before writeTypeLib runs, since that call is where the
            // generators get created.
            WrapperGenerator.setClassGuids(settings.classGuidMap);
            // The output directory and the type library name both come from attributes of the
            // options node, and the jar node text says which classes to analyze. A null text field
            // sends all progress to the console.
            Main.writeTypeLib((new StringBuffer()).append(settings.optionsNode.attributes.get(decrypt(""))).append(EMPTY).toString(), settings.jarNode.text, (new StringBuffer()).append(settings.optionsNode.attributes.get(decrypt(""))).append(EMPTY).toString(), null, settings.classNameMap);
        }
        catch (Exception e)
        {
            // Any failure in batch mode is printed with its stack trace and ends the process with
            // status 1. Reaching the end without one exits with status 0.
            System.out.println(e);
            e.printStackTrace();
            System.exit(1);
        } 
        System.exit(0);
    } 

    /**
     * Analyzes the classes of the current directory, of a jar file or of a list of class names.
     */
    static Hashtable analyzeClasses(String name, TextField txtfield, String tlbName, Hashtable nameOverrides)
        throws ClassNotFoundException, IOException
    {
        // Overrides are installed before any WrapperGenerator is constructed, so they apply to
        // every class of this run.
        WrapperGenerator.setNameOverrides(nameOverrides);
        
        // the classes waiting to be analyzed
        classesToAnalyze = new Vector();

        // the ones in here really were analyzed
        classesAnalyzed = new Hashtable();

        // A blank name scans the current working directory: new File("") resolves to it through
        // getAbsoluteFile.
        if (name.trim().equals(EMPTY))
        {
            // list() returns null when the path cannot be listed, and the check skips that case.
            String fileNames[] = (new File(EMPTY)).getAbsoluteFile().list();
            if (fileNames != null)
            {
                for (int i = 0; i < fileNames.length; i++)
                {
                    if (fileNames[i].endsWith(decrypt("")))
                    {
                        // The decoded suffix is cut off the file name, and what is left is loaded
                        // as a class name.
                        WrapperGenerator.queueTypeForAnalysis(GenNetClassLoader.getClassForName(fileNames[i].substring(0, fileNames[i].length() - decrypt("").length())));
                    }
                }
            }
        }
        else if (name.trim().endsWith(decrypt("")))
        {
            // A name with this decoded suffix is opened as a zip archive and every matching entry
            // in it is queued.
            ZipFile zip = new ZipFile(name);
            Enumeration entries = zip.entries();
            while (entries.hasMoreElements())
            {
                // the current zip entry
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory())
                    continue;
                // Entry paths become class names by turning '/' into '.', so an entry under a/b/
                // named C plus the suffix loads a.b.C.
                String entryName = entry.getName().replace('/', '.');
                if (!entryName.endsWith(decrypt("")))
                    continue;
                WrapperGenerator.queueTypeForAnalysis(GenNetClassLoader.getClassForName(entryName.substring(0, entryName.length() - decrypt("").length() )));
            }
            zip.close();
        }
        else
        {
            // Any other text is split into class names at the decoded delimiters, and each name is
            // queued.
            StringTokenizer tokens = new StringTokenizer(name, decrypt(""));
            while (tokens.hasMoreTokens())
                WrapperGenerator.queueTypeForAnalysis(GenNetClassLoader.getClassForName(tokens.nextToken()));
        }

        // Works as a FIFO queue that runs until it is empty, so classes added to it during an
        // analysis are analyzed too.
        while (classesToAnalyze.size() != 0)
        {
            Class clazz = ((Class) (classesToAnalyze.firstElement()));
            classesToAnalyze.removeElementAt(0);
            if (txtfield != null)
            {
                txtfield.setText(Messages.translate(Messages.ANALYZING_CLASS, clazz));
            }
            else
            {
                System.out.println(Messages.translate(Messages.ANALYZING_CLASS, clazz));
            }
            try
            {
                // The table is keyed by Class, so a class analyzed twice keeps only its latest
                // generator.
                Main.classesAnalyzed.put(clazz, new WrapperGenerator(clazz, tlbName));
            }
            catch (ExceptionInInitializerError exceptioninitializererror)
            {
                // The initializer error is shown first and then rethrown, which stops the run with
                // the rest of the queue unanalyzed.
                if (txtfield != null)
                {
                    txtfield.setText(Messages.translate(Messages.UNEXPECTED_EXCEPTION, exceptioninitializererror.getException()));
                }
                else
                {
                    System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, exceptioninitializererror.getException()));
                }
                throw exceptioninitializererror;
            }
        }
        return classesAnalyzed;
    }

    /**
     * Analyzes the classes, writes the type library files to dir and lets each
     * wrapper generator create its files.
     */
    static void writeTypeLib(String dir, String jarFileName, String tlbName, TextField tfield, Hashtable nameOverrides)
        throws ClassNotFoundException, IOException
    {
        // The flag is cleared before the analysis so that the final status only reflects warnings
        // from this run.
        WrapperGenerator.hadFatalWarning = false;
        Main.classesAnalyzed = analyzeClasses(jarFileName, tfield, tlbName, nameOverrides);

        // the wrapper generators, sorted by the name of the wrapped class
        Vector vector = new Vector();
        // Insertion sort by class name, because Hashtable order is not defined. For example,
        // inserting b.B into [a.A, c.C] passes a.A (compareTo > 0), stops at c.C (< 0) and goes in
        // at index 1.
        Enumeration enumeration = Main.classesAnalyzed.elements();
        while (enumeration.hasMoreElements())
        {
            WrapperGenerator generator = (WrapperGenerator)enumeration.nextElement();
            boolean inserted = false;

            String className = generator.wrappedClass.getName();
            for (int i = 0, n = vector.size(); !inserted && i < n; ++i)
            {
                if (className.compareTo(((WrapperGenerator)vector.elementAt(i)).wrappedClass.getName()) < 0)
                {
                    vector.insertElementAt(generator, i);
                    inserted = true;
                }
            }

            // A name that is not smaller than any already placed goes at the end, and so does the
            // first generator.
            if (!inserted)
            {
                vector.addElement(generator);
            }
        }

        // When the mapAll property is set, every analyzed class saves its name mappings, in sorted
        // order.
        if (Main.mapAll)
        {
            enumeration = vector.elements();
            while (enumeration.hasMoreElements())
                ((WrapperGenerator)enumeration.nextElement()).saveNameMappings();
        }

        if (tfield != null)
        {
            tfield.setText(Messages.translate(Messages.CREATING_TYPE_LIB, tlbName));
        }
        else
        {
            System.out.println(Messages.translate(Messages.CREATING_TYPE_LIB, tlbName));
        }

        String tlbName2 = tlbName;
        // The extension is appended only if the given name lacks it.
        if (!tlbName.endsWith(decrypt("")))
            tlbName2 = (new StringBuffer()).append(tlbName2).append(decrypt("")).toString();

        File tlbFileHandle = new File(dir, tlbName2);
        PrintStream typelibFileStream = new PrintStream(new FileOutputStream(tlbFileHandle));
        typelibFileStream.println(EMPTY);
        typelibFileStream.println((new StringBuffer()).append(decrypt("")).append(typelibUuid).append(decrypt("")).toString());
        typelibFileStream.println(decrypt(""));

        // the jar file name is shortened when the text gets too long
        String text = (new StringBuffer()).append(tlbName).append(decrypt("")).append(jarFileName).append(decrypt("")).toString();
        // Long texts get the jar name cut so that the text is about 240 chars. For example, with a
        // 300-char text the excess is 60, and a 100-char jar name keeps its first 40 chars plus a
        // decoded marker. If the jar name is not longer than the excess, the text is left as it
        // is.
        if (text.length() >= 255)
        {
            int excess = text.length() - 240;
            if (jarFileName.length() - excess > 0)
            {
                String shortJarName = (new StringBuffer()).append(jarFileName.substring(0, jarFileName.length() - excess)).append(decrypt("")).toString();
                text = (new StringBuffer()).append(tlbName).append(decrypt("")).append(shortJarName).append(decrypt("")).toString();
            }
        }
        typelibFileStream.println((new StringBuffer()).append(decrypt("")).append(text).append(decrypt("")).toString());
        typelibFileStream.println(EMPTY);
        typelibFileStream.println((new StringBuffer()).append(decrypt("")).append(tlbName).append(decrypt("")).toString());
        typelibFileStream.println(decrypt(""));
        typelibFileStream.println(EMPTY);
        typelibFileStream.println(decrypt(""));

        // Three separate passes write all forward declarations, then all constants, then all
        // interfaces, so each section is complete for every class before the next one starts.
        Enumeration enumeration1 = vector.elements();
        while (enumeration1.hasMoreElements())
            ((WrapperGenerator)enumeration1.nextElement()).writeForwardDeclarations(typelibFileStream);

        typelibFileStream.println(EMPTY);
        enumeration1 = vector.elements();
        while (enumeration1.hasMoreElements())
            ((WrapperGenerator)enumeration1.nextElement()).writeConstants(typelibFileStream);

        enumeration1 = vector.elements();
        while (enumeration1.hasMoreElements())
            ((WrapperGenerator)enumeration1.nextElement()).writeIdlInterface(typelibFileStream);

        // A second output file in the same directory, named by a decoded constant.
        File file = new File(dir, decrypt(""));
        PrintStream output = new PrintStream(new FileOutputStream(file));
        // The prefix line is written only when systemPrefix is not the EMPTY instance.
        if (WrapperGenerator.systemPrefix != EMPTY)
        {
            output.println(new StringBuffer().append(decrypt("")).append(WrapperGenerator.systemPrefix).append(EMPTY).toString());
        }
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(EMPTY);
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));

        // one line for each class that is not a structure
        Enumeration enumeration2 = vector.elements();
        // One line per class, giving its name and formatted iid. Classes in structClasses are left
        // out here and written as field definitions below.
        while (enumeration2.hasMoreElements())
        {
            WrapperGenerator generator = (WrapperGenerator)enumeration2.nextElement();
            if (!Main.structClasses.contains(generator.wrappedClass))
            {
                output.println(new StringBuffer().append(decrypt("")).append(generator.wrappedClass.getName()).append(decrypt("")).append(WrapperGenerator.formatGuid(generator.getIid())).append(decrypt("")).toString());
            }
        }

        // field definitions for the structures
        if (Main.structClasses.size() > 0)
        {
            Enumeration enumeration3 = vector.elements();
            while (enumeration3.hasMoreElements())
            {
                WrapperGenerator generator = (WrapperGenerator)enumeration3.nextElement();
                // Structure classes write to both open streams and receive the type library guid.
                if (Main.structClasses.contains(generator.wrappedClass))
                    generator.writeFieldDefinitions(output, typelibFileStream, Main.typelibUuid);
            }
        }

        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(EMPTY);
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(EMPTY);
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(EMPTY);
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(decrypt(""));
        output.println(EMPTY);
        // The second file is finished and closed before the type library gets its closing blank
        // line and is closed as well.
        output.close();

        typelibFileStream.println(EMPTY);
        typelibFileStream.close();

        // Each generator writes its own files only after both shared files are closed, reporting
        // through the same text field.
        Enumeration enumeration4 = vector.elements();
        while (enumeration4.hasMoreElements())
            ((WrapperGenerator)enumeration4.nextElement()).generateFiles(tfield, dir);

        String status = new StringBuffer().append(tlbName).append(decrypt("")).toString();
        // The warnings note is added if any generator set hadFatalWarning since it was cleared at
        // the start of this call.
        if (WrapperGenerator.hadFatalWarning)
        {
            status = new StringBuffer().append(status).append(decrypt("")).toString();
            status = new StringBuffer().append(status).append(Messages.THERE_WERE_WARNINGS).toString();
        }
        if (tfield != null)
        {
            tfield.setText(status);
        }
        else
        {
            System.out.println(status);
        }
    }

    /**
     * XORs each char with one of five fixed key values chosen by its index modulo 5, so the key
     * repeats every five chars. Because XOR undoes itself, applying it twice returns the input.
     */
    private static String decrypt( String src )
    {
        char[] cr = src.toCharArray();
        int keyLen = 5;
        for ( int i = 0, length = cr.length; i < length; i ++ )
        {
            final byte key;
            switch( i % keyLen )
            {
                case 0: key = 0x4c; break;
                case 1: key = (int)'"'; break;
                case 2: key = 'u'; break;
                case 3: key = '\f'; break;
                default: key = 'c'; break;
            }
            cr[ i ] = (char)( cr[ i ] ^ key );
        }
        return new String( cr );
    }
}
