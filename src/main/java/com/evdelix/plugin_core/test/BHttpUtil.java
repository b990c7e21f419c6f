/*
 * Bridges the shared HTTP client to UnionCallBack callers, turning the parsed JSON back into text.
 */
package com.evdelix.plugin_core.test;

import android.content.Context;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.union.dl_common.common.RequestManager;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts through RequestManager: the answer's JSON text reaches onSuccess, a failure's message
 * onFailure. The four flags are taken as callers pass them; nothing reads them here.
 */
public class BHttpUtil {

    /**
     * The context is not kept; nothing here needs it.
     */
    public BHttpUtil(Context context) {
    }

    public void post(String url, Map<String, Object> params, boolean flag1, boolean flag2, boolean flag3, boolean flag4, final UnionCallBack callback) {
        RequestManager.request(url, params, new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Runs on the main thread because RequestManager posts its callbacks there.
                callback.onSuccess(response.toString());
            }

            @Override
            public void onFail(int code, String error) {
                // The status code is dropped: a bad status arrives as "HTTP 500" and an exception
                // as its toString text.
                callback.onFailure(error);
            }
        });
    }
}
