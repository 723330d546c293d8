/*
 * Exercises HttpUtils against StubServer the way the screens use it: the line map, the wait-bus
 * reply parsed as plain JSON, the nearby-stations cache, error reporting, the server-time lookup,
 * the download folder and serialization of a statistics record. Replies arrive through the main
 * looper, so a Reply records one and its await polls until it has come. The cache test relies on a
 * cached post calling back before post returns, while an uncached one has not answered by then.
 */
package com.belmedor.zhengzhouxing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belmedor.zhengzhouxing.activity.R;
import com.belmedor.zhengzhouxing.activity.Screens;
import com.belmedor.zhengzhouxing.info.AllLineInfo;
import com.belmedor.zhengzhouxing.info.BusState;
import com.belmedor.zhengzhouxing.info.StatisticalData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** The app's server access (HttpUtils → FinalHttp → the stand-in server) as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private Context context;

    @Before
    public void setUp() {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /** Collects one reply; the replies come through the main looper. */
    static class Reply implements HttpUtils.ResultCallBack {
        /**
         * value holds the success payload and failure the error message. done turns true on either
         * one, and done is all that await checks.
         */
        Object value;
        String failure;
        boolean done;

        public void onStart() {
        }

        public void onSuccess(Object t) {
            value = t;
            done = true;
        }

        public void onFailure(Throwable t, int errorNo, String strMsg) {
            failure = strMsg;
            done = true;
        }

        /**
         * Returns this so a test can chain the wait with reading value or failure.
         */
        Reply await() throws Exception {
            Screens.await(() -> done);
            return this;
        }
    }

    /**
     * Arguments alternate key and value: params("lineNo", "1") puts lineNo=1.
     */
    private static AjaxParams params(String... keysAndValues) {
        AjaxParams params = new AjaxParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    @Test
    public void allLinesFillTheLineMap() throws Exception {
        // The line map is static and shared, so it is cleared first and the wait then proves this
        // call filled it. Keys are line names ending in 路, and values are line numbers.
        AllLineInfo.alllines.clear();
        AllLineInfo.getAllLines(context);
        Screens.await(() -> !AllLineInfo.alllines.isEmpty());
        assertEquals("B1", AllLineInfo.alllines.get("B1路"));
        assertEquals("S101", AllLineInfo.getLineNoByLineName("S101路"));
    }

    @Test
    public void waitBusLineComesBackDecrypted() throws Exception {
        Reply reply = new Reply();
        HttpUtils.getSington(context).post(ServerURL.url_WaitBusLine, params("lineNo", "1", "isUpDown", "1"), reply);
        JSONObject object = new JSONObject(reply.await().value.toString());
        assertEquals("1", object.getString("lineNo"));
        assertEquals(6, object.optJSONArray("road").length()); // one entry per stop of line 1
        List<BusState> buses = new Gson().fromJson(object.optString("bus"), new TypeToken<List<BusState>>() {
        }.getType());
        for (BusState bus : buses) {
            assertTrue(bus.labelNo >= 1 && bus.labelNo <= 6);
        }
    }

    @Test
    public void noResultIsNotCachedWhileAResultIs() throws Exception {
        HttpUtils http = HttpUtils.getSington(context);
        // A point far from any stop gives the empty list. It must not be cached, so a second
        // identical query is not yet done when its constructor returns.
        AjaxParams far = params("lng", "113.0", "lat", "34.0", "length", "800");
        assertEquals("[]", new ReplyOf(http, far).await().value);
        Reply again = new ReplyOf(http, far);
        assertFalse("an empty result came from the cache", again.done);
        // Waiting for that reply keeps it from arriving during the next query.
        again.await();

        AjaxParams near = params("lng", "113.6612", "lat", "34.7528", "length", "800");
        String first = new ReplyOf(http, near).await().value.toString();
        assertTrue(first, first.contains("二七广场"));
        // A non-empty result for the same params is cached, so the second query calls back inside
        // post and is done before any waiting.
        Reply cached = new ReplyOf(http, near);
        assertTrue("a result was not cached", cached.done);
        assertEquals(first, cached.value);
    }

    @Test
    public void cachedRepliesExpire() {
        ACache cache = ACache.get(context);
        // The third argument is the entry's lifetime. With 60 the entry reads back, and with 0 it
        // has expired by the time it is read, which gives null.
        cache.put("reply", "[1]", 60);
        assertEquals("[1]", cache.getAsString("reply"));
        cache.put("reply", "[1]", 0);
        assertNull(cache.getAsString("reply"));
    }

    /** A cached nearby-stations query, as the home tab makes it. */
    static class ReplyOf extends Reply {
        ReplyOf(HttpUtils http, AjaxParams params) {
            // Posts from the constructor with the cache flag true, so a cached reply is already
            // stored in this object when construction ends.
            http.post(ServerURL.url_getNearStation, params, true, this);
        }
    }

    @Test
    public void failingRequestReportsTheInterfaceError() throws Exception {
        Reply reply = new Reply();
        // This route answers with an error. HttpUtils must then pass no value and use its
        // http_interface_error string as the message.
        HttpUtils.getSington(context).post(ServerURL.url_getLineLike, params("lineName", "1"), reply);
        assertNull(reply.await().value);
        assertEquals(context.getString(R.string.http_interface_error), reply.failure);
    }

    @Test
    public void serverTimeComesFromTheTimeHost() {
        Reply reply = new Reply();
        // value is read right after the call without waiting, so this reply must arrive
        // synchronously. With the pattern "yyyy", it must equal the current year.
        HttpUtils.getSington(context).getBaiduDatetime("yyyy", reply);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), reply.value);
    }

    @Test
    public void updateApkIsDownloadedIntoTheAppsOwnFolder() throws Exception {
        HttpUtils http = HttpUtils.getSington(context);
        http.post(ServerURL.url_getLineAll, null, new Reply()); // the app's first request makes its client
        final File[] apk = new File[1];
        http.downLoadApk(ServerURL.IP_MAIN_WifiMobileLbs + "/img/placeholder.png", new AjaxCallBack<File>() {
            public void onSuccess(File file) {
                apk[0] = file;
            }
        });
        Screens.await(() -> apk[0] != null);
        // The download must land as zhengzhouxing.apk in the app's external files directory.
        assertEquals(new File(context.getExternalFilesDir(null), "zhengzhouxing.apk"), apk[0]);
    }

    @Test
    public void statisticsRecordWithItsDeviceSnapshotSerializes() throws Exception {
        StatisticalData data = new StatisticalData();
        // DeviceInfo is an inner class created through its outer instance. Writing the record
        // without an exception requires both DeviceInfo and that outer StatisticalData to be
        // serializable.
        data.setDeviceInfo(data.new DeviceInfo()); // as Utils.postStatisticalData fills it
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(data);
    }
}
