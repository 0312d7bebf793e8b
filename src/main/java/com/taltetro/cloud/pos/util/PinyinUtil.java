/*
 * Builds lowercase pinyin initials for text, producing one piece for each char of the input. Each
 * char is encoded as GB2312 and its bytes are read back through ISO8859-1, so the two byte values
 * can form an area/position code. That code is looked up in the paired boundaries and initials
 * tables. Chars outside the table's range come back as themselves or as the first char of their
 * round trip.
 */
package com.taltetro.cloud.pos.util;

import java.io.UnsupportedEncodingException;

public final class PinyinUtil
{
  public static String toInitials(String text)
  {
    String result = "";
    // Null, empty or all-whitespace input returns ""; whitespace chars inside other text get ""
    // from firstLetter and are dropped.
    if ((text != null) && (text.trim().length() != 0))
    {
      result = "";
      for (int i = 0; i < text.length(); i++)
        result = result + firstLetter(text.substring(i, i + 1));
    }
    return result;
  }

  /**
   * Decodes the text's bytes in one charset as another; if a charset is unsupported, the input is
   * returned unchanged.
   */
  private static String CStringToUString(String text, String fromCharset, String toCharset)
  {
    String result = text;
    try
    {
      return new String(text.getBytes(fromCharset), toCharset);
    }
    catch (UnsupportedEncodingException e)
    {
      System.out.println("字符串编码转换异常：" + e.getMessage());
    }
    return result;
  }

  private static String firstLetter(String text)
  {
    if ((text == null) || (text.trim().length() == 0))
      return "";
    String converted = CStringToUString(text, "GB2312", "ISO8859-1");
    // Single-byte results such as ASCII letters and digits skip the lookup and are returned as
    // they came.
    if (converted.length() > 1)
    {
      // GB2312 area/position code of the character
      int code = 100 * (converted.charAt(0) - 160) + (converted.charAt(1) - 160);
      // Bytes 176 and 161 give 100*16+1 = 1601, which falls in the first range and returns
      // initials[0].
      if ((code > 1600) && (code < 5590))
      {
        for (int i = 0; i < 23; i++)
          if ((code >= boundaries[i]) && (code < boundaries[(i + 1)]))
            return initials[i];
        return converted;
      }
      // Two-byte chars outside the range are converted back from ISO8859-1 to GB2312, and only the
      // first char is kept.
      String restored = CStringToUString(converted, "ISO8859-1", "GB2312");
      return restored.substring(0, 1);
    }
    return converted;
  }

  // Lower bounds of the GB2312 code ranges for each pinyin initial below
  private static final int[] boundaries = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
  private static final String[] initials = { "a", "b", "c", "d", "e", "f", "g", "h", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "w", "x", "y", "z" };
}
