/*
 * A parsed login answer split into two nested parts: PassportInfo holds the token, the passport
 * and the bound-phone details, and UserInfo holds the profile. Every value is read-only after
 * parsing. Either part stays null when the answer has no such object, so callers check before
 * reaching into them.
 */
package com.dralatec.bf8.model.bean;

/**
 * Login answer of the passport: the passport part and the user part.
 */
public class LoginCommonResult {

    private int status;
    private String mobile;
    private PassportInfo passportInfo;
    private UserInfo userInfo;

    public int getStatus() {
        return status;
    }

    public String getMobile() {
        return mobile;
    }

    public PassportInfo getPassportInfo() {
        return passportInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The passport part of the answer.
     */
    public static class PassportInfo {

        private String token;
        private String passport;
        /**
         * False when the key is absent, like any boolean field that is never assigned.
         */
        private boolean bindMobile;
        private String secMobile;
        private String creMobile;

        public String getToken() {
            return token;
        }

        public String getPassport() {
            return passport;
        }

        public boolean isBindMobile() {
            return bindMobile;
        }

        public String getSecMobile() {
            return secMobile;
        }

        public String getCreMobile() {
            return creMobile;
        }
    }

    /**
     * The user part of the answer.
     */
    public static class UserInfo {

        /**
         * uid is a long, so narrowing it to int could lose digits.
         */
        private long uid;
        private String birthday;
        private String nick;
        /**
         * Returned unchanged as an int; 0 is also what an absent key gives.
         */
        private int gender;
        /**
         * May be null when the answer has no such key.
         */
        private String smallphoto;

        public long getUid() {
            return uid;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getNick() {
            return nick;
        }

        public int getGender() {
            return gender;
        }

        public String getSmallphoto() {
            return smallphoto;
        }
    }
}
