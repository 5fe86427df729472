/*
 * Logged-in user's account record that can move between Android components as a Parcelable, be
 * Java-serialized and be shallow-copied with clone. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order with matching types, because a Parcel is read back by
 * position; booleans travel as ints 1 or 0. Static helpers turn stored codes into Chinese display
 * text: getSexStr maps 0 and 1 to 男 and 女, generateBirthday packs a date into a yyyyMMdd int, and
 * parseBirthday unpacks such an int into 年月日 text.
 */
package com.dralatec.bf8.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirotor.app.engine.log.BfLog;

import java.io.Serializable;

/**
 * Because of the three interfaces, a new field has to be added to writeToParcel, to the Parcel
 * constructor and, if it should show in logs, to toString; Java serialization and clone include it
 * without changes.
 */
public class UserInfoEntity implements Parcelable, Serializable, Cloneable {

    /**
     * The Parcel order differs from this declaration order (verify_phone_mark and is_sso go last).
     * The order in writeToParcel is the one that must match the reader.
     */
    private String auth_token;
    private String birthday;
    private String email;
    private long expire_in;
    private int gender;
    private String mobile;
    private String nickname;
    private String passport;
    private String smallimg;
    /**
     * A long here, while SsoUserInfoEntity keeps uid as an int.
     */
    private long uid;
    private int utype;
    /**
     * 是否验证过手机号。
     */
    private boolean verify_phone_mark;
    private boolean is_sso;//是否是sso
    private boolean bindMobile;//是否绑定手机号
    private String secMobile;//次级绑定手机号
    private String creMobile;
    private boolean needSetPwd;//是否需要设置密码

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public String getSecMobile() {
        return secMobile;
    }

    public void setSecMobile(String secMobile) {
        this.secMobile = secMobile;
    }

    public String getCreMobile() {
        return creMobile;
    }

    public void setCreMobile(String creMobile) {
        this.creMobile = creMobile;
    }

    /**
     * Leaves all fields at their defaults, so gender starts at 0, which getSexStr shows as 男.
     */
    public UserInfoEntity() {
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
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

    public long getExpire_in() {
        return expire_in;
    }

    public void setExpire_in(long expire_in) {
        this.expire_in = expire_in;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPassport() {
        return passport;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public String getSmallimg() {
        return smallimg;
    }

    public void setSmallimg(String smallimg) {
        this.smallimg = smallimg;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUtype() {
        return utype;
    }

    public void setUtype(int utype) {
        this.utype = utype;
    }

    public boolean isVerify_phone_mark() {
        return verify_phone_mark;
    }

    public void setVerify_phone_mark(boolean verify_phone_mark) {
        this.verify_phone_mark = verify_phone_mark;
    }
    
    public boolean isNeedSetPwd() {
		return needSetPwd;
	}

	public void setNeedSetPwd(boolean needSetPwd) {
		this.needSetPwd = needSetPwd;
	}

	public boolean is_sso() {
        return is_sso;
    }

    public void setIs_sso(boolean is_sso) {
        this.is_sso = is_sso;
    }

    @Override
    public int describeContents() {
        // 0 is correct because only strings, ints and longs are written, never file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 17 values. The Parcel constructor must read the same 17 in this order with the
        // same types, or every field after a mismatch receives shifted data.
        dest.writeString(this.auth_token);
        dest.writeString(this.birthday);
        dest.writeString(this.email);
        dest.writeLong(this.expire_in);
        dest.writeInt(this.gender);
        dest.writeString(this.mobile);
        dest.writeString(this.nickname);
        dest.writeString(this.passport);
        dest.writeString(this.smallimg);
        dest.writeLong(this.uid);
        dest.writeInt(this.utype);
        // Parcel has no plain boolean write here, so each flag is stored as writeInt(1 or 0) and
        // read back with != 0.
        dest.writeInt(this.bindMobile ? 1 : 0);
        dest.writeString(this.secMobile);
        dest.writeString(this.creMobile);
        dest.writeInt(this.needSetPwd ? 1 : 0);
        dest.writeInt(this.verify_phone_mark ? 1 : 0);
        dest.writeInt(this.is_sso ? 1 : 0);
    }

    /**
     * Mirror of writeToParcel, reading values by position only; reordering one side alone corrupts
     * every later field. CREATOR calls it to rebuild an instance.
     */
    protected UserInfoEntity(Parcel in) {
        this.auth_token = in.readString();
        this.birthday = in.readString();
        this.email = in.readString();
        this.expire_in = in.readLong();
        this.gender = in.readInt();
        this.mobile = in.readString();
        this.nickname = in.readString();
        this.passport = in.readString();
        this.smallimg = in.readString();
        this.uid = in.readLong();
        this.utype = in.readInt();
        // Any nonzero int reads back as true, which matches the 1 written for true.
        this.bindMobile = in.readInt() != 0;
        this.secMobile = in.readString();
        this.creMobile = in.readString();
        this.needSetPwd = in.readInt() != 0;
        this.verify_phone_mark = in.readInt() != 0;
        this.is_sso = in.readInt() != 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to unparcel the class.
     * createFromParcel delegates to the Parcel constructor; newArray returns an array of nulls of
     * the requested size.
     */
    public static final Parcelable.Creator<UserInfoEntity> CREATOR = new Parcelable.Creator<UserInfoEntity>() {
        public UserInfoEntity createFromParcel(Parcel source) {
            return new UserInfoEntity(source);
        }

        public UserInfoEntity[] newArray(int size) {
            return new UserInfoEntity[size];
        }
    };

    @Override
    public String toString() {
        // Lists 13 fields and leaves out bindMobile, secMobile, creMobile and needSetPwd, so those
        // four never appear in this output.
        return "UserInfoEntity{" +
                "auth_token='" + auth_token + '\'' +
                ", birthday='" + birthday + '\'' +
                ", email='" + email + '\'' +
                ", expire_in=" + expire_in +
                ", gender=" + gender +
                ", mobile='" + mobile + '\'' +
                ", nickname='" + nickname + '\'' +
                ", passport='" + passport + '\'' +
                ", smallimg='" + smallimg + '\'' +
                ", uid=" + uid +
                ", utype=" + utype +
                ", verify_phone_mark=" + verify_phone_mark +
                ", is_sso=" + is_sso +
                '}';
    }

    @Override
    public UserInfoEntity clone() {
        // Object.clone makes a shallow copy: primitives are copied and the String references are
        // shared, and Strings cannot change through either copy. If CloneNotSupportedException
        // were thrown, the failure would be logged and null returned. Implementing Cloneable is
        // what lets super.clone succeed.
        UserInfoEntity cloneUserInfo = null;
        try {
            cloneUserInfo = (UserInfoEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            BfLog.error("UserInfoEntity", "clone failed");
            e.printStackTrace();
        }

        return cloneUserInfo;
    }

    /**
     * Codes run 0, 1, 2 for male, female and neuter, each defined as the previous code plus one.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = GENDER_MALE + 1;
    public static final int GENDER_NEUTER = GENDER_FEMALE + 1;

    /**
     * Only codes 0 and 1 get text; neuter (2) and any other value such as 5 give an empty string.
     */
    public String getSexStr() {
        String sexStr;
        if (gender == GENDER_MALE) {
            sexStr = "男";
        } else if (gender == GENDER_FEMALE) {
            sexStr = "女";
        } else {
            sexStr = "";
        }
        return sexStr;
    }

    /**
     * 生成 yyyyMMdd 形式的生日数值，任一参数不大于0时返回-1
     */
    public static int generateBirthday(int year, int month, int day) {
        // Example: (1990, 7, 15) gives 1990*10000 + 7*100 + 15 = 19900715. Only values above 0 are
        // required, so month 13 is accepted and yields 19901315.
        if (year > 0 && month > 0 && day > 0) {
            return year * 10000 + month * 100 + day;
        } else {
            return -1;
        }
    }

    public static String parseBirthday(int birthday) {
        // Values with fewer than eight digits give an empty string, including the -1 returned by
        // generateBirthday.
        if (birthday < 10000000) {
            return "";
        } else {
            // Example: 19900715 gives year 19900715/10000 = 1990, month 715/100 = 7 and day
            // 715%100 = 15, so the result is 1990年7月15日.
            int year =  birthday / 10000;
            int month = birthday % 10000 / 100;
            int day = birthday % 100;
            return getBirthdayStr(year, month, day);
        }
    }

    /**
     * Numbers are not zero-padded, so (1990, 7, 5) gives 1990年7月5日.
     */
    public static String getBirthdayStr(int year, int month, int day) {
        return String.valueOf(year) + "年" + String.valueOf(month) + "月" + String.valueOf(day) + "日";
    }
}
