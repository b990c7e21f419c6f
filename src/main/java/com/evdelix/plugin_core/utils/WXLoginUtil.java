/*
 * Starts a WeChat OAuth authorization request and, when the host activity next resumes, picks up
 * the result that was stored in shared preferences under "wx_user". The no-argument call() is the
 * account-login path and hands that value straight to the callback. call(Activity, UnionCallBack)
 * is the binding path: it posts the value to the server with the current union user id and reports
 * the server's verdict. Calls must come in the order call() then onResume(), because isLoging
 * links them and onResume() does nothing unless a request set it.
 */
package com.evdelix.plugin_core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evdelix.core.Url;
import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.test.BHttpUtil;
import com.evdelix.plugin_core.test.HostAnalysisManager;
import com.evdelix.union.dl_common.utils.LogUtil;
import com.evdelix.union.dl_common.utils.SPUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXLoginUtil{
    private IWXAPI api;
    /**
     * Set by both call()s and cleared at the start of onResume(), so only the first resume
     * after a request is handled.
     */
    public boolean isLoging = false;
    private static WXLoginUtil sInstance;
    /**
     * Set true only when a bind response succeeds, or through setLogin; isLogin reads it.
     */
    private boolean isLogined;
    private String appid;
    private Activity activity;
    private UnionCallBack<String> callback;
    /**
     * Chooses the onResume branch. call() sets it true, so the code goes directly to the callback.
     * call(Activity, UnionCallBack) sets it false, so the code is bound on the server first. It
     * starts as true.
     */
    public boolean isAccountLoging=true;

    private WXLoginUtil() {

    }

    /**
     * Reads the app id from the XML key "wx_appid" once; the no-argument call() relies on this
     * activity, callback and app id.
     */
    public WXLoginUtil(Activity activity, UnionCallBack<String> callBack){
        this.activity = activity;
        this.callback = callBack;
        appid = XmlUtils.getXmlTagWithKey(activity,"wx_appid");
    }

    /**
     * Lazy and unsynchronized. An instance made here has no activity, callback or app id until
     * call(Activity, UnionCallBack) fills them in.
     */
    public static WXLoginUtil getInstance(){
        if(sInstance == null){
            sInstance = new WXLoginUtil();
        }
        return sInstance;
    }

    /**
     * When WeChat is not installed, the user sees a toast, an analytics event is logged and
     * isLoging stays false, so the next onResume() returns at once.
     */
    public void call() {
        if (!isWeixinAvilible(activity)) {
            Toast.makeText(activity,"请先安装微信",Toast.LENGTH_SHORT).show();
            HostAnalysisManager.onEvent(activity,"dl_sdk_wechat_not_install");
        }else {
            isAccountLoging = true;
            isLoging = true;
            // A fresh IWXAPI is created and registered with the app id on every request, before
            // sendReq.
            api = WXAPIFactory.createWXAPI(activity, appid, true);
            api.registerApp(appid);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_微信登录";
            api.sendReq(req);
        }
    }

    /**
     * Replaces the stored callback, activity and app id, so the following onResume() reports to
     * this caller and not to the one given to the constructor.
     */
    public void call(Activity activity, UnionCallBack callback) {
        if (!isWeixinAvilible(activity)) {
            Toast.makeText(activity,"请先安装微信",Toast.LENGTH_SHORT).show();
            HostAnalysisManager.onEvent(activity,"dl_sdk_wechat_not_install");
        }else {
            isAccountLoging = false;
            isLoging = true;
            this.callback = callback;
            this.activity = activity;
            appid = XmlUtils.getXmlTagWithKey(activity,"wx_appid");
            api = WXAPIFactory.createWXAPI(activity, appid, true);
            api.registerApp(appid);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_微信登录";
            api.sendReq(req);
        }
    }

    public void onResume() {
        LogUtil.e("isLoging ="+isLoging);
        if (isLoging) {
            isLoging = false;
            // The value is read and then blanked before any branch runs, so a later resume cannot
            // reuse a stale code. An empty value falls through to the cancel toast.
            final String wx_user = SPUtil.getString(activity, "wx_user");
            SPUtil.putString(activity,"wx_user","");
            LogUtil.e("wx_user ="+wx_user);
            if (!TextUtils.isEmpty(wx_user)) {
                LogUtil.e("isAccountLoging ="+isAccountLoging);
                if (isAccountLoging){
                    if (!TextUtils.isEmpty(wx_user)){
                        callback.onSuccess(wx_user);
                    }
                }else{
                    LogUtil.e("flag = 1111111");
                    // A TreeMap keeps the parameters sorted by key: code, game_user_id, mp_flag,
                    // wx_appid.
                    Map<String, Object> result = new TreeMap<>();
                    result.put("game_user_id", EvdelixSdkApi.mUnionUserInfo.getUnion_user_id());
                    result.put("code", wx_user);
                    result.put("mp_flag", 1);
                    result.put("wx_appid",XmlUtils.getXmlTagWithKey(activity,"wx_appid"));
                    new BHttpUtil(activity).post(Url.BIND_ACTIVITY_MP_USER, result, true, false, true, false, new UnionCallBack() {
                        @Override
                        public void onSuccess(Object data) {
                            LogUtil.e("flag = 22222222");
                            LogUtil.d("微信登录 = " + data.toString());
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(data.toString());
                                int ret = jsonObject.getInt("ret");
                                // Both 1 and 110001 count as success. Any other ret is passed on
                                // as text, so ret 2 becomes onFailure("2").
                                if (ret == 1 || ret == 110001) {
                                    isLogined = true;
                                    callback.onSuccess(wx_user);
                                } else {
                                    callback.onFailure(ret + "");
                                }

                            } catch (JSONException e) {
                                callback.onFailure(data.toString());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String info) {
                            callback.onFailure(info);
                        }
                    });
                }
            } else {
                Toast.makeText(activity,"取消微信授权登录",Toast.LENGTH_SHORT).show();
                LogUtil.d("微信授权失败，wx_user为null");
            }
        }

    }

    public boolean isLogin() {
        return isLogined;
    }

    public void setLogin(boolean logined) {
        isLogined = logined;
    }

    /**
     * Scans every installed package for WeChat's package name. Returns false when the list is null
     * or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();

        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }


}
