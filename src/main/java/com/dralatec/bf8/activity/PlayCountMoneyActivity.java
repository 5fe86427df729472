/*
 * Shows the play-count reward list ("播放量奖励"). onCreate finds the ListView, creates the presenter,
 * which starts loading at once, and then attaches an adapter over an empty list. The presenter
 * reports back through showPlayCountMoneyList, which replaces the list contents, or showMessage,
 * which shows a long toast.
 */
package com.dralatec.bf8.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.adapter.PlayCountMoneyAdapter;
import com.dralatec.bf8.model.bean.PlayCountMoneyEntity;
import com.dralatec.bf8.presenter.PlayCountMoneyPresenter;
import com.dralatec.bf8.view.PlayCountMoneyView;

import java.util.ArrayList;
import java.util.List;

public class PlayCountMoneyActivity extends BaseTitleActivity implements PlayCountMoneyView{
	private String TAG=PlayCountMoneyActivity.class.getName();
	private PlayCountMoneyPresenter playCountPresenter;
    private ListView mListView;
    private List<PlayCountMoneyEntity> playCountMoneyEntitylist;
    private PlayCountMoneyAdapter playCountMoneyAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRootContentView(R.layout.activity_playcountmoney);
        setTitle("播放量奖励");
        initView();
        initPresenter();
        initListView();
    }

    private void initView(){
        mListView = (ListView) getView(R.id.lv_playcount_list);
    }

    private void initListView() {
        // The adapter keeps this list object, so later results are copied into it in place rather
        // than replacing it.
        playCountMoneyEntitylist = new ArrayList<>();
        playCountMoneyAdapter = new PlayCountMoneyAdapter(PlayCountMoneyActivity.this, playCountMoneyEntitylist);
        mListView.setAdapter(this.playCountMoneyAdapter);
    }
    private void initPresenter() {
        playCountPresenter = new PlayCountMoneyPresenter(this);
        // Loading starts as soon as the presenter exists.
        playCountPresenter.loadPlayCountMoney();

    }
	@Override
	public void showPlayCountMoneyList(List<PlayCountMoneyEntity> playCountMoneyEntitieslist) {
 		// Clears and refills the list the adapter already holds, so notifyDataSetChanged redraws
 		// it with the new entries.
 		playCountMoneyEntitylist.clear();
        playCountMoneyEntitylist.addAll(playCountMoneyEntitieslist);
        playCountMoneyAdapter.notifyDataSetChanged();
	}
	@Override
	public void showMessage(String msg) {
		// Presenter messages such as load errors appear as a long toast.
		showLongToast(msg);
	}
}
