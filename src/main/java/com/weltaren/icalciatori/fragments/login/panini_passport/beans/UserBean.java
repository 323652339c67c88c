/*
 * Holds the signed-in user's profile and login token and tracks when the token expires.
 * generateExpiredate turns the token's lifetime into an absolute timestamp stored as text.
 * isExpired parses that text back and compares it with the current time. Both methods use the same
 * transient formatter, which readObject rebuilds after deserialization.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.beans;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserBean implements Serializable {

    public static String GENDER_MALE_TAG = "M";
    public static String GENDER_FEMALE_TAG = "F";

    public enum Gender {
        MALE,
        FEMALE,
        UNSET
    }

    public LoginBean login;
    public String firstname;
    public String lastname;
    public String email;
    public String nickname;
    public String country;
    public Gender gender;
    public String password;
    public String telephone;
    public Boolean communicationOptIn=false;
    public Boolean profilingOptIn=false;
    public String birthday;
    public String expiration ;
    public PassportNicknameResponse nicknameResponse;

    private transient SimpleDateFormat expirationDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");

    /**
     * The formatter is transient, so without recreating it here a deserialized bean would have a
     * null formatter in generateExpiredate and isExpired.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        expirationDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
    }

    /**
     * Does nothing when login is null. expires_in is in seconds: a value of 3600 stores the
     * current time plus one hour, to the second.
     */
    public void generateExpiredate(){
        if (login != null) {
            Date date= new Date();
            long time = date.getTime();
            Date expiration = new Date();
            expiration.setTime(time + login.expires_in * 1000);
            this.expiration = expirationDateFormat.format(expiration);
        }
    }

    /**
     * An expiration that is missing or cannot be parsed counts as expired, and so does the exact
     * expiry second.
     */
    public boolean isExpired(){
        if (expiration == null) return true;
        try {
            Date expireDate = expirationDateFormat.parse(expiration);
            Date now = new Date();
            return !now.before(expireDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }

    }

    public class LoginBean implements Serializable{
        public String access_token;
        public String token_type;
        public int expires_in;
        public String refresh_token;
        public String scope;
        public Error error;
    }

}
