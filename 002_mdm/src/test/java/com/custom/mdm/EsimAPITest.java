package com.custom.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.mdm.EsimServiceStandIn;
import stubs.mdm.MdmServiceHost;

@RunWith(RobolectricTestRunner.class)
public class EsimAPITest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final EsimAPI esimApi = EsimAPI.getInstance();
    /**
     * profiles maps each ICCID to whether that profile is enabled, as the enable and disable
     * checks below show.
     */
    private final EsimServiceStandIn device = MdmServiceHost.ESIM;
    private final List<String> events = new ArrayList<>();

    private final EsimAPI.EsimProgressCallback recorder = new EsimAPI.EsimProgressCallback() {
        @Override
        public void onProgress(int progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }

        @Override
        public void onError(String error) {
            events.add("error " + error);
        }
    };

    @Before
    public void setUp() {
        MdmServiceHost.install(app);
        device.esimSupported = true;
        device.profiles.clear();
    }

    @After
    public void tearDown() {
        esimApi.unbindEsimService(app);
    }

    @Test
    public void managesProfilesThroughTheBoundService() {
        assertTrue(esimApi.bindEsimService(app));
        assertTrue(esimApi.isEsimSupported());

        esimApi.downloadProfile("8986001", recorder);
        // The download reports progress in four steps of 25 and then completes. All of this
        // happens before the call returns, because the list is checked straight after it.
        assertEquals(List.of("progress 25", "progress 50", "progress 75", "progress 100", "complete"), events);
        assertEquals(List.of("8986001"), esimApi.getProfiles());

        esimApi.enableProfile("8986001");
        assertTrue(device.profiles.get("8986001"));
        esimApi.disableProfile("8986001");
        assertFalse(device.profiles.get("8986001"));
        esimApi.deleteProfile("8986001");
        assertEquals(List.of(), esimApi.getProfiles());

        esimApi.unbindEsimService(app);
        assertFalse(esimApi.isServiceConnected());
        // Once unbound, getProfiles answers null rather than an empty list.
        assertNull(esimApi.getProfiles());
    }

    @Test
    public void callsBeforeBindingReachNoService() {
        // The profile is seeded on the device, so the unchanged map can show the unbound
        // enableProfile did nothing.
        device.profiles.put("8986001", false);

        assertFalse(esimApi.isEsimSupported());
        assertNull(esimApi.getProfiles());
        esimApi.enableProfile("8986001");
        esimApi.downloadProfile("8986002", recorder);

        // Only the download reports through the callback. The unbound enable fails silently, which
        // the unchanged map confirms.
        assertEquals(List.of("error eSIM服务未连接"), events);
        assertEquals(Map.of("8986001", false), device.profiles);
    }

    @Test
    public void rejectsANullContextAndAnEmptyIccid() {
        // A null context is refused without binding.
        assertFalse(esimApi.bindEsimService(null));
        assertTrue(esimApi.bindEsimService(app));
        // The empty ICCID is seeded, so the map can show enableProfile refused it instead of
        // passing it on.
        device.profiles.put("", false);

        esimApi.enableProfile("");
        esimApi.downloadProfile("", recorder);

        assertFalse(device.profiles.get(""));
        assertEquals(List.of("error ICCID不能为空"), events);
    }

    @Test
    public void downloadErrorReachesTheCallback() {
        assertTrue(esimApi.bindEsimService(app));
        device.profiles.put("8986001", true);

        esimApi.downloadProfile("8986001", recorder);

        assertEquals(List.of("error Profile 8986001 is already on the device"), events);
    }
}
