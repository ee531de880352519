/*
 * Builds, for one Java class or interface found by reflection, the lists of public methods, fields
 * and constants it exposes, and writes them as text declarations to PrintStreams and to files
 * named after its generated GUIDs. The constructor takes the class's GUID triple from the shared
 * classGuids table or records new ones, decides whether the class can be instantiated, computes
 * its names and registers each public method and field. Registration pushes every referenced type
 * onto Main.classesToAnalyze so further generators get built for it. The writers
 * (writeIdlInterface, writeConstants, writeFieldDefinitions, generateFiles) read these lists and
 * look up other types' generators in Main.classesAnalyzed, which must be filled first. Dispatch
 * IDs come from static counters and a static method-to-ID table shared by all instances, and
 * setNameOverrides must run before any instance is built, because the constructor reads
 * nameOverrides.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance per analysed class; the instance fields hold that class's GUIDs, names and
 * registered members, while the static tables and counters are shared across every generator in
 * the run.
 */
class WrapperGenerator {
    static final int METHOD_ID_BASE = 0x60030000;       // Base for method IDs.
    static final int INTERFACE_ID_BASE = 0x50030000;    // Base for IDs of methods declared by interfaces.
    static final int FIELD_ID_BASE = 0x40030000;        // Base for field IDs.
    /**
     * When true, the constructor, registerMethod, registerField and queueTypeForAnalysis print
     * each class, method, field and queued type to standard output.
     */
    static boolean DEBUG = false;
    /**
     * generateFiles branches on this flag; with its starting value true, it writes method bodies
     * through writeMethodBody, writes the stub section at the end and writes no per-field accessor
     * text in the middle loop.
     */
    static boolean ALWAYS_TRUE = true;
    /**
     * Set by the constructor when an interface has a method that registerMethod rejects and whose
     * name is not in reservedMethodNames; the code here never clears it again.
     */
    static boolean hadFatalWarning = false;
    /**
     * clsid, iid and eventIid start as new Uuid instances; the constructor replaces them with the
     * stored values when classGuids already has an entry for this class.
     */
    private Uuid clsid = new Uuid();
    private Uuid iid = new Uuid();
    private Uuid eventIid = new Uuid();
    /**
     * No shown code replaces this Uuid, so writeFieldDefinitions prints the instance created here.
     */
    private Uuid libraryId = new Uuid();
    /**
     * The class name with every dot removed and the letter after it upper-cased; computeNames
     * fills it, and writeStringConstants uses it to name string constants.
     */
    private String wrapperName;
    private String qualifiedName;
    /**
     * True for interfaces, abstract classes and classes with no public no-argument constructor; it
     * decides whether a class name is produced and whether writeIdlInterface writes the class
     * block.
     */
    private boolean notInstantiable;
    /**
     * Lower-cased property names already written by writeFieldEntry; writeIdlInterface replaces it
     * with an empty table before each property pass.
     */
    private Hashtable fieldNameSet = new Hashtable();
    /**
     * Maps a base method name to the highest numeric suffix handed out so far, so a second "get"
     * becomes "get2" and a third "get3".
     */
    private Hashtable methodNameCounts = new Hashtable();// maps method name to integer.
    /**
     * Methods accepted by registerMethod, in the order returned by getMethods(); every writer
     * walks this same order, so IDs and suffixes line up between outputs.
     */
    private Vector methodList = new Vector();
    /**
     * Fields accepted by registerField, except static final integer constants that fit in an int;
     * string constants appear both here and in constantStrings.
     */
    private Vector fieldList = new Vector();
    /**
     * Static final Integer, Long, Short or Byte fields whose value lies between Integer.MIN_VALUE
     * and Integer.MAX_VALUE.
     */
    private Vector constantInts = new Vector();
    private Vector constantStrings = new Vector();
    private String idlClassName;
    private String idlInterfaceName;
    /**
     * True only for an interface assignable to comObjectType; computeNames sets it to false for
     * instantiable classes, and it controls the event interface and the second output file.
     */
    private boolean hasEvents;
    private String tlbName;
    /**
     * Keys can be a member's toString(), a bare member name or a Class's toString(); an
     * empty-string value marks the member or type as excluded, so getMappedName returns null and
     * isExcludedType returns true.
     */
    private static Hashtable nameOverrides;      // maps class and member strings to IDL names.
    /**
     * Keyed by the class name with '$' replaced by '.', each value is a three-element array
     * holding the clsid, iid and eventIid in that order.
     */
    private static Hashtable classGuids = new Hashtable();    // maps class name to String[3].
    /**
     * Filled from a system property in the static block below; it stays as set here when the
     * property is absent or reading it throws, for example a SecurityException.
     */
    static String systemPrefix = "";
    static {
        // All exceptions are swallowed, so a missing or forbidden property never stops class
        // initialization.
        try {
            String s = System.getProperty(decodeString(""));
            if (s != null) {
                systemPrefix = s;
            }
        }
        catch (Exception ex) {}
    }
    boolean dirty = false;
    /**
     * Parameter types taken from single-argument methods that registerMethod matches on a
     * non-interface class; each is inserted at index 0, so the newest is first, and
     * writeIdlInterface needs a generator for each in Main.classesAnalyzed.
     */
    private Vector superInterfaces = new Vector();
    /**
     * Method names listed here are skipped by the event-file loop in generateFiles.
     */
    private static Vector excludedMethodNames = new Vector();
    /**
     * Four classes loaded in the static block below; queueTypeForAnalysis never queues them.
     */
    private static Vector skippedTypes = new Vector();
    /**
     * getIdlTypeName consults this table first; it covers the eight primitives and the four loaded
     * classes.
     */
    private static Hashtable idlTypeNames = new Hashtable();
    /**
     * Per-type code strings; writeFieldDefinitions skips fields whose type has none, and the event
     * writer parses the code with Integer.parseInt, falling back to 9 when there is no entry.
     */
    private static Hashtable variantTypeCodes = new Hashtable();
    /**
     * Loaded on first use: every use site tests for null, loads through loadClass and stores the
     * result here, so later uses get the same Class object.
     */
    static Class skippedClassA;
    /**
     * Loaded once during class initialization; loadComObjectClass returns null when the lookup
     * throws.
     */
    private static final Class comObjectType = loadComObjectClass();
    private static Hashtable typeSuffixes = new Hashtable();
    private static Hashtable declTypeNames = new Hashtable();
    private static Hashtable typeRefNames = new Hashtable();
    private static Hashtable primitiveNames = new Hashtable();
    /**
     * Rejected interface methods whose names appear here do not trigger the constructor's fatal
     * warning.
     */
    private static Vector reservedMethodNames = new Vector();
    /**
     * The class this generator describes; set once by the constructor and read by every writer.
     */
    Class wrappedClass;
    static Class skippedClassB;
    static Class objectClass;
    static Class skippedClassC;
    /**
     * Next offset above METHOD_ID_BASE for a method declared by a class; no code here resets it,
     * so each new class-method key gets a distinct ID for the whole run.
     */
    static int classMethodCounter = 1;
    /**
     * Next offset above INTERFACE_ID_BASE; each pass that calls getDispId resets it to 1 first, so
     * the same methodList order yields the same interface IDs in every pass.
     */
    static int interfaceMethodCounter = 1;
    /**
     * Maps a Method to its Integer ID, keyed by the highest superclass declaration getDispId
     * finds, so an override and the method it overrides share one ID.
     */
    static Hashtable methodDispIds = new Hashtable();
    static {
        // Seven reserved names, checked only by the constructor's warning test.
        reservedMethodNames.addElement(decodeString(""));
        reservedMethodNames.addElement(decodeString(""));
        reservedMethodNames.addElement(decodeString(""));
        reservedMethodNames.addElement(decodeString(""));
        reservedMethodNames.addElement(decodeString(""));
        reservedMethodNames.addElement(decodeString(""));
        reservedMethodNames.addElement(decodeString(""));

        // Each conditional expression loads its class at most once and caches it in the static
        // field; if a class is missing, loadClass throws NoClassDefFoundError and class
        // initialization fails.
        skippedTypes.addElement(skippedClassA == null ? (skippedClassA = loadClass(decodeString(""))) : skippedClassA);
        skippedTypes.addElement(skippedClassB == null ? (skippedClassB = loadClass(decodeString(""))) : skippedClassB);
        skippedTypes.addElement(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass);
        skippedTypes.addElement(skippedClassC == null ? (skippedClassC = loadClass(decodeString(""))) : skippedClassC);

        // The tables below are keyed by Class objects: the primitive X.TYPE constants plus the
        // four cached classes, so lookups match only exact types and never subclasses.
        idlTypeNames.put(Boolean.TYPE, decodeString(""));
        idlTypeNames.put(Byte.TYPE, decodeString(""));
        idlTypeNames.put(Short.TYPE, decodeString(""));
        idlTypeNames.put(Character.TYPE, decodeString(""));
        idlTypeNames.put(Integer.TYPE, decodeString(""));
        idlTypeNames.put(Long.TYPE, decodeString(""));
        idlTypeNames.put(Float.TYPE, decodeString(""));
        idlTypeNames.put(Double.TYPE, decodeString(""));
        idlTypeNames.put(skippedClassA == null ? (skippedClassA = loadClass(decodeString(""))) : skippedClassA, decodeString(""));
        idlTypeNames.put(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass, decodeString(""));
        idlTypeNames.put(skippedClassB == null ? (skippedClassB = loadClass(decodeString(""))) : skippedClassB, decodeString(""));
        idlTypeNames.put(skippedClassC == null ? (skippedClassC = loadClass(decodeString(""))) : skippedClassC, decodeString(""));


        declTypeNames.put(Boolean.TYPE, decodeString(""));
        declTypeNames.put(Byte.TYPE, decodeString(""));
        declTypeNames.put(Short.TYPE, decodeString(""));
        declTypeNames.put(Character.TYPE, decodeString(""));
        declTypeNames.put(Integer.TYPE, decodeString(""));
        declTypeNames.put(Long.TYPE, decodeString(""));
        declTypeNames.put(Float.TYPE, decodeString(""));
        declTypeNames.put(Double.TYPE, decodeString(""));
        declTypeNames.put(skippedClassA == null ? (skippedClassA = loadClass(decodeString(""))) : skippedClassA, decodeString(""));
        declTypeNames.put(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass, decodeString(""));
        declTypeNames.put(skippedClassB == null ? (skippedClassB = loadClass(decodeString(""))) : skippedClassB, decodeString(""));
        declTypeNames.put(skippedClassC == null ? (skippedClassC = loadClass(decodeString(""))) : skippedClassC, decodeString(""));

        // Void.TYPE is included so getIdlTypeDecl can look up a void return type.
        variantTypeCodes.put(Void.TYPE, decodeString(""));
        variantTypeCodes.put(Boolean.TYPE, decodeString(""));
        variantTypeCodes.put(Byte.TYPE, decodeString(""));
        variantTypeCodes.put(Short.TYPE, "");
        variantTypeCodes.put(Character.TYPE, "");
        variantTypeCodes.put(Integer.TYPE, "");
        variantTypeCodes.put(Long.TYPE, "");
        variantTypeCodes.put(Float.TYPE, "");
        variantTypeCodes.put(Double.TYPE, "");
        variantTypeCodes.put(skippedClassA == null ? (skippedClassA = loadClass(decodeString(""))) : skippedClassA, "");
        variantTypeCodes.put(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass, decodeString(""));
        variantTypeCodes.put(skippedClassB == null ? (skippedClassB = loadClass(decodeString(""))) : skippedClassB, "");
        variantTypeCodes.put(skippedClassC == null ? (skippedClassC = loadClass(decodeString(""))) : skippedClassC, decodeString(""));


        // Holds only primitive types; getIdlParamType and writeMethodBody consult it only after
        // checking isPrimitive().
        primitiveNames.put(Boolean.TYPE, decodeString(""));
        primitiveNames.put(Byte.TYPE, decodeString(""));
        primitiveNames.put(Short.TYPE, decodeString(""));
        primitiveNames.put(Character.TYPE, decodeString(""));
        primitiveNames.put(Integer.TYPE, decodeString(""));
        primitiveNames.put(Long.TYPE, decodeString(""));
        primitiveNames.put(Float.TYPE, decodeString(""));
        primitiveNames.put(Double.TYPE, decodeString(""));

        // Used by getTypeRefDecl; when a type is missing here, getTypeRefDecl picks its text by
        // array-ness and by whether a generator exists.
        typeRefNames.put(Boolean.TYPE, decodeString(""));
        typeRefNames.put(Byte.TYPE, decodeString(""));
        typeRefNames.put(Short.TYPE, decodeString(""));
        typeRefNames.put(Character.TYPE, decodeString(""));
        typeRefNames.put(Integer.TYPE, decodeString(""));
        typeRefNames.put(Long.TYPE, decodeString(""));
        typeRefNames.put(Float.TYPE, decodeString(""));
        typeRefNames.put(Double.TYPE, decodeString(""));
        typeRefNames.put(skippedClassA == null ? (skippedClassA = loadClass(decodeString(""))) : skippedClassA, decodeString(""));
        typeRefNames.put(objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass, decodeString(""));
        typeRefNames.put(skippedClassB == null ? (skippedClassB = loadClass(decodeString(""))) : skippedClassB, decodeString(""));
        typeRefNames.put(skippedClassC == null ? (skippedClassC = loadClass(decodeString(""))) : skippedClassC, decodeString(""));

        // Includes Void.TYPE; getTypeSuffix falls back to a fixed suffix for every type not listed
        // here.
        typeSuffixes.put(Boolean.TYPE, decodeString(""));
        typeSuffixes.put(Byte.TYPE, "");
        typeSuffixes.put(Short.TYPE, "");
        typeSuffixes.put(Character.TYPE, "");
        typeSuffixes.put(Integer.TYPE, "");
        typeSuffixes.put(Long.TYPE, "");
        typeSuffixes.put(Float.TYPE, decodeString(""));
        typeSuffixes.put(Double.TYPE, decodeString(""));
        typeSuffixes.put(Void.TYPE, "");

    }

    /**
     * Stores the caller's table itself, so the entries saveNameMappings adds later are visible
     * through the caller's reference.
     */
    static void setNameOverrides(Hashtable nameOverridesTable) {
        nameOverrides = nameOverridesTable;
    }

    /**
     * The constructor adds an entry here for each new class, so the table passed in collects every
     * generated GUID triple, and getClassGuids returns that same table.
     */
    static void setClassGuids(Hashtable table) {
        classGuids = table;
    }

    static Hashtable getClassGuids() {
        return classGuids;
    }

    public boolean isNotInstantiable() {
        return notInstantiable;
    }

    public Uuid getIid() {
        return iid;
    }


    public String getIdlClassName() {
        return idlClassName;
    }

    public String getIdlInterfaceName() {
        return idlInterfaceName;
    }

    /**
     * Returns the live Vector, so changes made through it affect every later writer.
     */
    public Vector getMethods() {
        return methodList;
    }

    public Vector getFields() {
        return fieldList;
    }

    // Computes the names that are going to be used for all of the methods.
    public void saveNameMappings() {

        // First-come naming: the first method with a given mapped name keeps it, and each later
        // one gets the smallest suffix above the current count that no method in methodList
        // already maps to. Example: foo(int), foo(String) and a method named foo2. The first foo
        // stores count 1; the second tries "foo2", finds it taken, moves to "foo3" and records
        // count 3.
        Enumeration e = methodList.elements();
        for (;;) {
            if (!e.hasMoreElements()) {
                break;
            }
            Method method = (Method) e.nextElement();
            String mappedName = getMappedName(method);

            // Compute a unique name for the method.
            String name = (String) nameOverrides.get(method.toString());
            // A null here means no override is keyed by the full signature, so a unique name must
            // be derived.
            if (name == null) {
                Integer count = (Integer) methodNameCounts.get(mappedName);
                if (count == null) {
                    methodNameCounts.put(mappedName, new Integer(1));
                }
                else {
                    count = new Integer(count.intValue() + 1);
                    boolean good = false;

                    // After each collision, the inner loop stops and the outer loop retries the
                    // next candidate against a fresh enumeration of all methods.
                    while (!good) {
                        String candidate = mappedName + count;
                        Enumeration e2 = methodList.elements();
                        good = true;
                        while (e2.hasMoreElements() && good) {
                            String name2 = getMappedName((Method) e2.nextElement());
                            if (name2.equals(candidate)) {
                                good = false;
                                count = new Integer(count.intValue() + 1);
                            }
                        }
                    }
                    methodNameCounts.remove(mappedName);
                    methodNameCounts.put(mappedName, count);
                    mappedName = mappedName + count;
                }
                // Storing the result under method.toString() makes getMappedName's first lookup
                // return the suffixed name for this method from now on.
                nameOverrides.put(method.toString(), mappedName);
            }
            else {
                // The method has an explicit override; its mapped name is recorded with count 1 so
                // later methods with the same base name are suffixed.
                methodNameCounts.put(mappedName, new Integer(1));
            }
        }

    }


    /**
     * Writes the interface line, an event line only when hasEvents is set, and a class line only
     * when idlClassName is non-null, which means the class is instantiable.
     */
    void writeForwardDeclarations(PrintStream out) {
        out.println(decodeString("") + idlInterfaceName + "");
        if (hasEvents) {
            out.println(decodeString("") + idlInterfaceName + "");
        }
        if (idlClassName != null) {
            out.println(decodeString("") + idlClassName + "");
        }
    }

    /**
     * Looks up the full Member.toString(), then the name with '$' turned into '.', then falls back
     * to that converted name. An empty-string override yields null, which callers treat as "do not
     * expose". Example: an override of "bar" to "" makes registerMethod reject every method named
     * bar.
     */
    static String getMappedName(Member method) {
        String name = (String) nameOverrides.get(method + "");
        if (name != null) {
            if (name.length() == 0) {
                return null;
            }
            return name.replace('$', '.');
        }

        name = (String) nameOverrides.get(method.getName().replace('$', '.'));
        if (name != null) {
            if (name.length() == 0) {
                return null;
            }
            return name.replace('$', '.');
        }


        return method.getName().replace('$', '.');
    }

    /**
     * The int block comes before the string block; each writes nothing when its list is empty.
     */
    void writeConstants(PrintStream out) {
        writeIntConstants(out);
        writeStringConstants(out);
    }
    
    /**
     * Writes one line per distinct mapped name, with the value printed through longValue().
     * field.get(null) works because registerField only adds static fields to constantInts.
     */
    void writeIntConstants(PrintStream out) {
        if (constantInts.size() == 0) {
            return;
        }
        out.println(decodeString("") + idlInterfaceName + decodeString(""));

        Vector namesAlreadyWritten = new Vector();
        Enumeration e = constantInts.elements();
        for (;;) {
            if (!e.hasMoreElements()) {
                break;
            }
            Field field = (Field) e.nextElement();
            try {
                String name = getMappedName(field);
                // Skips excluded fields; when two fields map to the same name, for example through
                // overrides, only the first is written.
                if (name == null || namesAlreadyWritten.indexOf(name) != -1) {
                    continue;
                }
                Number val = (Number) field.get(null);
                out.println(decodeString("") + idlInterfaceName + "" + name + decodeString("") + val.longValue() + "");
                namesAlreadyWritten.addElement(name);
            }
            catch (Exception ex) {
                System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
            }
        }

        out.println(decodeString("") + idlInterfaceName + decodeString(""));
        out.println("");
    }

    /**
     * Works like writeIntConstants, but each value is escaped before printing; a null value throws
     * inside the try, and the field is reported and skipped.
     */
    void writeStringConstants(PrintStream out) {
        if (constantStrings.size() == 0) {
            return;
        }
        out.println(decodeString("") + idlInterfaceName + decodeString(""));

        Vector namesAlreadyWritten = new Vector();
        Enumeration e = constantStrings.elements();
        for (;;) {
            if (!e.hasMoreElements()) {
                break;
            }
            Field field = (Field) e.nextElement();
            try {
                String name = getMappedName(field);
                if (name == null || namesAlreadyWritten.indexOf(name) != -1) {
                    continue;
                }
                String val = (String) field.get(null);
                // Escape the special characters of the value.
                String val2 = "";
                // Character codes 9, 10, 12, 13 and 92 (tab, line feed, form feed, carriage return
                // and backslash) are replaced with fixed sequences; every other character is
                // copied unchanged.
                char[] chars = val.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    switch (chars[i]) {
                        case 9:
                           val2 += decodeString("");
                            break;
                        case 10:
                           val2 += decodeString("");
                            break;
                        case 12:
                           val2 += decodeString("");
                            break;
                        case 13:
                           val2 += decodeString("");
                            break;
                        case 92:
                           val2 += decodeString("");
                           break;
                        default:
                           val2 += chars[i];
                    }
                }


                out.println(decodeString("") + wrapperName + "" + name + decodeString("") + val2 + decodeString(""));
                namesAlreadyWritten.addElement(name);
            }
            catch (Exception ex) {
                System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
            }
        }

        out.println(decodeString(""));
        out.println("");
    }

    /**
     * Writes header text to both streams, then one entry per field to each stream. Fields are
     * skipped in both outputs when their type is an array, has no variantTypeCodes entry, or has
     * one particular code.
     */
    void writeFieldDefinitions(PrintStream out, PrintStream typelibOut, String typelibUuid) {
        out.println(decodeString(""));
        out.println(decodeString("") + libraryId + decodeString(""));
        out.println(decodeString("") + typelibUuid + decodeString(""));

        out.println(decodeString(""));
        out.println(decodeString(""));
        // The wrapped class name is printed with nested-class '$' separators turned into dots, as
        // everywhere else in this class.
        out.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
        out.println(decodeString(""));

        typelibOut.println(decodeString(""));
        typelibOut.println("");
        typelibOut.println(decodeString("") + libraryId + "");
        typelibOut.println("");
        typelibOut.println(decodeString(""));
        typelibOut.println("");
        Enumeration e = fieldList.elements();
        for (;;) {
            if (!e.hasMoreElements()) {
                break;
            }
            Field field = (Field) e.nextElement();
            String typeName = (String) variantTypeCodes.get(field.getType());

            boolean bad = false;
            if (field.getType().isArray()) {
                bad = true;
            }
            else if (typeName == null) {
                bad = true;
            }
            else if (typeName.equals(decodeString(""))) {
                bad = true;
            }
            else {
                String mappedName = getMappedName(field);
                typelibOut.println(decodeString("") + getIdlTypeName(field.getType()) + " " + mappedName + "");
                if (typeName == null) {
                    typeName = "";
                }
                out.println(decodeString("")
                        + field.getName().replace('$', '.')
                            + decodeString("") + typeName
                            + decodeString(""));
            }
        }
        out.println(decodeString(""));
        // The typelib block is closed with idlClassName, which is null for non-instantiable
        // classes.
        typelibOut.println(decodeString("") + idlClassName + decodeString(""));

    }

    /**
     * Writes, in order: the interface header with iid, one entry per method, one property group
     * per field, the event interface when hasEvents is set, and the class block with the interface
     * and every superinterface's interface name unless notInstantiable. Each method entry gets its
     * ID from getDispId.
     */
    void writeIdlInterface(PrintStream out) {
        out.println("");
        out.println(decodeString(""));
        out.println(decodeString("") + iid + decodeString(""));
        out.println(decodeString("") + qualifiedName + decodeString(""));
        out.println(decodeString(""));
        out.println(decodeString(""));
        out.println("");
        out.println(decodeString("") + idlInterfaceName + decodeString(""));

        // Seeding two names with count 1 makes writeMethodEntry rename the first method with
        // either name to that name plus "2" when Main.mapAll is false.
        methodNameCounts.put(decodeString(""), new Integer(1));
        methodNameCounts.put(decodeString(""), new Integer(1));
        // Counts fields only, starting at 1, so the first field's ID is FIELD_ID_BASE + 1, which
        // prints in hex as 40030001.
        int methodCount = 1;
        // Reset so interface-declared methods number from INTERFACE_ID_BASE + 1 in this pass,
        // matching the numbering in generateFiles.
        interfaceMethodCounter = 1;

        Enumeration e = methodList.elements();
        for (;;) {
            if (!e.hasMoreElements()) {
                break;
            }

            Method method = (Method) e.nextElement();
            writeMethodEntry(out, method, getDispId(method));
        }

       // Write out the dispatch property entries.
        fieldNameSet = new Hashtable();

        Enumeration ee = fieldList.elements();
        for (;;) {
            if (!ee.hasMoreElements()) {
                break;
            }
            Field field = (Field) ee.nextElement();
            // The count advances even when writeFieldEntry skips a duplicate name, so a field's ID
            // follows its position in fieldList: the third field gets 0x40030003, the same number
            // generateFiles computes with fieldCount.
            writeFieldEntry(out, field, methodCount);
            ++methodCount;

        }

        out.println(decodeString(""));

        if (hasEvents) {
            out.println("");
            out.println(decodeString("") + eventIid + decodeString(""));
            out.println(decodeString("") + qualifiedName + decodeString(""));
            out.println("");
            out.println(decodeString("") + idlInterfaceName + decodeString(""));
            out.println(decodeString(""));
            out.println(decodeString(""));

            // A new table, so suffixes in the event interface are assigned independently of the
            // first pass.
            methodNameCounts = new Hashtable();
            methodNameCounts.put(decodeString(""), new Integer(1));
            methodNameCounts.put(decodeString(""), new Integer(1));
            methodCount = 1;
            interfaceMethodCounter = 1;
            e = methodList.elements();
            for (;;) {
                if (!e.hasMoreElements()) {
                    break;
                }
                Method method = (Method) e.nextElement();
                writeMethodEntry(out, method, getDispId(method));
            }

            out.println(decodeString(""));
        }
        // A non-instantiable type gets no class block; the method returns after the interfaces.
        if (notInstantiable) {
            out.println("");
            return;
        }
        out.println("");
        out.println(decodeString("") + clsid + decodeString(""));
        out.println(decodeString("") + qualifiedName + decodeString(""));
        out.println("");
        out.println(decodeString("") + idlClassName + decodeString(""));
        out.println(decodeString("") + idlInterfaceName + "");


        Enumeration e2 = superInterfaces.elements();
        while (e2.hasMoreElements()) {
            Class superInterfaceClass = (Class) e2.nextElement();
            // Each superinterface must already have a generator in Main.classesAnalyzed, or a
            // RuntimeException is thrown here.
            WrapperGenerator wrapper = (WrapperGenerator) Main.classesAnalyzed.get(superInterfaceClass);
            if (wrapper == null) {
                throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE, superInterfaceClass));
            }
            out.println(decodeString("") + wrapper.idlInterfaceName + "");
        }


        out.println(decodeString(""));
        out.println("");
    }

    /**
     * Writes a getter entry for every new name, a setter entry for non-final fields, and a third
     * entry when the field type passes isWrappableClass; all three share the ID FIELD_ID_BASE +
     * methodCount. Names are compared case-insensitively, so "Count" after "count" writes nothing.
     */
    void writeFieldEntry(PrintStream out, Field field, int methodCount) {
        String sig = field.toString();
        // Signatures longer than 200 characters are cut to 200 and marked with a fixed suffix.
        if (sig.length() > 200) {
            sig = sig.substring(0, 200) + decodeString("");
        }
        String mappedName = getMappedName(field);
        String mappedNameLower = mappedName.toLowerCase();

        if (fieldNameSet.get(mappedNameLower) != null) {
            // Property names are compared case-insensitively.
            return;
        }
        fieldNameSet.put(mappedNameLower, new Integer(1));

        out.println(decodeString("") + Integer.toHexString(FIELD_ID_BASE + methodCount) + decodeString("") + sig + decodeString(""));
        out.println(decodeString("") + mappedName + decodeString("") + getIdlTypeName(field.getType()) + decodeString(""));
        out.println("");

        // A final field gets only the getter entry.
        if (Modifier.isFinal(field.getModifiers())) {
            return;
        }
        out.println(decodeString("") + Integer.toHexString(FIELD_ID_BASE + methodCount) + decodeString("") + sig + decodeString(""));
        out.println(decodeString("") + mappedName + decodeString("") + getIdlTypeName(field.getType()) + decodeString(""));
        out.println("");

        if (!isWrappableClass(field.getType())) {
            return;
        }
        out.println(decodeString("") + Integer.toHexString(FIELD_ID_BASE + methodCount) + decodeString("") + sig + decodeString(""));
        out.println(decodeString("") + mappedName + decodeString("") + getIdlTypeName(field.getType()) + decodeString(""));
        out.println("");
    }

    /**
     * Prints the ID in hex and the signature, then the mapped name, the parameters numbered from 1
     * and the return type last. When Main.mapAll is false, repeated names get suffixes from
     * methodNameCounts: a first "get" stays, the second becomes "get2". Unlike saveNameMappings,
     * this does not check the suffixed name against other methods.
     */
    void writeMethodEntry(PrintStream out, Method method, int methodDispId) {

        String sig = method.toString();

        if (sig.length() > 200) {
            sig = sig.substring(0, 200) + decodeString("");
        }
        out.println(decodeString("") + Integer.toHexString(methodDispId) + decodeString("") + sig + decodeString(""));
        String mappedName = getMappedName(method);
        if (!Main.mapAll) {
        // Compute a unique name for the method.
            Integer count = (Integer) methodNameCounts.get(mappedName);
            if (count == null) {
                methodNameCounts.put(mappedName, new Integer(1));
            }
            else {
                count = new Integer(count.intValue() + 1);
                methodNameCounts.remove(mappedName);
                methodNameCounts.put(mappedName, count);
                mappedName = mappedName + count;
            }
        }

        String name = decodeString("") + mappedName + "";
        out.print(name);
        // Indentation that aligns continuation lines with the parameters.
        String format = "";
        for (int i = 0; i < name.length(); i++) {
            format += " ";
        }

        Class[] paramTypes = method.getParameterTypes();
        for (int i = 0; i < paramTypes.length; i++) {
            if (i != 0) {
                out.println("");
                out.print(format);
            }
            out.print(decodeString("") + getIdlTypeName(paramTypes[i]) + decodeString("") + (i + 1));
        }

        Class retType = method.getReturnType();
        // The return value becomes the last element, placed on its own aligned line only when
        // parameters precede it.
        if (retType != Void.TYPE) {
            if (paramTypes.length != 0) {
                out.println("");
                out.print(format);
            }

            out.print(decodeString("") + getIdlTypeName(retType) + decodeString(""));
        }
        out.println(decodeString(""));
        out.println("");
    }

    /**
     * True for a non-primitive, non-array type other than skippedClassA, skippedClassB and
     * skippedClassC; objectClass is not excluded, so Object-typed fields still get the extra
     * setter entry.
     */
    private boolean isWrappableClass(Class clazz) {
        return !clazz.isPrimitive() && !clazz.isArray()
                && (clazz != (skippedClassA == null ? (skippedClassA = loadClass(decodeString(""))) : skippedClassA))
                && clazz != (skippedClassB == null ? (skippedClassB = loadClass(decodeString(""))) : skippedClassB)
                && clazz != (skippedClassC == null ? (skippedClassC = loadClass(decodeString(""))) : skippedClassC);
    }

    /**
     * Looks up the fixed table first, uses one fixed name for every array, and otherwise uses the
     * other type's generator name (class name when instantiable, else interface name). It throws
     * RuntimeException when that type was never analysed.
     */
    private String getIdlTypeName(Class clazz) {
        String idlName = (String) idlTypeNames.get(clazz);
        if (idlName != null) {
            return idlName;
        }
        if (clazz.isArray()) {
            return decodeString("");
        }
        else {
            WrapperGenerator wrapperForClass = (WrapperGenerator) Main.classesAnalyzed.get(clazz);
            if (wrapperForClass == null) {
                throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR, clazz));
            }
            return (wrapperForClass.idlClassName != null ? wrapperForClass.idlClassName : wrapperForClass.idlInterfaceName) + "";
        }
    }

    /**
     * Overwrites the characters at indexes 11, 16, 21 and 26 of the prefixed Uuid text with '_'.
     * The text must be at least 27 characters long, or setCharAt throws
     * StringIndexOutOfBoundsException. The result is used as a file name and as an identifier.
     */
    static String formatGuid(Uuid uuid) {
        StringBuffer s = new StringBuffer(decodeString("") + uuid);
        s.setCharAt(11, '_');
        s.setCharAt(16, '_');
        s.setCharAt(21, '_');
        s.setCharAt(26, '_');
        return s.toString();
    }

    /**
     * Writes one declaration per parameter through getIdlTypeDecl with retType false and names
     * numbered from 0, then one for the return type with retType true.
     */
    void writeMethodStub(Method method, int methodDispId, PrintStream out) {
        out.println(decodeString(""));
        Class[] paramTypes = method.getParameterTypes();
        for (int i = 0; i < paramTypes.length; i++) {
            out.print(decodeString(""));
            out.print(getIdlTypeDecl(paramTypes[i], decodeString("") + i, false));
            out.println(decodeString(""));
        }
        out.print(decodeString(""));
        out.print(getIdlTypeDecl(method.getReturnType(), decodeString(""), true));
        out.println("");
        out.println(decodeString(""));

    }


    /**
     * Declares a result when the return type is not void, then builds the argument text. Primitive
     * parameters use their primitiveNames entry and other types just the index. Next it writes the
     * call with the method name and methodDispId in decimal, then the exception handling text with
     * Messages.UNEXPECTED_EXCEPTION_TEXT, and a return for non-void methods. generateFiles passes
     * the method's position plus 7.
     */
    void writeMethodBody(Method method, int methodDispId, PrintStream out) {
        Class retType = method.getReturnType();

        if (retType != Void.TYPE) {
            out.println(decodeString("") + getBaseTypeName(retType) + decodeString("") + getTypeSuffix(retType) + decodeString(""));
        }
        else {
            out.println(decodeString(""));
        }
        Class[] paramTypes = method.getParameterTypes();

        out.print(decodeString(""));
        for (int i = 0; i < paramTypes.length; i++) {
            if (paramTypes[i].isPrimitive()) {
                out.print(decodeString("") + primitiveNames.get(paramTypes[i]) + decodeString("") + i + decodeString(""));
            }
            else {
                out.print("" + i + decodeString(""));
            }
        }

        out.println(decodeString(""));
        out.println(decodeString(""));
        String name = method.getName().replace('$', '.');

        out.println(decodeString("") + name + decodeString("") + methodDispId + decodeString(""));
        out.println(decodeString(""));
        out.println(decodeString("") + Messages.UNEXPECTED_EXCEPTION_TEXT + decodeString(""));
        out.println(decodeString(""));
        if (retType != Void.TYPE) {
            out.println(decodeString("") + getBaseTypeName(retType) + decodeString(""));
        }


    }


    /**
     * An interface counts as wrapped when it has a public field, own or inherited, of a fixed name
     * whose type is skippedClassA. A class counts when its direct superclass is superclassMarker
     * or when eventListenerClass is assignable from it. The printing steps only report and do not
     * affect the result.
     */
    static boolean isAlreadyWrapped(Class clazz) {

        
        if (clazz.toString().indexOf(decodeString("")) != -1) {
            System.out.println(Messages.translate(Messages.WAS_GENERATED_BY_COM2JAVA, clazz));
        }


        if (clazz.isInterface()) {
            boolean isWrapperInterface = false;
            try {
                if (clazz.toString().indexOf(decodeString("")) != -1) {
                    System.out.println("" + (clazz.getField(decodeString("")).getType() == (skippedClassA == null ? (skippedClassA = loadClass(decodeString(""))) : skippedClassA)));
                }

                // getField throws NoSuchFieldException when no such public field exists; the catch
                // turns that, and any other Throwable, into false.
                isWrapperInterface = clazz.getField(decodeString("")).getType() == (skippedClassA == null ? (skippedClassA = loadClass(decodeString(""))) : skippedClassA);
            }
            catch (Throwable t) { }
            return isWrapperInterface;
        }

        // Only the direct superclass is compared, so a subclass one level further down is not
        // matched here.
        if (clazz.getSuperclass() == (superclassMarker == null ? (superclassMarker = loadClass(decodeString(""))) : superclassMarker)) {
            return true;
        }

        if ((eventListenerClass == null ? (eventListenerClass = loadClass(decodeString(""))) : eventListenerClass).isAssignableFrom(clazz)) {
            if (clazz.toString().indexOf(decodeString("")) != -1) {
                System.out.println(Messages.YES);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns at once for types that isAlreadyWrapped accepts. Otherwise it opens a file named
     * after formatGuid(iid) in outputDir and writes a header, method declarations and bodies
     * (interfaces only), then a stub section with every method's dispatch ID and every field's
     * accessors. When hasEvents is set, it writes a second file named after eventIid. IOException
     * from opening a file propagates; PrintStream itself does not throw on write errors.
     */
    void generateFiles(TextField statusField, String outputDir) throws IOException {
        if (isAlreadyWrapped(wrappedClass)) {
            return;
        }

        if (statusField != null) {
            // Progress goes to the status field when there is a GUI, otherwise to standard output.
            statusField.setText(Messages.translate(Messages.CREATING_WRAPPER_FOR, wrappedClass));
        }
        else {
            System.out.println(Messages.translate(Messages.CREATING_WRAPPER_FOR, wrappedClass));
        }

        boolean isInterface = wrappedClass.isInterface();

        String fileName = formatGuid(iid)  + decodeString("");
        String idlFileName = fileName + decodeString("");

        File idlFile = new File(outputDir, idlFileName);
        PrintStream out = new PrintStream(new FileOutputStream(idlFile));
        if (systemPrefix != "") {
            out.println(decodeString("") + systemPrefix + "");
        }
        out.println(decodeString(""));

        out.print(decodeString("") + fileName + decodeString(""));
        if (isInterface) {
            out.print(decodeString("") + wrappedClass.getName().replace('$', '.'));
        }
        out.println(decodeString(""));
        out.println(decodeString("")
                + wrappedClass.getName().replace('$', '.') + decodeString(""));
        out.println("");
        out.println(decodeString("") + Version.getVersion() + decodeString(""));
        out.println("");

        if (isInterface) {
            out.println(decodeString("") + fileName + decodeString(""));
            out.println(decodeString("") + iid + decodeString(""));
            out.println(decodeString(""));
            out.println("");
        }

        // Short signatures already written, so a method inherited through several superinterfaces
        // gets only one declaration.
        Vector methodsWritten = new Vector();

        // Advances once per methodList entry, even for skipped ones, so the number passed on is
        // the method's position plus 7: the first method gets 7, the fifth 11.
        int methodCount = 0;
        Enumeration e = methodList.elements();
        for (;;) {
            if (!e.hasMoreElements()) {
                break;
            }
            Method method = (Method) e.nextElement();
            Class[] paramTypes = method.getParameterTypes();
            Class retType = method.getReturnType();
            if (!ALWAYS_TRUE) {
                out.print(decodeString("") + (methodCount + 7) + decodeString(""));
                out.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));

                for (int i = 0; i < paramTypes.length; i++) {
                    out.print(decodeString("") + getBaseTypeName(paramTypes[i]) + decodeString("") + i + decodeString(""));
                    out.println(getTypeDecl(paramTypes[i], "" + i) + "");
                }
                out.println(decodeString(""));
                if (retType != Void.TYPE) {
                    out.println(decodeString("") + getBaseTypeName(retType) + decodeString("") + getTypeSuffix(retType) + "");
                }
                out.println(decodeString(""));
                if (retType != Void.TYPE) {
                    out.print(decodeString(""));
                }
                else {
                    out.print(decodeString(""));
                }
                out.print(decodeString("") + method.getName().replace('$', '.') + "");
                for (int i = 0; i < paramTypes.length; i++) {
                    if (i != 0) {
                        out.print(decodeString(""));
                    }
                    out.print("" + i);
                }
                out.println(decodeString(""));
                out.println(decodeString(""));
                if (retType != Void.TYPE) {
                    out.println(decodeString("") + getTypeRefDecl(retType, decodeString("")) + "");
                }
                out.println(decodeString(""));
                out.println(decodeString(""));
            }
            // A class only advances the count; declarations and bodies are written only for
            // interfaces.
            if (!isInterface) {
                ++methodCount;
                continue;
            }
            String sig = method.toString();
            // Keeps the text from the method name to the first ')', for example "public abstract
            // void a.B.run(int)" becomes "run(int)", which makes two identical inherited
            // declarations compare equal.
            String simpleSig = sig.substring(sig.indexOf(method.getName().replace('$', '.')));
            simpleSig = simpleSig.substring(0, simpleSig.indexOf(')') + 1);
            if (methodsWritten.contains(simpleSig)) {
                ++methodCount;
                continue;
            }
            methodsWritten.addElement(simpleSig);

            // Everything from the first ')' to the end, that is the closing parenthesis plus any
            // throws clause such as ") throws java.io.IOException", is appended to the
            // declaration.
            String sig2 = sig.substring(sig.indexOf(')'));
            out.print(decodeString("") + getBaseTypeName(retType) + " " + method.getName().replace('$', '.') + "");

            for (int i = 0; i < paramTypes.length; i++) {
                if (i != 0) {
                    out.print(decodeString(""));
                }
                out.print(getBaseTypeName(paramTypes[i]) + decodeString("") + i);
            }
            out.println(sig2 + decodeString(""));
            if (ALWAYS_TRUE) {
                writeMethodBody(method, methodCount + 7, out);
            }
            else {
                out.println(decodeString(""));
                out.println(decodeString("") + method.getName().replace('$', '.') + decodeString(""));
                for (int i = 0; i < paramTypes.length; i++) {
                    out.println(decodeString("")
                            + getTypeRefDecl(paramTypes[i], "" + i) + "");
                }
                out.println(decodeString("")
                     + method.getName().replace('$', '.') + decodeString("") + (methodCount + 7) + decodeString(""));
                if (retType != Void.TYPE) {
                    out.print(decodeString("") + getBaseTypeName(retType) + decodeString(""));
                    out.println(getTypeDecl(retType, decodeString("")) + "");
                }
                out.println(decodeString(""));
                if (retType != Void.TYPE) {
                    out.println(decodeString(""));
                }
                out.println(decodeString(""));
                out.println(decodeString(""));
                out.println(decodeString(""));
            }
            out.println(decodeString(""));
            ++methodCount;
        }

        e = fieldList.elements();
        for (;;) {
            if (!e.hasMoreElements()) {
                break;
            }
            Field field = (Field) e.nextElement();
            // With the flag at its starting value, this loop writes nothing for fields.
            if (ALWAYS_TRUE) {
                continue;
            }
            out.print(decodeString("") + (methodCount + 7) + decodeString(""));
            out.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
            out.println(decodeString("") + getTypeRefDecl(field.getType(),
                    decodeString("") + field.getName().replace('$', '.')) + "");
            out.println(decodeString(""));
            out.println(decodeString(""));

            ++methodCount;
            if (Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            out.print(decodeString("") + (methodCount + 7) + decodeString(""));
            out.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
            out.println(decodeString("") + field.getName().replace('$', '.') + decodeString("")
                        + getTypeDecl(field.getType(), field.getName().replace('$', '.')) + "");
            out.println(decodeString(""));
            out.println(decodeString(""));

            ++methodCount;

            // Write extra set method for class types.
            if (isWrappableClass(field.getType())) {
                out.print(decodeString("") + (methodCount + 7) + decodeString(""));
                out.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
                out.println(decodeString("") + field.getName().replace('$', '.') + decodeString("")
                        + getTypeDecl(field.getType(), field.getName().replace('$', '.')) + "");
                out.println(decodeString(""));
                out.println(decodeString(""));

                ++methodCount;

            }
        }

        if (ALWAYS_TRUE) {
            out.println(decodeString(""));
            // The prefix is joined to the file name only when systemPrefix is set.
            String prefix = systemPrefix == "" ? "" : systemPrefix + "";
            out.println(decodeString("")
                    + iid + decodeString("") + prefix + fileName
                    + decodeString(""));
            int stubCount = 0;
            // Reset so getDispId gives interface methods the same IDs as writeIdlInterface did for
            // this methodList order.
            interfaceMethodCounter = 1;
            e = methodList.elements();
            while (e.hasMoreElements()) {
                Method method = (Method) e.nextElement();
                out.println(decodeString("")
                        + method.getName().replace('$', '.') + decodeString(""));
                out.println(decodeString("")
                        + Integer.toHexString(getDispId(method)) + "");
                out.print(decodeString(""));
                Class[] paramTypes = method.getParameterTypes();
                for (int i = 0; i < paramTypes.length; i++) {
                    out.print(getIdlParamType(paramTypes[i]) + decodeString(""));
                }
                out.println(decodeString(""));
                writeMethodStub(method, stubCount + 7, out);
                ++stubCount;
            }

            e = fieldList.elements();
            int fieldCount = 0;
            while (e.hasMoreElements()) {
                Field field = (Field) e.nextElement();
                // Incremented before use, so the first field's ID is FIELD_ID_BASE + 1, matching
                // writeFieldEntry.
                ++fieldCount;
                out.println(decodeString("")
                        + field.getName().replace('$', '.') + decodeString(""));
                out.println(decodeString("")
                        + Integer.toHexString(FIELD_ID_BASE + fieldCount) + "");
                out.println(decodeString(""));
                out.println(decodeString(""));
                out.print(decodeString(""));
                out.print(getIdlTypeDecl(field.getType(), decodeString(""), true));
                out.println(decodeString(""));
                // Setter stubs exist only for non-final fields, and the extra class-type stub only
                // when isWrappableClass accepts the type; each reuses the field's ID.
                if (!Modifier.isFinal(field.getModifiers())) {
                    out.println(decodeString("")
                            + field.getName().replace('$', '.') + decodeString(""));
                    out.println(decodeString("")
                            + Integer.toHexString(FIELD_ID_BASE + fieldCount) + "");
                    out.println(decodeString("")
                            + getIdlParamType(field.getType()) + decodeString(""));
                    out.println(decodeString(""));
                    out.print(decodeString(""));
                    out.print(getIdlTypeDecl(field.getType(), decodeString(""), false));
                    out.println(decodeString(""));
                    out.print(decodeString(""));
                    out.print(getIdlTypeDecl(Void.TYPE, decodeString(""), true));
                    out.println(decodeString(""));

                    // Write extra set method stub for class types.
                    if (isWrappableClass(field.getType())) {
                        out.println(decodeString("")
                                + field.getName().replace('$', '.') + decodeString(""));
                        out.println(decodeString("")
                                + Integer.toHexString(FIELD_ID_BASE + fieldCount) + "");
                        out.println(decodeString("")
                                + getIdlParamType(field.getType()) + decodeString(""));
                        out.println(decodeString(""));
                        out.print(decodeString(""));
                        out.print(getIdlTypeDecl(field.getType(), decodeString(""), false));
                        out.println(decodeString(""));
                        out.println(decodeString(""));
                        out.print(getIdlTypeDecl(Void.TYPE, decodeString(""), true));
                        out.println(decodeString(""));
                    }
                }
            }
            out.println(decodeString(""));
            out.println(decodeString(""));
        }
        out.println("");
        out.close();
        // The event file starts with the same header pattern as the main file, but is named and
        // identified by eventIid.
        if  (hasEvents) {
            String eventFileName = formatGuid(eventIid) + decodeString("");
            String eventIdlFileName = eventFileName + decodeString("");

            File idlEventFile = new File(outputDir, eventIdlFileName);
            PrintStream ev = new PrintStream(new FileOutputStream(idlEventFile));
            if (systemPrefix != "") {
                ev.println(decodeString("") + systemPrefix + "");
            }
            ev.println(decodeString(""));
            ev.println(decodeString("") + eventFileName + decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
            ev.println(decodeString("") + wrappedClass.getName().replace('$', '.') + decodeString(""));
            ev.println("");
            ev.println("");
            ev.println(decodeString("") + Version.getVersion() + decodeString(""));
            ev.println("");
            ev.println(decodeString("") + eventFileName + decodeString(""));
            ev.println(decodeString("") + eventIid + decodeString(""));
            ev.println(decodeString(""));
            ev.println("");
            // Walks wrappedClass.getMethods() directly rather than methodList, so methods that
            // registerMethod rejected are included here too.
            Method[] methods = wrappedClass.getMethods();
            // Reset so getDispId numbers this interface's methods from INTERFACE_ID_BASE + 1
            // again.
            interfaceMethodCounter = 1;
            for (int i = 0; i < methods.length; i++) {
                String methodName = methods[i].getName().replace('$', '.');
                if (excludedMethodNames.contains(methodName)) {
                    continue;
                }
                String sig = methods[i].toString();
                // Here the short signature is the tail from the first ')', appended after the
                // generated parameter list.
                String simpleSig = sig.substring(sig.indexOf(')'));
                Class[] paramTypes = methods[i].getParameterTypes();
                // A non-void method is reported on standard error and given a body carrying
                // Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC; the normal event text is
                // skipped.
                if (methods[i].getReturnType() != Void.TYPE) {
                    System.err.println(Messages.translate(Messages.METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD, sig));
                    ev.print(decodeString("") + getBaseTypeName(methods[i].getReturnType()) + " " + methods[i].getName().replace('$', '.') + "");
                    for (int j = 0; j < paramTypes.length; j++) {
                        if (j != 0) {
                            ev.print(decodeString(""));
                        }
                        ev.print(getBaseTypeName(paramTypes[j]) + decodeString("") + j);
                    }
                    ev.println(simpleSig + decodeString(""));
                    ev.println(decodeString("") + Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC + decodeString(""));
                    ev.println(decodeString(""));
                    continue;
                }

                ev.print(decodeString("") + methodName + "");
                for (int j = 0; j < paramTypes.length; j++) {
                    ev.print(getJavaTypeName(paramTypes[j])
                          + decodeString("") + (j + 1));
                    if (j != paramTypes.length - 1) {
                        ev.print("");
                    }
                }

                ev.println(simpleSig + decodeString(""));
                ev.println(decodeString(""));
                ev.print(decodeString(""));
                for (int j = 0; j < paramTypes.length; j++) {
                    Class paramType = paramTypes[j];
                    if (paramTypes[j].isArray()) {
                        paramType = paramTypes[j].getComponentType();
                    }
                    // Arrays use the code of their component type, and a type with no entry uses
                    // 9. Arrays then add 0x2000, so an array whose component has no entry gets 9 +
                    // 8192 = 8201.
                    String typeCode = (String) variantTypeCodes.get(paramType);
                    int val;
                    if (typeCode == null) {
                        val = 9;
                    }
                    else {
                        val = Integer.parseInt(typeCode);
                    }

                    if (paramTypes[j].isArray()) {
                        val += 0x2000;
                        ev.print(decodeString("") + (j + 1) + decodeString("") + val + decodeString("") + getJavaTypeName(paramTypes[j]) + decodeString("") + (j + 1) + decodeString(""));
                    }
                    else {
                       ev.print(decodeString("") + (j + 1) + decodeString("") + val + decodeString("") + (j + 1) + decodeString(""));
                    }
                }
                ev.println(decodeString(""));
                // The ID comes from getDispId after the reset above, in getMethods() order.
                ev.println(decodeString("") + methodName + decodeString("") + getDispId(methods[i]) + decodeString(""));
                ev.println(decodeString(""));
                ev.println(decodeString(""));
                ev.println(decodeString(""));
                ev.println(decodeString(""));
                ev.println("");
            }
            ev.println("");
            ev.close();
        }
    }

    /**
     * Plain types use their name with '$' turned into '.'; arrays use the component type's name
     * plus a fixed suffix, one array level only.
     */
    String getJavaTypeName(Class type) {
        String name;
        if (!type.isArray()) {
            name = type.getName().replace('$', '.');
        }
        else {
            name = type.getComponentType().getName().replace('$', '.') + decodeString("");
        }
        return name;
    }

    /**
     * Returns null when Class.forName throws any Exception; Errors are not caught.
     */
    private static Class loadComObjectClass() {
        Class t = null;
        try {
            t = Class.forName(decodeString(""));
        }
        catch (Exception ex) { }
        return t;
    }

    /**
     * Non-primitive types use getBaseTypeName and primitives their primitiveNames entry; both get
     * a fixed suffix.
     */
    static String getIdlParamType(Class type) {
        if (!type.isPrimitive()) {
            return getBaseTypeName(type) + decodeString("");
        }
        else {
            return primitiveNames.get(type) + decodeString("");
        }
    }

    /**
     * Picks a direction code: 2 for parameters, 20 for a non-void return and 8 for a void return.
     * Arrays are then treated as objectClass. A type with a variantTypeCodes entry uses that code;
     * otherwise the text depends on whether Main.classesAnalyzed has a generator, whose iid and
     * formatGuid(iid) are then included.
     */
    static String getIdlTypeDecl(Class paramType, String paramName, boolean retType) {
        int directionCode;

        if (retType) {
            directionCode = paramType.equals(Void.TYPE) ? 8 : 20;
        }
        else {
            directionCode = 2;
        }
        if (paramType.isArray()) {
            paramType = objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass;
        }
        String typeCode = (String) variantTypeCodes.get(paramType);
        if (typeCode != null) {
            return "" + paramName + decodeString("") + typeCode + decodeString("") + directionCode + decodeString("");
        }
        WrapperGenerator wrapperForClass = (WrapperGenerator) Main.classesAnalyzed.get(paramType);
        if (wrapperForClass == null) {
            return "" + paramName + decodeString("") + directionCode + decodeString("");
        }
        return "" + paramName + decodeString("") + directionCode
                  + decodeString("") + wrapperForClass.iid
                  + decodeString("") + formatGuid(wrapperForClass.iid) + decodeString("") + decodeString("");
    }

    /**
     * Types in declTypeNames return at once. Other non-array types are named, with formatGuid of
     * their generator's iid when one exists. For arrays of other object types, an array-of-arrays
     * uses the inner component's name and a single-level array repeats the element name. Arrays of
     * primitives or of the three skipped classes use a shorter form.
     */
    static String getTypeDecl(Class paramType, String paramName) {
        String decl = "";

        String typeCode = (String) declTypeNames.get(paramType);
        if (typeCode != null) {
            return typeCode + "" + paramName + decodeString("");
        }
        if (!paramType.isArray()) {
            WrapperGenerator wrapperForClass = (WrapperGenerator) Main.classesAnalyzed.get(paramType);
            if (wrapperForClass == null) {
                    decl += "" + paramType.getName().replace('$', '.') + decodeString("") + paramName + decodeString("");
            }
            else {
                decl += "" + paramType.getName().replace('$', '.') + decodeString("") + paramName
                          + decodeString("") + formatGuid(wrapperForClass.iid)
                          + decodeString("") + decodeString("");
            }
        }
        else {

            Class arrayType = paramType.getComponentType();
            if (!arrayType.isPrimitive() && arrayType != (skippedClassA == null ? (skippedClassA = loadClass(decodeString(""))) : skippedClassA)
                    && arrayType != (skippedClassB == null ? (skippedClassB = loadClass(decodeString(""))) : skippedClassB)
                    && arrayType != (skippedClassC == null ? (skippedClassC = loadClass(decodeString(""))) : skippedClassC)) {
                if (arrayType.isArray()) {
                    Class componentType2 = arrayType.getComponentType();
                    decl += "" + componentType2.getName().replace('$', '.')
                                    + decodeString("")
                                    + paramName + decodeString("");
                }
                else {
                decl += "" + arrayType.getName().replace('$', '.') + decodeString("")
                        + decodeString("") + paramName
                        + decodeString("") + arrayType.getName().replace('$', '.') + decodeString("");
                }
            }
            else {
                decl += "" + arrayType.getName().replace('$', '.') + decodeString("")
                          + paramName + decodeString("");
            }
        }
        return decl;
    }

    /**
     * Types in typeRefNames use their entry with paramName repeated. Other non-arrays are written
     * with or without the iid of their generator; arrays all share one form.
     */
    static String getTypeRefDecl(Class paramType, String paramName) {
        String decl = "";

        String typeCode = (String) typeRefNames.get(paramType);
        if (typeCode != null) {
           return typeCode + paramName + decodeString("") + paramName + decodeString("");
        }
        if (!paramType.isArray()) {
            WrapperGenerator wrapperForClass = (WrapperGenerator) Main.classesAnalyzed.get(paramType);
            if (wrapperForClass == null) {
                decl += decodeString("") + paramName + decodeString("") + paramName + decodeString("");
            }
            else {
                decl += decodeString("") + paramName + decodeString("")
                          + paramName + decodeString("") + wrapperForClass.iid + decodeString("");
            }
        }
        else {
            decl += decodeString("") + paramName + decodeString("") + paramName + decodeString("");
        }
        return decl;

    }


    /**
     * Any type without an entry, which includes every non-primitive type, gets one fixed fallback
     * suffix.
     */
    static String getTypeSuffix(Class type) {
        String suffix = (String) typeSuffixes.get(type);
        if (suffix == null) {
            suffix = decodeString("");
        }
        return suffix;
    }


    /**
     * The order matters: GUIDs first, then notInstantiable, which computeNames reads, then names,
     * then methods, which use getMappedName, and fields last.
     */
    WrapperGenerator(Class wrappedClass, String tlbName) {

        if (DEBUG) {
            System.out.println(wrappedClass);
        }
        this.wrappedClass = wrappedClass;
        this.tlbName = tlbName;
        // A class seen before reuses its stored GUID triple; a new one records the Uuids created
        // by the field initializers as strings, so a saved table keeps IDs stable across runs.
        String[] guidSet = (String[]) classGuids.get(wrappedClass.getName().replace('$', '.'));
        if (guidSet == null) {
            guidSet = new String[] { clsid + "", iid + "", eventIid + ""};
            classGuids.put(wrappedClass.getName().replace('$', '.') + "", guidSet);
        }
        else {
            clsid = new Uuid(guidSet[0]);
            iid = new Uuid(guidSet[1]);
            eventIid = new Uuid(guidSet[2]);
        }

        // Interfaces, abstract classes and classes without a public no-argument constructor are
        // marked non-instantiable; getConstructor() only finds public constructors.
        notInstantiable = wrappedClass.isInterface();
        if (!notInstantiable) {
                notInstantiable = (wrappedClass.getModifiers() & Modifier.ABSTRACT) != 0;
        }
        if (!notInstantiable) {
            try {
                wrappedClass.getConstructor();
            }
            catch (NoSuchMethodException ex) {
                notInstantiable = true;
            }
        }

        computeNames();
        boolean hasBadMethodNames = false;
        Method[] methods = wrappedClass.getMethods();
        for (int i = 0; i < methods.length; i++) {
            boolean good = registerMethod(methods[i]);

            // Only the first bad method of an interface is reported, but it also sets the static
            // hadFatalWarning.
            if (!hasBadMethodNames && wrappedClass.isInterface() && !good
                    && !reservedMethodNames.contains(methods[i].getName().replace('$', '.'))) {
                System.err.println(Messages.translate(Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE, methods[i]));
                hasBadMethodNames = true;
                hadFatalWarning = true;
            }
        }

        Field[] fields = wrappedClass.getFields();
        for (int i = 0; i < fields.length; i++) {
            registerField(fields[i]);
        }
    }

    /**
     * Builds wrapperName by removing each dot and upper-casing the letter after it, then the first
     * letter. Example: "com.foo.Bar$Inner" becomes "com.foo.Bar.Inner", then "comFooBarInner",
     * then "ComFooBarInner". An override keyed by the Class's toString() replaces it as the base
     * for the IDL names.
     */
    private void computeNames() {
        wrapperName = wrappedClass.getName().replace('$', '.');
        int dotInd = wrapperName.indexOf('.');
        while (dotInd != -1) {
            String mainPart = wrapperName.substring(0, dotInd);
            String subPart = wrapperName.substring(dotInd + 1);
            subPart = subPart.substring(0, 1).toUpperCase() + subPart.substring(1);
            wrapperName = mainPart + subPart;

            dotInd = wrapperName.indexOf('.');
        }
        wrapperName = wrapperName.substring(0, 1).toUpperCase() + wrapperName.substring(1);
        qualifiedName = decodeString("") +  wrappedClass.getName().replace('$', '.') + decodeString("");
        // Events apply only to interfaces assignable to comObjectType; the else branch below
        // clears the flag for instantiable classes.
        hasEvents = wrappedClass.isInterface() && comObjectType.isAssignableFrom(wrappedClass);
        String name = (String) nameOverrides.get(wrappedClass + "");
        if (name == null) {
            name = wrapperName;
        }

        // A non-instantiable type gets only an interface name; an instantiable one gets both names
        // from the same base, and idlClassName being non-null is what other code tests.
        if (notInstantiable) {
            idlInterfaceName = name;
            idlInterfaceName = idlInterfaceName.replace('$', '.');
            idlClassName = null;
        }
        else {
            idlInterfaceName = "" + name;
            idlInterfaceName = idlInterfaceName.replace('$', '.');
            idlClassName = name;
            idlClassName = idlClassName.replace('$', '.');
            hasEvents = false;
        }
    }

    // Registers a method and queues its types for analysis.
    private boolean registerMethod(Method method) {
        // Returns false when the mapped name is null, when the name has a certain prefix and
        // suffix on a non-interface class, when a single-argument method with another prefix and
        // suffix appears on a class (its parameter type is queued and stored in superInterfaces
        // instead), or when the return or any parameter type is excluded. Otherwise it adds the
        // method and queues all its types.
        if (DEBUG) {
            System.out.println(decodeString("") + method);
        }

        if ( getMappedName(method) == null) {
            return false;
        }

        String methodName = method.getName().replace('$', '.');

        Class[] paramTypes = method.getParameterTypes();

        if (methodName.startsWith(decodeString("")) && methodName.endsWith(decodeString("")) && !wrappedClass.isInterface()) {
            return false;
        }


        // For an interface, a matching single-argument method only queues its parameter type and
        // then continues through the normal checks.
        if (methodName.startsWith(decodeString("")) && methodName.endsWith(decodeString(""))
             && paramTypes.length == 1) {
            queueTypeForAnalysis(paramTypes[0]);

            if (!wrappedClass.isInterface()) {
                superInterfaces.insertElementAt(paramTypes[0], 0);
                return false;
            }

        }
        if (isExcludedType(method.getReturnType())) {
                return false;
        }

        for (int i = 0; i < paramTypes.length; i++) {
            if (isExcludedType(paramTypes[i])) {
                return false;
            }

        }

        methodList.addElement(method);
        queueTypeForAnalysis(method.getReturnType());
        for (int i = 0; i < paramTypes.length; i++) {
            queueTypeForAnalysis(paramTypes[i]);
        }
        return true;
    }

    /**
     * Skips excluded names and types. Static final Integer, Long, Short or Byte values within int
     * range go only to constantInts. A Long of 5 qualifies, while one of 3000000000 falls through
     * to fieldList. Strings go to constantStrings and also to fieldList. If reading the value
     * fails, the field is registered as a normal field.
     */
    private void registerField(Field field) {
        if (DEBUG) {
            System.out.println(decodeString("") + field);
        }

        if (getMappedName(field) == null) {
            return;
        }

        if (isExcludedType(field.getType())) {
            return;
        }
        if (Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers())) {
            try {
                // field.get(null) is valid because the field was just checked to be static.
                Object val = field.get(null);
                if (val instanceof Integer || val instanceof Long || val instanceof Short
                         || val instanceof Byte) {
                    long longVal = ((Number) val).longValue();
                    if (longVal >= Integer.MIN_VALUE && longVal <= Integer.MAX_VALUE) {
                        constantInts.addElement(field);


                        queueTypeForAnalysis(field.getType());
                        return;
                    }
                }
                else if (val instanceof String) {
                    constantStrings.addElement(field);
                }
            }
            catch (Exception ex) {
                System.err.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, ex));
                // Try to register it as a normal field.
            }
        }
        fieldList.addElement(field);
        queueTypeForAnalysis(field.getType());
    }


    /**
     * Non-arrays return their name with '$' turned into '.'; arrays return the component name,
     * looking through at most two levels, plus a fixed suffix.
     */
    static String getBaseTypeName(Class type) {
        if (!type.isArray()) {
            return type.getName().replace('$', '.');
        }
        else {
            Class comp = type.getComponentType();
            if (comp.isArray()) {
                Class comp2 = comp.getComponentType();
                return comp2.getName().replace('$', '.') + decodeString("");
            }
            else {
                return comp.getName().replace('$', '.') + decodeString("");
            }
        }
    }

    /**
     * isAlreadyWrapped is checked on the type as given; the empty-override test is made on the
     * innermost component type, so excluding a class also excludes arrays of it.
     */
    static boolean isExcludedType(Class type) {
        if (
                isAlreadyWrapped(type)
          ) {
            return true;
        }

        while (type.isArray()) {
                type = type.getComponentType();
        }
        String mappedName = (String) nameOverrides.get(type + "");
        if (mappedName != null && mappedName.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Strips array levels, then queues the element type once unless it is excluded, primitive,
     * already queued, already analysed or in skippedTypes; Void.TYPE is primitive, so void returns
     * are never queued.
     */
    static void queueTypeForAnalysis(Class type) {

        while (type.isArray()) {
            type = type.getComponentType();
        }
        if (isExcludedType(type)) {
            return;
        }

        if (!type.isPrimitive() && !Main.classesToAnalyze.contains(type)
                   && !Main.classesAnalyzed.containsKey(type)
                   && !skippedTypes.contains(type)) {
            if (DEBUG) {
                System.out.println(decodeString("") + Messages.translate(Messages.ADDING_TYPE, type));
            }
            Main.classesToAnalyze.addElement(type);
        }

    }

    /**
     * Methods declared by an interface get a fresh INTERFACE_ID_BASE + counter value on each call,
     * with no caching. For class methods, the code walks up the superclasses below objectClass,
     * keeps the last Method that getMethod finds and stops at the first miss, then caches an ID
     * for that Method. Example: C.m overriding B.m, where A has no m, keys on B's Method; the
     * first new key gets 0x60030001.
     */
    static int getDispId(Method method) {
        Method methodToLookup = method;
        String methodName = method.getName().replace('$', '.');
        Class[] paramTypes = method.getParameterTypes();
        Class declaringClass = method.getDeclaringClass();
        if (declaringClass.isInterface()) {
            return INTERFACE_ID_BASE + (interfaceMethodCounter++);

        }
        try {
            Class classToCheck = declaringClass.getSuperclass();
            while (classToCheck != null && classToCheck != (objectClass == null ? (objectClass = loadClass(decodeString(""))) : objectClass)) {
                methodToLookup = classToCheck.getMethod(methodName, paramTypes);
                classToCheck = classToCheck.getSuperclass();
            }
        }
        catch (NoSuchMethodException ex) {
        }

        Integer id = (Integer) methodDispIds.get(methodToLookup);
        if (id == null) {
            id = new Integer(METHOD_ID_BASE + (classMethodCounter++));
            methodDispIds.put(methodToLookup, id);
        }

        return id.intValue();
    }
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so it can be thrown from static
     * initializers and conditional expressions without a throws clause.
     */
    static Class loadClass(String clsName) {
        Class cls;
        try {
            cls = Class.forName(clsName);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return cls;
    }
    /**
     * Both are loaded on first use inside isAlreadyWrapped and cached here.
     */
    static Class superclassMarker;
    static Class eventListenerClass;


    /**
     * Returns a new string in which each character is XORed with one of five fixed values, chosen
     * by its index modulo 5. Because XOR is its own inverse, passing the result back in restores
     * the argument.
     */
    private static String decodeString(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int nextKey;

            // Positions 0, 5, 10 and so on use the first value, positions 1, 6, 11 the second, and
            // so forth.
            switch (i % 5) {
                case 0:
                    nextKey = (int) 51;
                    break;
                case 1:
                    nextKey = (int) 72;
                    break;
                case 2:
                    nextKey = (int) 57;
                    break;
                case 3:
                    nextKey = (int) 78;
                    break;
                default:
                    nextKey = (int) 88;
            }
            chars[i] ^= nextKey;
        }
        return new String(chars);
    }
}
