/*
 * Tests the network layer against the live server. The first test makes one banner request online
 * so the answer is cached. It then points the http.proxyPort property at a local port with nothing
 * listening and checks which later requests still answer from the cache. The second test cancels
 * one tagged request and checks that only the other tag's callback runs.
 */
package com.aldano.vr;

import com.aldano.vr.server.api.API_HomePage;
import com.aldano.vr.server.api.API_Login;
import com.lzy.okhttputils.OkHttpUtils;

import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The network layer that every job's requests go through. */
public class NetworkTest extends AppTest {

    @Test
    public void failedRequestAnswersFromCacheOnlyWhereItsModeSaysSo() throws Exception {
        // The online answer is kept so its body can later be compared with the cached copy.
        Answer online = new Answer();
        API_HomePage.ins().getBannerList(1, "net", online);
        assertEquals(200, online.await().code);
        assertFalse(online.fromCache);

        String port = System.getProperty("http.proxyPort");
        // Port 0 binds a free ephemeral port; closing it at once leaves a port number that nothing
        // listens on.
        ServerSocket free = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
        free.close();
        // Pooled connections made before the switch could be reused and bypass the dead proxy, so
        // they are dropped to force new connections.
        OkHttpUtils.getInstance().getOkHttpClient().connectionPool().evictAll();
        try {
            Answer cached = new Answer();
            API_HomePage.ins().getBannerList(1, "net", cached);
            assertEquals(200, cached.await().code);
            assertTrue(cached.fromCache);
            assertEquals(online.body, cached.body);

            Answer uncached = new Answer();
            // Page 2 was never fetched online, so there is no cached copy and the failure surfaces
            // as code -1.
            API_HomePage.ins().getBannerList(2, "net", uncached);
            assertEquals(-1, uncached.await().code);

            Answer noCache = new Answer();
            // The service-time call's mode doesn't fall back to the cache, so even a body is built
            // from the failure, carrying -1.
            API_Login.ins().getServiceTime("net", noCache);
            assertEquals(-1, noCache.await().code);
            assertTrue(noCache.body.contains("-1"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void cancelledRequestNeverCallsBack() throws Exception {
        Answer cancelled = new Answer();
        API_HomePage.ins().getHotColumn(0, 10, "cancelled", cancelled);
        OkHttpUtils.getInstance().cancelTag("cancelled");
        Answer other = new Answer();
        API_HomePage.ins().getHotColumn(0, 10, "other", other);
        assertEquals(200, other.await().code);
        // Gives the cancelled call time to call back had it not been cancelled; awaiting again
        // then flushes any late callback before its body is checked.
        Thread.sleep(300);
        other.await();
        assertEquals(null, cancelled.body);
    }
}
