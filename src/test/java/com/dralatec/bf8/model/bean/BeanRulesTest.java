package com.dralatec.bf8.model.bean;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rules some beans carry: the local video order, and the bank card answer
 * that callers re-parse field by field.
 */
public class BeanRulesTest {

    private static LocalVideoInfo video(String date) {
        LocalVideoInfo info = new LocalVideoInfo();
        info.setData(date);
        return info;
    }

    @Test
    public void localVideosSortNewestDateFirst() {
        List<LocalVideoInfo> list = new ArrayList<>();
        list.add(video("2017-01-02"));
        list.add(video("2018-05-01"));
        list.add(video("2017-12-31"));
        Collections.sort(list, new LocalVideoInfoComparator());
        assertEquals("2018-05-01", list.get(0).getData());
        assertEquals("2017-12-31", list.get(1).getData());
        assertEquals("2017-01-02", list.get(2).getData());
    }

    /** The same steps as BankCardListActivity.getBankCardSuccess. */
    @Test
    public void bankCardAnswerSurvivesTheCallersReparse() {
        Gson gson = new Gson();
        BankCardJson json = gson.fromJson("{\"status\":1,\"phone\":\"13800000000\","
                + "\"name\":\"张 三; Ltd\",\"type\":1,\"bankList\":[{\"id\":7,\"bankName\":\"B\","
                + "\"bankAccount\":\"6222000011112222\",\"province\":\"11\",\"city\":\"1101\"}]}",
                BankCardJson.class);
        assertEquals("张 三; Ltd", gson.fromJson(json.getName().toString(), String.class));
        assertEquals("13800000000", gson.fromJson(json.getPhone().toString(), String.class));
        assertEquals(Integer.valueOf(1), gson.fromJson(json.getType().toString(), Integer.class));
        JsonArray array = gson.fromJson(json.getBankList().toString(), JsonArray.class);
        List<CardEntity> cards = gson.fromJson(array.toString(),
                new TypeToken<List<CardEntity>>() { }.getType());
        assertEquals(7, cards.get(0).getId());
        assertEquals("6222000011112222", cards.get(0).getBankAccount());
    }
}
