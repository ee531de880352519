package com.dorrotor.license;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;

import net.n3.nanoxml.m;
import net.n3.nanoxml.q;

class JintegraLicParser
  implements LicenseCheck
{
  private JintegraCrypto crypto = null;
  private String productKey = "";
  private String licenseInfo = "";
  // true until the license data has been loaded once
  private static boolean parsed = true;
  
  protected JintegraLicParser() {}
  
  private void parse(String xmlVersion, InputStream in)
  {
    try
    {
      net.n3.nanoxml.g parser = q.a();
      parser.a(m.a(xmlVersion, in));
      net.n3.nanoxml.e data = (net.n3.nanoxml.e)parser.e();
      
      Enumeration elements = data.e();
      while (elements.hasMoreElements())
      {
        net.n3.nanoxml.e ele = (net.n3.nanoxml.e)elements.nextElement();
        if (ele.c().equals(xorDecode("")))
        {
          productKey = ele.o();
          initCrypto(productKey);
        }
        if (ele.c().equals(xorDecode("")))
        {
          licenseInfo = ele.o();
          JintegraHelpers.register(licenseInfo);
        }
        if (ele.c().equals(xorDecode("")))
        {
          Enumeration elements1 = ele.e();
          while (elements1.hasMoreElements())
          {
            net.n3.nanoxml.e ele1 = (net.n3.nanoxml.e)elements1.nextElement();
            if (ele1.c().equals(xorDecode("")))
            {
              storeEntry(ele1.o(), ele1.e(xorDecode(""), ""));
            }
            if (ele1.c().equals(xorDecode("")))
            {
              String temp = crypto.decrypt(ele1.o());
              JintegraHelpers.serializedData = com.dorrotor.license.Acme.Crypto.a.a(com.dorrotor.license.Acme.Crypto.a.b(temp));
            }
            if (ele1.c().equals(xorDecode("")))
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
  
  protected void load(String xmlVersion, InputStream in)
  {
    try
    {
      if (parsed)
      {
        parse(xmlVersion, in);
        parsed = false;
      }
    }
    catch (Exception e)
    {
      JintegraHelpers.logError(e);
      throw new LicenseException(xorDecode(""));
    }
  }
  
  private void parseProducts(net.n3.nanoxml.e root)
  {
    try
    {
      SecureVector credentials = new SecureVector();
      
      Enumeration elements = root.e();
      while (elements.hasMoreElements())
      {
        net.n3.nanoxml.e nextElement = (net.n3.nanoxml.e)elements.nextElement();
        
        if (nextElement.c().equals(xorDecode("")))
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
  
  private void readAttributes(net.n3.nanoxml.e ele, JintegraProductSpecificLicenseImpl imp)
  {
    String pid = ele.e(xorDecode(""), "");String custid = ele
      .e(xorDecode(""), "");
    imp.productId = pid;
    imp.customerName = custid;
  }
  

  private void readCredentials(net.n3.nanoxml.e ele, JintegraProductSpecificLicenseImpl imp)
  {
    Enumeration elements = ele.e();
    
    while (elements.hasMoreElements())
    {
      net.n3.nanoxml.e credential = (net.n3.nanoxml.e)elements.nextElement();
      if (credential.c().equals(xorDecode("")))
      {
        String cr = credential.o();
        imp.parseLine(crypto.decrypt(cr));
      }
    }
  }
  
  private void readLimits(net.n3.nanoxml.e ele, JintegraProductSpecificLicenseImpl imp)
  {
    Enumeration elements = ele.e();
    
    while (elements.hasMoreElements())
    {
      net.n3.nanoxml.e limit = (net.n3.nanoxml.e)elements.nextElement();
      if (limit.c().equals(xorDecode("")))
      {
        String ll = limit.o();ll = crypto.decrypt(ll);
        imp.licenseKey = ll;
      }
      if (limit.c().equals(xorDecode("")))
      {
        String ls = limit.o();ls = crypto.decrypt(ls);
        imp.licenseSignature = ls;
      }
    }
  }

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
