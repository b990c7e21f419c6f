/*
 * Fixed host tags and host names that mark which of the SDK's two hosts is meant.
 */
package com.evdelix.union.dl_common;

public class SDKConstants {

    // 用来标识主机的
    public final static String EVDELIX_HOST_HEAD = "xiyou";

    // 用来标识主机的
    public final static String ZEUS_HOST_HEAD = "zeus";


    public final static String EVDELIX_HOST_MAIN = "examplehost";
    public final static String ZEUS_HOST_MAIN = "examplehost";
}
