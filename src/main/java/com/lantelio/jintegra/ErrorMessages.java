/*
 * Holds a large set of public static String fields whose values are built at class initialization,
 * each by passing a literal through decodeString, which reverses a per-character XOR transform.
 * Java runs the field initializers top to bottom, then the translator field's initializer, then
 * the static block, in that textual order. When a translator is available, the static block walks
 * every declared field of a class loaded by name and replaces each String value with what the
 * translator returns for that field's name and current text. resourceClass and translateClass
 * cache the classes loadClass finds, and both initialization steps share them. The translate
 * overloads format a MessageFormat pattern with one, two or an array of arguments.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;
import java.lang.reflect.Field;
import java.text.MessageFormat;

/** Version, error message and thread description strings. */

class ErrorMessages
{
	/**
	 * Cache for the class whose fields the static block translates, filled by loadClass the first
	 * time either the translator initializer or the static block needs it. It has no initializer,
	 * so nothing resets the value stored while translator is being set up; an explicit "= null" is
	 * harmless only while this declaration stays above the translator field.
	 */
	static Class			resourceClass;

	/**
	 * decodeString reads no static state, so it can run from this first initializer while every
	 * other field of the class is still unassigned. The decoded text stays here unless the static
	 * block later replaces it with the translation returned for the key ROOT_VERSION.
	 */
	public static String	ROOT_VERSION	= decodeString("");
	/**
	 * Assigned straight from a literal instead of through decodeString, so its text is stored
	 * exactly as written; it is still a String field and therefore still goes through the
	 * translation pass like the rest.
	 */
	public static String	SB_VERSION		= "";
	/**
	 * Concatenated once, from whatever ROOT_VERSION and SB_VERSION hold at this moment, which is
	 * before any translation. Translating those two later does not rebuild this value; the
	 * translator is asked separately under the key CONFIG_VERSION with this joined text. Moving
	 * this declaration above either of them would not compile, because an initializer may not read
	 * a later static field by its simple name.
	 */
	public static String	CONFIG_VERSION	= ROOT_VERSION + " " + SB_VERSION;

	/**
	 * Each field from here down is public and non-final. Non-final matters for every field the
	 * static block writes back: Field.set on a static final field throws IllegalAccessException,
	 * and that exception would abort the whole class initialization through the catch at the end
	 * of the block.
	 */
	public static String	EXCEPTION_REJECTING_CALL				= decodeString("");
	public static String	OBJECT_EXPORT_BANNED					= decodeString("");
	public static String	OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED	= decodeString("");
	public static String	NO_SPI_SOCKET_MANAGER					= decodeString("");
	public static String	NO_SPI_DES								= decodeString("");
	public static String	NO_SPI_LICENSE							= decodeString("");
	public static String	NO_SPI_THREAD_MANAGER					= decodeString("");
	public static String	NO_LICENSE								= decodeString("");
	public static String	BAD_LICENSE								= decodeString("");
	public static String	EXPIRED_LICENSE							= decodeString("");
	/**
	 * The static block uses this field as the prefix of the message it throws when translation
	 * fails. getDeclaredFields gives no promise about order, so at the moment of failure this
	 * field may already hold its translated text, or still hold the decoded one.
	 */
	public static String	INTERNAL_ERROR_TRANSLATING				= decodeString("");
	public static String	RPC_LISTENER_STARTED					= decodeString("");
	public static String	REM_OR_TS								= decodeString("");

	/**
	 * Because none of these fields is final, a read from another class is never inlined as a
	 * compile-time constant. The first such read loads ErrorMessages, which runs every
	 * decodeString call and the translation pass before that read returns.
	 */
	public static String	LOGGER_THREAD_DESC						= decodeString("");

	public static String	NATIVE_INIT_THREAD_DESC					= decodeString("");

	public static String	PONG_THREAD_DESC						= decodeString("");

	public static String	CID_RH_THREAD_DESC						= decodeString("");

	public static String	RH_THREAD_DESC							= decodeString("");

	/**
	 * An identifier cannot begin with a digit, so these numeric names carry a leading underscore.
	 * The static block keys each lookup on the full field name, so _5L is exactly the key the
	 * translator receives. Renaming a field here changes which translation it gets, and nothing
	 * fails at compile time to show it.
	 */
	public static String	_5L	= decodeString("");

	public static String	_12L	= decodeString("");

	public static String	_14L	= decodeString("");

	public static String	_32L	= decodeString("");

	public static String	_33L	= decodeString("");

	public static String	_58L	= decodeString("");

	public static String	_59L	= decodeString("");

	public static String	_64L	= decodeString("");

	public static String	_65L	= decodeString("");

	public static String	_67L	= decodeString("");

	public static String	_68L	= decodeString("");

	public static String	_69L	= decodeString("");

	public static String	_70L	= decodeString("");

	public static String	_71L	= decodeString("");

	public static String	_86L	= decodeString("");

	public static String	_89L	= decodeString("");

	public static String	_100L	= decodeString("");

	public static String	_101L	= decodeString("");

	public static String	_102L	= decodeString("");

	public static String	_103L	= decodeString("");

	public static String	_109L	= decodeString("");

	public static String	_111L	= decodeString("");

	public static String	_230L	= decodeString("");

	public static String	_231L	= decodeString("");

	public static String	_232L	= decodeString("");

	public static String	_233L	= decodeString("");

	public static String	_234L	= decodeString("");

	public static String	_240L	= decodeString("");

	public static String	_995L	= decodeString("");

	public static String	_996L	= decodeString("");

	public static String	_997L	= decodeString("");

	public static String	_998L	= decodeString("");

	public static String	_1001L	= decodeString("");

	public static String	_1056L	= decodeString("");

	public static String	_1057L	= decodeString("");

	public static String	_1058L	= decodeString("");

	public static String	_1059L	= decodeString("");

	public static String	_1060L	= decodeString("");

	public static String	_1061L	= decodeString("");

	public static String	_1062L	= decodeString("");

	public static String	_1064L	= decodeString("");

	public static String	_1067L	= decodeString("");

	public static String	_1069L	= decodeString("");

	public static String	_1070L	= decodeString("");

	public static String	_1114L	= decodeString("");

	public static String	_1115L	= decodeString("");

	public static String	_1150L	= decodeString("");

	public static String	_1151L	= decodeString("");

	public static String	_1152L	= decodeString("");

	public static String	_1153L	= decodeString("");

	public static String	_1154L	= decodeString("");

	public static String	_2202L	= decodeString("");

	public static String	_2250L	= decodeString("");

	public static String	_2401L	= decodeString("");

	public static String	_2402L	= decodeString("");

	public static String	_2404L	= decodeString("");

	/**
	 * Declared after _2404L, out of numeric sequence. Declaration order only fixes when each
	 * initializer runs. None of these initializers reads another field, so the position has no
	 * effect on any value.
	 */
	public static String	_1200L	= decodeString("");

	public static String	_1201L	= decodeString("");

	public static String	_1203L	= decodeString("");

	public static String	_1204L	= decodeString("");




	static Class			cachedClass;


    /**
     * These fields are reported by getDeclaredFields along with every other field of the class.
     * The order of that array is unspecified, so no code here may rely on one field being
     * translated before another.
     */
    public static String stringField1205 = decodeString("");

    public static String stringField1206 = decodeString("");

    public static String stringField1209 = decodeString("");

    public static String stringField1210 = decodeString("");

    public static String stringField1211 = decodeString("");

    public static String stringField1212 = decodeString("");

    public static String stringField1213 = decodeString("");

    public static String stringField1214 = decodeString("");

    public static String stringField1216 = decodeString("");

    public static String stringField1217 = decodeString("");

    public static String stringField1218 = decodeString("");

    public static String stringField1219 = decodeString("");

    public static String stringField1220 = decodeString("");

    public static String stringField1221 = decodeString("");

    public static String stringField1222 = decodeString("");

    public static String stringField1223 = decodeString("");

    public static String stringField1225 = decodeString("");

    public static String stringField1226 = decodeString("");

    public static String stringField1228 = decodeString("");

    public static String stringField1229 = decodeString("");

    public static String stringField1230 = decodeString("");

    public static String stringField1231 = decodeString("");

    public static String stringField1232 = decodeString("");

    public static String stringField1233 = decodeString("");

    public static String stringField1234 = decodeString("");

    public static String stringField1235 = decodeString("");

    public static String stringField1236 = decodeString("");

    public static String stringField1237 = decodeString("");

    public static String stringField1238 = decodeString("");

    public static String stringField1239 = decodeString("");

    public static String stringField1240 = decodeString("");

    public static String stringField1241 = decodeString("");

    public static String stringField1242 = decodeString("");

    public static String stringField1243 = decodeString("");

    public static String stringField1244 = decodeString("");

    public static String stringField1245 = decodeString("");

    /**
     * The suffix jumps from 1245 to 1300. Suffixes are only parts of names: the reflection pass
     * visits whatever fields exist and never needs them to be contiguous.
     */
    public static String stringField1300 = decodeString("");

    public static String stringField1301 = decodeString("");

    public static String stringField1302 = decodeString("");

    public static String stringField1303 = decodeString("");

    public static String stringField1304 = decodeString("");

    public static String stringField1305 = decodeString("");

    public static String stringField1306 = decodeString("");

    public static String stringField1307 = decodeString("");

    public static String stringField1308 = decodeString("");

    public static String stringField1309 = decodeString("");

    public static String stringField1310 = decodeString("");

    public static String stringField1311 = decodeString("");

    public static String stringField1312 = decodeString("");

    public static String stringField1313 = decodeString("");

    public static String stringField1314 = decodeString("");

    public static String stringField1315 = decodeString("");

    public static String stringField1316 = decodeString("");

    public static String stringField1317 = decodeString("");

    public static String stringField1318 = decodeString("");

    public static String stringField1319 = decodeString("");

    public static String stringField1320 = decodeString("");

    public static String stringField1321 = decodeString("");

    public static String stringField1322 = decodeString("");

    public static String stringField1323 = decodeString("");

    public static String stringField1324 = decodeString("");

    public static String stringField1325 = decodeString("");

    public static String stringField1326 = decodeString("");

    public static String stringField1327 = decodeString("");

    public static String stringField1328 = decodeString("");

    public static String stringField1329 = decodeString("");

    public static String stringField1330 = decodeString("");

    public static String stringField1331 = decodeString("");

    public static String stringField1332 = decodeString("");

    public static String stringField1333 = decodeString("");

  /**
   * To add a message, declare it in any group above the static block and pass the text through the
   * same transform. XOR is its own inverse, so running decodeString on the plain text yields the
   * literal to store. A String field declared below the static block would be assigned after
   * translation ran, and would never be translated.
   */
  public static String message1334 = decodeString("");
  public static String message1335 = decodeString("");
  public static String message1336 = decodeString("");
  public static String message1337 = decodeString("");
  public static String message1338 = decodeString("");
  public static String message1340 = decodeString("");
  public static String message1341 = decodeString("");
  public static String message1342 = decodeString("");
  public static String message1343 = decodeString("");
  public static String message1344 = decodeString("");
  public static String message1345 = decodeString("");
  public static String message1346 = decodeString("");
  public static String message1347 = decodeString("");
  public static String message1348 = decodeString("");
  public static String message1349 = decodeString("");
  public static String message1350 = decodeString("");
  public static String message1351 = decodeString("");
  public static String message1352 = decodeString("");
  public static String message1353 = decodeString("");
  public static String message1354 = decodeString("");
  public static String message1355 = decodeString("");
  public static String message1356 = decodeString("");
  public static String message1357 = decodeString("");
  public static String message1358 = decodeString("");
  public static String message1359 = decodeString("");
  public static String message1360 = decodeString("");
  public static String message1361 = decodeString("");
  public static String message1362 = decodeString("");
  public static String message1363 = decodeString("");
  public static String message1364 = decodeString("");
  public static String message1365 = decodeString("");
  public static String message1366 = decodeString("");
  public static String message1367 = decodeString("");
  public static String message1368 = decodeString("");
  public static String message1369 = decodeString("");
  public static String message1370 = decodeString("");
  public static String message1371 = decodeString("");
  public static String message1372 = decodeString("");
  public static String message1373 = decodeString("");
  public static String message1374 = decodeString("");
  public static String message1375 = decodeString("");
  public static String message1376 = decodeString("");
  public static String message1377 = decodeString("");
  public static String message1378 = decodeString("");
  public static String message1379 = decodeString("");
  public static String message1380 = decodeString("");
  public static String message1381 = decodeString("");
  public static String message1382 = decodeString("");
  public static String message1383 = decodeString("");
  public static String message1384 = decodeString("");
  public static String message1385 = decodeString("");
  public static String message1386 = decodeString("");
  public static String message1387 = decodeString("");
  public static String message1388 = decodeString("");
  public static String message1389 = decodeString("");
  public static String message1390 = decodeString("");
  public static String message1391 = decodeString("");
  public static String message1392 = decodeString("");
  public static String message1393 = decodeString("");
  public static String message1394 = decodeString("");
  public static String message1395 = decodeString("");
  public static String message1459 = decodeString("");
  public static String message1460 = decodeString("");




	public static String _1700L		= decodeString("");
	public static String _1701L		= decodeString("");
	public static String _1702L		= decodeString("");
	public static String _1703L		= decodeString("");

	public static String _1704L		= decodeString("");
	public static String _1705L		= decodeString("");
	public static String _1706L		= decodeString("");
	public static String _1707L		= decodeString("");
	public static String _1708L		= decodeString("");
	public static String _1709L		= decodeString("");
	public static String _1710L		= decodeString("");
	public static String _1711L		= decodeString("");
	public static String _1712L		= decodeString("");
	public static String _1713L		= decodeString("");
	public static String _1714L		= decodeString("");
	public static String _1715L		= decodeString("");
	public static String _1716L		= decodeString("");
	public static String _1717L		= decodeString("");
	public static String _1718L		= decodeString("");
	public static String _1719L		= decodeString("");
	public static String _1720L		= decodeString("");
	public static String _1721L		= decodeString("");
	public static String _1722L		= decodeString("");
	public static String _1723L		= decodeString("");
	public static String _1724L		= decodeString("");
	public static String _1725L		= decodeString("");
	public static String _1726L		= decodeString("");
	public static String _1727L		= decodeString("");
	public static String _1728L		= decodeString("");

	public static String _1730L		= decodeString("");

	public static String _1732L		= decodeString("");
	public static String _1733L		= decodeString("");
	public static String _1734L		= decodeString("");
	public static String _1735L		= decodeString("");
	public static String _1736L		= decodeString("");
	public static String _1737L		= decodeString("");
	public static String _1739L		= decodeString("");
	public static String _1740L		= decodeString("");
	public static String _1741L		= decodeString("");
	public static String _1742L		= decodeString("");
	public static String _1743L		= decodeString("");

	public static String _1744L		= decodeString("");
	public static String _1745L		= decodeString("");
	public static String _1746L		= decodeString("");
	public static String _1747L		= decodeString("");
	public static String _1748L		= decodeString("");
	public static String _1749L		= decodeString("");
	public static String _1750L		= decodeString("");
	public static String _1751L		= decodeString("");
	public static String _1752L		= decodeString("");
	public static String _1753L		= decodeString("");
	public static String _1754L		= decodeString("");
	public static String _1755L		= decodeString("");
	public static String _1756L		= decodeString("");
	public static String _1757L		= decodeString("");
	public static String _1758L		= decodeString("");
	public static String _1759L		= decodeString("");
	public static String _1760L		= decodeString("");
	public static String _1761L		= decodeString("");
	public static String _1762L		= decodeString("");
	public static String _1763L		= decodeString("");
	public static String _1764L		= decodeString("");
	public static String _1765L		= decodeString("");
	public static String _1766L		= decodeString("");
	public static String _1767L		= decodeString("");
	public static String _1768L		= decodeString("");
	public static String _1769L		= decodeString("");
	public static String _1770L		= decodeString("");
	public static String _1771L		= decodeString("");
	public static String _1772L		= decodeString("");
	public static String _1773L		= decodeString("");
	public static String _1774L		= decodeString("");
	public static String _1775L		= decodeString("");

	public static String _1777L		= decodeString("");
	public static String _1778L		= decodeString("");
	public static String _1779L		= decodeString("");
	public static String _1780L		= decodeString("");
	public static String _1781L		= decodeString("");
	public static String _1782L		= decodeString("");
	public static String _1783L		= decodeString("");
	public static String _1784L		= decodeString("");
	public static String _1785L		= decodeString("");
	public static String _1786L		= decodeString("");
	public static String _1787L		= decodeString("");
	public static String _1788L		= decodeString("");
	public static String _1789L		= decodeString("");
	public static String _1790L		= decodeString("");
	public static String _1791L		= decodeString("");
	public static String _1792L		= decodeString("");
	public static String _1793L		= decodeString("");
	public static String _1794L		= decodeString("");
	public static String _1795L		= decodeString("");
	public static String _1796L		= decodeString("");


    /**
     * Class initialization runs once, under the JVM's initialization lock, so every thread that
     * reads these fields after it completes sees the decoded or translated values. Later writes to
     * these public non-final fields by other code get no such visibility guarantee.
     */
    public static String _1797L = decodeString("");
    public static String _1798L = decodeString("");
    public static String _1799L = decodeString("");
    public static String _1800L = decodeString("");
    public static String _1801L = decodeString("");
    public static String _1802L = decodeString("");
    public static String _1803L = decodeString("");
    public static String _1804L = decodeString("");
    public static String _1805L = decodeString("");
    public static String _1806L = decodeString("");
    public static String _1807L = decodeString("");
    public static String _1808L = decodeString("");
    public static String _1809L = decodeString("");
    public static String _1810L = decodeString("");
    public static String _1811L = decodeString("");
    public static String _1812L = decodeString("");
    public static String _1813L = decodeString("");
    public static String _1814L = decodeString("");
    public static String _1815L = decodeString("");
    public static String _1816L = decodeString("");
    public static String _1817L = decodeString("");
    public static String _1818L = decodeString("");
    public static String _1819L = decodeString("");
    public static String _1820L = decodeString("");
    public static String _1821L = decodeString("");
    public static String _1822L = decodeString("");
    public static String _1823L = decodeString("");
    public static String _1824L = decodeString("");
    public static String _1825L = decodeString("");
    public static String _1826L = decodeString("");
    public static String _1827L = decodeString("");
    public static String _1828L = decodeString("");
    public static String _1829L = decodeString("");
    public static String _1830L = decodeString("");
    public static String _1831L = decodeString("");
    public static String _1832L = decodeString("");
    public static String _1898L = decodeString("");
    public static String _1899L = decodeString("");
    public static String _1900L = decodeString("");
    public static String _1901L = decodeString("");
    public static String _1902L = decodeString("");
    public static String _1903L = decodeString("");
    public static String _1904L = decodeString("");
    public static String _1905L = decodeString("");
    public static String _1906L = decodeString("");
    public static String _1907L = decodeString("");
    public static String _1908L = decodeString("");
    public static String _1909L = decodeString("");
    public static String _1910L = decodeString("");
    public static String _1911L = decodeString("");
    public static String _1912L = decodeString("");
    public static String _1913L = decodeString("");
    public static String _6118L = decodeString("");
    /**
     * The translation key is the whole name, including the 0X prefix and the trailing L. Lookups
     * are by exact spelling, so the digits must stay in the case shown, for example _0X8000FFFFL
     * rather than _0x8000ffffL, or the field will be looked up under a different key.
     */
    public static String _0X8000FFFFL = decodeString("");
    public static String _0X80004001L = decodeString("");
    public static String _0X8007000EL = decodeString("");
    public static String _0X80070057L = decodeString("");
    public static String _0X80004002L = decodeString("");
    public static String _0X80004003L = decodeString("");
    public static String _0X80070006L = decodeString("");
    public static String _0X80004004L = decodeString("");
    public static String _0X80004005L = decodeString("");
    public static String _0X80070005L = decodeString("");
    public static String _0X80000001L = decodeString("");
    public static String _0X80000002L = decodeString("");
    public static String _0X80000003L = decodeString("");
    public static String _0X80000004L = decodeString("");
    public static String _0X80000005L = decodeString("");
    public static String _0X80000006L = decodeString("");
    public static String _0X80000007L = decodeString("");
    public static String _0X80000008L = decodeString("");
    public static String _0X80000009L = decodeString("");
    public static String _0X8000000AL = decodeString("");
    public static String _0X80004006L = decodeString("");
    public static String _0X80004007L = decodeString("");
    public static String _0X80004008L = decodeString("");
    public static String _0X80004009L = decodeString("");
    public static String _0X8000400AL = decodeString("");
    public static String _0X8000400BL = decodeString("");
    public static String _0X8000400CL = decodeString("");
    public static String _0X8000400DL = decodeString("");
    public static String _0X8000400EL = decodeString("");
    public static String _0X8000400FL = decodeString("");
    public static String _0X80004010L = decodeString("");
    public static String _0X80004011L = decodeString("");
    public static String _0X80004012L = decodeString("");
    public static String _0X80004013L = decodeString("");
    public static String _0X80004014L = decodeString("");
    public static String _0X80004015L = decodeString("");
    public static String _0X80004016L = decodeString("");
    public static String _0X80004017L = decodeString("");
    public static String _0X80004018L = decodeString("");

	public static String _0X80004019L = decodeString("");
	public static String _0X8000401AL = decodeString("");
	public static String _0X8000401BL = decodeString("");
	public static String _0X8000401CL = decodeString("");
	public static String _0X8000401DL = decodeString("");
	public static String _0X8000401EL = decodeString("");
	public static String _0X8000401FL = decodeString("");
	public static String _0X80004020L = decodeString("");
	public static String _0X80004021L = decodeString("");
	public static String _0X80040000L = decodeString("");
	public static String _0X80040001L = decodeString("");
	public static String _0X80040002L = decodeString("");
	public static String _0X80040003L = decodeString("");
	public static String _0X80040004L = decodeString("");
	public static String _0X80040005L = decodeString("");
	public static String _0X80040006L = decodeString("");
	public static String _0X80040007L = decodeString("");
	public static String _0X80040008L = decodeString("");
	public static String _0X80040009L = decodeString("");
	public static String _0X8004000AL = decodeString("");
	public static String _0X8004000BL = decodeString("");
	public static String _0X8004000CL = decodeString("");
	public static String _0X8004000DL = decodeString("");
	public static String _0X8004000EL = decodeString("");
	public static String _0X8004000FL = decodeString("");
	public static String _0X80040010L = decodeString("");
	public static String _0X80040011L = decodeString("");
	public static String _0X80040012L = decodeString("");
	public static String _0X80040064L = decodeString("");
	public static String _0X80040065L = decodeString("");
	public static String _0X80040066L = decodeString("");
	public static String _0X80040067L = decodeString("");
	public static String _0X80040068L = decodeString("");
	public static String _0X80040069L = decodeString("");
	public static String _0X8004006AL = decodeString("");
	public static String _0X8004006BL = decodeString("");
	public static String _0X8004006CL = decodeString("");
	public static String _0X8004006DL = decodeString("");
	public static String _0X80040110L = decodeString("");
	public static String _0X80040111L = decodeString("");
	public static String _0X80040140L = decodeString("");
	public static String _0X80040150L = decodeString("");
	public static String _0X80040151L = decodeString("");
	public static String _0X80040152L = decodeString("");
	public static String _0X80040153L = decodeString("");
	public static String _0X80040154L = decodeString("");
	public static String _0X80040155L = decodeString("");
	public static String _0X80040170L = decodeString("");
	public static String _0X80040180L = decodeString("");
	public static String _0X80040181L = decodeString("");
	public static String _0X800401A0L = decodeString("");
	public static String _0X800401A1L = decodeString("");
	public static String _0X800401C0L = decodeString("");
	public static String _0X800401C1L = decodeString("");
	public static String _0X800401C2L = decodeString("");
	public static String _0X800401C3L = decodeString("");
	public static String _0X800401C4L = decodeString("");
	public static String _0X800401C5L = decodeString("");
	public static String _0X800401D0L = decodeString("");
	public static String _0X800401D1L = decodeString("");
	public static String _0X800401D2L = decodeString("");
	public static String _0X800401D3L = decodeString("");
	public static String _0X800401D4L = decodeString("");
	public static String _0X800401E0L = decodeString("");
	public static String _0X800401E1L = decodeString("");
	public static String _0X800401E2L = decodeString("");
	public static String _0X800401E3L = decodeString("");
	public static String _0X800401E4L = decodeString("");
	public static String _0X800401E5L = decodeString("");
	public static String _0X800401E6L = decodeString("");
	public static String _0X800401E7L = decodeString("");
	public static String _0X800401E8L = decodeString("");
	public static String _0X800401E9L = decodeString("");
	public static String _0X800401EAL = decodeString("");
	public static String _0X800401EBL = decodeString("");
	public static String _0X800401ECL = decodeString("");
	public static String _0X800401EDL = decodeString("");
	public static String _0X800401EEL = decodeString("");
	public static String _0X800401EFL = decodeString("");
	public static String _0X800401F0L = decodeString("");
	public static String _0X800401F1L = decodeString("");
	public static String _0X800401F2L = decodeString("");
	public static String _0X800401F3L = decodeString("");
	public static String _0X800401F4L = decodeString("");
	public static String _0X800401F5L = decodeString("");
	public static String _0X800401F6L = decodeString("");
	public static String _0X800401F7L = decodeString("");
	public static String _0X800401F8L = decodeString("");
	public static String _0X800401F9L = decodeString("");
	public static String _0X800401FAL = decodeString("");
	public static String _0X800401FBL = decodeString("");
	public static String _0X800401FCL = decodeString("");
	public static String _0X800401FDL = decodeString("");
	public static String _0X800401FEL = decodeString("");
	public static String _0X800401FFL = decodeString("");

	public static String _0X00040000L = decodeString("");
	public static String _0X00040001L = decodeString("");
	public static String _0X00040002L = decodeString("");
	public static String _0X00040100L = decodeString("");
	public static String _0X00040101L = decodeString("");
	public static String _0X00040102L = decodeString("");
	public static String _0X00040130L = decodeString("");
	public static String _0X00040140L = decodeString("");
	public static String _0X00040170L = decodeString("");
	public static String _0X00040171L = decodeString("");
	public static String _0X00040172L = decodeString("");
	public static String _0X00040180L = decodeString("");
	public static String _0X00040181L = decodeString("");
	public static String _0X00040182L = decodeString("");
	public static String _0X000401A0L = decodeString("");
	public static String _0X000401C0L = decodeString("");
	public static String _0X000401E2L = decodeString("");
	public static String _0X000401E4L = decodeString("");
	public static String _0X000401E5L = decodeString("");



   public static String _0X000401E6L = decodeString("");
   public static String _0X000401E7L = decodeString("");
   public static String _0X80080001L = decodeString("");
   public static String _0X80080002L = decodeString("");
   public static String _0X80080003L = decodeString("");
   public static String _0X80080004L = decodeString("");
   public static String _0X80080005L = decodeString("");
   public static String _0X80080006L = decodeString("");
   public static String _0X80080007L = decodeString("");
   public static String _0X80080008L = decodeString("");
   public static String _0X80080009L = decodeString("");
   public static String _0X80080010L = decodeString("");
   public static String _0X80080011L = decodeString("");
   public static String _0X00080012L = decodeString("");
   public static String _0X80020001L = decodeString("");
   public static String _0X80020003L = decodeString("");
   public static String _0X80020004L = decodeString("");
   public static String _0X80020005L = decodeString("");
   public static String _0X80020006L = decodeString("");
   public static String _0X80020007L = decodeString("");
   public static String _0X80020008L = decodeString("");
   public static String _0X80020009L = decodeString("");
   public static String _0X8002000AL = decodeString("");
   public static String _0X8002000BL = decodeString("");
   public static String _0X8002000CL = decodeString("");
   public static String _0X8002000DL = decodeString("");
   public static String _0X8002000EL = decodeString("");
   public static String _0X8002000FL = decodeString("");
   public static String _0X80020010L = decodeString("");
   public static String _0X80020011L = decodeString("");
   public static String _0X80028016L = decodeString("");
   public static String _0X80028018L = decodeString("");
   public static String _0X80028019L = decodeString("");
   public static String _0X8002801CL = decodeString("");
   public static String _0X8002801DL = decodeString("");
   public static String _0X80028027L = decodeString("");
   public static String _0X80028028L = decodeString("");
   public static String _0X80028029L = decodeString("");
   public static String _0X8002802AL = decodeString("");
   public static String _0X8002802BL = decodeString("");
   public static String _0X8002802CL = decodeString("");
   public static String _0X8002802DL = decodeString("");
   public static String _0X8002802EL = decodeString("");
   public static String _0X8002802FL = decodeString("");
   public static String _0X800288BDL = decodeString("");
   public static String _0X800288C5L = decodeString("");
   public static String _0X800288C6L = decodeString("");
   public static String _0X800288CFL = decodeString("");
   public static String _0X80028CA0L = decodeString("");
   public static String _0X80028CA1L = decodeString("");
   public static String _0X80028CA2L = decodeString("");
   public static String _0X80028CA3L = decodeString("");
   public static String _0X80029C4AL = decodeString("");
   public static String _0X80029C83L = decodeString("");
   public static String _0X80029C84L = decodeString("");
   public static String _0X80010001L = decodeString("");
   public static String _0X80010002L = decodeString("");
   public static String _0X80010003L = decodeString("");
   public static String _0X80010004L = decodeString("");
   public static String _0X80010005L = decodeString("");
   public static String _0X80010006L = decodeString("");
   public static String _0X80010007L = decodeString("");
   public static String _0X80010008L = decodeString("");
   public static String _0X80010009L = decodeString("");
   public static String _0X8001000AL = decodeString("");
   public static String _0X8001000BL = decodeString("");
   public static String _0X8001000CL = decodeString("");
   public static String _0X8001000DL = decodeString("");
   public static String _0X8001000EL = decodeString("");
   public static String _0X8001000FL = decodeString("");
   public static String _0X80010010L = decodeString("");
   public static String _0X80010011L = decodeString("");
   public static String _0X80010012L = decodeString("");
   public static String _0X80010100L = decodeString("");
   public static String _0X80010101L = decodeString("");
   public static String _0X80010102L = decodeString("");
   public static String _0X80010103L = decodeString("");
   public static String _0X80010104L = decodeString("");
   public static String _0X80010105L = decodeString("");
   public static String _0X80010106L = decodeString("");
   public static String _0X80010107L = decodeString("");
   public static String _0X80010108L = decodeString("");
   public static String _0X80010109L = decodeString("");
   public static String _0X8001010AL = decodeString("");
   public static String _0X8001010BL = decodeString("");
   public static String _0X8001010CL = decodeString("");
   public static String _0X8001010DL = decodeString("");
   public static String _0X8001010EL = decodeString("");
   public static String _0X8001010FL = decodeString("");
   public static String _0X80010110L = decodeString("");



	


	public static String _0X80010111L = decodeString("");
	public static String _0X80010112L = decodeString("");
	public static String _0X80010113L = decodeString("");
	public static String _0X80010114L = decodeString("");
	public static String _0X80010115L = decodeString("");
	public static String _0X80010116L = decodeString("");
	public static String _0X80010117L = decodeString("");
	public static String _0X80010118L = decodeString("");
	public static String _0X80010119L = decodeString("");
	public static String _0X8001011AL = decodeString("");
	public static String _0X8001011BL = decodeString("");
	public static String _0X8001011CL = decodeString("");
	public static String _0X8001011DL = decodeString("");
	public static String _0X8001FFFFL = decodeString("");
	public static String _0X80090001L = decodeString("");
	public static String _0X80090002L = decodeString("");
	public static String _0X80090003L = decodeString("");
	public static String _0X80090004L = decodeString("");
	public static String _0X80090005L = decodeString("");
	public static String _0X80090006L = decodeString("");
	public static String _0X80090007L = decodeString("");
	public static String _0X80090008L = decodeString("");
	public static String _0X80090009L = decodeString("");
	public static String _0X8009000AL = decodeString("");
	public static String _0X8009000BL = decodeString("");
	public static String _0X8009000CL = decodeString("");
	public static String _0X8009000DL = decodeString("");
	public static String _0X8009000EL = decodeString("");
	public static String _0X8009000FL = decodeString("");
	public static String _0X80090010L = decodeString("");
	public static String _0X80090011L = decodeString("");
	public static String _0X80090012L = decodeString("");
	public static String _0X80090013L = decodeString("");
	public static String _0X80090014L = decodeString("");
	public static String _0X80090015L = decodeString("");
	public static String _0X80090016L = decodeString("");
	public static String _0X80090017L = decodeString("");
	public static String _0X80090018L = decodeString("");
	public static String _0X80090019L = decodeString("");
	public static String _0X8009001AL = decodeString("");
	public static String _0X8009001BL = decodeString("");
	public static String _0X8009001CL = decodeString("");
	public static String _0X8009001DL = decodeString("");
	public static String _0X8009001EL = decodeString("");
	public static String _0X8009001FL = decodeString("");
	public static String _0X80090020L = decodeString("");
	public static String _0X80090021L = decodeString("");
	public static String _0X800B0001L = decodeString("");
	public static String _0X800B0002L = decodeString("");
	public static String _0X800B0003L = decodeString("");
	public static String _0X800B0004L = decodeString("");
	public static String _0X800B0005L = decodeString("");
	public static String _0X800B0006L = decodeString("");
	public static String _0X800B0007L = decodeString("");
	public static String _0X800B0008L = decodeString("");
	public static String _0X800B0009L = decodeString("");
	public static String _0X800B000AL = decodeString("");
	public static String _0X800B000BL = decodeString("");
	public static String _0X800B0100L = decodeString("");
	public static String _0X800B0101L = decodeString("");
	public static String _0X800B0102L = decodeString("");
	public static String _0X800B0103L = decodeString("");
	public static String _0X800B0104L = decodeString("");
	public static String _0X800B0105L = decodeString("");
	public static String _0X800B0106L = decodeString("");
	public static String _0X800B0107L = decodeString("");
	public static String _0X800B0108L = decodeString("");
	public static String _0X800B0109L = decodeString("");
	public static String _0X800B010AL = decodeString("");
	/**
	 * The named messages that follow are sorted alphabetically by field name. That order is only
	 * for reading, because each field is decoded at its own declaration and translation finds
	 * fields by reflection, not by position.
	 */
	public static String ADVISE_ON_AND_GAVE_EXCEPTION = decodeString("");
	public static String AFTER_OBJECT_NOT_FOUND = decodeString("");
	public static String ALL_LOCAL_PORTS_ARE_IN_USE = decodeString("");
	public static String ARGUMENT_NOT_COM_OBJECT = decodeString("");
	public static String ARGUMENT_NOT_REMOTE_OBJECT = decodeString("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED = decodeString("");
	public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decodeString("");
	public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED = decodeString("");
	public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY = decodeString("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR = decodeString("");
	public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION = decodeString("");
	public static String ATTEMPT_TO_CONVERT_DISPATCH_TO = decodeString("");
	public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ = decodeString("");

	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_ALL_OBJS_RELEASED = decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_RELEASED = decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE = decodeString("");
	public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY = decodeString("");
	public static String ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ = decodeString("");
	public static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD = decodeString("");
	public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER = decodeString("");
	public static String ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ = decodeString("");
	public static String ATTEMPT_TO_RELEASE_ALL_TWICE = decodeString("");
	public static String ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT = decodeString("");
	public static String ATTEMPT_TO_RELEASE_NON_EXISTENT = decodeString("");
	public static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES = decodeString("");
	public static String ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ = decodeString("");
	public static String ATTEMPT_TO_SET_NATIVE_MODE = decodeString("");
	public static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER = decodeString("");
	public static String ATTEMPT_TO_USE_ACTIVEX_IN_NON_NATIVE_MODE = decodeString("");
	public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE = decodeString("");
	public static String BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED = decodeString("");
	public static String BEFORE_OBJECT_NOT_FOUND = decodeString("");
	public static String CALL_METHOD_ON_NONEXISTANT_IPID = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_BIG_DEC = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_DATE = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_VT_TO = decodeString("");
	public static String CANNOT_CREATE_INTERNAL_LOG_FILE = decodeString("");
	public static String CANNOT_CREATE_LOG_FILE = decodeString("");
	public static String CANNOT_CREATE_VARIANT_FOR = decodeString("");
	public static String CANNOT_DISPLAY_THIS_OBJECT = decodeString("");
	public static String CANNOT_FIND_CLASS_TO_BUILD_RETURNED_ARRAY = decodeString("");
	public static String CANNOT_FIND_CONTEXT_FOR_IID = decodeString("");
	public static String CANNOT_FIND_INTERFACE_DESC_FOR_THUNK = decodeString("");
	public static String CANNOT_FIND_OBJECT_PROXY = decodeString("");
	public static String CANNOT_FIND_PROXY = decodeString("");
	public static String CANNOT_FIND_PROXY_EXCEPTION = decodeString("");
	public static String CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS = decodeString("");
	public static String CANNOT_GET_JVM_VERSION_INFO = decodeString("");
	public static String CANNOT_GET_LOCAL_HOST = decodeString("");
	public static String CANNOT_GET_LOCAL_HOST_ADDRESSES = decodeString("");
	public static String CANNOT_HANDLE_COM_TYPE = decodeString("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_ERROR = decodeString("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_EXCEPTION = decodeString("");
	public static String CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS = decodeString("");
	public static String CANNOT_MAP_MEMID_TO_MEMBER = decodeString("");
	public static String CANNOT_READ_OBJREFS = decodeString("");
	public static String CANNOT_READ_OBJREFS_LOG_MESSAGE = decodeString("");
	public static String CANNOT_READ_VT = decodeString("");
	public static String CANNOT_RECEIVE_CALLS = decodeString("");
	public static String CANNOT_SEND_WITH = decodeString("");
	public static String CANNOT_SUBSCRIBE_TO_EVENTS = decodeString("");
	public static String CANNOT_USE_COM_OBJS = decodeString("");
	public static String CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED = decodeString("");
	public static String CAN_ONLY_CONVERT_SINGLE_ELEMENT_STR_TO_CHARACTER = decodeString("");
	public static String CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO = decodeString("");
	public static String COM_INTERFACE_NOT_SUPPORTED = decodeString("");
	public static String COM_OBJ_REFERENCE_VIA_IID = decodeString("");
	public static String COM_VERSION_NOT_INITIALIZED = decodeString("");
	public static String COM_VERSION_NOT_INITIALIZED_IN_RPC = decodeString("");
	public static String CONFIG_BANNER = decodeString("");
	public static String CONNECTION_LISTENER_REJECTED_CONNECTION = decodeString("");
	public static String CONNECTION_POINT_CONTAINER_NOT_DEFINED = decodeString("");
	public static String COOKIE_NOT_DEFINED = decodeString("");
	public static String CREATE_INSTANCE_FAILED = decodeString("");
	public static String CREATE_INSTANCE_EXCEPTION = decodeString("");
	public static String CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID = decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_SEND = decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE = decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE_2 = decodeString("");
	public static String DELIBERATE_EXCEPTION = decodeString("");

    public static String DELIBERATE_EXCEPTION_TO_PRINT_STACK_TRACE = decodeString("");
    public static String DO_NOT_KNOW_HOW_TO_MARSHAL = decodeString("");
    public static String DOMAIN_USER_PASSWORD_INCORRECT = decodeString("");
    public static String ELEMENT_IN_DATE_ARRAY_IS_NULL = decodeString("");
    public static String ERROR_ACTIVATING = decodeString("");
    public static String ERROR_ATTEMPTING_TO_REM_ADD_REF = decodeString("");
    public static String ERROR_CALLING_INITIALIZE_COM = decodeString("");
    public static String ERROR_CLOSING_ALL_CONNECTIONS = decodeString("");
    public static String ERROR_GETTING_PARAMETERS = decodeString("");
    public static String ERROR_INITIALISING_NATIVE_AUTH_SERVICES = decodeString("");
    public static String ERROR_PERFORMING_INITIAL_COMPLEX_PING = decodeString("");
    public static String ERROR_PERFORMING_SIMPLE_PING = decodeString("");
    public static String ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING = decodeString("");
    public static String ERROR_READING_CUSTOM_MARSHALLED_IRECORDINFO = decodeString("");
    public static String ERROR_RELEASING_ALL_OBJ_REFS = decodeString("");
    public static String ERROR_RELEASING_BATCHED_OBJ_REFS = decodeString("");
    public static String ERROR_USING_INTROSPECTION_ON = decodeString("");
    public static String EXCEPTION_INVOKING_MEMBER = decodeString("");
    public static String EXCEPTION_RELEASING_NATIVE_OBJ_REF = decodeString("");
    public static String EXCEPTION_START_OXID_RESOLVER = decodeString("");
    public static String EXPECTED_ACCEPTANCE_BUT_GOT = decodeString("");
    public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT = decodeString("");
    public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT_WHEN_CHANGING_CONTEXT = decodeString("");
    public static String EXPECTED_BIND_BUT_GOT = decodeString("");
    public static String EXPECTED_BIND_ACK_BUT_GOT = decodeString("");
    public static String EXPECTED_BIND_ACK_BUT_RECEIVED_PDU = decodeString("");
    public static String EXPECTED_REQUEST_BUT_GOT = decodeString("");
    public static String EXPECTED_RESPONSE_BUT_GOT = decodeString("");
    public static String EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT = decodeString("");
    public static String FAILED_TO_CONNECT_TO_HOST = decodeString("");
    public static String FAILED_TO_GET_DRAWING_SURFACE_INFO = decodeString("");
    public static String FAILED_TO_INITIALIZE_NATIVE_CODE_INVOCATION = decodeString("");
    public static String FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY = decodeString("");
    public static String FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY = decodeString("");
    public static String FAILED_TO_RELEASE = decodeString("");
    public static String FIELD_NOT_FOUND_IN_STRUCT_CLASS = decodeString("");
    public static String FIND_CONNECTION_POINT_FAILED_ON = decodeString("");
    public static String FORWARD_DECLARED_ALL_TYPES_DEFINED = decodeString("");
    public static String GET_NONEXISTENT_PORT_FROM_STRING_BINDING = decodeString("");
    public static String HOST_NAME_AND_PORT_NUMBER_MISSING = decodeString("");
    public static String HOST_UNRECOGNIZED = decodeString("");
    public static String ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED = decodeString("");
    public static String ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED = decodeString("");
    public static String ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED = decodeString("");
    public static String IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED = decodeString("");
    public static String IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER = decodeString("");
    public static String IDISPATCH_INVOKE_ATTEMPT_ON_INVALID_MEMID = decodeString("");
    public static String IDISPATCH_INVOKE_ERROR_IN_RESPONSE = decodeString("");
    public static String IDISPATCH_INVOKE_FOR_AN_EVENT = decodeString("");
    public static String IDISPATCH_INVOKE_GOT_ATTEMPT_TO_INVOKE_MEMBER = decodeString("");
    public static String IDISPATCH_INVOKE_MEMBER_NOT_FOUND = decodeString("");
    public static String IDISPATCH_INVOKE_NO_MEMBER_WITH_ID = decodeString("");
    public static String IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED = decodeString("");
    public static String IF_JAVA_VER_1_4_PUT_JRE_BIN_ON_SYS_PATH = decodeString("");
    public static String IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED = decodeString("");
    public static String IOXID_RESOLVER_NO_DUAL_STRING_ARRAY = decodeString("");
    public static String IREM_UNKNOWN_IID_NOT_SUPPORTED = decodeString("");
    public static String IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID = decodeString("");
    public static String IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID = decodeString("");
    public static String ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");
    public static String ITYPE_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");
    public static String INCOMPATIBLE_VERSIONS_FOR_DISPATCH = decodeString("");
    public static String INITIALIZE_FAILED = decodeString("");
    public static String INITIALIZING_AUTH_EXCEPTION = decodeString("");
    public static String INSTANCIATE_CLASS_IN_UNREGISTERED_JVM = decodeString("");
    public static String INTERFACE_DESC_EXCEPTION = decodeString("");



  public static String INTERFACE_DESC_ERROR_RESOLVING_TARGET_CLASS = decodeString("");
  public static String INTERFACE_DESC_ERROR_RESOLVING_WRAPPER_CLASS = decodeString("");
  public static String INTERFACE_DESC_INTERNAL_ERROR = decodeString("");
  public static String INTERFACE_IS_NULL = decodeString("");
  public static String INTERFACE_NOT_SUPPORTED = decodeString("");
  public static String INTERNAL_ERROR_ON = decodeString("");
  public static String INTERNAL_VERSION = decodeString("");
  public static String INVALID_LICENSE = decodeString("");
  public static String INVALID_NAME = decodeString("");
  public static String INVALID_RESPONSE_TO_NEGOTIATE_REQUEST = decodeString("");
  public static String INVALID_USE_OF_NULL_AUTH = decodeString("");
  public static String INVOKE = decodeString("");
  public static String INVOKING_METHOD_ON_OBJECT_OF_TYPE = decodeString("");
  public static String IO_EXCEPTION_READING_FROM_SOCKET = decodeString("");
  public static String IS = decodeString("");
  public static String JAVA_CLASS_NOT_SPECIFIED = decodeString("");
  public static String KEY_CANNOT_BE_SPECIFIED = decodeString("");
  public static String LICENSE = decodeString("");
  public static String LOG_IMMEDIATELY_INVALID_LOG_LEVEL = decodeString("");
  public static String MARSHALLER_CANNOT_GET_FIELD = decodeString("");
  public static String MARSHALLER_CANNOT_SET_FIELD = decodeString("");
  public static String MARSHALLER_CANNOT_SET_VALUE = decodeString("");
  public static String METHOD_CANNOT_USE_IN_DCOM_MODE = decodeString("");
  public static String MISMATCH_GETTING_VT = decodeString("");
  public static String MISMATCH_GETTING_VT_VARIANT = decodeString("");
  public static String MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED = decodeString("");
  public static String NATIVE_OBJECT_REF_VIA_IID = decodeString("");
  public static String NBT_SESSION_REQUEST_FAILED = decodeString("");
  public static String NEGOTIATE_REQUEST_FAILED = decodeString("");
  public static String NO_AUTHENTICATION = decodeString("");
  public static String NON_DISPATCH_METHOD_INVOKED = decodeString("");
  public static String NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER = decodeString("");
  public static String NO_PPCP_IN_RESPONSE = decodeString("");
  public static String NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS = decodeString("");
  public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT = decodeString("");
  public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT = decodeString("");
  public static String NO_QI_RESULT = decodeString("");
  public static String NO_QI_RESULTS_IN_RESPONSE = decodeString("");
  public static String NO_SUCH_METHOD = decodeString("");
  public static String NO_SUCH_PROPERTY = decodeString("");
  public static String NOT_ENOUGH_DATA_IN_PDU = decodeString("");
  public static String OBJECT_EXPORTER_IPID_IS = decodeString("");
  public static String OBJECT_IS_NOT_REMOTE_OBJECT = decodeString("");
  public static String OBJECT_NOT_FOUND = decodeString("");
  public static String OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT = decodeString("");
  public static String OBJ_REF_MEOW_NOT_FOUND = decodeString("");
  public static String OBJREF_SIG_NOT_FOUND = decodeString("");
  public static String PARAMETER_IS_NULL = decodeString("");
  public static String PARAMETER_MUST_BE_ONE_ELEMENT_ARRAY = decodeString("");
  public static String PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY = decodeString("");
  public static String PARAMETER_NOT_A_NUMBER = decodeString("");
  public static String PARAMETER_SHOULD_NOT_BE_NULL = decodeString("");
  public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED = decodeString("");
  public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED_WITH_VT = decodeString("");
  public static String PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER = decodeString("");
  public static String PDU_HEADER_LARGER_THAN_BODY = decodeString("");
  public static String PING_CHECKER_HAS_DIED = decodeString("");
  public static String PRODUCT_NAME = decodeString("");
  public static String PRODUCT_VERSION_IS = decodeString("");
  public static String PROXY_NOT_FOUND_OR_NOT_CREATED = decodeString("");
  public static String RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID = decodeString("");
  public static String RECEIVED_A_REQUEST_WITH_NO_IPID = decodeString("");
  public static String RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD = decodeString("");
  public static String RECEIVED_ON = decodeString("");
  public static String REDUCED_LOGGING = decodeString("");
  public static String RELEASER_GOT_EXCEPTION = decodeString("");
  public static String REM_OBJECT_EXPORTER_TO_STRING = decodeString("");
  public static String REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER = decodeString("");
  public static String REM_OXID_RESOLVER_TO_STRING = decodeString("");
  public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = decodeString("");
  public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID = decodeString("");
  public static String REQUEST_RECEIVED_ON_UNKNOWN_SET = decodeString("");
  public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = decodeString("");



    /**
     * The call wraps onto a second line, which changes only the layout. The argument is still a
     * single literal handed to decodeString.
     */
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

    /**
     * Last String field before the translator and the static block. The translator initializer
     * then runs: it loads two classes through loadClass, caching them in resourceClass and
     * translateClass, and casts what Manager.get returns for them to Translate. A non-null result
     * of another type would throw ClassCastException during class initialization.
     */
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
    static Class translateClass;

    // Replace each static string field with its translation.
    static {
        // Runs after every field initializer above, the translator's included, because static
        // initializers execute in textual order. When translator is null, every field keeps its
        // decoded text. The if has no braces and guards the whole try statement.
        if (translator != null)
            try
            {
                // Reuses the class cached during the translator's setup when that lookup already
                // ran, and loads it otherwise. loadClass reports a missing class as
                // NoClassDefFoundError, an Error rather than an Exception, so that failure passes
                // straight through the catch below instead of being wrapped.
                Class cls = (resourceClass != null)
                    ? resourceClass
                    : (resourceClass = loadClass(decodeString("")));
                // getDeclaredFields returns fields of every access level declared directly in that
                // class, but none it inherits. Fields of other types, such as Class or Translate
                // fields, come along too and are filtered out below.
                Field field[] = cls.getDeclaredFields();
                // Each field is visited once. The block runs once per initialization of this
                // class, so textOf is asked about each name once per run.
                for (int i = 0; i < field.length; i++)
                {
                    // getName gives the simple field name with no class prefix, so the first key
                    // is ROOT_VERSION, not a qualified name.
                    String name = field[ i ].getName();
                    // get(null) reads a static field. On an instance field it throws
                    // NullPointerException, and on a field this class may not access it throws
                    // IllegalAccessException; either one ends the whole pass through the catch
                    // below.
                    Object obj = field[ i ].get(null);
                    // instanceof is false for null, so a String field that holds null is skipped
                    // rather than passed to textOf. Fields of other types are never written.
                    if (obj instanceof String)
                    {
                        String text = (String)obj;
                        // The translator receives the pair of field name and current text, for
                        // example ROOT_VERSION with its decoded value. Whatever textOf returns is
                        // stored as it is, and the earlier value is not kept anywhere.
                        field[ i ].set(null, translator.textOf(name, text));
                    }
                }
            }
            catch(Exception e) {
                // Any exception from reflection or from textOf is rethrown unchecked. The JVM
                // reports that as ExceptionInInitializerError, and every later use of the class
                // then fails with NoClassDefFoundError for the rest of the run. The exception is
                // appended through its toString.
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
            // MessageFormat.format takes varargs, so a lone Object is wrapped in a one-element
            // array. An Object[] arriving through this Object parameter is used as the argument
            // array itself. For example, translate("Host {0}", (Object) "alpha") returns Host
            // alpha.
            return MessageFormat.format(format, obj);
        }
        catch (Exception e) {
            // The retry uses the same pattern with an empty-string argument, so it recovers only
            // from failures caused by the argument. A malformed pattern, or a subformat such as
            // {0,number} that cannot format a String, throws again from inside this catch and
            // reaches the caller.
            String obj0 = new String("");
            return MessageFormat.format(format, new Object[] { obj0 });
        }
    }

    /**
     * The boolean is boxed and written through its toString, so {0} becomes true or false. Unlike
     * the single-Object overload, this overload and the ones below have no retry, and any
     * formatting exception goes straight to the caller.
     */
    public static String translate(String format, boolean i) {
        return MessageFormat.format(format, new Object[] { new Boolean(i) });
    }

    /**
     * An Integer argument is written with the default locale's number format. translate("{0}
     * items", 1234) therefore gives 1,234 items under an English locale, not 1234.
     */
    public static String translate(String format, int i) {
        return MessageFormat.format(format, new Object[] { new Integer(i) });
    }

    /**
     * Both ints are boxed in order, so {0} takes i and {1} takes j; translate("{0} of {1}", 3, 7)
     * yields 3 of 7. Each is written with the locale's number format, as in the single-int
     * overload.
     */
    public static String translate(String format, int i, int j) {
        return MessageFormat.format(format, new Object[] { new Integer(i), new Integer(j) });
    }

    /**
     * Arguments fill {0} and {1} in order. A pattern that names only {0} ignores obj2, and a
     * pattern naming {2} gets the literal text {2} in its output, since MessageFormat writes a
     * placeholder back unchanged when no argument exists for its index.
     */
    public static String translate(String format, Object obj1, Object obj2) {
        return MessageFormat.format(format, new Object[] { obj1, obj2 });
    }

    /**
     * The array is the whole argument list, and index n in the pattern reads objs[n]. An argument
     * whose static type is Object[] or String[] resolves to this overload, not the Object one, so
     * it gets no retry on failure.
     */
    public static String translate(String format, Object[] objs) {
        return MessageFormat.format(format, objs);
    }

    /**
     * Static field initializers may not throw checked exceptions. Turning ClassNotFoundException
     * into an unchecked NoClassDefFoundError is what lets the translator initializer call this
     * method without a try.
     */
    static Class loadClass(String name) {
        try {
            // Class.forName resolves the name through this class's own class loader and
            // initializes the named class before returning it.
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Only the message of the original exception is carried over, and its stack trace is
            // dropped from the new error.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Each character is XORed with a seed chosen by its index modulo 5: 0x2a, 0x3c, 0x69, 0x5a and
     * 0x69 for remainders 0 to 4, so the cycle repeats every five characters. Index 7 leaves
     * remainder 2 and uses 0x69. A character 'A' (0x41) at index 0 becomes 0x41 ^ 0x2a = 0x6b,
     * which is 'k'. Applying the method twice restores the input.
     */
    private static String decodeString(String enc) {
        // toCharArray yields a fresh array, so the loop rewrites it in place without touching the
        // input string, and the output has exactly the input's length.
        char[] enca = enc.toCharArray();
        int encl = enca.length;
        for (int i = 0; i < encl; i++) {
            int seed;
            // i is never negative, so i % 5 is always 0 through 4. Case 2 shares its label with
            // default, and remainders 2 and 4 both use the seed 0x69.
            switch (i % 5){
                case 0: seed = 0x2a; break;
                case 1: seed = 0x3c; break;
                case 3: seed = 0x5a; break;
                case 4: seed = 0x69; break;
                case 2: default: seed = 0x69;
            }
            // Every seed is below 0x80, so the XOR changes only the low seven bits. A character
            // outside ASCII keeps its high bits and maps to another character within the same
            // block of 128.
            enca[i] = (char)(enca[i]^seed);
        }
        // The String(char[]) constructor copies the array, so the returned string does not depend
        // on enca after this point.
        return new String(enca);
    }
}
