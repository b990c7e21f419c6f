/*
 * Checks SwitchDomainManager against the local SdkServer: init fetches the domain list, and the
 * tests read back the held list and the switch flag. setUp empties the list because the manager
 * comes from getInstance and may carry entries over from an earlier test.
 */
package com.evdelix.union.dl_common.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evdelix.stubs.SdkServer;
import com.evdelix.union.dl_common.bean.DomainBean;
import com.evdelix.union.dl_common.utils.SPUtil;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SwitchDomainManagerTest {
    private static final String ON_A = "{\"switch\":true,\"domain\":[{\"url\":\"https://a.example\",\"host\":\"a.host\"},{\"url\":\"https://b.example\"}]}";
    private static final String OFF_C = "{\"switch\":false,\"domain\":[{\"url\":\"https://c.example\"}]}";
    /**
     * Format of domains(): url, space, host, semicolon; an entry without a host prints as null.
     */
    private static final String A_LIST = "https://a.example a.host;https://b.example null;";
    private final Context context = RuntimeEnvironment.getApplication();
    private final SwitchDomainManager manager = SwitchDomainManager.getInstance();
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        server = SdkServer.start();
        manager.getDomain().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the answer of a request to reach the main looper, then runs it. */
    public static void settle() throws InterruptedException {
        // Polls up to 250 times at 20 ms, about five seconds, while nothing is queued, then runs
        // whatever is queued, even if nothing arrived in time.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 250 && looper.isIdle(); i++) {
            Thread.sleep(20);
        }
        looper.idle();
    }

    private void init(String response) throws InterruptedException {
        // null makes the stub answer status 500, so the request fails.
        server.domains = response;
        manager.init(context);
        settle();
    }

    private String domains() {
        StringBuilder text = new StringBuilder();
        for (Object bean : manager.getDomain()) {
            text.append(((DomainBean) bean).getUrl()).append(' ').append(((DomainBean) bean).getHost()).append(';');
        }
        return text.toString();
    }

    @Test
    public void initFillsDomainsFromServer() throws Exception {
        init(ON_A);
        assertEquals(A_LIST, domains());
        assertTrue(manager.isEvdelixDomainSwitch());
    }

    @Test
    public void initCacheDomainRebuildsStoredList() throws Exception {
        init(ON_A);
        // Clearing first proves the list comes back from storage, not from memory.
        manager.getDomain().clear();
        manager.initCacheDomain(context);
        assertEquals(A_LIST, domains());
    }

    @Test
    public void heldListIsReplacedOnlyWhenSwitchIsOn() throws Exception {
        init(OFF_C);
        // With the switch off, an empty list is still filled.
        assertEquals("https://c.example null;", domains());
        init(ON_A);
        init(OFF_C);
        // Once filled, an off answer keeps the held list, while the flag follows the latest
        // answer.
        assertEquals(A_LIST, domains());
        assertFalse(manager.isEvdelixDomainSwitch());
    }

    @Test
    public void failedRequestAndUnparsableCacheLeaveList() throws Exception {
        init(ON_A);
        // Corrupts the stored copy, so the list must survive both a failed fetch and an unparsable
        // cache.
        SPUtil.putString(context, "evdelix_agent_domain_key", "not json");
        init(null);
        assertEquals(A_LIST, domains());
    }
}
