/*
 * Receives WeChat's callback intent, hands it to the OpenSDK with the app id read from config, and
 * closes at once without showing anything.
 */
package com.evdelix.plugin_core.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.evdelix.plugin_core.utils.XmlUtils;
import com.evdelix.union.dl_common.utils.SPUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its answer here. The app extends this as <package>.wxapi.WXEntryActivity. The code of
 * a successful authorization is stored under "wx_user", where WXLoginUtil.onResume() reads it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the intent and calls onReq or onResp on this handler.
        WXAPIFactory.createWXAPI(this, XmlUtils.getXmlTagWithKey(this, "wx_appid"), true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a successful SendAuth answer is written; a cancelled or denied one leaves any
        // earlier "wx_user" value in place.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // apply() saves in the background, but the value is readable at once, so an onResume
            // right after sees it.
            SPUtil.putString(this, "wx_user", ((SendAuth.Resp) resp).code);
        }
    }
}
