/*
 * Robolectric tests of eventReport: each event must reach the right plug. LogMonitor and
 * EncodeLogMonitor send to the log monitor on PlugStub, Shushu sends to the event-report stub, a
 * named plug sends to the game's TestMonitor, and an unknown plug gets an error code. PlugStub
 * keeps every report across tests, so each check counts only the entries added after it starts.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pritatix.sdk.GameHost;
import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.stub.PlugStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Job 4: eventReport(plug, key, data[, cb]). */
@RunWith(RobolectricTestRunner.class)
public class EventReportTest {

    @After
    public void restore() {
        // TestMonitor keeps its events in a static list, so it is cleared here with the plug
        // setup.
        PlugHost.restore();
        TestMonitor.EVENTS.clear();
    }

    /** LogMonitor sends the event as it is, EncodeLogMonitor encrypts the data; both reach the log monitor. */
    @Test
    public void logMonitorPlainAndEncoded() throws Exception {
        PlugHost.initSdk();
        // The stub's log list keeps entries from earlier tests, so only those after this count are
        // checked.
        int before = PlugStub.eventLogs().size();
        PritatixSDK.getInstance().eventReport("LogMonitor", "level_up", "{\"level\":5}");
        PritatixSDK.getInstance().eventReport("EncodeLogMonitor", "chat", "{\"text\":\"hi\"}");
        GameHost.await(() -> PlugStub.eventLogs().size() >= before + 2, 10000);
        List<Map<String, String>> logs = PlugStub.eventLogs().subList(before, before + 2);
        // The two reports may arrive in either order, so each one is picked by its type.
        Map<String, String> plain = logs.get(0).get("type").equals("level_up") ? logs.get(0) : logs.get(1);
        Map<String, String> encoded = plain == logs.get(0) ? logs.get(1) : logs.get(0);
        assertEquals("{\"level\":5}", plain.get("data"));
        assertEquals("0", plain.get("dataEncode"));
        assertEquals("ptxdemo", plain.get("gameCode"));
        assertEquals("chat", encoded.get("type"));
        assertEquals("1", encoded.get("dataEncode"));
        // The encoded data is AES text that decrypts back to the game's JSON.
        assertEquals("{\"text\":\"hi\"}", AesUtil.aesDecrypt(encoded.get("data")));
    }

    /** Shushu goes to the event-report server; a named monitor plug and the empty name reach the game's plug; no plug answers 10. */
    @Test
    public void shushuMonitorPlugAndNone() throws Exception {
        // The plugs setting turns on LogMonitor and the game's TestMonitor for this test.
        PlugHost.initSdk("plugs", "LogMonitor,TestMonitor");
        IChannelService sdk = PritatixSDK.getInstance();
        PlugHost.Results<Object> shushu = new PlugHost.Results<>();
        int before = PlugStub.shushuReports().size();
        sdk.eventReport("Shushu", "buy_item", "{\"item\":\"sword\"}", shushu);
        // The callback gets "true" once the Shushu report is sent.
        assertEquals("true", shushu.first());
        Map<String, String> report = null;
        // Only reports added after this test started are scanned; the last one with this event
        // name is kept.
        for (Map<String, String> r : PlugStub.shushuReports().subList(before, PlugStub.shushuReports().size())) {
            if (r.get("data").contains("\"#event_name\":\"buy_item\"")) {
                report = r;
            }
        }
        // The game's data is sent as the event's properties.
        assertEquals("sword", new JSONObject(report.get("data")).getJSONObject("properties").getString("item"));
        assertEquals("stub-game-app", report.get("appid"));

        sdk.eventReport("TestMonitor", "open_shop", "{}");
        // An empty plug name also reaches TestMonitor; its null data is recorded as null.
        sdk.eventReport("", "close_shop", null);
        assertEquals("[open_shop={}, close_shop=null]", TestMonitor.EVENTS.toString());

        PlugHost.Results<Object> none = new PlugHost.Results<>();
        sdk.eventReport("NoSuchMonitor", "k", "v", none);
        // An unknown plug is answered with 10, and no event reaches TestMonitor.
        assertEquals("10", none.first());
        assertTrue(TestMonitor.EVENTS.size() == 2);
    }
}
