/*
 * Checks for a newer app version by sending the platform and client version as query parameters,
 * and delivers a NewVersionEntity to the callback. getNewVersion creates a VersionUpdateTask whose
 * setParams stores both values on the enclosing VersionUpdateNet, where buildRequest reads them. A
 * single VersionUpdateNet used for several calls keeps only the latest pair.
 */
package com.dralatec.bf8.model.net;

import android.content.Context;

import com.dralatec.bf8.BF8Application;
import com.dralatec.bf8.model.bean.NewVersionEntity;
import com.prirotor.app.engine.net.Callback;
import com.prirotor.app.engine.net.ParsedRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VersionUpdateNet {


  private int mPlat;
  private String mSver;

  /**
   * 检测是否有新版本
   *
   */
  public void getNewVersion(int plat,String sver, Callback<NewVersionEntity> callback) {
    VersionUpdateTask task = new VersionUpdateTask(BF8Application.getAppContext(), callback);
    task.setParams(plat,sver);
    task.execute();
  }

  private class VersionUpdateTask extends BaseNetworkTask {


    public VersionUpdateTask(Context context, Callback<NewVersionEntity> callback) {
      super(context);
      setCallback(callback);
    }

    public void setParams(int plat, String sver){
      VersionUpdateNet.this.mPlat=plat;
      VersionUpdateNet.this.mSver=sver;
    }

    @Override
    public Class getType() {
      return NewVersionEntity.class;
    }

    @Override
    public ParsedRequest buildRequest() {

      String urlParams = "";
      try {
        // Both values pass through string concatenation first, so a null sver becomes the text
        // null. For plat 2 and sver 1.0, the base URL is followed by ?plat=2&sver=1.0.
        String plat = "plat=" + URLEncoder.encode("" + mPlat, "UTF-8");
        String sver = "&sver=" + URLEncoder.encode("" + mSver, "UTF-8");
        urlParams = plat + sver;
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }

      return getRequestBuilder().url(BF8Api.UPDATE_VERSION.getCompleteUrl()+"?"+urlParams).method(BF8Api.UPDATE_VERSION.getMethod()).build();
    }
  }
}
