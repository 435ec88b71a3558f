package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

final class x
{
  private Map<String, b_2> a;

  x()
  {
    this.a = new HashMap();
  }

  /**
   * Resolves a parameter name. A leading "&" builds an unregistered entry from the rest of the
   * name, with no value and no handler. Otherwise everything from the first "*" on is dropped
   * before the lookup, so "foo*3" finds "foo". Returns null if the name was never registered.
   */
  final b_2 a(String paramString)
  {
    Object localObject;
    if (paramString.startsWith("&"))
    {
      localObject = new b_2(paramString.substring(1), null, null);
    }
    else
    {
      if (paramString.contains("*"))
        paramString = paramString.substring(0, paramString.indexOf("*"));
      localObject = (b_2)this.a.get(paramString);
    }
    return (b_2)localObject;
  }

  public final void a(String paramString1, String paramString2, String paramString3, a_2 parama_2)
  {
    // A second registration under the same key replaces the first.
    this.a.put(paramString1, new b_2(paramString2, paramString3, parama_2));
  }

  public static final class b_2
  {
    private final a_2 c;
    private final String a;
    private final String b;

    public b_2(String paramString1, String paramString2, a_2 parama_2)
    {
      this.a = paramString1;
      this.b = paramString2;
      this.c = parama_2;
    }

    /**
     * Returns the stored name, or for input with "*" the name plus the number after the first "*":
     * name "cd" with "x*03" gives "cd3". Returns null when nothing follows the "*" or the number
     * does not parse.
     */
    public final String a(String paramString)
    {
      String str = null;
      if (!paramString.contains("*"))
      {
        str = this.a;
      }
      else
      {
        String[] arrayOfString = paramString.split("\\*");
        if (arrayOfString.length > 1)
        {
          int slot;
          try
          {
            slot = Integer.parseInt(arrayOfString[1]);
          }
          catch (NumberFormatException localNumberFormatException)
          {
            w.f("Unable to parse slot for url parameter " + this.a);
            return str;
          }
          str = this.a + slot;
        }
      }
      return str;
    }

    public final String a()
    {
      return this.b;
    }

    public final a_2 b()
    {
      return this.c;
    }
  }

  public static abstract interface a_2
  {
    public abstract String a(String paramString);
  }
}
