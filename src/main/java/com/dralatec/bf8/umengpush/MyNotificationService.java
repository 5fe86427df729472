package com.dralatec.bf8.umengpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dralatec.bf8.R;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNotificationService extends Service {

	private final static String TAG = MyNotificationService.class.getName();

	public static UMessage lastMessage = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The intent must carry the "UmengMsg" extra. Invalid JSON is only logged and no
		// notification is shown.
		String jsonString = intent != null ? intent.getStringExtra("UmengMsg") : null;
		if (jsonString == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		try {
			UMessage msg = new UMessage(new JSONObject(jsonString));
			// Before a new push is shown, the previously shown message is reported to UTrack as
			// dismissed. cancelAll below removes it from the tray.
			if (lastMessage != null) {
				UTrack.getInstance(getApplicationContext()).setClearPrevMessage(true);
				UTrack.getInstance(getApplicationContext()).trackMsgDismissed(lastMessage);
			}
			showNotification(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void showNotification(final UMessage msg) {
		// Each notification gets a random id. Because cancelAll runs first, at most one of these
		// notifications is visible at a time.
		int currentNotifyId = new Random(System.nanoTime()).nextInt();

		lastMessage = msg;

		// 提示栏警报
		// get the notification manager
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		// get the notification Builder
		Notification.Builder builder = new Notification.Builder(this);

		// 设置通知的消息主体内容
		builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker).setWhen(System.currentTimeMillis());
		builder.setSmallIcon(R.mipmap.logo_48x48).setAutoCancel(true);

		Notification mNotification = builder.getNotification();

		// 用户点击click后预期的intent
		PendingIntent contentIntent = buildClickIntent(this, msg);
		// 只有用户真正dismiss后才触发dismissed.
		PendingIntent dismissIntent = buildDismissIntent(this, msg);

		mNotification.deleteIntent = dismissIntent;
		mNotification.contentIntent = contentIntent;

		mNotificationManager.notify(currentNotifyId, mNotification);
	}

	public PendingIntent buildClickIntent(Context context, final UMessage msg) {
		Intent intent = new Intent();
		intent.setClass(context, NotificationBroadcast.class);
		intent.putExtra("MSG", msg.getRaw().toString());
		// The value 10 marks the click intent. buildDismissIntent uses 11, so the receiver can
		// tell the two apart.
		intent.putExtra("ACTION", 10);

		return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	public PendingIntent buildDismissIntent(Context context, final UMessage msg) {
		Intent intent = new Intent();
		intent.setClass(context, NotificationBroadcast.class);
		intent.putExtra("MSG", msg.getRaw().toString());
		intent.putExtra("ACTION", 11);

		// The request code is offset by 1 from the click intent's. This keeps the two
		// PendingIntents distinct, so FLAG_CANCEL_CURRENT on one does not cancel the other.
		return PendingIntent.getBroadcast(context, (int) (System.currentTimeMillis() + 1), intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

}
