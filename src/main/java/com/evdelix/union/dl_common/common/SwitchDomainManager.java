/*
 * Keeps a shared list of backup domains, each a url with an optional host, plus a server-given
 * switch flag. init() first loads the last saved JSON from shared preferences, then requests a
 * fresh list from the server. The remote list replaces the local one only when the local list is
 * empty or the switch is true, and only then is the raw response saved for the next start.
 * getDomain and isEvdelixDomainSwitch expose this state to other code.
 */
package com.evdelix.union.dl_common.common;

import android.content.Context;

import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.network.interfaces.HttpCallback;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchDomainManager {
    private static SwitchDomainManager sInstance;
    /**
     * getDomain returns this same list, so callers see later replacements and can change it.
     */
    private ArrayList<DomainBean> domainList = new ArrayList<DomainBean>();
    /**
     * Updated from every parsed response, even when the list itself is kept.
     */
    private boolean domainSwitch;

    private SwitchDomainManager() {

    }

    public static SwitchDomainManager getInstance() {
        if (sInstance == null) {
            sInstance = new SwitchDomainManager();
        }
        return sInstance;
    }

    private Context mContext;
    private static String EVDELIX_AGENT_DOMAIN_KEY = "evdelix_agent_domain_key";

    public void init(final Context context) {
        mContext = context;
        // The cache loads first, so the size check in the response handler compares against the
        // saved list.
        initCacheDomain(context);
        RequestManager.request("https://zeus.examplehost.example/v1/multipleDomain", new HashMap<String, Object>(), new HttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                if (response != null) {
                    try {
                        JSONArray domainArray = response.optJSONArray("domain");
                        domainSwitch = response.optBoolean("switch");
                        // With 3 cached domains and switch false, the list and the cache stay as
                        // they are and only domainSwitch changes. With switch true, or with no
                        // cached domains, both are replaced.
                        if (domainList.size() <= 0 || domainSwitch) {
                            domainList.clear();
                            for (int i = 0; i < domainArray.length(); i++) {
                                DomainBean domainBean = new DomainBean();
                                JSONObject urlObj = domainArray.getJSONObject(i);
                                String url = urlObj.optString("url");
                                domainBean.setUrl(url);
                                // Matches "host" anywhere in the serialized object, so a url
                                // containing that text also passes; when the key is absent,
                                // optString gives "".
                                if (urlObj.toString().contains("host")) {
                                    domainBean.setHost(urlObj.optString("host"));
                                }
                                domainList.add(domainBean);
                            }
                            LogUtil.d("保存的域名:" + response.toString());
                            SPUtil.putString(context, EVDELIX_AGENT_DOMAIN_KEY, response.toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(int code, String error) {
                LogUtil.d("reportRoleData " + error);
            }
        });


    }

    /**
     * If the stored text is not valid JSON, the exception is thrown before clear(), and the
     * current list is kept.
     */
    public void initCacheDomain(Context context) {
        String domainCacheStr = SPUtil.getString(context, EVDELIX_AGENT_DOMAIN_KEY);
        try {
            JSONObject jsonObject = new JSONObject(domainCacheStr);
            JSONArray domainArray = jsonObject.optJSONArray("domain");
            domainSwitch = jsonObject.optBoolean("switch");
            domainList.clear();
            for (int i = 0; i < domainArray.length(); i++) {
                DomainBean domainBean = new DomainBean();
                JSONObject urlObj = domainArray.getJSONObject(i);
                String url = urlObj.optString("url");
                domainBean.setUrl(url);
                if (urlObj.toString().contains("host")) {
                    domainBean.setHost(urlObj.optString("host"));
                }
                domainList.add(domainBean);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.d("读取备用域名： " + domainCacheStr);
    }


    /**
     * Returns a raw ArrayList, so callers must cast elements to DomainBean.
     */
    public ArrayList getDomain() {
        return domainList;
    }

    public boolean isEvdelixDomainSwitch() {
        return domainSwitch;
    }


}
