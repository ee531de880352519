/*
 * Provides static support routines for license checking: reading system properties, finding a
 * license file in a delimited path list, pulling a number out of a version string, and loading a
 * serialized license object into Container once. The static initializer fills the delimiter and
 * separator fields that every path search depends on. Most methods branch on
 * LicenseException.controlFlag, and these comments describe the path taken while that flag is
 * false. Property names and messages pass through xorDecode before use.
 */
package com.dorrotor.license;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

class JintegraHelpers
{
	protected static final String unusedPrefix = "";
	protected static final String unusedSuffix = "";
	protected static final String unusedMarker = "";
	/**
	 * Delimiter set used to split path lists. It is read from a system property at class load and
	 * keeps its initial value if that read fails.
	 */
	protected static String pathDelimiters = "";
	protected static String fileSeparator  = "";
	/**
	 * Bytes of the serialized license. loadLicenseObject reads them only while needsLoad is true.
	 */
	protected static byte[] serializedData = null;
	/**
	 * Cleared only after a successful deserialization, so a failed load is tried again on the next
	 * call.
	 */
	private static boolean needsLoad = true;
	private static boolean debugEnabled = false;
	private static final String unusedKey = "";
	/**
	 * Written by register and read by lookup. Hashtable synchronizes each access.
	 */
	private static Hashtable registry = new Hashtable();
	static Class helperClass;
	static Class licenseClass;
	static
	{
		// Any failure while reading properties, such as a SecurityException, is swallowed, and the
		// fields keep their defaults.
		try
		{
			String value = System.getProperty(xorDecode(""));
			// logError prints only when this property is present and exactly equals the decoded
			// value.
			if ((value != null) && value.equals(xorDecode("")))
			{
				debugEnabled = true;
			}
			pathDelimiters = System.getProperty(xorDecode(""));
			fileSeparator = System.getProperty(xorDecode(""));
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Stores the key under one fixed decoded name in both the registry and Container, so a later
	 * call replaces the earlier value.
	 */
	protected static void register(String key)
	{
		registry.put(xorDecode(""), key);
		Container.put(xorDecode(""), key);
	}

	/**
	 * Returns null when nothing is stored under the key.
	 */
	protected static String lookup(String key)
	{
		return (String) registry.get(key);
	}

	/**
	 * A true status returns silently, and a false one throws an unchecked RuntimeException.
	 */
	protected static void doCheck(boolean status)
	{
		if (!status)
		{
			throw new RuntimeException(xorDecode(""));
		}
	}

	// Concatenates the first two tokens of the version (cut at the first blank) and parses them as a number.
	protected static int parseVersion(String version)
	{
		boolean isFcl = LicenseException.controlFlag;
		int result = 0;
		// The version is cut at its first blank and then at a decoded marker, so only the leading
		// part is tokenized.
		int index = version.indexOf(" ");
		String trimmed;
		strip:
		{
			if (!isFcl)
			{
				if (index > 0)
				{
					version = version.substring(0, version.indexOf(" "));
				}
				trimmed = version;
				if (isFcl)
				{
					break strip;
				}
				index = trimmed.indexOf(xorDecode(""));
			}
			if (index > 0)
			{
				version = version.substring(0, version.indexOf(xorDecode("")));
			}
			trimmed = "";
		}
		String majorVer = trimmed;
		StringTokenizer tokenizer = new StringTokenizer(version, "");
		int counter = 0;
		boolean isHMmore = !isFcl;
		// Tokens are appended to majorVer until two have been read or none remain, and the joined
		// text is then parsed; for tokens "3" and "1" the result is 31.
		while (true)
		{
			readToken:
			{
				if (isHMmore)
				{
					if (tokenizer.hasMoreTokens())
					{
						isHMmore = false;
						continue;
					}
				}
				else if (counter <= 1)
				{
					break readToken;
				}
				try
				{
					result = new Integer(majorVer);
				}
				catch (NumberFormatException e)
				{
					// A non-numeric or empty joined string returns the initial 0.
					return result;
				}
				if (!isFcl)
				{
					return result;
				}
			}
			String token = tokenizer.nextToken();
			majorVer = majorVer + token;
			counter++;
			isHMmore = true;
		}
	}

	/**
	 * Works like the one-argument doCheck but appends the caller's message to the decoded prefix.
	 */
	protected static void doCheck(boolean status, String message)
	{
		if (!status)
		{
			throw new RuntimeException(xorDecode("") + message);
		}
	}

	/**
	 * Returns null when the property is unset, empty or unreadable, or when no listed entry holds
	 * the file.
	 */
	protected static String findLicensePath()
	{
		try
		{
			String path = System.getProperty(xorDecode(""));
			if (null != path && !path.equals(""))
			{
				return findFileInPaths(path);
			}
			return null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Caches the loaded class in helperClass on first use. Unlike openResourceStream, a missing
	 * class or resource reaches the caller as an exception.
	 */
	protected static String getResourceUrl()
	{
		return (helperClass == null ? (helperClass = loadClass(xorDecode(""))) : helperClass).getResource(xorDecode("")).toString();
	}

	/**
	 * Returns null instead of throwing when the class or resource cannot be found or opened.
	 */
	protected static InputStream openResourceStream()
	{
		try
		{
			return (helperClass == null ? (helperClass = loadClass(xorDecode(""))) : helperClass).getResource(xorDecode("")).openStream();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Reduces each delimited entry with trimSuffixToDelimiter and appends the separator and a
	 * fixed file name. It returns the first candidate that opens for reading, or null if none
	 * does.
	 */
	protected static String findFileInPaths(String paths)
	{
		StringTokenizer tokenizer = new StringTokenizer(paths, pathDelimiters);
		boolean isHMmore = !LicenseException.controlFlag;
		while (true)
		{
			if (isHMmore)
			{
				if (!tokenizer.hasMoreTokens())
				{
					return null;
				}
				isHMmore = false;
				continue;
			}
			String rawPath = tokenizer.nextToken();
			String currentPath = trimSuffixToDelimiter(rawPath);
			currentPath += fileSeparator + xorDecode("");
			try
			{
				// Opening and then closing at once only proves the file is readable; a failure
				// moves on to the next entry.
				new FileInputStream(currentPath).close();
				return new String("" + currentPath);
			}
			catch (Exception e)
			{
				isHMmore = true;
			}
		}
	}

	/**
	 * Checks the directory named by one property first. If the file is not there, it searches each
	 * entry of a second delimited property and returns the matching directory, not the file path.
	 */
	protected static String findPropertyDirectory(String fileName)
	{
		boolean isFcl = LicenseException.controlFlag;
		String basePath = null;
		basePath = System.getProperty(xorDecode(""));
		File testFile = new File(basePath + fileSeparator + fileName);
		if (!isFcl)
		{
			if (testFile.exists())
			{
				return basePath;
			}
			basePath = System.getProperty(xorDecode(""));
		}

		StringTokenizer tokenizer = new StringTokenizer(basePath, pathDelimiters);
		boolean isHMmore = !isFcl;
		while (true)
		{
			if (isHMmore)
			{
				if (!tokenizer.hasMoreTokens())
				{
					return null;
				}
				isHMmore = false;
				continue;
			}
			String rawPath = tokenizer.nextToken();
			String currentPath = trimSuffixToDelimiter(rawPath);
			String fullPath = currentPath + fileSeparator + fileName;
			try
			{
				new FileInputStream(fullPath).close();
				return currentPath;
			}
			catch (Exception e1)
			{
				isHMmore = true;
			}
		}
	}

	/**
	 * Works like findPropertyDirectory but returns the full path, including the file name.
	 */
	protected static String resolveFilePath(String fileName)
	{
		boolean isFcl = LicenseException.controlFlag;
		String basePath = null;
		basePath = System.getProperty(xorDecode("")) + fileSeparator + fileName;
		File testFile = new File(basePath);
		if (!isFcl)
		{
			if (testFile.exists())
			{
				return basePath;
			}
			System.getProperty(xorDecode(""));
		}
		StringTokenizer tokenizer = new StringTokenizer(basePath, pathDelimiters);
		boolean isHMmore = !isFcl;
		while (true)
		{
			if (isHMmore)
			{
				if (!tokenizer.hasMoreTokens())
				{
					return null;
				}
				isHMmore = false;
				continue;
			}
			String rawPath = tokenizer.nextToken();
			String currentPath = trimSuffixToDelimiter(rawPath);
			String fullPath = currentPath + fileSeparator + fileName;
			try
			{
				new FileInputStream(fullPath).close();
				return fullPath;
			}
			catch (Exception e1)
			{
				isHMmore = true;
			}
		}
	}

	protected static String digestString(String source)
	{
		// Feeds the source into a new h instance through d and returns that instance's toString.
		com.dorrotor.license.Acme.Crypto.g digest = new com.dorrotor.license.Acme.Crypto.h();
		digest.d(source);
		return digest.toString();
	}

	/**
	 * Rejects anything that is not a LicenseCheck, then deserializes serializedData once and
	 * stores the object in Container under the license class's name.
	 */
	protected static void loadLicenseObject(Object license)
	{
		if (!(license instanceof LicenseCheck))
		{
			throw new LicenseException(xorDecode(""));
		}
		try
		{
			if (needsLoad)
			{
				ByteArrayInputStream byteStream = new ByteArrayInputStream(serializedData);
				ObjectInputStream objStream = new ObjectInputStream(byteStream);
				Object lic = objStream.readObject();
				Container.put((licenseClass == null ? (licenseClass = loadClass(xorDecode(""))) : licenseClass).getName(), lic);
				needsLoad = false;
				objStream.close();
			}
		}
		catch (Throwable t)
		{
			// Other failures, such as a null serializedData or a corrupt stream, are swallowed and
			// leave needsLoad set. Only a missing class becomes a LicenseException.
			if (t instanceof NoClassDefFoundError)
			{
				throw new LicenseException();
			}
		}
	}

	/**
	 * Prints only when the static initializer set debugEnabled. The message and stack trace go to
	 * standard error between two decoded marker lines.
	 */
	protected static void logError(Throwable t)
	{
		if (debugEnabled)
		{
			System.err.println(xorDecode(""));
			System.err.println(t.getMessage());
			t.printStackTrace();
			System.err.println(xorDecode(""));
		}
	}

	// Strips a four-character suffix and then cuts the remaining path back to its last separator.
	private static String trimSuffixToDelimiter(String input)
	{
		boolean isFcl = LicenseException.controlFlag;
		String result = input;
		if (!isFcl)
		{
			if (result.length() > 4)
			{
				result = input.substring(input.length() - 4, input.length());
				if (isFcl)
				{
					return result;
				}
				// The cut happens only when the four-character suffix matches; otherwise the input
				// is returned unchanged.
				if (result.equals(xorDecode("")))
				{
					String directory = input.substring(0, input.length() - 4);
					int index = directory.length() - 1;
					boolean checkIndex = !isFcl;
					String idxValue;
					// Scans backward for a single character equal to fileSeparator and stops
					// before index 1; for "/a/lib/tool", the separator at index 6 gives "/a/lib".
					while (true)
					{
						String reverseIdx;
						if (checkIndex)
						{
							if (index > 1)
							{
								checkIndex = false;
								continue;
							}
							// No separator was found above index 1, so the whole directory is
							// returned.
							reverseIdx = directory;
							if (!isFcl)
							{
								return reverseIdx;
							}
						}
						else
						{
							reverseIdx = "" + directory.charAt(index);
						}
						idxValue = reverseIdx;
						if (isFcl)
						{
							return idxValue;
						}
						if (idxValue.equals(fileSeparator))
						{
							break;
						}
						index--;
						checkIndex = true;
					}
					// The separator itself is left out of the result.
					idxValue = directory.substring(0, index);
					return idxValue;
				}
			}
			result = input;
		}
		return result;
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError. This lets the lazy class
	 * fields load inside expressions, and loadLicenseObject maps the error to a LicenseException.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * XORs each character with a key chosen by its position modulo 5, cycling through 31, 95, 77,
	 * 78 and 89; position 7, for example, uses 77. Applying it twice restores the input.
	 */
	private static String xorDecode(String text)
	{
		char[] chars = text.toCharArray();
		int k = 0;
		for (int l = chars.length; k < l; k++)
			chars[k] = (char) (chars[k] ^ (k % 5 == 0 ? 31 : k % 5 == 1 ? 95 : k % 5 == 2 ? 77 : k % 5 == 3 ? 78 : 89));
		return new String(chars);
	}
}
