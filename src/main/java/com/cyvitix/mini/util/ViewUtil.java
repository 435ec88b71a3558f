package com.cyvitix.mini.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;

/**
 * ビューユーティリティ
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class ViewUtil {

    /**
     * コンストラクタ
     */
    protected ViewUtil() {
    }

    /**
     * 色。
     * 
     * @param res
     *            リソース
     * @param attrs
     *            属性セット
     * @param namespace
     *            名前空間
     * @param attr
     *            属性
     * @param def
     *            デフォルト値
     * @return 色
     */
    public static int getAttributeColor(final Resources res, final AttributeSet attrs, final String namespace,
            final String attr, final int def) {
        // A resource ID of 0 never names a resource, so 0 here means the attribute is absent or
        // holds a literal rather than a reference.
        int id = attrs.getAttributeResourceValue(namespace, attr, 0);
        // A referenced color is resolved through Resources. Otherwise the literal is read as an
        // int, or def if the attribute is absent.
        return id == 0 ? attrs.getAttributeIntValue(namespace, attr, def) : res.getColor(id);
    }

    /**
     * 文字列。
     * 
     * @param res
     *            リソース
     * @param attrs
     *            属性セット
     * @param namespace
     *            名前空間
     * @param attr
     *            属性
     * @return 文字列
     */
    public static String getAttributeString(final Resources res, final AttributeSet attrs, final String namespace,
            final String attr) {
        int id = attrs.getAttributeResourceValue(namespace, attr, 0);
        // Without a reference the raw attribute value is returned, which is null when the
        // attribute is absent. There is no default parameter.
        return id == 0 ? attrs.getAttributeValue(namespace, attr) : res.getString(id);
    }

    /**
     * 真偽値。
     * 
     * @param res
     *            リソース
     * @param attrs
     *            属性セット
     * @param namespace
     *            名前空間
     * @param attr
     *            属性
     * @param def
     *            デフォルト値
     * @return 真偽値
     */
    public static boolean getAttributeBoolean(final Resources res, final AttributeSet attrs, final String namespace,
            final String attr, final boolean def) {
        int id = attrs.getAttributeResourceValue(namespace, attr, 0);
        return id == 0 ? attrs.getAttributeBooleanValue(namespace, attr, def) : res.getBoolean(id);
    }

    /**
     * ディメンジョン。
     * 
     * @param res
     *            リソース
     * @param attrs
     *            属性セット
     * @param namespace
     *            名前空間
     * @param attr
     *            属性
     * @param def
     *            デフォルト値
     * @return ディメンジョン
     */
    public static float getAttributeDimension(final Resources res, final AttributeSet attrs,
            final String namespace, final String attr, final float def) {
        int id = attrs.getAttributeResourceValue(namespace, attr, 0);
        // Only a referenced dimension is converted to pixels by Resources. A literal is read as a
        // plain float with no unit conversion.
        return id == 0 ? attrs.getAttributeFloatValue(namespace, attr, def) : res.getDimension(id);
    }
    
    /**
     * ディメンジョン(ピクセルオフセット)。
     * 
     * @param res
     *            リソース
     * @param attrs
     *            属性セット
     * @param namespace
     *            名前空間
     * @param attr
     *            属性
     * @param def
     *            デフォルト値
     * @return ディメンジョン(ピクセルオフセット)
     */
    public static int getAttributeDimensionPixelOffset(final Resources res, final AttributeSet attrs,
            final String namespace, final String attr, final int def) {
        int id = attrs.getAttributeResourceValue(namespace, attr, 0);
        // A referenced value is truncated to whole pixels. A literal is read as an int with no
        // unit conversion.
        return id == 0 ? attrs.getAttributeIntValue(namespace, attr, def) : res.getDimensionPixelOffset(id);
    }

    /**
     * ディメンジョン(ピクセルサイズ)。
     * 
     * @param res
     *            リソース
     * @param attrs
     *            属性セット
     * @param namespace
     *            名前空間
     * @param attr
     *            属性
     * @param def
     *            デフォルト値
     * @return ディメンジョン(ピクセルサイズ)
     */
    public static int getAttributeDimensionPixelSize(final Resources res, final AttributeSet attrs,
            final String namespace, final String attr, final int def) {
        int id = attrs.getAttributeResourceValue(namespace, attr, 0);
        // A referenced value is rounded to whole pixels, at least 1 for a nonzero size. A literal
        // is read as an int unconverted.
        return id == 0 ? attrs.getAttributeIntValue(namespace, attr, def) : res.getDimensionPixelSize(id);
    }

    /**
     * 整数。
     * 
     * @param res
     *            リソース
     * @param attrs
     *            属性セット
     * @param namespace
     *            名前空間
     * @param attr
     *            属性
     * @param def
     *            デフォルト値
     * @return 整数
     */
    public static int getAttributeInteger(final Resources res, final AttributeSet attrs, final String namespace,
            final String attr, final int def) {
        int id = attrs.getAttributeResourceValue(namespace, attr, 0);
        return id == 0 ? attrs.getAttributeIntValue(namespace, attr, def) : res.getInteger(id);
    }

    /**
     * 文字列。
     * 
     * @param res
     *            リソース
     * @param attrs
     *            属性セット
     * @param namespace
     *            名前空間
     * @param attr
     *            属性
     * @return 文字列
     */
    public static CharSequence getAttributeText(final Resources res, final AttributeSet attrs, final String namespace,
            final String attr) {
        int id = attrs.getAttributeResourceValue(namespace, attr, 0);
        // A reference returns styled text, and a literal returns the plain string. The result is
        // null when the attribute is absent.
        return id == 0 ? attrs.getAttributeValue(namespace, attr) : res.getText(id);
    }
}
