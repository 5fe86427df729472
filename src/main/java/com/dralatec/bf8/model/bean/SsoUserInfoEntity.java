/*
 * Keeps one account's identity, profile, token and verification flags as plain fields, with one
 * getter and one setter per field and no validation. Compared with UserInfoEntity, uid is an int
 * here rather than a long, and there are no fields for a bound or secondary mobile or for needing
 * a password. All fields keep Java defaults (0, false, null) until set.
 */
package com.dralatec.bf8.model.bean;

/**
 * 通过sso接口获取的用户信息
 */
public class SsoUserInfoEntity {

	private int uid;
	private String birthday;
	private String email;
	private String nickname;
	private String smallimg;
	private int gender;
	/**
	 * Stored exactly as given; nothing in this class converts it to another unit or compares it
	 * with the current time.
	 */
	private long expire_in;
	private String auth_token;
	private int utype;
	private boolean verify_phone_mark;
	private String passport;
	private boolean is_sso;
	private String mobile;

	/**
	 * Only calls Object's constructor, so no field is initialised beyond its Java default.
	 */
	public SsoUserInfoEntity() {
		super();
	}

	public boolean isVerify_phone_mark() {
		return verify_phone_mark;
	}

	public void setVerify_phone_mark(boolean verify_phone_mark) {
		this.verify_phone_mark = verify_phone_mark;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSmallimg() {
		return smallimg;
	}

	public void setSmallimg(String smallimg) {
		this.smallimg = smallimg;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public long getExpire_in() {
		return expire_in;
	}

	public void setExpire_in(long expire_in) {
		this.expire_in = expire_in;
	}

	public String getAuth_token() {
		return auth_token;
	}

	public void setAuth_token(String auth_token) {
		this.auth_token = auth_token;
	}

	public int getUtype() {
		return utype;
	}

	public void setUtype(int utype) {
		this.utype = utype;
	}

	public String getPassport() {
		return passport;
	}

	public void setPassport(String passport) {
		this.passport = passport;
	}

	/**
	 * The getter keeps the field's name as it is, so it reads is_sso() while its setter is
	 * setIs_sso.
	 */
	public boolean is_sso() {
		return is_sso;
	}

	public void setIs_sso(boolean is_sso) {
		this.is_sso = is_sso;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

}
