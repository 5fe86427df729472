/*
 * Shows one message's title, time and HTML body, all passed in as the intent extras TITLE, TIME
 * and MESSAGE.
 */
package com.dralatec.bf8.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dralatec.bf8.R;

/**
 * 消息详情
 */

public class MessageDetailActivity extends BaseTitleActivity {

    private TextView mTitleTv;
    private TextView mTimeTv;
    private WebView mMessageWv;
    private String mMessageContent;
    private String mTitle;
    private String mTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra is read as null.
        mMessageContent = intent.getStringExtra("MESSAGE");
        mTitle = intent.getStringExtra("TITLE");
        mTime = intent.getStringExtra("TIME");
        setRootContentView(R.layout.message_detail_webview);
        setTitle("消息详情");

        initView();
        initData();

    }

    private void initView() {
        mTitleTv = getView(R.id.tv_title);
        mTimeTv = getView(R.id.tv_create_time);
        mMessageWv = getView(R.id.wv_message);

    }

    private void initData() {
        mTitleTv.setText(mTitle);

        mTimeTv.setText(mTime);
        // The body is loaded as text/html in utf-8 with no base URL, so relative links in it have
        // nothing to resolve against.
        mMessageWv.loadDataWithBaseURL(null, mMessageContent, "text/html", "utf-8", null);

        // Lets scripts in the message HTML run.
        mMessageWv.getSettings().setJavaScriptEnabled(true);

        mMessageWv.setWebChromeClient(new WebChromeClient());

    }
}
