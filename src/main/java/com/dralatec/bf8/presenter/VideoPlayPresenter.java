/*
 * Drives video detail loading, detail editing and playback address selection for a VideoPlayView.
 * loadPlayUrls turns the server's list of addresses, one per definition, into PlayVideoInfoNew
 * entries and gives them to the view. It then picks a default definition and passes that entry to
 * resolvePlayUrl. resolvePlayUrl chooses between the H.264 and H.265 address using a stored
 * preference and reports the result through updateNextPlayUrl or updateChangeDefition. initNet
 * must run before any request, and every request takes its Context from view.getContext().
 */
package com.dralatec.bf8.presenter;

import android.content.Context;

import com.dralatec.bf8.model.bean.AddColumnJson;
import com.dralatec.bf8.model.bean.PlayVideoInfo;
import com.dralatec.bf8.model.bean.PlayVideoInfoNew;
import com.dralatec.bf8.model.bean.PlayVideoUrlJson;
import com.dralatec.bf8.model.bean.VideoDetailsInfoEntity;
import com.dralatec.bf8.model.net.VideoDetailsInfoNet;
import com.dralatec.common.utils.AppConstants;
import com.dralatec.common.utils.ConfigPreferences;
import com.dralatec.common.utils.LogUtils2;
import com.dralatec.common.utils.StringUtils2;
import com.prirotor.app.engine.net.Callback;
import com.sohu.player.SohuMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayPresenter {

    private static final String TAG = VideoPlayPresenter.class.getSimpleName();

    private VideoPlayView view;
    private VideoDetailsInfoNet videoDetailsNet;
    private List<PlayVideoInfo> playVideoInfos = new ArrayList<>();

    public VideoPlayPresenter(VideoPlayView view){
        this.view = view;
    }

    public void initNet(){
        videoDetailsNet = new VideoDetailsInfoNet();
    }

    /**
     * The view gets either the details or a fixed failure text. The exception itself is only
     * logged.
     */
    public void loadVideoDetails(final long videoId){
        videoDetailsNet.getVideoDetailsInfo(view.getContext(), videoId, new Callback<VideoDetailsInfoEntity>() {
            @Override
            public void onSuccess(VideoDetailsInfoEntity data) {
                view.showSuccess(data);
            }

            @Override
            public void onError(Exception e) {
                LogUtils2.debug(TAG,"E = " + e);
                view.showFail("获取数据异常");
            }
        });
    }

    /**
     * Passes videoId, albumId and status to the edit request and forwards the AddColumnJson reply
     * unchanged.
     */
    public void editVideoInfo(long videoId, long albumId, int status){
        videoDetailsNet.getEditVideoInfo(view.getContext(), videoId, albumId, status, new Callback<AddColumnJson>() {
            @Override
            public void onSuccess(AddColumnJson addColumnJson) {
                view.editInfoSuccess(addColumnJson);
            }

            @Override
            public void onError(Exception e) {
                view.editInfoFail();
            }
        });
    }

    /**
     * 获取视频播放地址中的数据
     */
    public void loadPlayUrls(long videoId, int videoStatus,String dis,String title,final Context context){
        // The request uses the view's Context. The context argument is kept only to read the H.265
        // preference later in resolvePlayUrl.
        videoDetailsNet.getVideoPlayUrl(view.getContext(), videoId, videoStatus, dis, title, new Callback<List<PlayVideoUrlJson>>() {
            @Override
            public void onSuccess(List<PlayVideoUrlJson> list) {
                List<PlayVideoInfoNew> playVideoInfoNews = new ArrayList<>();
                // Only version codes 31, 21, 1 and 2 are kept, and only when at least one of the
                // two m3u8 addresses is non-empty. Each kept entry copies both addresses, stores
                // its code as the definition and gets its own bit mask for resolvePlayUrl. Entries
                // with any other code are dropped, and server order is preserved.
                for (int i = 0; i < list.size(); i++) {
                    if (31 == list.get(i).getVersionCode()) {
                        if (StringUtils2.isNotEmpty(list.get(i).getM3u8PlayUrl()) || StringUtils2.isNotEmpty(list.get(i).getEfficientM3u8PlayUrl())) {
                            PlayVideoInfoNew videoInfoNew = new PlayVideoInfoNew();
                            videoInfoNew.setPlayUrl_h264(list.get(i).getM3u8PlayUrl());
                            videoInfoNew.setPlayUrl_h265(list.get(i).getEfficientM3u8PlayUrl());
                            videoInfoNew.setDefinition(31);
                            // Each mask has all seven low bits set except one. This one lacks the
                            // bit worth 16, while the masks for 21, 1 and 2 lack the bits worth 8,
                            // 4 and 1.
                            videoInfoNew.setBinary(0b1101111);
                            playVideoInfoNews.add(videoInfoNew);
                        }
                    } else if (21 == list.get(i).getVersionCode()) {
                        if (StringUtils2.isNotEmpty(list.get(i).getM3u8PlayUrl()) || StringUtils2.isNotEmpty(list.get(i).getEfficientM3u8PlayUrl())) {
                            PlayVideoInfoNew videoInfoNew = new PlayVideoInfoNew();
                            videoInfoNew.setPlayUrl_h264(list.get(i).getM3u8PlayUrl());
                            videoInfoNew.setPlayUrl_h265(list.get(i).getEfficientM3u8PlayUrl());
                            videoInfoNew.setDefinition(21);
                            videoInfoNew.setBinary(0b1110111);
                            playVideoInfoNews.add(videoInfoNew);
                        }
                    } else if (1 == list.get(i).getVersionCode()) {
                        if (StringUtils2.isNotEmpty(list.get(i).getM3u8PlayUrl()) || StringUtils2.isNotEmpty(list.get(i).getEfficientM3u8PlayUrl())) {
                            PlayVideoInfoNew videoInfoNew = new PlayVideoInfoNew();
                            videoInfoNew.setPlayUrl_h264(list.get(i).getM3u8PlayUrl());
                            videoInfoNew.setPlayUrl_h265(list.get(i).getEfficientM3u8PlayUrl());
                            videoInfoNew.setDefinition(1);
                            videoInfoNew.setBinary(0b1111011);
                            playVideoInfoNews.add(videoInfoNew);
                        }
                    } else if (2 == list.get(i).getVersionCode()) {
                        if (StringUtils2.isNotEmpty(list.get(i).getM3u8PlayUrl()) || StringUtils2.isNotEmpty(list.get(i).getEfficientM3u8PlayUrl())) {
                            PlayVideoInfoNew videoInfoNew = new PlayVideoInfoNew();
                            videoInfoNew.setPlayUrl_h264(list.get(i).getM3u8PlayUrl());
                            videoInfoNew.setPlayUrl_h265(list.get(i).getEfficientM3u8PlayUrl());
                            videoInfoNew.setDefinition(2);
                            videoInfoNew.setBinary(0b1111110);
                            playVideoInfoNews.add(videoInfoNew);
                        }
                    }
                }
                // The view receives the whole filtered list first. Only then is a default entry
                // chosen, or failure reported if the list is empty.
                view.playVideoInfoList(playVideoInfoNews);
                selectDefaultDefinition(context,playVideoInfoNews);
            }

            @Override
            public void onError(Exception e) {
                try {
                    // The error message must be JSON holding errorCode and message. If it does not
                    // parse, the view shows one fixed message.
                    JSONObject jsonObj = new JSONObject(String.valueOf(e.getMessage()));
                    int errorCode = jsonObj.getInt("errorCode");
                    String message = "";
                    // Error code 500 gets a fixed retry text, and any other code shows the
                    // server's own message. A missing errorCode or message key also throws
                    // JSONException and ends in the catch.
                    if (500 == errorCode) {
                        message = "数据异常，请重试";
                    } else {
                        message = jsonObj.getString("message");
                    }
                    view.showFail(message);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    view.showFail("获取数据异常");
                }
            }
        });
    }

    /**
     * 选择默认的清晰度
     * @param context
     */
    private void selectDefaultDefinition(Context context,List<PlayVideoInfoNew> playVideoInfoNews){
        // Sets the priority for the default definition: 1 first, then 2, 21 and 31. The entry
        // matching the earliest code in this order wins, whatever its position in the list. For
        // example, entries with definitions 31 and 2 yield the one with 2.
        List<Integer> definitionList = new ArrayList<>();
        definitionList.add(1);
        definitionList.add(2);
        definitionList.add(21);
        definitionList.add(31);
        if(playVideoInfoNews.size() != 0){
            for (int i = 0; i < definitionList.size(); i++) {
                for (int j = 0; j < playVideoInfoNews.size(); j++) {
                    if(definitionList.get(i) == playVideoInfoNews.get(j).getDefinition()){
                        // Type 0 makes resolvePlayUrl report through updateNextPlayUrl, and the
                        // return stops after the first match.
                        resolvePlayUrl(playVideoInfoNews.get(j), context, 0);
                        return;
                    }
                }
            }
        }else{
            // An empty list ends in a failure message. That happens, for example, when every
            // server entry lacked both addresses or had another version code.
            view.showFail("获取数据异常");
        }

    }

    /**
     * 设置播放地址
     * @param data
     * @param context
     */
    public void resolvePlayUrl(PlayVideoInfoNew data, Context context, int type) {
        // h265 is the stored preference read from ConfigPreferences. Values 0 and 2 take the
        // player-support branch, and any other value is OR-ed with the entry's mask below.
        int h265 = ConfigPreferences.getH265Type(context);
        // playVideoType starts at 1 and is set to 0 only where the H.265 address is chosen. When
        // the mask check in the other branch passes, it stays 1 even though the H.265 address is
        // used.
        int playVideoType = 1;
        String playUrl_h265 = "";
        int playDefinition = data.getDefinition();
        LogUtils2.debug(TAG, "h265 = " + h265);
        if (h265 == 0 || h265 == 2) {
            // If the H.264 address is empty, this branch leaves the url empty and the type at 1,
            // even when an H.265 address exists.
            if (StringUtils2.isNotEmpty(data.getPlayUrl_h264())) {
                // 判断是否支持h265
                if (SohuMediaPlayer.isSupportH265(AppConstants.typeToCode(data
                        .getDefinition()))) {
                    // The H.265 address is used with type 0 only when the player's isSupportH265
                    // check passes for this definition's code and that address is non-empty.
                    // Otherwise the H.264 address is used with type 1.
                    if (StringUtils2.isNotEmpty(data.getPlayUrl_h265())) {
                        playUrl_h265 = data.getPlayUrl_h265();
                        playVideoType = 0;
                        LogUtils2.debug(TAG, " createPlayUrl_h265 ="
                                + "0" + "=SohuMediaPlayer " + playUrl_h265
                                + "playVideoType=" + playVideoType
                                + "playDefinition=" + playDefinition);
                    } else {
                        playUrl_h265 = data.getPlayUrl_h264();
                        playVideoType = 1;
                        LogUtils2.debug(TAG, " createPlayUrl_="
                                + "0" + "=SohuMediaPlayer " + playUrl_h265
                                + "playVideoType=" + playVideoType
                                + "playDefinition=" + playDefinition);
                    }
                } else {
                    playUrl_h265 = data.getPlayUrl_h264();
                    playVideoType = 1;
                    LogUtils2.debug(TAG, " createPlayUrl_="
                            + "0" + "=noSohuMediaPlayer " + playUrl_h265
                            + "playVideoType=" + playVideoType
                            + "playDefinition=" + playDefinition);
                }
            }
        } else {
            if (StringUtils2.isNotEmpty(data.getPlayUrl_h265())) {
                playUrl_h265 = data.getPlayUrl_h265();
                int versionBinary = data.getBinary();
                // 设置值与清晰度位标记合并后判断播放类型
                int playVersion = h265 | versionBinary;
                // For example, mask 0b1101111 with h265 = 16 gives 0b1111111, so the type stays 1
                // while the url is still the H.265 address. With h265 = 1 the result stays
                // 0b1101111, so the type becomes 0.
                if (playVersion != 0b1111111) {
                    playVideoType = 0;
                }
                LogUtils2.debug(TAG, " createPlayUrl_h265 = " + playUrl_h265
                        + "playVideoType=" + playVideoType + "playDefinition="
                        + playDefinition);
            } else {
                // Without an H.265 address the H.264 one is used and the type keeps its default of
                // 1.
                playUrl_h265 = data.getPlayUrl_h264();
                LogUtils2.debug(TAG, " createPlayUrl_h265 =null= " + playUrl_h265
                        + "playVideoType=" + playVideoType + "playDefinition="
                        + playDefinition);
            }
        }
        // Type 0 is what selectDefaultDefinition passes. Any other value reports the address
        // through updateChangeDefition.
        if(type == 0) {
            // 设置播放地址
            view.updateNextPlayUrl(playUrl_h265,playVideoType,playDefinition);
        }else{
            view.updateChangeDefition(playUrl_h265,playVideoType,playDefinition);
        }
    }

    /**
     * getContext supplies the Context for every network request. updateNextPlayUrl and
     * updateChangeDefition receive the chosen url, the player type from resolvePlayUrl and the
     * definition code.
     */
    public interface VideoPlayView{
        Context getContext();
        void showSuccess(VideoDetailsInfoEntity entity);
        void showFail(String error);
        void editInfoSuccess(AddColumnJson json);
        void editInfoFail();
        void playVideoInfoList(List<PlayVideoInfoNew> list);
        void updateNextPlayUrl(String url, int videoType, int videoQuality);
        void updateChangeDefition(String url, int videoType, int videoQuality);
    }
}
