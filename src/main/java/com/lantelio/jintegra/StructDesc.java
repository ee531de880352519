package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * Describes a COM structure (a record) that a Java class stands for: its fields
 * in wire order. A structure class registers its description when it loads.
 */
public class StructDesc
{
    private static Hashtable registry = new Hashtable();

    Class targetClass;

    /** The fields, or null when the class is not described. */
    Param[] fields;

    public StructDesc(Class targetClass, Param[] fields)
    {
        this.targetClass = targetClass;
        this.fields = fields;
        if (fields == null)
            return;
        for (int i = 0; i < fields.length; i++)
        {
            try
            {
                // getField finds public fields only, so each described field must be a public
                // field of the class, named exactly as in its Param.
                fields[i].field = targetClass.getField(fields[i].name);
            }
            catch (NoSuchFieldException e)
            {
                throw new RuntimeException(ErrorMessages.translate(ErrorMessages.FIELD_NOT_FOUND_IN_STRUCT_CLASS, fields[i].name, targetClass));
            }
        }
        // Only a class with fields is registered, so an undescribed class is looked up and loaded
        // again on every forClass call.
        registry.put(targetClass, this);
    }

    static StructDesc forClass(Class cls)
    {
        StructDesc desc = (StructDesc) registry.get(cls);
        if (desc == null)
        {
            // the class registers itself when it is initialised
            try
            {
                // A ClassNotFoundException is ignored; the second lookup then finds nothing and an
                // undescribed StructDesc is returned.
                Class.forName(cls.getName(), true, cls.getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
            }
            desc = (StructDesc) registry.get(cls);
        }
        // An undescribed class gets null fields, so its alignment is 1.
        return desc != null ? desc : new StructDesc(cls, null);
    }

    /** The alignment of the structure: that of its most aligned field. */
    int getAlignment()
    {
        int alignment = 1;
        for (int i = 0; fields != null && i < fields.length; i++)
            alignment = Math.max(alignment, Marshaller.alignmentOf(fields[i]));
        return alignment;
    }

    static int alignmentOf(Class cls)
    {
        return forClass(cls).getAlignment();
    }

    public String toString()
    {
        return String.valueOf(targetClass);
    }
}
