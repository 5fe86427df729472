package com.dralatec.bf8.activity;

import static com.dralatec.bf8.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.model.bean.BankCardProvinceAndCityData;
import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.session.UserSession;
import com.sun.net.httpserver.HttpServer;

import com.dralatec.bf8.TestBF8Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Withdrawal and bank card screens against a local profit server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyScreensTest {

    private HttpServer server;
    /** Answer per request path; the query of each request seen, per path. */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            seen.put(path, body.length > 0 ? URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8")
                    : String.valueOf(exchange.getRequestURI().getRawQuery()));
            byte[] out = answers.getOrDefault(path, "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        TestBF8Application.pointAt(BF8Api.BANK_CARD, host + "/bank");
        TestBF8Application.pointAt(BF8Api.PROFIT_APPLY_WITHDRAW, host + "/withdraw");
        TestBF8Application.pointAt(BF8Api.SAVE_BANK_CARD, host + "/savebank");

        UserInfoEntity user = new UserInfoEntity();
        user.setPassport("p1@example");
        user.setAuth_token("t1");
        user.setUid(42);
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(user);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The card picked in the list is the one withdrawn to; a refusal code from the server is told as such. */
    @Test
    public void withdrawGoesToThePickedCardAndShowsTheRefusal() throws Exception {
        answers.put("/bank", "{\"status\":200,\"phone\":\"13800000000\",\"name\":\"Li\",\"type\":1,"
                + "\"bankList\":[{\"id\":7,\"bankName\":\"ICBC\",\"bankAccount\":\"6222000011112222\"}]}");
        answers.put("/withdraw", "{\"status\":3,\"message\":\"countFail\"}");
        ApplyWithdrawActivity screen = Robolectric.buildActivity(ApplyWithdrawActivity.class,
                new Intent().putExtra("MONEY", "88.00")).setup().get();
        assertEquals("88.00", ((TextView) screen.findViewById(R.id.tv_withdraw_num)).getText().toString());
        await(() -> seen.containsKey("/bank"));
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.ll_select_card).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.btn_finish).performClick();
        assertEquals("ICBC  尾号2222", ((TextView) screen.findViewById(R.id.tv_bank_name)).getText().toString());

        screen.findViewById(R.id.rl_submit_apply).performClick();
        await(() -> "有未完成的提现申请".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(seen.get("/withdraw"), seen.get("/withdraw").endsWith("bankId=7"));
    }

    /** A new card is saved with the picked bank and the codes of the picked place, once both account fields agree. */
    @Test
    public void newCardIsSavedOnlyWhenBothAccountFieldsAgree() throws Exception {
        answers.put("/bank", "{\"status\":200,\"phone\":\"13800000000\",\"name\":\"Li\",\"type\":2,\"bankList\":[]}");
        answers.put("/savebank", "{\"status\":1}");
        List<BankCardProvinceAndCityData> places = new Gson().fromJson("[{\"provinceName\":\"GD\",\"provinceCode\":\"44\","
                + "\"citys\":[{\"cityName\":\"GZ\",\"cityCode\":\"4401\"}]}]",
                new TypeToken<List<BankCardProvinceAndCityData>>() { }.getType());
        AddBankCardActivity screen = Robolectric.buildActivity(AddBankCardActivity.class,
                new Intent().putExtra("list", (java.io.Serializable) places)).setup().get();
        await(() -> seen.containsKey("/bank"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Li", ((TextView) screen.findViewById(R.id.tv_receiver)).getText().toString());

        screen.findViewById(R.id.rl_receive_bank).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_finish).performClick();
        String bank = ((TextView) screen.findViewById(R.id.tv_receive_bank)).getText().toString();
        screen.findViewById(R.id.rl_open_location).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_city_sure).performClick();
        assertEquals("GDGZ", ((TextView) screen.findViewById(R.id.tv_open_location)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_branch)).setText("Tianhe");
        ((EditText) screen.findViewById(R.id.et_account)).setText("6222000011112222");
        ((EditText) screen.findViewById(R.id.et_confirm_account)).setText("6222000011112223");

        screen.findViewById(R.id.sfl_title_right).performClick();
        assertEquals("确认账号错误", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_confirm_account)).setText("6222000011112222");
        screen.findViewById(R.id.sfl_title_right).performClick();
        await(screen::isFinishing);
        assertEquals("bankName=" + bank + "&province=44&city=4401&branchName=Tianhe&bankCardNo=6222000011112222",
                seen.get("/savebank"));
    }
}
