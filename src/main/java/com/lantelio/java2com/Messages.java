/*
 * Holds the tool's user-facing message texts as public static String fields and formats them with
 * arguments. During class initialization each field gets its text from unscramble. Then, if
 * Manager.get returns a Translate, the static block walks every declared field by reflection and
 * replaces each String value with translator.textOf(fieldName, value). Callers read the fields
 * directly, or pass one as a MessageFormat pattern to a translate overload, which fills {0}, {1}
 * and so on from its arguments.
 */
package com.lantelio.java2com;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class Messages {
    // declared first so that it is set before the field initializers below call unscramble
    private static final int[] ch={91,102,85,13,78};

    /**
     * The message fields are non-final so the static block can overwrite them through Field.set.
     * They sit above translator because static initializers run in textual order, and the block
     * below needs their values already set.
     */
    public static String PRODUCT_VERSION=unscramble(""); 
    public static String ABOUT=unscramble(""); 
    public static String ABOUT_COPYRIGHT_1=unscramble(""); 
    public static String ABOUT_COPYRIGHT_2=unscramble(""); 
    public static String ABOUT_DIALOG_TITLE=unscramble(""); 
    public static String ABOUT_PRODUCT_NAME=unscramble(""); 
    public static String ABOUT_TOOL_NAME=unscramble(""); 
    public static String ADD=unscramble(""); 
    public static String ADD_CLASS_NAME_MAP=unscramble(""); 
    public static String ADD_MEMBER_NAME_MAP=unscramble(""); 
    public static String ADDING_TYPE=unscramble(""); 
    public static String ANALYZING_CLASS=unscramble(""); 
    public static String AUTO_SAVE_SETTINGS_ON_EXIT=unscramble(""); 
    public static String CANCEL=unscramble(""); 
    public static String CANNOT_FIND_WRAPPER_FOR=unscramble(""); 
    public static String CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE=unscramble(""); 
    public static String CHAR_EXPECTED=unscramble(""); 
    public static String CLASS_DIALOG_TITLE=unscramble(""); 
    public static String CLOSE=unscramble(""); 
    public static String CLOSE_TAG_NAME_NOT_MATCHED=unscramble(""); 
    public static String COM_NAME=unscramble(""); 
    public static String COMPANY=unscramble(""); 
    public static String CONTACT_EMAIL=unscramble(""); 
    public static String CREATING_TYPE_LIB=unscramble(""); 
    public static String CREATING_WRAPPER_FOR=unscramble(""); 
    public static String DUMP_ANALYSIS=unscramble(""); 
    public static String EXISTING_CLASSES_INTERFACES=unscramble(""); 
    public static String EXISTING_NAME_CHANGES=unscramble(""); 
    public static String GENERATE=unscramble(""); 
    public static String GENERATED_WRAPPERS_WILL_NOT_COMPILE=unscramble(""); 
    public static String INTERNAL_ERROR_TRANSLATING=unscramble(""); 
    public static String JAVA_CLASS_INTERFACE=unscramble(""); 
    public static String JAVA_CLASSES_AND_INTERFACES=unscramble(""); 
    public static String LICENSE_CODE=unscramble(""); 
    public static String LICENSE_INFORMATION=unscramble(""); 
    public static String LOAD=unscramble(""); 
    public static String LOAD_LICENSE_DIALOG_TITLE=unscramble(""); 
    public static String LOAD_SETTINGS=unscramble(""); 
    public static String LOAD_SETTINGS_DIALOG_TITLE=unscramble(""); 
    public static String MAIN_DIALOG_TITLE=unscramble(""); 
    public static String MAIN_HELP_MESSAGE=unscramble(""); 
    public static String MEMBER=unscramble(""); 
    public static String METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD=unscramble(""); 
    public static String METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC=unscramble(""); 
    public static String NAME_EXPECTED=unscramble(""); 
    public static String NAME_OF_GENERATED_IDL_FILE=unscramble(""); 
    public static String NAMES=unscramble(""); 
    public static String NAMES_DIALOG_TITLE=unscramble(""); 
    public static String NEW_NAME=unscramble(""); 
    public static String OK=unscramble(""); 
    public static String OUTPUT_DIRECTORY=unscramble(""); 
    public static String OUTPUT_DIRECTORY_DIALOG_TITLE=unscramble(""); 
    public static String REMOVE=unscramble(""); 
    public static String REMOVE_SELECTED=unscramble(""); 
    public static String SAVE=unscramble(""); 
    public static String SAVE_LICENSE_DIALOG_TITLE=unscramble(""); 
    public static String SAVE_SETTINGS=unscramble(""); 
    public static String SAVE_SETTINGS_DIALOG_TITLE=unscramble(""); 
    public static String SETTINGS_FILE_NOT_EXIST=unscramble(""); 
    public static String SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED=unscramble(""); 
    public static String SETTINGS_LOADED_FROM=unscramble(""); 
    public static String SETTINGS_SAVED_TO=unscramble(""); 
    public static String THERE_WERE_WARNINGS=unscramble(""); 
    public static String TYPE_LIBRARY_NAME_NOT_SPECIFIED=unscramble(""); 
    public static String TYPE_LIBRARY_NAME_NO_WHITESPACE=unscramble(""); 
    public static String UNEXPECTED_EXCEPTION=unscramble(""); 
    public static String UNEXPECTED_EXCEPTION_TEXT=unscramble(""); 
    public static String UNKNOWN_TH=unscramble(""); 
    public static String WAS_GENERATED_BY_COM2JAVA=unscramble(""); 
    public static String YES=unscramble(""); 
    /**
     * Manager.get receives this class and a second class looked up by name. Each is resolved at
     * most once through classForName and cached in messagesClass or translateClass. A null result
     * leaves every message untranslated.
     */
    private static Translate translator=(Translate)Manager.get(Messages.messagesClass==null?(Messages.messagesClass=classForName(unscramble(""))):Messages.messagesClass, Messages.translateClass==null?(Messages.translateClass=classForName(unscramble(""))):Messages.translateClass);
    /**
     * These two fields have no initializers, so the values assigned while initializing translator
     * above are not reset when initialization reaches this point.
     */
    static Class messagesClass;
    static Class translateClass;

   static {
      if (translator!=null) {
         // use an instance of the Translate class to translate the message
         // strings to another language
         try {
            Field[] fields=(messagesClass==null?(messagesClass=classForName(unscramble(""))):messagesClass).getDeclaredFields();
            for (int i=0;i<fields.length;i++) {
               String fieldName=fields[i].getName();
               // get(null) works here because every field declared in this class is static.
               Object o=fields[i].get(null);
               // Only String-valued fields are replaced; ch, translator and the two Class fields
               // fail this test and keep their values.
               if (o instanceof String) {
                  String s=(String)o;
                  // The field name is the lookup key and the current text is passed with it;
                  // whatever textOf returns becomes the field's new value.
                  fields[i].set(null, translator.textOf(fieldName, s));
               }
            }
         } catch (Exception ex) {
            // Any reflection or translator failure aborts class initialization. The message is
            // INTERNAL_ERROR_TRANSLATING, possibly already replaced by this loop, followed by the
            // exception's toString.
            throw new RuntimeException(INTERNAL_ERROR_TRANSLATING+ex);
         }
      }
   }

   /**
    * Each overload wraps its arguments into the Object array MessageFormat expects, so {0}
    * receives the first and {1} the second; for example the pattern "Saved to {0}" with "a.xml"
    * yields "Saved to a.xml".
    */
   public static String translate(String messagePattern, Object parm) {
      return MessageFormat.format(messagePattern, new Object[] {parm});
   }

   public static String translate(String messagePattern, boolean parm) {
      // Primitives are boxed by hand because MessageFormat takes objects; an int is then formatted
      // as a number with grouping, so 1234 shows as 1,234 in an English locale.
      return MessageFormat.format(messagePattern, new Object[] {new Boolean(parm)});
   }

   public static String translate(String messagePattern, int parm) {
      return MessageFormat.format(messagePattern,  new Object[] {new Integer(parm)});
   }

   public static String translate(String messagePattern, int parm1, int parm2) {
      return MessageFormat.format(messagePattern,  new Object[] {new Integer(parm1), new Integer(parm2)});
   }

   public static String translate(String messagePattern, Object parm1, Object parm2) {
      return MessageFormat.format(messagePattern,  new Object[] {parm1, parm2});
   }

   /**
    * The array is passed straight through, so element i fills placeholder {i}; surplus elements
    * are ignored, and a placeholder with no element is printed as written.
    */
   public static String translate(String messagePattern, Object[] parms) {
      return MessageFormat.format(messagePattern, parms);
   }

   /**
    * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError, keeping its
    * message, so the lookup can sit inside static field initializers.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException cnfe) {
         throw new NoClassDefFoundError(cnfe.getMessage());
      }
   }

    /**
     * XORs each character with ch[i % 5], cycling through the five key values, so the character at
     * index 6 uses ch[1]. Because XOR undoes itself, applying the same key twice restores the
     * input.
     */
    private static String unscramble(String s) {char[] chars=s.toCharArray();
    int length=chars.length;
    for (int i=0; i<length; i++) {
        chars[i]=(char)(chars[i]^ch[i%5]);
    }
    return new String(chars);
}


}
