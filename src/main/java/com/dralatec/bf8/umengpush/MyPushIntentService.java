package com.dralatec.bf8.umengpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
	private static final String TAG = MyPushIntentService.class.getName();

	@Override
	public void onMessage(Context context, Intent intent) {
		try {
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			UmLog.d(TAG, "message=" + message); // 消息体
			UmLog.d(TAG, "custom=" + msg.custom); // 自定义消息的内容
			UmLog.d(TAG, "title=" + msg.title); // 通知标题
			UmLog.d(TAG, "text=" + msg.text); // 通知内容

			// 有标题的消息是通知，由 MyNotificationService 显示在通知栏
			if (!TextUtils.isEmpty(msg.title)) {
				Intent notify = new Intent(context, MyNotificationService.class);
				notify.putExtra("UmengMsg", message);
				context.startService(notify);
			}

			// The click is tracked before the custom payload is parsed, so it is still recorded
			// when custom lacks a topic.
			UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
			// Any failure is logged and the message dropped: a missing body, invalid JSON, or a
			// missing "topic" key (getString throws).
			JSONObject obj = new JSONObject(msg.custom);
			String topic = obj.getString("topic");
			UmLog.d(TAG, "topic=" + topic);
			if (topic != null && topic.equals("appName:startService")) {
				// The service is started only if it isn't running, and stopped only if it is.
				if (!ServiceRunningChecker.isServiceRunning(context, NotificationService.class.getName())) {
					Intent myIntent = new Intent();
					myIntent.setClass(context, NotificationService.class);
					context.startService(myIntent);
				}
			} else if (topic != null && topic.equals("appName:stopService")) {
				if (ServiceRunningChecker.isServiceRunning(context, NotificationService.class.getName())) {
					Intent myIntent = new Intent();
					myIntent.setClass(context, NotificationService.class);
					context.stopService(myIntent);
				}
			}
		} catch (Exception e) {
			UmLog.e(TAG, e.getMessage());
		}
	}

}
