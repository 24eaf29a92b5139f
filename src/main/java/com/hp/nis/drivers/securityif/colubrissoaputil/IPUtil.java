/*
 * Computes the network address of a dotted-quad address under a dotted-quad mask. Each octet is
 * turned into an 8-character binary string, and address bits are copied while the mask bits are
 * leading ones. From the first 0 in the mask onwards, the result is zeroed and the address bits go
 * to a host part instead. The host part is only printed. Each octet and the result are printed to
 * standard output.
 */
package com.hp.nis.drivers.securityif.colubrissoaputil;

import java.util.StringTokenizer;

public class IPUtil
{
  public IPUtil()
  {
  }

  // Returns the network part of ipAddr under ipMask; an address or mask
  // that is not in dotted-quad form is returned unchanged.
  public String extractNetwork(String ipAddr, String ipMask)
  {
    String [] strIPAddress =new String [4];
    String [] strSubAddress =new String [4];
    String[] strNetworkAddress =
                {"0","0","0","0"};
    String[] strHostAddress=
                {"0","0","0","0"};
    StringTokenizer strinTokens = new StringTokenizer(ipAddr, ".");
    int intLength = strinTokens.countTokens();
    int token = 0;
    if (intLength == 4)
    {
      while (strinTokens.hasMoreTokens())
      {
        strIPAddress[token++] = strinTokens.nextToken();
      }
    }
    else
    {
      return ipAddr;
    }
    strinTokens = new StringTokenizer (ipMask, ".");
    intLength = strinTokens.countTokens();
    token = 0;
    if (intLength == 4)
    {
      while (strinTokens.hasMoreTokens())
        strSubAddress[token++] = strinTokens.nextToken();
    }
    else
    {
      return ipMask;
    }

    String[] strIP = new String[4];
    String[] strSub = new String[4];
    for (int section = 0; section < 4; section++)
    {
      // A non-numeric octet throws NumberFormatException from Integer.parseInt. An octet above 255
      // yields more than eight digits, and only the first eight are read below.
      strIP[section] = decimalToBinary(strIPAddress[section]);
      strSub[section] = decimalToBinary(strSubAddress[section]);
    }

    // decimalToBinary already pads to eight characters, so these calls leave the strings
    // unchanged.
    strIP = addPadding(strIP);
    strSub = addPadding(strSub);

    String[] strNetwork = new String[4];
    String[] strHost = new String[4];
    // Once set, this flag stays true across later octets, so every bit after the first 0 in the
    // mask is treated as host. For example, an address octet of 200 (11001000) under a mask octet
    // of 240 (11110000) gives 11000000, which is 192.
    boolean endOfNetwork = false;

    for (int section = 0; section < 4; section++)
    {
      strNetwork[section] = "";
      strHost[section] = "";
      for (int bit = 0; bit < 8; bit++)
      {
        if (endOfNetwork)
        {
          strNetwork[section] += "0";
          strHost[section] += strIP[section].charAt(bit);
        }
        else
        {
          if (strSub[section].charAt(bit) == '1')
          {
            strNetwork[section] += strIP[section].charAt(bit);
            strHost[section] += "0";
          }
          else
          {
            endOfNetwork = true;
            strNetwork[section] += "0";
            strHost[section] += strIP[section].charAt(bit);
          }
        }
      }
    }

    for (int section = 0; section < 4; section++)
    {
      strNetworkAddress[section] = binaryToDecimal(strNetwork[section]);
      System.out.println("strNetworkAddress " + strNetworkAddress[section]);
      strHostAddress[section] = binaryToDecimal(strHost[section]);
      System.out.println("strHostAddress " + strHostAddress[section]);
    }
    // Joins the four octets with dots, adding no dot after the last one.
    StringBuffer origNetworkPart = new StringBuffer("");
    for (int section = 0; section < 4; section++)
    {
      origNetworkPart.append(strNetworkAddress[section]);
      if (section != 3) {
        origNetworkPart.append(".");
      }
    }
    System.out.println("Returning " + origNetworkPart);
    return origNetworkPart.toString();

  }

  private String[] addPadding (String[] strCurrentAddress)
  {
    for (int section = 0; section < 4; section++)
      strCurrentAddress[section] = addPadding2(strCurrentAddress[section]);
    return strCurrentAddress;
  }

  private String addPadding2 (String strCurrentAddressSection)
  {
    for (int padding = (8 - strCurrentAddressSection.length()); padding > 0; padding--)
      strCurrentAddressSection = "0" + strCurrentAddressSection;
    return strCurrentAddressSection;
  }

  /**
   * Collects remainders of repeated division by 2, least significant bit first, then left-pads
   * with zeros and appends the digits in reverse. For example, 6 gives "011", which becomes
   * "00000110"; 0 skips the loop and gives "00000000".
   */
  private String decimalToBinary (String strDec)
  {
    int decNum = Integer.parseInt(strDec);
    int length = 0;
    String strBinNum = "";
    String answer = "";
    while (decNum != 0)
    {
      if (decNum > 1)
      {
        strBinNum += Integer.toString(decNum%2);
        decNum = decNum/2;
      }
      else
      {
        strBinNum += Integer.toString(decNum);
        decNum = 0;
      }
    }
    length = strBinNum.length();
    for (int padding = (8 - length); padding > 0; padding--)
      answer += "0";
    for (int i = length; i > 0; i--)
      answer += strBinNum.charAt(i-1);
    return answer;
  }

  /**
   * Reads the eight characters from right to left with weights 1, 2, 4, and so on up to 128; for
   * example, "11000000" gives 192.
   */
  private String binaryToDecimal (String strBin)
  {
    for (int padding = (8 - strBin.length()); padding > 0; padding--)
      strBin = "0" + strBin;
    int counter = 1;
    int decNum = 0;
    for (int bit = 7; bit >= 0; bit--)
    {
      if (strBin.charAt(bit ) == '1') decNum += counter;
      counter *= 2;
    }
    return ("" + decNum);
  }
}
