package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Vector;

public class Marshaller {
	Uuid uuid;
	MemberDesc memberDesc;
	PduInputStream input;
	Object[] args;
	int majorVersion = 0, minorVersion = 0;
	static volatile int callCount;
	Vector pendingPointerIds = new Vector();
	boolean firstPass;
	static Class variantEnumClass;

	Marshaller(Uuid uuid, int id, Object[] args) throws IOException, AutomationException {
		memberDesc = InterfaceDesc.getMember(uuid, id);
		Log.log(Log.LEVEL_DEBUG, decode("") + memberDesc);
		this.args = args;
	}

	Marshaller(MemberDesc memberDesc) throws IOException, AutomationException {
		this.memberDesc = memberDesc;
		Log.log(Log.LEVEL_DEBUG, decode("") + memberDesc);
	}

	void setUuid(Uuid uuid) {
		this.uuid = uuid;
	}

	String getName() {
		return memberDesc.memberName;
	}

	void setVersion(int majorVersion, int minorVersion) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	Marshaller(PduInputStream input) {
		this.input = input;
	}

	Object[] unmarshalArgs(PduInputStream input) throws IOException {
		Object[] previousArgs = args;
		args = new Object[memberDesc.params.length - 1];
		if (previousArgs != null) {
			for (int i = 0; i < previousArgs.length && i < args.length; i++)
				args[i] = previousArgs[i];
		}
		this.input = input;
		Class[] paramTypes = memberDesc.paramTypes;
		if (memberDesc.method != null)
			paramTypes = memberDesc.method.getParameterTypes();

		for (int i = 0; i < args.length; i++) {
			if (!memberDesc.params[i].isIn()) {
				args[i] = Array.newInstance(paramTypes[i].getComponentType(), 1);
			} else {
				Object obj = unmarshalParam(memberDesc.memberName, memberDesc.params[i]);
				Log.log(Log.LEVEL_DEBUG, decode("") + i + decode("") +
												memberDesc.params[i].name + decode("") + obj);
				if (!memberDesc.params[i].isDiscarded()) {
					if (!memberDesc.params[i].isOut()) {
						args[i] = obj;
					} else {
						args[i] = Array.newInstance(paramTypes[i].getComponentType(), 1);
						Array.set(args[i], 0, obj);
					}
				}
			}
		}

		if (!pendingPointerIds.isEmpty()) {
			throw new RuntimeException(ErrorMessages.UNCLAIMED_POINTER_IDS);
		}
		return args;
	}

	void marshalArgs(PduOutputStream output, Object returnValue) throws IOException {
		output.reserve(8);
		for (int i = 0; i < args.length; i++) {
			if (memberDesc.params[i].isOut()) {
				Log.log(Log.LEVEL_DEBUG, decode("") + i + decode("") + memberDesc.params[i].name + decode("") +
						Array.get(args[i], 0));
				marshalParam(memberDesc.memberName, memberDesc.params[i], args[i], output);
			}
		}
		int last = memberDesc.params.length - 1;
		// 24 is VT_VOID: nothing to return
		if (last >= 0 && memberDesc.params[last].isRetval() &&
					memberDesc.params[last].vt != 24) {
			Log.log(Log.LEVEL_DEBUG, decode("") + returnValue);
			marshalParam(memberDesc.memberName, memberDesc.params[last], new Object[] {returnValue}, output);
		}
	}

	PduOutputStream createRequest() throws IOException {
		PduOutputStream output = new PduOutputStream(true, null);
		if (majorVersion == 0)
			throw new RuntimeException(ErrorMessages.COM_VERSION_NOT_INITIALIZED);

		output.reserve(0x28);
		output.setAlignmentEnabled(true);
		output.beginTrace(memberDesc.memberName + decode(""));
		output.beginTrace(decode(""));
		output.beginTrace(decode(""));
		output.writeShort(majorVersion, decode(""), decode(""));
		output.writeShort(minorVersion, decode(""), decode(""));
		output.endTrace();
		output.writeUnsignedInt(0L, decode(""), decode(""));
		output.writeUnsignedInt(0L, decode(""), decode(""));
		output.writeUuid(uuid, decode(""));
		output.writeUnsignedInt(0L, decode(""), decode(""));
		output.endTrace();
		for (int i = 0; i < memberDesc.params.length; i++) {
			if (memberDesc.params[i].isIn()) {
				marshalParam(memberDesc.memberName, memberDesc.params[i], args[i], output);
			}
		}

		return output;
	}

	private void marshalParam(String name, Param param, Object obj, PduOutputStream output) throws IOException {
		Log.log(Log.LEVEL_DEBUG, decode("") + param.name);
		firstPass = true;
		int vt = param.vt & ~0x4000;
		if (param.isOut()) {
			Log.log(Log.LEVEL_DEBUG, decode("") + param.name);
			obj = Array.get(obj, 0);
		}

		if (param.isArray() && param.fixedArrayDimensions == null) {
				// variable length array, written as a SAFEARRAY
				new Variant(param.name, vt | 0x2000, obj).writeSafeArray(output, param.name);
				return;
		}

		if (param.isArray()) {
			// fixed length array
			output.align(alignmentOf(param));
			for (int i = 0; i < param.fixedArrayDimensions[0]; i++)
				marshalValue(param, Array.get(obj, i), name + decode("") + param.name + "" + i + "", output);
			firstPass = false;
			for (int i = 0; i < param.fixedArrayDimensions[0]; i++)
				marshalValue(param, Array.get(obj, i), name + decode("") + param.name + "" + i + "", output);
			return;
		}

		if (param.arraySizeParamIndex != -1) {
			int size;
			if (memberDesc.params[param.arraySizeParamIndex].isOut())
				size = ((Number) Array.get(args[param.arraySizeParamIndex], 0)).intValue();
			else
				size = ((Number) args[param.arraySizeParamIndex]).intValue();
			output.writeUnsignedInt((long) size, decode(""), decode(""));
			output.writeUnsignedInt(0L, decode(""), decode(""));
			output.writeUnsignedInt((long) size, decode(""), decode(""));
			if (size == 1 && ! obj.getClass().isArray()) {
				marshalValue(param, obj, name + decode("") + param.name, output);
				firstPass = false;
				marshalValue(param, obj, name + decode("") + param.name, output);
			} else {
				for (int i = 0; i < size; i++)
					marshalValue(param, Array.get(obj, i), name + decode("") + param.name + "" + i + "", output);
				firstPass = false;
				for (int i = 0; i < size; i++)
					marshalValue(param, Array.get(obj, i), name + decode("") + param.name + "" + i + "", output);
			}
			return;
		}

		marshalValue(param, obj, name + decode("") + param.name, output);
		firstPass = false;
		marshalValue(param, obj, name + decode("") + param.name, output);
	}

	private Object unmarshalParam(String name, Param param) throws IOException {
		firstPass = true;
		Object ret = null;
		int vt = param.vt & ~0x4000;
		if (param.isArray()) {
			if (param.fixedArrayDimensions == null) {
				int pointerId = input.readInt(param.name + decode(""), decode(""));
				Log.log(Log.LEVEL_DEBUG, decode("") + pointerId + decode("") + param.name);
				if (pointerId != 0) {
					return new Variant(param.name).readSafeArray(input, param.vt);
				}
				return null;
			} else {
				if (param.fixedArrayDimensions.length != 1)
					throw new RuntimeException(ErrorMessages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);
				ret = Array.newInstance(param.field.getType().getComponentType(),
										param.fixedArrayDimensions[0]);
				input.alignTo(alignmentOf(param));
				for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
					Object value = unmarshalNamedValue(
							param, null, param.name + "" + i + "");
					if (value != null)
						Array.set(ret, i, value);
				}
				for (int i = 0; i < param.fixedArrayDimensions[0]; i++) {
					Object dest = Array.get(ret, i);
					Object src = unmarshalNamedValue(
							param, dest, param.name + "" + i + "");
					if (src != null)
						Array.set(ret, i, src);
				}
			}
			return ret;
		}
		if (param.arraySizeParamIndex != -1) {
			long actualSize;
			input.readUnsignedInt(decode(""), decode(""));
			input.readUnsignedInt(decode(""), decode(""));
			actualSize = input.readUnsignedInt(decode(""), decode(""));
			firstPass= true;
			// elements are collected as they are read, so the array only grows with the data actually present
			Vector values = new Vector();
			for (long i = 0; i < actualSize; i++) {
				values.addElement(unmarshalNamedValue(param, null, param.name + "" + i + ""));
			}
			int count = values.size();
			ret = Array.newInstance(param.assocClass, count);
			for (int i = 0; i < count; i++) {
				Array.set(ret, i, values.elementAt(i));
			}
			firstPass= false;
			for (int i = 0; i < count; i++) {
				Array.set(ret, i, unmarshalNamedValue(
							param, Array.get(ret, i), param.name + "" + i + ""));
			}
			return ret;
		}
		ret = unmarshalNamedValue(param, null, param.name);
		firstPass = false;
		return unmarshalNamedValue(param, ret, param.name);
	}

	// vt values are COM VARENUM codes; the first pass writes the fixed part, the second the referenced data
	private void marshalValue(Param param, Object obj, String name, PduOutputStream output) throws IOException {
		int vt = param.vt & ~0x4000;
		Uuid uuid = param.assocUuid;
		if (firstPass) {
			Number num;
			if (obj instanceof Number)
				num = (Number) obj;
			else if (obj instanceof Character)
				num = new Short((short) ((Character) obj).charValue());
			else
				num = new Long(0L);
			switch (vt) {
			case 2:
			case 18:
				output.writeShort(num.shortValue(), name, decode(""));
				return;
			case 3:
			case 19:
			case 22:
			case 23:
			case 24:
				output.writeInt(num.intValue(), name, decode(""));
				return;
			case 4:
				output.writeFloat(num.floatValue(), name, decode(""));
				return;
			case 5:
				output.writeDouble(num.doubleValue(), name, decode(""));
				return;
			case 6:
			case 20:
			case 21:
				output.writeLongHeaded(num.longValue(), name, decode(""));
				return;
			case 7:
				output.writeDate((Date) obj, name);
				return;
			case 8:
				output.align(4);
				output.writeChars(decode(""), decode(""));
				return;
			case 9:
				output.align(4);
				output.writeUnsignedInt(obj == null ? 0L : output.nextSequence(), decode(""), decode(""));
				return;
			case 10:
			case 25:
				output.writeUnsignedInt(num.longValue(), name, decode(""));
				return;
			case 11:
				if (obj != null) {
					output.writeShort(((Boolean)obj).booleanValue() ? -1 : 0, name, decode(""));
					return;
				}
				output.writeShort(0, name, decode(""));
				return;
			case 12:
				output.align(4);
				output.writeChars(decode(""), decode(""));
				return;
			case 13:
				output.align(4);
				output.writeUnsignedInt(obj == null ? 0L : output.nextSequence(), decode(""), decode(""));
				return;
			case 14:
				output.writeDecimal((BigDecimal) obj, name);
				return;
			case 16:
			case 17:
				output.writeByte(num.byteValue(), name, decode(""));
				return;
			case 29:
				if (param.assocKind == 1) {
					marshalStruct(obj, output);
					return;
				}
				output.align(4);
				output.writeUnsignedInt(obj == null ? 0L : output.nextSequence(), decode(""), decode(""));
				return;
			case 30:
				String str = (String) obj;
				if (str == null)
					str = "";
				if (str.length() == 0 || str.charAt(str.length() - 1) != '\u0000')
					str += "\u0000";
				output.writeUnsignedInt((long) str.length(), decode(""), decode(""));
				output.writeUnsignedInt(0L, decode(""), decode(""));
				output.writeUnsignedInt((long) str.length(), decode(""), decode(""));
				output.writeChars(str, name);
				return;
			case 31:
				if (obj == null)
					return;
				str = (String) obj;
				if (str == null)
					str = "";
				if (str.length() == 0 || str.charAt(str.length() - 1) != '\u0000')
					str += "\u0000";
				output.writeUnsignedInt((long) str.length(), decode(""), decode(""));
				output.writeUnsignedInt(0L, decode(""), decode(""));
				output.writeUnsignedInt((long) str.length(), decode(""), decode(""));
				output.writeChars(str, name);
				return;
			case 36:
				marshalStruct(obj, output);
				return;
			}
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(vt)));
		}

		switch(vt) {
		case 8:
			output.writeBstr((String) obj, name);
			break;
		case 9:
			if (obj != null) {
				if (uuid == null) {
					uuid = ComConstants.IID_IDISPATCH;
				}
				ObjectProxyRegistry.marshal(obj, uuid, null).write(output, uuid, false);
			}
			break;
		case 12:
			Variant var;

			// 0x80020004 is DISP_E_PARAMNOTFOUND, marking a missing optional argument
			if (obj instanceof Variant) {
				Variant var2 = (Variant) obj;
				if (var2.vt == 10 && var2.returnValue == 2147614724L) {
					var = new Variant(name, 10, 2147614724L);
				} else {
					var = new Variant(name, 12, obj);
				}
			} else {
				if (obj == null)
					var = new Variant(name, 10, 2147614724L);
				else
					var = new Variant(name, 12, obj);
			}
			output.align(8);
			var.write(output);
			break;
		case 13:
			if (obj != null) {
				if (uuid == null) {
					uuid = ComConstants.IID_IUNKNOWN;
				}
				ObjectProxyRegistry.marshal(obj, uuid, null).write(output, uuid, false);
			}
			break;
		case 29:
			if (param.assocKind == 1) {
				marshalStruct(obj, output);
				break;
			}
			if (obj != null)
				ObjectProxyRegistry.marshal(obj, uuid, null).write(output, uuid, false);
			break;
		case 36:
			marshalStruct(obj, output);
			break;
		}
	}

	void marshalStruct(Object obj, PduOutputStream output) throws IOException {
		StructDesc desc = StructDesc.forClass(obj.getClass());
		Param[] params = desc.fields;

		if (params == null) {
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.DO_NOT_KNOW_HOW_TO_MARSHAL, desc));
		}
		if (firstPass) {
			output.align(desc.getAlignment());
		}
		output.beginTrace(decode("") + desc.targetClass);
		for (int j = 0; j < params.length; j++) {
			Log.log(Log.LEVEL_DEBUG, decode("") + params[j]);
			Object fieldObj = null;
			try {
				fieldObj = params[j].field.get(obj);
			} catch (IllegalAccessException iae) {
				Log.logError((ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, iae, params[j].field)));
				throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, iae, params[j].field));
			}
			int vt = params[j].vt & ~0x4000;
			if (params[j].isArray()) {
				if (params[j].fixedArrayDimensions == null) {
					if (firstPass) {
						output.align(4);
						output.writeChars(decode(""), decode(""));
					} else {
						Variant var = new Variant(params[j].name, vt | 0x2000, fieldObj);
						PduOutputStream pdu = output.createChild();
						var.writeSafeArrayBody(pdu, params[j].name);
						output.align(4);
						byte[] ret = pdu.toByteArray();
						output.writeBytes(ret, 0, ret.length, decode(""));
					}
				} else {
					if (firstPass) {
						output.align(alignmentOf(params[j]));
						for (int i = 0; i < params[j].fixedArrayDimensions[0]; i++) {
							marshalValue(params[j], Array.get(fieldObj, i), params[j].name, output);
						}
						continue;
					}
					for (int i = 0; i < params[j].fixedArrayDimensions[0]; i++)
						marshalValue(params[j], Array.get(fieldObj, i), params[j].name + "" + i + "", output);
				}
			} else {
				marshalValue(params[j], fieldObj, params[j].name, output);
			}
		}
		output.endTrace();
	}

	void unmarshalOutArgs(PduInputStream input) throws IOException {
		this.input = input;
		for (int i = 0; i < memberDesc.params.length; i++) {
			if (memberDesc.params[i].isOut()) {
				Object obj = unmarshalParam(memberDesc.memberName, memberDesc.params[i]);
				Log.log(Log.LEVEL_DEBUG, decode("") + i + decode("") +
														memberDesc.params[i].name + decode("") + obj);
				try {
					if (args[i] == null) {
						args[i] = new Object[] {null};
					}
					Array.set(args[i], 0, obj);
					continue;
				} catch (IllegalArgumentException iae) {
					if (args[i].getClass() == (variantEnumClass == null ?
							(variantEnumClass = classForName(decode(""))) :
							variantEnumClass)) {
						Array.set(args[i], 0, new VariantEnumeration(obj));
						continue;
					}
					Class ptrClass = args[i].getClass().getComponentType();
					if (ptrClass.isArray() && obj.getClass().isArray()) {
						try {
							Array.set(args[i], 0, Variant.coerceArray(obj,
																ptrClass.getComponentType()));
							continue;
						} catch(Throwable t) {
						}
					}
					throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_SET_VALUE, new Object[] {obj, args[i], memberDesc.params[i]}));
				}
			}
		}
		if (!pendingPointerIds.isEmpty()) {
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.UNCLAIMED_POINTER_IDS, pendingPointerIds));
		}
	}



	Marshaller() {
	}

	Object unmarshalStruct(Class cls, Object obj) throws IOException {
		StructDesc desc = StructDesc.forClass(cls);
		Param[] params = desc.fields;
		if (params == null) {
			throw new RuntimeException(ErrorMessages.translate(ErrorMessages.DO_NOT_KNOW_HOW_TO_MARSHAL, cls));
		}

		if (firstPass) {
			input.alignTo(desc.getAlignment());
		}

		input.beginTrace(decode("") + desc.targetClass + decode("") + firstPass);
		if (obj == null) {
			if (!firstPass)
				throw new RuntimeException(ErrorMessages.STRUCTURE_NULL_ON_SECOND_PASS);

			try {
				obj =  cls.newInstance();
			} catch (InstantiationException ie) {
				Log.logError((ErrorMessages.translate(ErrorMessages.CREATE_INSTANCE_EXCEPTION, ie, cls)));
				throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CREATE_INSTANCE_EXCEPTION, ie, cls));
			} catch (IllegalAccessException iae) {
				Log.logError((ErrorMessages.translate(ErrorMessages.CREATE_INSTANCE_EXCEPTION, iae, cls)));
				throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CREATE_INSTANCE_EXCEPTION, iae, cls));
			}
		}
	
		for (int i = 0; i < params.length; i++) {
			Log.log(Log.LEVEL_DEBUG, (decode("") + params[i]));
			Object fieldObj = null;
	
			if (params[i].isArray()) {
				if (params[i].fixedArrayDimensions == null) {
					// variable length arrays are read as SAFEARRAYs once their pointer ids are known
					if (firstPass) {
						int pointerId = input.readInt(params[i].name + decode(""), decode(""));
						Log.log(Log.LEVEL_DEBUG, (decode("") + pointerId + decode("") + params[i].name));
						pendingPointerIds.addElement(new Integer(pointerId));
					} else {
						int pointerId = ((Integer) pendingPointerIds.firstElement()).intValue();
						pendingPointerIds.removeElementAt(0);
						Log.log(Log.LEVEL_DEBUG, (decode("") + pointerId + decode("") + params[i].name));
						if (pointerId != 0) {
							fieldObj = new Variant(params[i].name).readSafeArray(input, params[i].vt);
						}
					}
				} else {
					if (params[i].fixedArrayDimensions.length != 1)
						throw new RuntimeException(ErrorMessages.CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS);

					if (firstPass) {
						Log.log(Log.LEVEL_DEBUG, (decode("") + params[i].field));
						fieldObj = Array.newInstance(params[i].field.getType().getComponentType(),
													 params[i].fixedArrayDimensions[0]);
					} else {
						Log.log(Log.LEVEL_DEBUG, (decode("") + params[i].field));
						try {
							fieldObj = params[i].field.get(obj);
							if (fieldObj == null) {
								Log.logError(ErrorMessages.translate(ErrorMessages.INTERNAL_ERROR_ON, obj));
							}
						} catch (IllegalAccessException iae) {
							Log.logError((ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, iae, params[i].field)));
							throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, iae, params[i].field));
						}
					}

					if (firstPass) {
						input.alignTo(Marshaller.alignmentOf(params[i]));
					}
					for (int j = 0; j < params[i].fixedArrayDimensions[0]; j++) {
						Object dest = null;

						if (!firstPass)
							dest = Array.get(fieldObj, j);

						Object src = unmarshalNamedValue(params[i], dest, params[i].name + "" + j + "");

						if (src != null)
							Array.set(fieldObj, j, src);

					}
				}
			} else {

				if (!firstPass) {
					// only get the value if firstPass = false
					try {
						fieldObj = params[i].field.get(obj);
					} catch (IllegalAccessException iae) {
						Log.logError((ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, iae, params[i].field)));
						throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_GET_FIELD, iae, params[i].field));
					}
				}
				fieldObj = unmarshalValue(params[i], fieldObj);
			}
			if (fieldObj != null) {
				try {
					Log.log(Log.LEVEL_DEBUG, (decode("") + params[i].name + decode("") + fieldObj));
					params[i].field.set(obj, fieldObj);
				} catch(IllegalAccessException iae) {
					Log.logError((ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_SET_FIELD, iae, params[i].field)));
					throw new RuntimeException(ErrorMessages.translate(ErrorMessages.MARSHALLER_CANNOT_SET_FIELD, iae, params[i].field));
				}
			}
		}
		input.endTrace();
		return obj;
	}

	private Object unmarshalValue(Param param, Object obj) throws IOException {
		return unmarshalNamedValue(param, obj, param.name);
	}

	private Object unmarshalNamedValue(Param param, Object dest, String name) throws IOException {
		int vt = param.vt & ~0x4000;

		if (firstPass) {

			int pointerId;
			switch(vt) {
				case 2:
				case 18:
					return new Short(input.readShort(decode(""), name));

				case 3:
				case 19:
				case 22:
				case 23:
					return new Integer(input.readInt(decode(""), name));

				case 4:
					return new Float(input.readFloatAndLog(decode(""), name));

				case 5:
					return new Double(input.readDouble(decode(""), name));

				case 6:
				case 20:
				case 21:
					return new Long(input.readAlignedInt64(decode(""), name));

				case 7:
					return input.readDate(name);

				case 8:
				case 9:
				case 12:
				case 13:
					break;

				case 10:
				case 25:
					return new Long(input.readUnsignedInt(name, decode("")));

				case 11:
					return new Boolean(input.readShort(name, decode("")) != 0);

				case 14:
					return input.readDecimal(name);

				case 16:
				case 17:
					return new Byte((byte) input.readByte(decode(""), name));

				case 29:
					if (param.assocKind != 4 && param.assocKind != 3 && param.assocKind != 5) {
						if (param.assocKind == 1) {
							return unmarshalStruct(param.assocClass, dest);
						}
						throw new RuntimeException(
								ErrorMessages.translate(ErrorMessages.TKIND_NOT_SUPPORTED, Integer.toString(param.assocKind), param));
					}
					break;

				case 30: {
					int length = (int) input.readUnsignedInt(decode(""), decode(""));
					input.readUnsignedInt(decode(""), decode(""));
					input.readUnsignedInt(decode(""), decode(""));
					String val = input.readWideChars(name, length);
					// trim off the \0 on the end
					if (length != 0 && val.charAt(length - 1) == '\u0000') {
						val = val.substring(0, length - 1);
					}
					return val;
				}

				case 31: {
					int length = (int) input.readUnsignedInt(decode(""), decode(""));
					input.readUnsignedInt(decode(""), decode(""));
					input.readUnsignedInt(decode(""), decode(""));
					String val = input.readWideChars(name, length);
					// trim off the \0 on the end
					if (length != 0 && val.charAt(length - 1) == '\u0000') {
						val = val.substring(0, length - 1);
					}
					return val;
				}

				case 36:
					return unmarshalStruct(param.assocClass, dest);

				default:
					throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(vt)));

			}
			pointerId = input.readInt(name + decode(""), decode(""));
			Log.log(Log.LEVEL_DEBUG, decode("") + pointerId + decode("") + name);
			pendingPointerIds.addElement(new Integer(pointerId));
			return null;
		}

		switch(vt) {
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 10:
			case 11:
			case 14:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 25:
			case 30:
			case 31:
				return dest; // value has been set in first pass

			case 36:
				return unmarshalStruct(param.assocClass, dest);

			case 29: // a record is read in place, as in the first pass
				if (param.assocKind == 1)
					return unmarshalStruct(param.assocClass, dest);
				break;

			default:
				break;
		}

		int pointerId = ((Integer) pendingPointerIds.firstElement()).intValue();
		pendingPointerIds.removeElementAt(0);
		if (pointerId == 0) {
			return null;
		}

		Object obj;
		StdObjRef stdObjRef;
		switch(vt) {
			case 8:
				return input.readWString(name);

			case 9:
			case 13:
				stdObjRef = new StdObjRef(false, input);
				obj = ObjectProxyRegistry.deref(stdObjRef);
				return obj == null ? InterfaceDesc.createProxy(stdObjRef, stdObjRef.iid) : obj;

			case 12:
				Variant var = new Variant(name);
				input.alignTo(8);
				var.read(input);
				return var.getVARIANT();

			case 29:
				if (param.assocKind != 4 &&
						param.assocKind != 3 &&
						param.assocKind != 5) {
					throw new RuntimeException(
							ErrorMessages.translate(ErrorMessages.TKIND_NOT_SUPPORTED, Integer.toString(param.assocKind), param));
				}
				stdObjRef = new StdObjRef(false, input);
				obj = ObjectProxyRegistry.deref(stdObjRef);
				if (obj != null) {
					return obj;
				} else {
					if (param.assocClass != null) {
						return param.wrap(stdObjRef);
					} else {
						return InterfaceDesc.createProxy(stdObjRef, param.assocUuid);
					} 
				}
		}

		throw new RuntimeException(ErrorMessages.translate(ErrorMessages.CANNOT_HANDLE_COM_TYPE, name, Integer.toString(vt)));
	}

	static int alignmentOf(Param param) {
		int align;

		switch(param.vt & ~0x4000) {
					default:
						Log.logError((ErrorMessages.translate(ErrorMessages.UNKNOWN_ALIGNMENT_FOR, param)));
						align = 0;
						break;

					case 2:
					case 11:
					case 18:
						align = 2;
						break;

					case 3:
					case 4:
					case 8:
					case 9:
					case 10:
					case 13:
					case 19:
					case 22:
					case 23:
					case 25:
						align = 4;
						break;

					case 5:
					case 6:
					case 7:
					case 12:
					case 20:
					case 21:
						align = 8;
						break;

					case 16:
					case 17:
						align = 1;
						break;

					case 29:
						if (param.assocKind == 4 || param.assocKind == 3 || param.assocKind == 5) {
							align = 4;
							break;
						}
						// records are aligned like structures
					case 36:
						if (param.isArray()) {
							align = 4;
						} else {
							align = StructDesc.alignmentOf(param.assocClass);
						}
						break;
			}

		return align;
	}


	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException cfnfe) {
			throw new NoClassDefFoundError(cfnfe.getMessage());
		}
	}

	// Reverses the XOR masking applied to string constants
	private static final String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
			switch (i % 5) {
			case 0: chars[i] ^= 27; break;
			case 1: chars[i] ^= 32; break;
			case 2: chars[i] ^= 104; break;
			case 3: chars[i] ^= 9; break;
			default: chars[i] ^= 99;
			}
		return String.copyValueOf(chars);
	}

}
