package com.lantelio.jintegra;

class ErrorMessages
{

	static Class resourceClass;

	


	public static String _0X80010111L = getMessage("");
	public static String _0X80010112L = getMessage("");
	public static String _0X80010113L = getMessage("");
	public static String _0X80010114L = getMessage("");
	public static String _0X80010115L = getMessage("");
	public static String _0X80010116L = getMessage("");
	public static String _0X80010117L = getMessage("");
	public static String _0X80010118L = getMessage("");
	public static String _0X80010119L = getMessage("");
	public static String _0X8001011AL = getMessage("");
	public static String _0X8001011BL = getMessage("");
	public static String _0X8001011CL = getMessage("");
	public static String _0X8001011DL = getMessage("");
	public static String _0X8001FFFFL = getMessage("");
	public static String _0X80090001L = getMessage("");
	public static String _0X80090002L = getMessage("");
	public static String _0X80090003L = getMessage("");
	public static String _0X80090004L = getMessage("");
	public static String _0X80090005L = getMessage("");
	public static String _0X80090006L = getMessage("");
	public static String _0X80090007L = getMessage("");
	public static String _0X80090008L = getMessage("");
	public static String _0X80090009L = getMessage("");
	public static String _0X8009000AL = getMessage("");
	public static String _0X8009000BL = getMessage("");
	public static String _0X8009000CL = getMessage("");
	public static String _0X8009000DL = getMessage("");
	public static String _0X8009000EL = getMessage("");
	public static String _0X8009000FL = getMessage("");
	public static String _0X80090010L = getMessage("");
	public static String _0X80090011L = getMessage("");
	public static String _0X80090012L = getMessage("");
	public static String _0X80090013L = getMessage("");
	public static String _0X80090014L = getMessage("");
	public static String _0X80090015L = getMessage("");
	public static String _0X80090016L = getMessage("");
	public static String _0X80090017L = getMessage("");
	public static String _0X80090018L = getMessage("");
	public static String _0X80090019L = getMessage("");
	public static String _0X8009001AL = getMessage("");
	public static String _0X8009001BL = getMessage("");
	public static String _0X8009001CL = getMessage("");
	public static String _0X8009001DL = getMessage("");
	public static String _0X8009001EL = getMessage("");
	public static String _0X8009001FL = getMessage("");
	public static String _0X80090020L = getMessage("");
	public static String _0X80090021L = getMessage("");
	public static String _0X800B0001L = getMessage("");
	public static String _0X800B0002L = getMessage("");
	public static String _0X800B0003L = getMessage("");
	public static String _0X800B0004L = getMessage("");
	public static String _0X800B0005L = getMessage("");
	public static String _0X800B0006L = getMessage("");
	public static String _0X800B0007L = getMessage("");
	public static String _0X800B0008L = getMessage("");
	public static String _0X800B0009L = getMessage("");
	public static String _0X800B000AL = getMessage("");
	public static String _0X800B000BL = getMessage("");
	public static String _0X800B0100L = getMessage("");
	public static String _0X800B0101L = getMessage("");
	public static String _0X800B0102L = getMessage("");
	public static String _0X800B0103L = getMessage("");
	public static String _0X800B0104L = getMessage("");
	public static String _0X800B0105L = getMessage("");
	public static String _0X800B0106L = getMessage("");
	public static String _0X800B0107L = getMessage("");
	public static String _0X800B0108L = getMessage("");
	public static String _0X800B0109L = getMessage("");
	public static String _0X800B010AL = getMessage("");
	public static String ADVISE_ON_AND_GAVE_EXCEPTION = getMessage("");
	public static String AFTER_OBJECT_NOT_FOUND = getMessage("");
	public static String ALL_LOCAL_PORTS_ARE_IN_USE = getMessage("");
	public static String ARGUMENT_NOT_COM_OBJECT = getMessage("");
	public static String ARGUMENT_NOT_REMOTE_OBJECT = getMessage("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED = getMessage("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = getMessage("");
	public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED = getMessage("");
	public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY = getMessage("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR = getMessage("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION = getMessage("");
	public static String ATTEMPT_TO_CONVERT_DISPATCH_TO = getMessage("");
	public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ = getMessage("");
}
