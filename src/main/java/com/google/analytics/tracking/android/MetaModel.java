/*
 * Maps field keys to a URL parameter name, a default value and a formatter, all registered through
 * addField. getMetaInfo resolves a key, and getUrlParam on the result then adds any numeric slot
 * taken from the key's "*" suffix.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

final class MetaModel
{
  private Map<String, MetaInfo> metaInfos;

  MetaModel()
  {
    this.metaInfos = new HashMap<String, MetaInfo>();
  }

  /**
   * A key starting with "&" skips the map: "&abc" yields urlParam "abc" with a null default and
   * formatter. Otherwise "name*5" is looked up as "name", and a key never registered returns null.
   */
  final MetaInfo getMetaInfo(String key)
  {
    MetaInfo metaInfo;
    if (key.startsWith("&"))
    {
      metaInfo = new MetaInfo(key.substring(1), null, null);
    }
    else
    {
      if (key.contains("*"))
        key = key.substring(0, key.indexOf("*"));
      metaInfo = this.metaInfos.get(key);
    }
    return metaInfo;
  }

  /**
   * A repeated key replaces the earlier entry.
   */
  public final void addField(String key, String urlParam, String defaultValue, Formatter formatter)
  {
    this.metaInfos.put(key, new MetaInfo(urlParam, defaultValue, formatter));
  }

  public static final class MetaInfo
  {
    private final Formatter formatter;
    private final String urlParam;
    private final String defaultValue;

    public MetaInfo(String urlParam, String defaultValue, Formatter formatter)
    {
      this.urlParam = urlParam;
      this.defaultValue = defaultValue;
      this.formatter = formatter;
    }

    /**
     * Example: urlParam "cd" and key "x*3" give "cd3". Returns null when nothing follows "*",
     * since split drops the trailing empty part of "x*", or when that part is not an integer.
     */
    public final String getUrlParam(String key)
    {
      String urlParam = null;
      if (!key.contains("*"))
      {
        urlParam = this.urlParam;
      }
      else
      {
        String[] parts = key.split("\\*");
        if (parts.length > 1)
        {
          int slot;
          try
          {
            slot = Integer.parseInt(parts[1]);
          }
          catch (NumberFormatException e)
          {
            Log.w("Unable to parse slot for url parameter " + this.urlParam);
            return urlParam;
          }
          urlParam = this.urlParam + slot;
        }
      }
      return urlParam;
    }

    public final String getDefaultValue()
    {
      return this.defaultValue;
    }

    public final Formatter getFormatter()
    {
      return this.formatter;
    }
  }

  public static abstract interface Formatter
  {
    public abstract String format(String rawValue);
  }
}
