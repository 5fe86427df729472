/*
 * Wraps the bank card endpoints for listing the card and for saving, updating and deleting one,
 * and fetches province and city data for the card form. Each public method creates a task bound to
 * the application context, hands it the caller's callback and parameters, and executes it, so one
 * call sends one request. Every task builds its URL from a BF8Api constant with the user
 * parameters and overrides parse. The save, update and delete tasks succeed on status 1 and return
 * 1, the card query requires a phone field, and the province list is read as a plain JSON array.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.BankCardJson;
import com.dralatec.bf8.model.bean.BankCardProvinceAndCityData;
import com.dralatec.bf8.model.bean.SavUpdDelCardJson;
import com.dralatec.common.utils.LogUtils2;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class BankCardNet {
    private String TAG = BankCardNet.class.getSimpleName();

    public BankCardNet() {

    }

    /**
     * Loads the province and city list; the callback gets the parsed list when parsing succeeds.
     */
    public void getProvinceAndCityList(Callback<List<BankCardProvinceAndCityData>> callback) {
        ProvinceAndCityTask task = new ProvinceAndCityTask(BF8Application.getAppContext(), callback);
        task.execute();
    }

    public void getBankCardList(Callback<BankCardJson> callback) {
        BankCardTask task = new BankCardTask(BF8Application.getAppContext(), callback);
        task.execute();
    }

    /**
     * bankId selects the card to change, and the other values are sent as its new details.
     */
    public void updateBandCard(String bankName, String province, String city, String branchName, String bankCardNo, long bankId, Callback callback) {
        UpdateCardTask task = new UpdateCardTask(BF8Application.getAppContext(), callback);
        task.setParams(bankName, province, city, branchName, bankCardNo, bankId);
        task.execute();
    }

    /**
     * Adds a card from the given details; unlike the update call, no bankId is passed.
     */
    public void saveBandCard(String bankName, String province, String city, String branchName, String bankCardNo, Callback callback) {
        SaveCardTask task = new SaveCardTask(BF8Application.getAppContext(), callback);
        task.setParams(bankName, province, city, branchName, bankCardNo);
        task.execute();
    }

    /**
     * Removes the card with the given id.
     */
    public void deleteBandCard(long bankId, Callback callback) {
        DeleteCardTask task = new DeleteCardTask(BF8Application.getAppContext(), callback);
        task.setParams(bankId);
        task.execute();
    }

    /**
     * Fetches PROVINCE_CITY, whose body parse reads as a bare JSON array rather than the
     * status/data wrapper that BaseNetworkTask.parse expects, so parse is overridden.
     */
    private class ProvinceAndCityTask extends BaseNetworkTask<List<BankCardProvinceAndCityData>> {

        public ProvinceAndCityTask(Context context, Callback<List<BankCardProvinceAndCityData>> callback) {
            super(context);
            setCallback(callback);
        }


        @Override
        public Class getType() {
            // Reports JsonArray to match the bare array reply; the element type itself comes from
            // the TypeToken in parse.
            return JsonArray.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            return getRequestBuilder().url(BF8Api.PROVINCE_CITY.getCompleteUrlWithUser())
                    .method(BF8Api.PROVINCE_CITY.getMethod())
                    .build();
        }

        @Override
        public List<BankCardProvinceAndCityData> parse(NetworkResponse response, String parsed) throws ParseError {
            Gson gson = new Gson();
            // The body is read as a JsonArray, then its text is read again with a TypeToken,
            // because a generic List<BankCardProvinceAndCityData> type cannot be passed as a
            // Class.
            JsonArray jsonElements = gson.fromJson(parsed, JsonArray.class);
            List<BankCardProvinceAndCityData> cardEntityList = gson.fromJson(jsonElements.toString(),
                    new TypeToken<List<BankCardProvinceAndCityData>>() {
                    }.getType());
            LogUtils2.info(TAG + "===cardEntityList===" + cardEntityList);
            // A null list ends in a ParseError with the message "Unknow".
            if (cardEntityList == null)
                throw new ParseError((cardEntityList == null) ? "Unknow" : "数据格式不正确，转换错误");

            return cardEntityList;
        }
    }


    /**
     * Fetches the user's bank card info from BANK_CARD, and its own parse skips the base class's
     * status-200 check.
     */
    private class BankCardTask extends BaseNetworkTask<BankCardJson> {
        public BankCardTask(Context context, Callback<BankCardJson> callback) {
            super(context);
            setCallback(callback);
        }



        @Override
        public Class getType() {
            return BankCardJson.class;
        }

        @Override
        public ParsedRequest buildRequest() {
            return getRequestBuilder().url(BF8Api.BANK_CARD.getCompleteUrlWithUser())
                    .method(BF8Api.BANK_CARD.getMethod())
                    .build();
        }

        @Override
        public BankCardJson parse(NetworkResponse response, String parsed) throws ParseError {
            Gson gson = new Gson();
            LogUtils2.info(TAG + "===parsed 2===" + parsed);
            BankCardJson json = gson.fromJson(parsed, BankCardJson.class);

            LogUtils2.info(TAG + "===bank card json===" + json);
            // The reply counts as valid only when it parses and carries a phone value; a missing
            // phone gives the format-error message instead of "Unknow".
            if (json == null || json.getPhone() == null) {
                throw new ParseError((json == null) ? "Unknow" : "数据格式不正确，转换错误");
            }
            return json;
        }
    }


    /**
     * Changes an existing card; the raw BaseNetworkTask type lets parse return an Integer to an
     * untyped callback.
     */
    private class UpdateCardTask extends BaseNetworkTask {
        protected long mBankId;
        private String mBankName;
        private String mProvince;
        private String mCity;
        private String mBranchName;
        private String mBankCardNo;
        private int mUid;

        public UpdateCardTask(Context context, Callback callback) {
            super(context);
            setCallback(callback);
        }

        /**
         * Must run before execute, because buildRequest reads these fields.
         */
        public void setParams(String bankName, String province, String city, String branchName, String bankCardNo, long bankId) {
            mBankName = bankName;
            mProvince = province;
            mCity = city;
            mBranchName = branchName;
            mBankCardNo = bankCardNo;
            mBankId = bankId;
        }

        @Override
        public Class getType() {
            return null;
        }

        @Override
        public ParsedRequest buildRequest() {
            String body = "";
            try {
                // Each value is URL-encoded in UTF-8. Province and city get +"" first, so a null
                // becomes the text "null" instead of making URLEncoder fail. bankName, branchName
                // and bankCardNo must be non-null.
                body = "uid=" + URLEncoder.encode(mUid + "", "UTF-8") +
                        "&bankName=" + URLEncoder.encode(mBankName, "UTF-8") +
                        "&province=" + URLEncoder.encode(mProvince + "", "UTF-8") +
                        "&city=" + URLEncoder.encode(mCity + "", "UTF-8") +
                        "&branchName=" + URLEncoder.encode(mBranchName, "UTF-8") +
                        "&bankCardNo=" + URLEncoder.encode(mBankCardNo, "UTF-8") +
                        "&bankId=" + URLEncoder.encode(mBankId + "", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, body stays empty and the request is built without these
                // values.
                e.printStackTrace();
            }
            return getRequestBuilder().url(BF8Api.UPDATE_BANK_CARD.getCompleteUrlWithUser() + "?" + body).method(BF8Api.UPDATE_BANK_CARD.getMethod()).build();
        }

        @Override
        public Integer parse(NetworkResponse response, String parsed) throws ParseError {
            Gson gson = new Gson();
            SavUpdDelCardJson json = gson.fromJson(parsed, SavUpdDelCardJson.class);
            LogUtils2.info(TAG + "===json data===" + json);
            // Status 1 means success; otherwise the server's result text becomes the ParseError
            // message, or "Unknow" when the body parsed to null.
            if (json == null || json.getStatus() != 1) {
                throw new ParseError((json == null) ? "Unknow" : json.getResult());
            }
            LogUtils2.info(TAG + "===status===1");
            // The success value is the constant 1, and the reply's other fields are not passed on.
            return 1;
        }
    }

    /**
     * Adds a card and sends its details as a form body instead of in the URL.
     */
    private class SaveCardTask extends BaseNetworkTask {

        private String mBankName;
        private String mProvince;
        private String mCity;
        private String mBranchName;
        private String mBankCardNo;
        private int mUid;

        public SaveCardTask(Context context, Callback callback) {
            super(context);
            setCallback(callback);
        }

        /**
         * Must run before execute, because buildRequest reads these fields.
         */
        public void setParams(String bankName, String province, String city, String branchName, String bankCardNo) {
            mBankName = bankName;
            mProvince = province;
            mCity = city;
            mBranchName = branchName;
            mBankCardNo = bankCardNo;
        }

        @Override
        public Class getType() {
            return null;
        }

        @Override
        public ParsedRequest buildRequest() {
            String body = "";
            try {
                // Follows the same encoding rules as the update request: province and city
                // tolerate null, and the other three values must be non-null.
                body = "bankName=" + URLEncoder.encode(mBankName, "UTF-8") +
                        "&province=" + URLEncoder.encode(mProvince + "", "UTF-8") +
                        "&city=" + URLEncoder.encode(mCity + "", "UTF-8") +
                        "&branchName=" + URLEncoder.encode(mBranchName, "UTF-8") +
                        "&bankCardNo=" + URLEncoder.encode(mBankCardNo, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The user parameters travel in the URL and the card details in the body of
            // SAVE_BANK_CARD, which is declared as POST.
            return getRequestBuilder().url(BF8Api.SAVE_BANK_CARD.getCompleteUrlWithUser()).body(body).method(BF8Api.SAVE_BANK_CARD.getMethod()).build();
        }

        @Override
        public Integer parse(NetworkResponse response, String parsed) throws ParseError {
            Gson gson = new Gson();
            LogUtils2.info(TAG + "===parsed 1===" + parsed);
            SavUpdDelCardJson json = gson.fromJson(parsed, SavUpdDelCardJson.class);
            LogUtils2.info(TAG + "===json data===" + json);
            // Same status-1 rule as the update task, with the server's result text as the error
            // message.
            if (json == null || json.getStatus() != 1) {
                throw new ParseError((json == null) ? "Unknow" : json.getResult());
            }
            LogUtils2.info(TAG + "===status===1");

            return 1;
        }
    }

    /**
     * Removes one card by id, which it sends in the URL.
     */
    private class DeleteCardTask extends BaseNetworkTask {

        private long mBankId;

        public DeleteCardTask(Context context, Callback callback) {
            super(context);
            setCallback(callback);
        }

        public void setParams(long bankId) {
            mBankId = bankId;
        }

        @Override
        public Class getType() {
            return null;
        }

        @Override
        public ParsedRequest buildRequest() {
            String body = "";
            try {
                // Despite its name, this string is appended to the URL after the trailing '&' of
                // the user parameters, so bankId 12 gives ...&token=abc&bankId=12.
                body = "bankId=" + URLEncoder.encode(mBankId + "", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return getRequestBuilder().url(BF8Api.DELETE_BANK_CARD.getCompleteUrlWithUser() + body).method(BF8Api.DELETE_BANK_CARD.getMethod()).build();
        }

        @Override
        public Integer parse(NetworkResponse response, String parsed) throws ParseError {
            Gson gson = new Gson();
            SavUpdDelCardJson json = gson.fromJson(parsed, SavUpdDelCardJson.class);
            LogUtils2.info(TAG + "===json data===" + json);
            // Same status-1 rule as the other card tasks, and success again returns 1.
            if (json == null || json.getStatus() != 1) {
                throw new ParseError((json == null) ? "Unknow" : json.getResult());
            }
            LogUtils2.info(TAG + "===status===1");

            return 1;
        }

    }

}
