/*
 * Drives WXLoginUtil through a WeChat round trip under Robolectric: WeChat is shown as installed,
 * the login is called, an answer is fed into WXEntryActivity, and the callback results are checked
 * after resume. Binding also posts the code to the local SdkServer, so settle() must run before
 * results are read.
 */
package com.evdelix.plugin_core.utils;

import static com.evdelix.union.dl_common.common.SwitchDomainManagerTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.evdelix.core.interfaces.UnionCallBack;
import com.evdelix.plugin_core.EvdelixSdkApi;
import com.evdelix.plugin_core.wxapi.WXEntryActivity;
import com.evdelix.stubs.SdkServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXLoginUtilTest {
    /**
     * Every callback outcome in order, as "ok <data>" or "fail <info>", so one list assertion
     * checks both count and order.
     */
    private final List<String> results = new ArrayList<>();
    private final UnionCallBack<String> callback = new UnionCallBack<String>() {
        @Override
        public void onSuccess(String data) {
            results.add("ok " + data);
        }

        @Override
        public void onFailure(String info) {
            results.add("fail " + info);
        }
    };
    private Activity activity;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // WeChat installed, signed with the certificate the OpenSDK checks for.
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) sign.get(null))};
        // Without this package the code under test reports WeChat as missing, as the install-toast
        // test shows by deleting it.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Stands in for WeChat handing its answer to the SDK's entry activity. */
    private void wechatAnswers(String code, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.errCode = errCode;
        // Calls onResp directly, so the activity writes the code where WXLoginUtil reads it
        // without going through the OpenSDK's intent parsing.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    private void bind(String userId) throws Exception {
        EvdelixSdkApi.mUnionUserInfo = new EvdelixSdkApi.UnionUserInfo();
        EvdelixSdkApi.mUnionUserInfo.setUnion_user_id(userId);
        // The singleton outlives each call, so its login flag is reset before every bind.
        WXLoginUtil.getInstance().setLogin(false);
        WXLoginUtil.getInstance().call(activity, callback);
        wechatAnswers("bind-code", BaseResp.ErrCode.ERR_OK);
        // Resume picks up the stored code and starts the bind request; settle then waits for its
        // answer on the main looper.
        WXLoginUtil.getInstance().onResume();
        settle();
    }

    @Test
    public void loginSendsRequestAndDeliversCodeOnce() {
        WXLoginUtil login = new WXLoginUtil(activity, callback);
        login.call();
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        wechatAnswers("login-code", BaseResp.ErrCode.ERR_OK);
        login.onResume();
        // The second resume must deliver nothing, so the stored code is used only once.
        login.onResume();
        assertEquals(Arrays.asList("ok login-code"), results);
    }

    @Test
    public void failedAnswerIsNotStoredAndResumeShowsCancel() {
        WXLoginUtil login = new WXLoginUtil(activity, callback);
        login.call();
        // A cancelled answer stores nothing, so resume finds no code and shows the cancel toast
        // instead of calling back.
        wechatAnswers("denied-code", BaseResp.ErrCode.ERR_USER_CANCEL);
        login.onResume();
        assertEquals("取消微信授权登录", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }

    @Test
    public void missingWeChatShowsInstallToastAndSendsNothing() {
        shadowOf(activity.getPackageManager()).deletePackage("com.tencent.mm");
        new WXLoginUtil(activity, callback).call();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // No intent may be started when the WeChat package is absent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bindPostsCodeAndServerDecides() throws Exception {
        // User "42" with a fresh server and code gets ret 1 from the stub, counted as success.
        bind("42");
        assertTrue(WXLoginUtil.getInstance().isLogin());
        // An empty user id makes the stub answer 100001 before it checks the code, so reusing
        // "bind-code" does not matter; the failure text is that ret and the login flag stays
        // false.
        bind("");
        assertEquals(Arrays.asList("ok bind-code", "fail 100001"), results);
        assertFalse(WXLoginUtil.getInstance().isLogin());
    }
}
