package com.dralatec.bf8.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rules the earnings, card, column and feedback jobs rest on, as the backend replacement
 * applies them to calls of a signed-in user (the user is the one whose session the token names).
 */
public class EarningsRulesTest {
    private Accounts accounts;
    private Videos videos;
    private Earnings earnings;

    @Before
    public void seeded() {
        BackendData data = new BackendData(System.currentTimeMillis());
        accounts = new Accounts(data);
        videos = new Videos(data, accounts);
        earnings = new Earnings(data, accounts, videos);
    }

    /**
     * A withdrawal may be asked for once a card is on file; an order takes the whole balance to one
     * of the user's own cards, not while another is pending nor under 50 yuan; the estimate after
     * tax follows the labour-income brackets.
     */
    @Test
    public void withdrawalsAndCards() {
        Map<String, String> creator = user(Accounts.CREATOR_PASSPORT);
        JsonObject balance = earnings.balance(creator).getAsJsonObject();
        assertEquals(1860.45, balance.get("balance").getAsDouble(), 0);
        assertEquals(1648.36, balance.get("estimatePayAfterTax").getAsDouble(), 0);
        assertEquals(Arrays.asList(800.0, 3360.0, 4200.0),
                Arrays.asList(Earnings.afterTax(800), Earnings.afterTax(4000), Earnings.afterTax(5000)));

        assertEquals("请先添加银行卡", earnings.verify(creator).getAsJsonObject().get("message").getAsString());
        assertEquals("开户地不正确", result(earnings.saveCard(card(creator, "990000", "990100", "6222000011112222"))));
        assertEquals("开户地不正确", result(earnings.saveCard(card(creator, "110000", "440100", "6222000011112222"))));
        assertEquals("银行账号应为12到19位数字", result(earnings.saveCard(card(creator, "440000", "440100", "62220000"))));
        assertEquals("ok", result(earnings.saveCard(card(creator, "440000", "440100", "6222000011112222"))));
        assertEquals("该银行卡已添加", result(earnings.saveCard(card(creator, "110000", "110100", "6222000011112222"))));
        assertEquals(1, status(earnings.verify(creator)));

        String bankId = earnings.bankInfo(creator).getAsJsonObject().getAsJsonArray("bankList").get(0)
                .getAsJsonObject().get("id").getAsString();
        assertEquals("bankFail", message(earnings.saveOrder(with(creator, "bankId", "999"))));
        assertEquals("success", message(earnings.saveOrder(with(creator, "bankId", bankId))));
        assertEquals(0, earnings.balance(Accounts.CREATOR_UID), 0);
        assertEquals("countFail", message(earnings.saveOrder(with(creator, "bankId", bankId))));

        Map<String, String> other = user(Accounts.CHECK_PASSPORT);
        earnings.saveCard(card(other, "310000", "310100", "6222000033334444"));
        String otherCard = earnings.bankInfo(other).getAsJsonObject().getAsJsonArray("bankList").get(0)
                .getAsJsonObject().get("id").getAsString();
        assertEquals("cashFail", message(earnings.saveOrder(with(other, "bankId", otherCard))));
        assertEquals("bankFail", message(earnings.saveOrder(with(other, "bankId", bankId))));
        assertEquals(0, status(earnings.balance(with(other, "token", "expired"))));
    }

    /**
     * Columns: one that shares earnings can be neither removed nor moved to another category; a
     * user without a mobile can't add one; titles are unique per user; a new one is listed last.
     */
    @Test
    public void columns() {
        Map<String, String> creator = user(Accounts.CREATOR_PASSPORT);
        JsonObject earning = null;
        for (JsonElement row : videos.columns(page(Accounts.CREATOR_UID, 20, 1)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("list")) {
            if (row.getAsJsonObject().get("fcStatus").getAsInt() == 1) {
                earning = row.getAsJsonObject();
            }
        }
        String id = earning.get("id").getAsString();
        assertEquals("分成中，不能删除", statusText(earnings.removeColumn(with(creator, "playlistId", id))));

        String description = "外婆和妈妈的拿手菜，从备料到出锅一步一步教给你。";
        String category = earning.get("cateCode").getAsString();
        Map<String, String> moved = column(creator, earning.get("title").getAsString(), description,
                "212001".equals(category) ? "212002" : "212001");
        moved.put("playlistId", id);
        assertEquals("分成中，不能修改栏目分类", statusText(earnings.saveColumn(moved)));
        moved.put("cateId", category);
        moved.put("title", "家常菜谱");
        assertEquals(id, earnings.saveColumn(moved).getAsJsonObject().get("id").getAsString());

        assertEquals("栏目名称已存在", statusText(earnings.saveColumn(column(creator, "家常菜谱", description, "212001"))));
        assertEquals("分类不存在", statusText(earnings.saveColumn(column(creator, "新栏目", description, "1"))));
        Map<String, String> unbound = user(Accounts.UNBOUND_PASSPORT);
        JsonObject refused = earnings.saveColumn(column(unbound, "骑行日记", description, "212003")).getAsJsonObject();
        assertEquals("您尚未绑定手机，请先绑定手机", refused.get("statusText").getAsString());
        assertEquals("", refused.get("id").getAsString());

        String added = earnings.saveColumn(column(creator, "后海的黄昏", description, "212003")).getAsJsonObject()
                .get("id").getAsString();
        List<String> titles = earnings.columnTitles(Accounts.CREATOR_UID);
        assertEquals("后海的黄昏", titles.get(titles.size() - 1));
        assertEquals("旅行", earnings.column(with(creator, "playlistId", added)).getAsJsonObject()
                .getAsJsonObject("playlist").get("secondCateCodeName").getAsString());
    }

    /** Feedback is kept only with some content and a QQ number or a mail address to answer to. */
    @Test
    public void feedbackNeedsAContactToAnswer() {
        String[][] tries = {{"很好用", "12345"}, {"很好用", "01234"}, {"很好用", "abc"}, {"", "12345"},
                {"希望支持横屏", "bf8@example.com"}};
        StringBuilder answers = new StringBuilder();
        for (String[] t : tries) {
            Map<String, String> p = new HashMap<>();
            p.put("c", t[0]);
            p.put("contact", t[1]);
            answers.append(earnings.feedback(p).getAsJsonObject().get("message").getAsString()).append(' ');
        }
        assertEquals("success refused refused refused success ", answers.toString());
        assertEquals(Arrays.asList("12345: 很好用", "bf8@example.com: 希望支持横屏"), earnings.feedback());
    }

    private Map<String, String> user(String passport) {
        Map<String, String> p = new HashMap<>();
        p.put("passport", passport);
        p.put("token", accounts.signIn(passport));
        return p;
    }

    private static Map<String, String> with(Map<String, String> p, String key, String value) {
        Map<String, String> copy = new HashMap<>(p);
        copy.put(key, value);
        return copy;
    }

    private static Map<String, String> card(Map<String, String> user, String province, String city, String account) {
        Map<String, String> p = new HashMap<>(user);
        p.put("bankName", "招商银行");
        p.put("province", province);
        p.put("city", city);
        p.put("branchName", "营业部");
        p.put("bankCardNo", account);
        return p;
    }

    private static Map<String, String> column(Map<String, String> user, String title, String description, String cateId) {
        Map<String, String> p = new HashMap<>(user);
        p.put("title", title);
        p.put("description", description);
        p.put("cateId", cateId);
        return p;
    }

    private static Map<String, String> page(long uid, int size, int pg) {
        Map<String, String> p = new HashMap<>();
        p.put("userId", String.valueOf(uid));
        p.put("size", String.valueOf(size));
        p.put("pg", String.valueOf(pg));
        return p;
    }

    private static int status(Object answer) {
        return ((JsonObject) answer).get("status").getAsInt();
    }

    private static String result(Object answer) {
        return ((JsonObject) answer).get("result").getAsString();
    }

    private static String message(Object answer) {
        return ((JsonObject) answer).get("message").getAsString();
    }

    private static String statusText(Object answer) {
        return ((JsonObject) answer).get("statusText").getAsString();
    }
}
