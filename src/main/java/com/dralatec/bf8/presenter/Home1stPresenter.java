/*
 * Feeds a home screen view with banner and activity images, a list of new videos, and a timed
 * banner carousel. init, called after setView, first shows whatever banner and activity JSON is
 * cached in SpHelper, then runs LoadActionTask. That task's parse splits the server's data object
 * into two JSON array strings, and its onResponse both shows them and writes them back to the
 * cache. The new-video list is fetched separately through HomeMyNewVideoNet. The carousel runs on
 * a main-looper Handler: startShowNextBannerInDelay sets a flag and posts a message that reposts
 * itself every 3000 ms, and stopShowNextBannerInDelay or release clears both.
 */
package com.dralatec.bf8.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.model.bean.AdActionJson;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.bf8.model.bean.MyNewVideoEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseJson;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.model.net.HomeMyNewVideoNet;
import com.dralatec.bf8.utils.SpHelper;
import com.prirotor.app.engine.net.NetworkRequest;
import com.prirotor.app.engine.net.ParseException;
import com.prirotor.app.engine.net.TaskCallback;

import java.lang.reflect.Type;
import java.util.List;

public class Home1stPresenter {

    private static final String TAG = Home1stPresenter.class.getSimpleName();
    private String code;

    public interface BannerView {
        void loadBannerFailed(String errMsg);

        void showBanner(List<Banner> banners);

        void showActivityImage(List<Banner> urls);

        void showMyNewVideo(List<MyNewVideoEntity> videos);

        void changeBanner(int index);

        int getBannerIndex();

        Context getContext();

    }
    /**
     * The network callbacks check this for null before delivering, so results that arrive after
     * the view is cleared are dropped.
     */
    private BannerView mView;
    private static final int MSG_SHOW_NEXT_PAGE = 0;
    private static final int DELAY_SHOW_NEXT_PAGE = 3000;
    /**
     * Guards the self-reposting message in MainHandler: a message dispatched after stop sees
     * false, so it neither reposts nor advances the banner.
     */
    private boolean mIsShowNextPageInDelay;
    private MainHandler mMainHandler = new MainHandler();

    private static final String KEY_BANNER_URLS = "banner_urls";
    private static final String KEY_ACTIVITY_URLS = "activity_urls";
    /**
     * Filled by showPreBanner; saveActivityImage compares new text against mPreActivityJson, so an
     * unchanged string is not written again.
     */
    private String mPreBannerJson;
    private String mPreActivityJson;

    /**
     * Fetches BANNER_COURSES through BaseNetworkTask: parse handles the raw body first, then
     * onResponse or onErrorResponse reports to mView.
     */
    class LoadActionTask extends BaseNetworkTask<AdActionJson> {

        private String mToken;

        public void setToken(String token) {
            mToken = token;
        }

        public LoadActionTask(Context ctx) {
           super(ctx);
        }

        @Override
        public Class<AdActionJson> getType() {
            return AdActionJson.class;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if(mView != null) {
                mView.loadBannerFailed(error.getMessage());
            }
        }

        @Override
        public NetworkRequest buildRequest() {
            return getRequestBuilder()
                    .setMethod(BF8Api.BANNER_COURSES.getMethod())
                    .setUrl(BF8Api.BANNER_COURSES.getCompleteUrlWithHeader())
                    .build();
        }

        /**
         * Both strings are JSON arrays built by parse, so one List<Banner> type token decodes
         * either. They are cached before the view is updated, so the next init can show them at
         * once.
         */
        @Override
        public void onResponse(AdActionJson actionJson) {
            super.onResponse(actionJson);
            if (actionJson != null) {
                Log.i(TAG, "---actionJson===" + actionJson.getBanner());
                Log.i(TAG, "---actionJson===" + actionJson.getCourses());
                Gson gson = new Gson();
                Type bannerList = new TypeToken<List<Banner>>() {}.getType();
                List<Banner> banners = gson.fromJson(actionJson.getBanner(), bannerList);
                List<Banner> actions = gson.fromJson(actionJson.getCourses(), bannerList);
                saveBanner(actionJson.getBanner());
                saveActivityImage(actionJson.getCourses());
                if(mView != null) {
                    mView.showBanner(banners);
                    mView.showActivityImage(actions);
                }
            }
        }

        /**
         * Expects a body such as {status:200,data:{banner:{list:[...]},courses:{list:[...]}}} and
         * turns each list back into a string. A missing body or missing data throws ParseException
         * carrying the status text, or "Unknown" when the body did not parse. A non-200 status
         * that still carries data returns an AdActionJson with neither field set.
         */
        @Override
        public AdActionJson parse(NetworkResponse response, String json) throws ParseException {
            AdActionJson bannerJson = new AdActionJson();
            Gson gson = new Gson();
            BaseJson baseJson = gson.fromJson(json, BaseJson.class);
            if (baseJson != null && baseJson.getStatus() == 200) {
                JsonElement data = baseJson.getData();
                if (data != null) {
                    JsonObject jsonObject = data.getAsJsonObject();
                    JsonObject cartObj = (JsonObject) jsonObject.get("banner");
                    JsonObject coursesObj = (JsonObject) jsonObject.get("courses");
                    JsonArray cartJsonArray = cartObj.getAsJsonArray("list");
                    JsonArray coursesJsonArray = coursesObj.getAsJsonArray("list");
                    bannerJson.setBanner(cartJsonArray.toString());
                    bannerJson.setCourses(coursesJsonArray.toString());
                }
            }
            if(baseJson == null || baseJson.getData() == null) {
                throw new ParseException(baseJson==null?"Unknown":baseJson.getStatusText());
            }
            return bannerJson;
        }
    }

    /**
     * Does nothing until setView has supplied a view. The banner load and the video load run
     * independently, so either may reach the view first.
     */
    public void init() {
        if (mView != null) {
            loadBanners();
            getMyNewVideoList();
        }
    }

    /**
     * Failures are ignored here, so the view keeps whatever video list it already shows.
     */
    private void getMyNewVideoList() {
        Log.i(TAG, "getMyNewVideoList===start");
        HomeMyNewVideoNet homeMyNewVideoNet = new HomeMyNewVideoNet();
        homeMyNewVideoNet.getHomeMyNewVideo(mView.getContext(), new TaskCallback<List<MyNewVideoEntity>>() {
            @Override
            public void onSuccess(List<MyNewVideoEntity> myNewVideoEntities) {
                Log.i(TAG, "getMyNewVideoList"+myNewVideoEntities.toString());
                if(mView != null){
                    mView.showMyNewVideo(myNewVideoEntities);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    private void loadBanners() {
        showPreBanner();
        LoadActionTask loadActionTask = new LoadActionTask(mView.getContext());
        loadActionTask.execute();
    }

    /**
     * Runs before the network task is started, so cached images appear before any reply.
     */
    private void showPreBanner() {
        Gson gson = new Gson();
        SpHelper spHelper = new SpHelper(mView.getContext());
        mPreBannerJson = spHelper.getString(KEY_BANNER_URLS);
        mPreActivityJson = spHelper.getString(KEY_ACTIVITY_URLS);
        if (!TextUtils.isEmpty(mPreBannerJson) || !TextUtils.isEmpty(mPreActivityJson)) {
            Type courseList = new TypeToken<List<Banner>>(){}.getType();
            List<Banner> banners = gson.fromJson(mPreBannerJson, courseList);
            Log.i(TAG, "---banners.size() ==="+banners.size());
            // A single cached banner is appended again, so a one-item list becomes two entries
            // that refer to the same Banner.
            if(banners.size() == 1){
                Banner banner =  banners.get(0);
                banners.add(banner);
                Log.i(TAG, "---banners.size() == 1==="+banners.size());
            }
            List<Banner> actionImgs = gson.fromJson(mPreActivityJson, courseList);
            mView.showBanner(banners);
            mView.showActivityImage(actionImgs);
        }
    }

    /**
     * Empty strings are not written, so an empty reply leaves the earlier cache in place.
     */
    private void saveBanner(String bannerJson) {
        if(!TextUtils.isEmpty(bannerJson)) {
            SpHelper spHelper = new SpHelper(mView.getContext());
            spHelper.putString(KEY_BANNER_URLS, bannerJson);
        }
    }

    private void saveActivityImage(String bannerJson) {
        if (!TextUtils.isEmpty(bannerJson)) {
            if (!mPreActivityJson.equals(bannerJson)) {
                SpHelper spHelper = new SpHelper(mView.getContext());
                spHelper.putString(KEY_ACTIVITY_URLS, bannerJson);
            }
        }
    }

    /**
     * True when nothing was cached or when the new JSON differs from the cached text.
     */
    private boolean isBannerChanged(String bannerJson) {
        return TextUtils.isEmpty(mPreBannerJson) || !mPreBannerJson.equals(bannerJson);
    }

    private boolean isActionChanged(String coursesJson) {
        return TextUtils.isEmpty(mPreActivityJson) || !mPreActivityJson.equals(coursesJson);
    }

    public void setView(BannerView view) {
        mView = view;
    }
    /**
     * Bound to the main looper, so changeBanner runs on the UI thread whichever thread starts the
     * carousel.
     */
    class MainHandler extends Handler {
        public MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_NEXT_PAGE:
                    if(mIsShowNextPageInDelay) {
                        // Reposting before advancing keeps a steady 3000 ms period. The next index
                        // is the current one plus 1; wrapping past the end is left to the view.
                        mMainHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_PAGE, DELAY_SHOW_NEXT_PAGE);
                        int curPosition = mView.getBannerIndex();
                        mView.changeBanner(curPosition + 1);
                    }
                    break;
            }
        }
    }

    public void startShowNextBannerInDelay() {
        // Pending messages are removed first, so repeated starts keep one chain instead of
        // stacking several timers.
        mMainHandler.removeMessages(MSG_SHOW_NEXT_PAGE);
        mIsShowNextPageInDelay = true;
        mMainHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT_PAGE, DELAY_SHOW_NEXT_PAGE);
    }

    public void stopShowNextBannerInDelay() {
        mMainHandler.removeMessages(MSG_SHOW_NEXT_PAGE);
        mIsShowNextPageInDelay = false;
    }

    /**
     * Stops the carousel so no delayed message reaches the view after teardown.
     */
    public void release() {
        stopShowNextBannerInDelay();
    }
}
