/*
 * Reads an XML license document, decrypts its values and publishes the results as shared state for
 * the rest of the license code. load runs parse at most once per JVM, since the static parsed flag
 * is cleared only after a successful parse. parse walks the top-level children: the product key
 * element builds the JintegraCrypto instance, and the nested section then decrypts entries,
 * serialized data and product records with it. Results go to Container and JintegraHelpers, not to
 * return values. Any failure is logged and rethrown as LicenseException.
 */
package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLParserFactory;

class JintegraLicParser
  implements LicenseCheck
{
  private JintegraCrypto crypto = null;
  private String productKey = "";
  private String licenseInfo = "";
  // true until the license data has been loaded once
  private static boolean parsed = true;
  
  protected JintegraLicParser() {}
  
  /**
   * The product key element must come before any element whose content is decrypted, because
   * crypto stays null until initCrypto runs. If that order is broken, the NullPointerException is
   * caught below and reported as a LicenseException. An element matching more than one name check
   * is handled by each of them.
   */
  private void parse(String url, InputStream in)
  {
    try
    {
      IXMLParser parser = XMLParserFactory.createDefaultXMLParser();
      IXMLReader reader = new StdXMLReader(in);
      reader.setSystemID(url);
      parser.setReader(reader);
      IXMLElement data = (IXMLElement)parser.parse();
      
      Enumeration elements = data.enumerateChildren();
      while (elements.hasMoreElements())
      {
        IXMLElement ele = (IXMLElement)elements.nextElement();
        if (ele.getName().equals(xorDecode("")))
        {
          productKey = ele.getContent();
          initCrypto(productKey);
        }
        if (ele.getName().equals(xorDecode("")))
        {
          licenseInfo = ele.getContent();
          JintegraHelpers.register(licenseInfo);
        }
        if (ele.getName().equals(xorDecode("")))
        {
          Enumeration elements1 = ele.enumerateChildren();
          while (elements1.hasMoreElements())
          {
            IXMLElement ele1 = (IXMLElement)elements1.nextElement();
            if (ele1.getName().equals(xorDecode("")))
            {
              storeEntry(ele1.getContent(), ele1.getAttribute(xorDecode(""), ""));
            }
            if (ele1.getName().equals(xorDecode("")))
            {
              String temp = crypto.decrypt(ele1.getContent());
              // The decrypted text goes through b and then a of Acme.Crypto.a before it is stored
              // in the shared static field.
              JintegraHelpers.serializedData = com.dorrotor.license.Acme.Crypto.a.a(com.dorrotor.license.Acme.Crypto.a.b(temp));
            }
            if (ele1.getName().equals(xorDecode("")))
            {
              parseProducts(ele1);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      JintegraHelpers.logError(e);
      throw new LicenseException(xorDecode(""));
    }
  }
  
  protected void load(String url, InputStream in)
  {
    try
    {
      // The flag is static, so once any instance has parsed successfully, later calls on every
      // instance return without reading the stream. If parse throws, the flag stays true and the
      // next call tries again.
      if (parsed)
      {
        parse(url, in);
        parsed = false;
      }
    }
    catch (Exception e)
    {
      JintegraHelpers.logError(e);
      throw new LicenseException(xorDecode(""));
    }
  }
  
  /**
   * Each matching product element yields one license object, seeded with the product key and
   * license info read earlier, so those elements must precede this section in the document. The
   * whole collection is stored under a single Container key, so a later call replaces the earlier
   * set.
   */
  private void parseProducts(IXMLElement root)
  {
    try
    {
      SecureVector credentials = new SecureVector();
      
      Enumeration elements = root.enumerateChildren();
      while (elements.hasMoreElements())
      {
        IXMLElement nextElement = (IXMLElement)elements.nextElement();
        
        if (nextElement.getName().equals(xorDecode("")))
        {
          JintegraProductSpecificLicenseImpl product = new JintegraProductSpecificLicenseImpl();
          product.productVersion = productKey;
          product.vendorName = licenseInfo;
          readAttributes(nextElement, product);
          readCredentials(nextElement, product);
          readLimits(nextElement, product);
          credentials.addItem(this, product);
        }
      }
      Container.put(xorDecode(""), credentials);
    }
    catch (Exception e)
    {
      JintegraHelpers.logError(e);
      throw new LicenseException(xorDecode(""));
    }
  }
  
  /**
   * The key is always decrypted. The value is decrypted only when it is non-empty, so an empty
   * class list is stored as it is.
   */
  private void storeEntry(String key, String value)
  {
    key = crypto.decrypt(key);
    String encryptedClassList = value;
    if (!encryptedClassList.equals("")) {
      encryptedClassList = crypto.decrypt(value);
    }
    LicenseEntry pcratio = new LicenseEntry();
    StringTokenizer sst = new StringTokenizer(key, "");
    int i = 1;
    // The first token becomes provider and the second becomes name, and later tokens are ignored.
    // When the tokens run out, the entry is completed and stored. A key with no tokens still
    // stores an entry that holds only the class list.
    for (;;)
    {
      String tmp = "";
      if (sst.hasMoreTokens()) { tmp = sst.nextToken();
      } else {
        pcratio.classList = encryptedClassList;
        Container.put(xorDecode(""), pcratio);
        return;
      }
      if (i == 1) {
        pcratio.provider = tmp;
      } else if (i == 2) {
        pcratio.name = tmp;
      }
      i++;
    }
  }
  
  // The crypto key is built from the stored constants followed by the product key
  private void initCrypto(String version)
  {
    JintegraConstants constants = new JintegraConstants();
    
    StringBuffer sb = new StringBuffer();
    sb.append(constants.lookup(xorDecode(""), this)).append(constants.lookup(xorDecode(""), this)).append(constants.lookup(xorDecode(""), this)).append(constants.lookup(xorDecode(""), this)).append(constants.lookup(xorDecode(""), this)).append(constants.lookup(xorDecode(""), this)).append(constants.lookup(xorDecode(""), this)).append(xorDecode(""))
      .append(version);
    crypto = new JintegraCrypto(sb.toString());
  }
  
  /**
   * Missing attributes default to the empty string rather than null.
   */
  private void readAttributes(IXMLElement ele, JintegraProductSpecificLicenseImpl imp)
  {
    String pid = ele.getAttribute(xorDecode(""), "");String custid = ele
      .getAttribute(xorDecode(""), "");
    imp.productId = pid;
    imp.customerName = custid;
  }
  

  private void readCredentials(IXMLElement ele, JintegraProductSpecificLicenseImpl imp)
  {
    Enumeration elements = ele.enumerateChildren();
    
    while (elements.hasMoreElements())
    {
      IXMLElement credential = (IXMLElement)elements.nextElement();
      if (credential.getName().equals(xorDecode("")))
      {
        String cr = credential.getContent();
        // Every matching child is decrypted and passed to parseLine in document order, so one
        // product can take several credential lines.
        imp.parseLine(crypto.decrypt(cr));
      }
    }
  }
  
  private void readLimits(IXMLElement ele, JintegraProductSpecificLicenseImpl imp)
  {
    Enumeration elements = ele.enumerateChildren();
    
    while (elements.hasMoreElements())
    {
      IXMLElement limit = (IXMLElement)elements.nextElement();
      // If several children match, the last one wins, because each match overwrites the field.
      if (limit.getName().equals(xorDecode("")))
      {
        String ll = limit.getContent();ll = crypto.decrypt(ll);
        imp.licenseKey = ll;
      }
      if (limit.getName().equals(xorDecode("")))
      {
        String ls = limit.getContent();ls = crypto.decrypt(ls);
        imp.licenseSignature = ls;
      }
    }
  }

  /**
   * XORs each char with a five-value key that repeats by position: index 0 uses 122, and index 6
   * uses 48, because 6 % 5 is 1. XOR undoes itself, so running the method twice returns the input
   * unchanged.
   */
  private static String xorDecode(String s)
  {
    char[] charArray = s.toCharArray();
    
    for (int i = 0; i < charArray.length; i++)
    {
      int temp;
      
      switch (i % 5)
      {
      case 0: 
        temp = 122;
        charArray[i] = ((char)(charArray[i] ^ temp));
        break;
      case 1: 
        temp = 48;
        charArray[i] = ((char)(charArray[i] ^ temp));
        break;
      case 2: 
        temp = 102;
        charArray[i] = ((char)(charArray[i] ^ temp));
        break;
      case 3: 
        temp = 126;
        charArray[i] = ((char)(charArray[i] ^ temp));
        break;
      default: 
        temp = 1;
        charArray[i] = ((char)(charArray[i] ^ temp));
      }
      
    }
    
    return new String(charArray);
  }
}
