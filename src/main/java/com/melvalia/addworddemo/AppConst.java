/*
 * Holds one shared, mutable static text height value used across classes.
 */
package com.melvalia.addworddemo;

public class AppConst {
    public static int textHeight; //文字高度
}
