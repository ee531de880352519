package com.lantelio.jintegra;

class ErrorMessages
{

	static Class		resourceClass;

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

}
