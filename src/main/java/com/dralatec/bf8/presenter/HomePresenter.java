/*
 * Loads the home screen's data (video lists, settlement info and banner and course images) and
 * delivers each result to a HomeView set through setView. loadHomeData asks for the personal video
 * list when a user is logged in, or for settlement info otherwise, and also requests the new-video
 * list in both cases. loadBanners runs a Volley-based BannerTask. Its parse step splits the server
 * data into banner and course JSON arrays, and its response step turns them into one Banner list.
 * The callbacks recheck view for null because results arrive after the request was made.
 */
package com.dralatec.bf8.presenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.AdActionJson;
import com.dralatec.bf8.model.bean.Banner;
import com.dralatec.bf8.model.bean.BaseJson;
import com.dralatec.bf8.model.bean.MyNewVideoEntity;
import com.dralatec.bf8.model.bean.SettlementEntity;
import com.dralatec.bf8.model.net.BF8Api;
import com.dralatec.bf8.model.net.BaseNetworkTask;
import com.dralatec.bf8.model.net.HomeMyNewVideoNet;
import com.dralatec.bf8.model.net.HomeSettlementNet;
import com.dralatec.bf8.session.UserSession;
import com.prirotor.app.engine.log.Logger;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParseError;
import com.prirotor.app.engine.net.ParsedRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 用于加载Home界面的各种数据
 */
public class HomePresenter {

    private static final String TAG = HomePresenter.class.getSimpleName();
    private HomeView view;


    /**
     * Does nothing until setView has supplied a view. When UserSession has user info,
     * loadMyNewVideos runs; with none, loadSettlement runs. loadNewVideos runs in both cases, so
     * two requests start per call.
     */
    public void loadHomeData() {
        if (view != null) {
            if (UserSession.getInstance(BF8Application.getAppContext()).getUserInfo() != null) {
                loadMyNewVideos();
            } else {
                loadSettlement();
            }
            loadNewVideos();
        }
    }

    /**
     * Uses the view's context for the request; results go to showMyNewVideo and failures to
     * showMyNewVideoFail.
     */
    private void loadMyNewVideos() {
        Log.i(TAG, "getMyNewVideoList===start");
        HomeMyNewVideoNet homeMyNewVideoNet = new HomeMyNewVideoNet();
        homeMyNewVideoNet.getHomeMyNewVideo(view.getContext(), new Callback<List<MyNewVideoEntity>>() {
            @Override
            public void onSuccess(List<MyNewVideoEntity> response) {
                Log.i(TAG, "getMyNewVideoList" + response.toString());
                if (view != null) {
                    view.showMyNewVideo(response);
                }
            }

            @Override
            public void onError(Exception error) {
                if (view != null) {
                    view.showMyNewVideoFail();
                }
            }
        });
    }

    /**
     * Uses the same net class but calls getHomeNewVideo, and routes results to the hot-video
     * callbacks instead of the personal ones.
     */
    private void loadNewVideos() {
        Log.i(TAG, "getNewVideoList===start");
        HomeMyNewVideoNet homeMyNewVideoNet = new HomeMyNewVideoNet();
        homeMyNewVideoNet.getHomeNewVideo(view.getContext(), new Callback<List<MyNewVideoEntity>>() {
            @Override
            public void onSuccess(List<MyNewVideoEntity> response) {
                Log.i(TAG, "getMyNewVideoList" + response.toString());
                if (view != null) {
                    view.showHotVideo(response);
                }
            }

            @Override
            public void onError(Exception error) {
                if (view != null) {
                    view.showHotVideoError();
                }
            }
        });
    }

    /**
     * On failure the view gets a fixed message string, not the exception text.
     */
    private void loadSettlement() {
        Log.i(TAG, "getSettlementList===start");
        HomeSettlementNet homeSettlementNet = new HomeSettlementNet();
        homeSettlementNet.getSettlement(view.getContext(), new Callback<SettlementEntity>() {
            @Override
            public void onSuccess(SettlementEntity response) {
                Log.i(TAG, "getSettlementList" + response.toString());
                if (view != null) {
                    view.showSettlementSuccess(response);
                }

            }

            @Override
            public void onError(Exception error) {
                if (view != null) {
                    view.showSettlementFail("获取信息异常");
                }

            }
        });
    }

    /**
     * Each call builds and executes a fresh BannerTask; with no view set, no request is made.
     */
    public void loadBanners() {
        if (view != null) {
            BannerTask bannerTask = new BannerTask(view.getContext());
            bannerTask.execute();
        }
    }

    /**
     * Volley task for the banner endpoint. parse converts the raw body to an AdActionJson, and
     * onResponse passes it to handleAdActionJson. Network errors go to loadBannerFailed after the
     * base class has handled them.
     */
    class BannerTask extends BaseNetworkTask {
        private String bannerParam;

        public BannerTask(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Object response) {
            handleAdActionJson((AdActionJson) response);
        }

        @Override
        public Class<AdActionJson> getType() {
            return AdActionJson.class;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            if (view != null)
                view.loadBannerFailed(error.getMessage());
        }

        @Override
        public ParsedRequest buildRequest() {
            return getRequestBuilder()
                    .setMethod(BF8Api.BANNER_COURSES.getMethod())
                    .setUrl(BF8Api.BANNER_COURSES.getCompleteUrlWithHeader())
                    .build();
        }


        /**
         * Calls the base onResponse first, then acts only when both JSON strings are present. Each
         * string is parsed separately as a Banner list, so a syntax error in one leaves that list
         * empty without dropping the other. The banners come first, then the courses: two banners
         * and three courses give five items, with the banners at index 0 and 1.
         */
        public void handleAdActionJson(AdActionJson adActionJson) {
            super.onResponse(adActionJson);
            if (adActionJson != null) {
                Log.i(TAG, "---actionJson===" + adActionJson.getBanner());
                Log.i(TAG, "---actionJson===" + adActionJson.getCourses());
                if (adActionJson.getBanner() != null && adActionJson.getCourses() != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Banner>>() {
                    }.getType();
                    List<Banner> banners = new ArrayList<Banner>();
                    try {
                        banners = gson.fromJson(adActionJson.getBanner(), type);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    List<Banner> courses = new ArrayList<Banner>();
                    try {
                        courses = gson.fromJson(adActionJson.getCourses(), type);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    List<Banner> adActions = new ArrayList<>();
                    adActions.addAll(banners);
                    adActions.addAll(courses);
                    if (view != null)
                        view.showActivityImage(adActions);
                }
            }
        }

        @Override
        public Object parse(NetworkResponse response, String json) throws ParseError {
            return parseAdActionJson(response, json);
        }

        /**
         * Expects data holding banner and courses objects, each with a list array; the arrays are
         * stored back as JSON strings. With status 200 and data present, both strings are filled.
         * With another status but non-null data, an empty AdActionJson is returned, which
         * handleAdActionJson ignores because its strings are null. If Gson yields no object or
         * data is null, a ParseError is raised with the status text, or Unknown.
         */
        public AdActionJson parseAdActionJson(NetworkResponse response, String json) throws ParseError {
            Gson gson = new Gson();
            BaseJson baseJson = gson.fromJson(json, BaseJson.class);
            AdActionJson actionJson = new AdActionJson();
            if (baseJson != null) {
                if (baseJson.getStatus() == 200) {
                    JsonElement element = baseJson.getData();
                    if (element != null) {
                        JsonObject jsonObject = element.getAsJsonObject();
                        JsonObject banner = (JsonObject) jsonObject.get("banner");
                        JsonObject courses = (JsonObject) jsonObject.get("courses");
                        JsonArray bannerArray = banner.getAsJsonArray("list");
                        JsonArray couresArray = courses.getAsJsonArray("list");
                        actionJson.setBanner(bannerArray.toString());
                        actionJson.setCourses(couresArray.toString());
                    }
                }
            }
            if (baseJson == null || baseJson.getData() == null) {
                Logger.debugTagged(TAG, "AdActionJson =Unknown" + (baseJson == null ? "Unknown" : baseJson.getStatusText()));
                throw new ParseError(baseJson == null ? "Unknown" : baseJson.getStatusText());
            } else {
                return actionJson;
            }
        }

        public void setBannerParam(String bannerParam) {
            this.bannerParam = bannerParam;
        }
    }


    public void setView(HomeView view) {
        this.view = view;
    }

    /**
     * Implemented by the home screen. getContext supplies the Context each load method uses to
     * start its request.
     */
    public interface HomeView {
        void showActivityImage(List<Banner> bannerList);

        void showMyNewVideo(List<MyNewVideoEntity> myNewVideoList);

        void showHotVideo(List<MyNewVideoEntity> newVideoList);

        void showSettlementSuccess(SettlementEntity response);

        void showSettlementFail(String message);

        void showMyNewVideoFail();

        void showHotVideoError();

        void loadBannerFailed(String message);

        Context getContext();
    }
}
