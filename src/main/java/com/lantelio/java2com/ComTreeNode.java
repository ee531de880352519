/*
 * A Swing tree node that is either a class node, listing the sorted methods and fields of a
 * WrapperGenerator, or a global-mapping node holding a plain list of names. The field accessors
 * share one index space: for class nodes methods come first and fields follow, and for global
 * nodes the index goes straight into the names list. Nodes of any other kind report no fields. The
 * label shown by the tree comes from toString.
 */
package com.lantelio.java2com;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

class ComTreeNode extends DefaultMutableTreeNode
{
    static final int KIND_UNKNOWN = 0;
    static final int KIND_CLASS = 1;
    static final int KIND_GLOBAL = 2;
    static final int KIND_FIELD = 3;

    /**
     * Holds one of the KIND constants; only KIND_CLASS and KIND_GLOBAL change what the field
     * accessors return.
     */
    private int kind;
    private String label;
    /**
     * Only the first constructor sets this, so addField, removeField and updateFieldName need a
     * node built that way.
     */
    private Vector names;
    private WrapperGenerator classInfo;


    public ComTreeNode(int kind, String label, Vector names)
    {
        this.kind = kind;
        this.label = label;
        this.names = names;
    }

    public ComTreeNode(WrapperGenerator classInfo)
    {
        this.classInfo = classInfo;

        // Sorts the method and field lists with MemberOrder, so the combined index used by
        // getFieldName and getFieldSignature follows that order.
        MemberOrder comparator = new MemberOrder(this);
        Vector members = this.classInfo.getMethods();
        Collections.sort(members, comparator);
        members = this.classInfo.getFields();
        Collections.sort(members, comparator);

        String label = this.classInfo.wrappedClass.toString();
        int idxDot = label.lastIndexOf("");
        if (idxDot != -1)
            label = label.substring(idxDot + 1, label.length());
        this.label = label;

        this.kind = KIND_CLASS;
    }


    public boolean isClass()
    { return (this.kind == KIND_CLASS); }

    public boolean isGlobalMapping()
    {
        return (this.kind == KIND_GLOBAL);
    }

    public String getFieldName(int index)
    {
        if (isGlobalMapping())
            return (String) this.names.get(index);
        else if (isClass())
        {
            String type, name, sig;

            // Methods take indexes 0 to methodCount-1 and fields follow; with 3 methods and 2
            // fields, index 4 maps to field 1.
            int methodCount = this.classInfo.getMethods().size();
            if (index < methodCount)
            {
                Method method = (Method)this.classInfo.getMethods().get(index);
                sig = method.toString();
                // Takes the parameter list text between the parentheses of Method.toString.
                type = sig.substring(sig.indexOf('(') + 1, sig.indexOf(')'));
                name = method.getName();
                return name + "" + type + "";
            }

            Field field = (Field)this.classInfo.getFields().get(index - methodCount);
            return field.getName();
        }

        return decode("");
    }

    public String getFieldSignature(int index)
    {
        // A global mapping has no separate signature, so its name serves as one.
        if (isGlobalMapping())
            return getFieldName(index);
        else if (isClass())
        {
            int methodCount = this.classInfo.getMethods().size();
            if (index < methodCount)
                return this.classInfo.getMethods().get(index).toString();

            return this.classInfo.getFields().get(index - methodCount).toString();
        }

        return "";
    }

    public int getFieldCount()
    {
        if (isGlobalMapping())
            return this.names.size();
        else if (isClass())
            return this.classInfo.getMethods().size() + this.classInfo.getFields().size();

        // Unknown kinds expose no fields, which keeps the other accessors from being asked for any
        // index.
        return 0;
    }

    public void addField(String name)
    { this.names.add(name); }

    public void removeField(String name)
    { this.names.remove(name); }

    public void updateFieldName(String oldName, String newName)
    {
        // indexOf gives -1 when oldName is absent, and setElementAt then throws; with duplicates
        // only the first match is replaced.
        int idx = this.names.indexOf(oldName);
        this.names.setElementAt(newName, idx);
    }

    public String getFullClassname()
    { return isClass() ? this.classInfo.wrappedClass.toString() : this.label; }

    /**
     * Reads classInfo, so only class nodes can answer: non-instantiable classes get the IDL
     * interface name, others the IDL class name.
     */
    public String getCOMName()
    { return this.classInfo.isNotInstantiable() ? this.classInfo.getIdlInterfaceName() : this.classInfo.getIdlClassName(); }

    public String toString()
    { return this.label; }


    // Reverses the XOR obfuscation of string constants.
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 19;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars);
    }
}
