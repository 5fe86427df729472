package com.dralatec.bf8.passport.login;

import static com.dralatec.bf8.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.dralatec.bf8.model.bean.UserInfoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.session.UserSession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.dralatec.bf8.TestBF8Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Token login on start and logout, against a local account server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private HttpServer server;
    private volatile String answer;
    private volatile String seenPath, seenBody;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // BF8Api copies its URLs when it loads (the app has loaded it by now), so point the two
        // constants at the local server.
        TestBF8Application.pointAt(BF8Api.LOGIN_WITH_TOKEN, host + "/v7/login/loginwithtoken.json");
        TestBF8Application.pointAt(BF8Api.LOGOUT, host + "/v7/login/logout.json");

        UserInfoEntity user = new UserInfoEntity();
        user.setPassport("p1@example");
        user.setAuth_token("old-token");
        user.setNickname("old");
        UserSession.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(user);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        seenPath = exchange.getRequestURI().getPath();
        seenBody = URLDecoder.decode(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), "UTF-8");
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static class Outcome implements LoginManager.LoginCallback {
        volatile boolean success, captcha;

        public void onSuccess() {
            success = true;
        }

        public void onCaptchaRequired() {
            captcha = true;
        }
    }

    private UserInfoEntity user() {
        return UserSession.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
    }

    @Test
    public void goodTokenRefreshesTheSavedUser() throws Exception {
        answer = "{\"status\":200,\"passportInfo\":{\"token\":\"new-token\",\"passport\":\"p1@example\"},"
                + "\"userInfo\":{\"uid\":42,\"nick\":\"neo\"}}";
        Outcome outcome = new Outcome();
        LoginManager.refreshUserInfo(user(), outcome);
        await(() -> outcome.success || outcome.captcha);

        assertTrue(outcome.success);
        assertEquals("/v7/login/loginwithtoken.json", seenPath);
        assertTrue(seenBody, seenBody.contains("passport=p1@example"));
        assertTrue(seenBody, seenBody.contains("token=old-token"));
        assertEquals("new-token", user().getAuth_token());
        assertEquals("neo", user().getNickname());
        assertEquals(42, user().getUid());
    }

    @Test
    public void refusedTokenAsksForANewLoginAndKeepsTheUser() throws Exception {
        answer = "{\"status\":40110}";
        Outcome outcome = new Outcome();
        LoginManager.refreshUserInfo(user(), outcome);
        await(() -> outcome.success || outcome.captcha);

        assertTrue(outcome.captcha);
        assertEquals("old-token", user().getAuth_token());
    }

    @Test
    public void clearSessionLogsOutOnTheServerAndForgetsTheUser() throws Exception {
        answer = "{\"status\":200}";
        LoginManager.clearSession(RuntimeEnvironment.getApplication());

        assertNull(user());
        await(() -> seenPath != null);
        assertEquals("/v7/login/logout.json", seenPath);
        assertTrue(seenBody, seenBody.contains("passport=p1@example"));
    }
}
