package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * ErrorMessages stores message strings, which are replaced by their
 * translations when a translator is available.
 */
class ErrorMessages {

    public static String INTERNAL_ERROR_TRANSLATING = decodeString(
            "");

    public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = decodeString(
            "");

    public static String RESPONSE_LENGTH_WAS_NOT_ONE = decodeString(
            "");

    public static String RESPONSE_STATUS_NOT_OK = decodeString(
            "");

    public static String RPC_BIND_ERROR = decodeString(
            "");

    public static String RPC_BIND_PROTOCOL_ERROR = decodeString(
            "");

    public static String RPC_CONNECTION_HANDLER_SEND_FAILED = decodeString(
            "");

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = decodeString(
            "");

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = decodeString(
            "");

    public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = decodeString(
            "");

    public static String RPC_EXPECTED_BIND_BUT_GOT = decodeString(
            "");

    public static String RPC_FAULT_RECEIVED = decodeString(
            "");

    public static String RPC_PROTOCOL_ERROR = decodeString(
            "");

    public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = decodeString(
            "");

    public static String SECURITY_EXCEPTION_OPENING_SOCKET = decodeString(
            "");

    public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = decodeString(
            "");

    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decodeString(
            "");

    public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = decodeString(
            "");

    public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = decodeString(
            "");

    public static String STRUCTURE_NULL_ON_SECOND_PASS = decodeString(
            "");

    public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = decodeString(
            "");

    public static String TERMINATING_WITH_EXCEPTION = decodeString(
            "");

    public static String THREW_NULL_POINTER_EXCEPTION = decodeString(
            "");

    public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = decodeString(
            "");

    public static String TKIND_NOT_SUPPORTED = decodeString(
            "");

    public static String TOO_MANY_DIMENSIONS = decodeString(
            "");

    public static String TOO_MANY_SECURITY_BINDINGS = decodeString(
            "");

    public static String TOO_MANY_STRING_BINDINGS = decodeString(
            "");

    public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = decodeString(
            "");

    public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = decodeString(
            "");

    public static String UNABLE_TO_CREATE_LOG_FILE = decodeString(
            "");

    public static String UNABLE_TO_ESTABLISH_PURE_AUTH = decodeString(
            "");

    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = decodeString(
            "");

    public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = decodeString(
            "");

    public static String UNABLE_TO_RECEIVE_CALLS = decodeString(
            "");

    public static String UNADVISE_ON_AND_GAVE_ERROR = decodeString(
            "");

    public static String UNCLAIMED_POINTER_IDS = decodeString(
            "");

    public static String UNEXPECTED = decodeString(
            "");

    public static String UNEXPECTED_ERROR_AT_STAGE = decodeString(
            "");

    public static String UNEXPECTED_ERROR_INVOKING = decodeString(
            "");

    public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = decodeString(
            "");

    public static String UNEXPECTED_INVOKING = decodeString(
            "");

    public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = decodeString(
            "");

    public static String UNEXPECTED_USING = decodeString(
            "");

    public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = decodeString(
            "");

    public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = decodeString(
            "");

    public static String UNIMPLEMENTED = decodeString(
            "");

    public static String UNIMPLEMENTED_INVOCATION = decodeString(
            "");

    public static String UNKNOWN_ALIGNMENT_FOR = decodeString(
            "");

    public static String UNKNOWN_COM_INTERFACE = decodeString(
            "");

    public static String UNKNOWN_STRUCT_CLASS = decodeString(
            "");

    public static String UNKNOWN_STRUCT_UUID = decodeString(
            "");

    public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = decodeString(
            "");

    public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = decodeString(
            "");

    public static String VARIANT_NOT_SUPPORTED = decodeString(
            "");

    public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = decodeString(
            "");

    public static String WRAPPER_AROUND = decodeString(
            "");

    public static String EXECUTOR_UNEXPECTED_ERROR = decodeString(
            "");

    // Translator obtained from the service manager; may be null.
    private static Translate translator = (Translate)
        Manager.get(
            ErrorMessages.resourceClass != null ?
                ErrorMessages.resourceClass :
                (ErrorMessages.resourceClass = loadClass(decodeString(""))),
            ErrorMessages.translateClass != null ?
                ErrorMessages.translateClass :
                (ErrorMessages.translateClass = loadClass(decodeString(""))));

    // Classes cached on first lookup by name
    static Class resourceClass;
    static Class translateClass;

    // Replace each static string field with its translation.
    static {
        if (translator != null)
            try
            {
                Class cls = (resourceClass != null)
                    ? resourceClass
                    : (resourceClass = loadClass(decodeString("")));
                Field field[] = cls.getDeclaredFields();
                for (int i = 0; i < field.length; i++)
                {
                    String name = field[ i ].getName();
                    Object obj = field[ i ].get(null);
                    if (obj instanceof String)
                    {
                        String text = (String)obj;
                        field[ i ].set(null, translator.textOf(name, text));
                    }
                }
            }
            catch(Exception e) {
                throw new RuntimeException(
                    INTERNAL_ERROR_TRANSLATING + e);
            }
    }

    /**
     * Formats a message with MessageFormat. If formatting with the given
     * argument fails, the message is formatted with an empty string instead.
     */
    public static String translate(String format, Object obj) {
        try {
            return MessageFormat.format(format, obj);
        }
        catch (Exception e) {
            String obj0 = new String("");
            return MessageFormat.format(format, new Object[] { obj0 });
        }
    }

    public static String translate(String format, boolean i) {
        return MessageFormat.format(format, new Object[] { new Boolean(i) });
    }

    public static String translate(String format, int i) {
        return MessageFormat.format(format, new Object[] { new Integer(i) });
    }

    public static String translate(String format, int i, int j) {
        return MessageFormat.format(format, new Object[] { new Integer(i), new Integer(j) });
    }

    public static String translate(String format, Object obj1, Object obj2) {
        return MessageFormat.format(format, new Object[] { obj1, obj2 });
    }

    public static String translate(String format, Object[] objs) {
        return MessageFormat.format(format, objs);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String decodeString(String enc) {
        char[] enca = enc.toCharArray();
        int encl = enca.length;
        for (int i = 0; i < encl; i++) {
            int seed;
            switch (i % 5){
                case 0: seed = 0x2a; break;
                case 1: seed = 0x3c; break;
                case 3: seed = 0x5a; break;
                case 4: seed = 0x69; break;
                case 2: default: seed = 0x69;
            }
            enca[i] = (char)(enca[i]^seed);
        }
        return new String(enca);
    }
}
