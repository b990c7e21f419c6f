/*
 * Records analytics events only as debug log lines; the context is ignored and nothing is sent
 * anywhere.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;

import com.evdelix.union.dl_common.utils.LogUtil;

/**
 * Plain stand-in for the analytics service, which is not rebuilt: it only logs each event.
 */
public class HostAnalysisManager {
    public static void onEvent(Context context, String event) {
        LogUtil.d("event " + event);
    }
}
