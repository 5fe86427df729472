/*
 * Loads pages of station messages through StationMessageNet for a MessageListView held by
 * BasePresenter. init must run before either fetch because it creates the net object.
 * getMessageList delivers the first page to getMessageListSuccess, and loadMoreMessage delivers
 * later pages to loadMoreSuccess. A null list produces a long Toast instead of a view call.
 */
package com.dralatec.bf8.presenter;

import android.widget.Toast;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.MessageEntity;
import com.dralatec.bf8.model.net.StationMessageNet;
import com.dralatec.bf8.utils.T;
import com.prirotor.app.engine.net.TaskCallback;

import java.util.List;

public class MessageListPresenter extends BasePresenter<MessageListPresenter.MessageListView>{
    private String TAG = MessageListPresenter.class.getSimpleName();
    private  StationMessageNet net;

    public MessageListPresenter(MessageListView view){
        super(view);
    }

    @Override
    public void init() {
        net = new StationMessageNet();
    }

    /**
     * pg and size are passed unchanged to the request. An unresolvable host shows a dedicated
     * no-network Toast; any other error shows its own message.
     */
    public void getMessageList(int pg,int size){
        net.getMessageList(pg, size, new TaskCallback<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> messageEntityList) {
                if (messageEntityList!=null){
                    if (getView() != null) {
                        getView().getMessageListSuccess(messageEntityList);
                    }
                }else {
                   T.showLong(BF8Application.getAppContext(), "没有站内消息");
                }

            }

            @Override
            public void onError(Exception e) {
                if(getView() != null){
                    // The error arrives as a plain Exception, so its text is searched for the
                    // host-resolution phrase; a null message skips the search.
                    if(e.getMessage() != null && e.getMessage().contains("Unable to resolve host")){
                        Toast.makeText(BF8Application.getAppContext(), "无法连接网络，请查看网络设置", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(BF8Application.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * Same request as getMessageList, but errors always show the raw message, with no separate
     * network case.
     */
    public void loadMoreMessage(int pg,int size){
        net.getMessageList(pg, size, new TaskCallback<List<MessageEntity>>() {
            @Override
            public void onSuccess(List<MessageEntity> messageEntityList) {
                if (messageEntityList!=null){
                    if (getView() != null) {
                        getView().loadMoreSuccess(messageEntityList);
                    }
                }else {
                    T.showLong(BF8Application.getAppContext(), "没有更多站内消息");
                }

            }

            @Override
            public void onError(Exception e) {
                if(getView() != null){
                    Toast.makeText(BF8Application.getAppContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    public interface MessageListView {
        void getMessageListSuccess(List<MessageEntity> messageEntities);
        void getMessageListFail();
        void loadMoreSuccess(List<MessageEntity> messageEntities);
    }
}
