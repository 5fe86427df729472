package com.dralatec.bf8.activity;

import static com.dralatec.bf8.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.bean.WithdrawHistoryEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.session.UserSession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.dralatec.bf8.TestBF8Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The two list screens of the "me" and earnings tabs, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class MessageAndWithdrawListsTest {

    private HttpServer server;
    private volatile String seenQuery;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        TestBF8Application.pointAt(BF8Api.MESSAGE_LIST, host + "/messages");
        TestBF8Application.pointAt(BF8Api.PROFIT_WITHDRAW_HISTORY, host + "/withdraws");
        UserInfoEntity user = new UserInfoEntity();
        user.setPassport("p@example");
        user.setAuth_token("t");
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(user);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Messages: 20 on page 1, 5 on page 2. Withdrawals: two, oldest first. */
    private void serve(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        seenQuery = query;
        StringBuilder json = new StringBuilder();
        if (exchange.getRequestURI().getPath().equals("/messages")) {
            int page = query.contains("pg=2") ? 2 : 1;
            json.append("{\"status\":1,\"data\":[");
            for (int i = 0; i < (page == 1 ? 20 : 5); i++) {
                json.append(i == 0 ? "" : ",").append("{\"title\":\"m").append(page).append('-').append(i)
                        .append("\",\"content\":\"<b>c</b>\",\"createTime\":\"2017-03-0").append(page).append(" 10:20:30.0\"}");
            }
            json.append("]}");
        } else {
            json.append("{\"status\":1,\"list\":[{\"endTime\":\"2016-01-05\",\"settlementAmount\":1.5},"
                    + "{\"endTime\":\"2017-02-05\",\"settlementAmount\":2.5}]}");
        }
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Test
    public void messagesPageByTwentyAndOpenInDetail() throws Exception {
        StationMessageActivity screen = Robolectric.buildActivity(StationMessageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_message_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        assertTrue(seenQuery.contains("pg=1&size=20"));

        screen.onLoad();
        await(() -> list.getAdapter().getCount() == 25);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

        list.performItemClick(null, 20, 20);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("m2-0", detail.getStringExtra("TITLE"));
        assertEquals("2017-03-02 10:20", detail.getStringExtra("TIME"));
    }

    @Test
    public void withdrawHistoryAsksSince2015AndShowsNewestFirst() throws Exception {
        WithdrawHistoryActivity screen = Robolectric.buildActivity(WithdrawHistoryActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.activity_withdraw_history_listview_id);
        await(() -> list.getAdapter() != null);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(seenQuery, seenQuery.endsWith("fromTime=2015-04-01&toTime=" + today));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2017-02-05", ((WithdrawHistoryEntity) list.getAdapter().getItem(0)).getEndTime());
    }
}
