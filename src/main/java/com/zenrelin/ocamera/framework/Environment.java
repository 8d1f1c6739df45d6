/*
 * Holds integer codes for the build environments and fixed answers about which one is active:
 * isProduct always returns true, while isDEV and isUAT always return false.
 */
package com.zenrelin.ocamera.framework;

public class Environment {
    public static final int PRODUCT = 100;//发布版
    public static final int BAOLEI = 101;//测试版
    public static final int TEST = 102;//测试版
    public static final int UAT = 103;//测试版
    public static final int DEV = 104;//本地环境

    public static Boolean isProduct(){
        return true;
    }

    public static Boolean isDEV(){
        return false;
    }

    public static Boolean isUAT(){
        return false;
    }


}
