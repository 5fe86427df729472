/*
 * Collects device and app details from PhoneInfo and the DeviceInfo singleton into one string map
 * keyed by short names. Each getBaseInfoMap call makes a new PhoneInfo, refreshes every field and
 * returns a new HashMap of 13 entries, so maps returned earlier are not changed by later calls.
 */
package com.dralatec.bf8.model.bean;

import com.dralatec.common.utils.PhoneInfo;

import java.util.HashMap;
import java.util.Map;

public class PhoneAppInfoMap {
	
	private String api_key;
	private String plat;
	private String partner;
	private String sver;
	private String poid;
	private String gid;
	private String pn;
	private String mfo;
	private String mfov;
	private String sys;
	private String sysver;
	
	/**
	 * Replaced on each getBaseInfoMap call rather than reused.
	 */
	private Map<String, String> baseInfoMap ;
	private PhoneInfo phoneInfo;

	public Map<String, String> getBaseInfoMap(){
		
		phoneInfo = new PhoneInfo();
		
		sysver = com.dralatec.bf8.config.DeviceInfo.getInstance().getOsVersion();
		api_key = phoneInfo.getAppKey();
		plat = phoneInfo.getClientType();
		partner = phoneInfo.getChannelType();
		sver = com.dralatec.bf8.config.DeviceInfo.getInstance().getAppVersion();
		poid = phoneInfo.getOsType();
		gid = com.dralatec.bf8.config.DeviceInfo.getInstance().getGid2();
		pn = phoneInfo.getProductName();
		mfo = phoneInfo.getManufacturer();
		// Spaces and commas in the model become underscores, e.g. "AB 12,X" becomes "AB_12_X".
		mfov = phoneInfo.getModel().replaceAll(" ", "_").replaceAll(",", "_");
		sys = phoneInfo.getOsName();
		
		// 保存信息
		baseInfoMap = new HashMap<>();
		baseInfoMap.put("api_key", api_key);
		baseInfoMap.put("gid", gid);
		baseInfoMap.put("mfo", mfo);
		baseInfoMap.put("mfov", mfov);
		baseInfoMap.put("partner", partner);
		baseInfoMap.put("plat", plat);
		baseInfoMap.put("pn", pn);
		baseInfoMap.put("poid", poid);
		baseInfoMap.put("sver", sver);
		baseInfoMap.put("sys", sys);
		baseInfoMap.put("sysver", sysver);

		// ua and appid go straight into the map from DeviceInfo, with no backing field.
		baseInfoMap.put("ua", com.dralatec.bf8.config.DeviceInfo.getInstance().getUserAgent());
		baseInfoMap.put("appid", com.dralatec.bf8.config.DeviceInfo.getInstance().getAppId());
		
		return baseInfoMap;
	}
}
