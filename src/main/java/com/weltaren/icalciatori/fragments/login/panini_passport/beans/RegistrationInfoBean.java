/*
 * Collects registration form input and hands it out in the shapes a request needs: gender as a
 * letter, consents as 0/1 integers, and a birth date built from separate year, month and day into
 * yyyy-MM-dd text. The consent getters and setters convert between booleans and those integers.
 * getBirthdate also writes its result into birthday, so that field is only filled after it is
 * called.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.beans;

import com.google.gson.annotations.SerializedName;

import app.i18n.LanguageManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class RegistrationInfoBean implements Serializable {

    public enum Sex {M,F};

    public String firstname;
    public String secondname;
    public String email;
    public String username;
    public String password;
    public String confirmpassword;

    @SerializedName("country")
    public String nationalityISOcod3;
    public String birthday;
    /**
     * Serialized under the key "language", and defaults to the language that is current when the
     * bean is created.
     */
    @SerializedName("language")
    public String languageISOcod2 = LanguageManager.getInstance().currentLanguage;
    public Sex gender;

    public String configuration;

    public int privacy = 1;
    public int communicationConsent = 0;
    public int profilingConsent = 0;

    public int yearBirth = 0;
    public int monthBirth = 0;
    public int dayBirth = 0;

    /**
     * Transient, so it is not serialized and is null after deserialization; getBirthdate recreates
     * it in that case.
     */
    private transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public String getGender(){
        if (gender != null)
            switch (gender){
                case M: return "M";
                case F: return "F";
            }
        return "";
    }

    public boolean isMale(){
        return ( (gender!=null) && gender.equals(Sex.M) );
    }

    public boolean isFemale(){
        return ( (gender!=null) && gender.equals(Sex.F) );
    }

    public boolean getCommunicationConsent(){
        return ( communicationConsent == 1 );
    }

    public void setCommunicationConsent(boolean consent){
        if ( consent )
            communicationConsent = 1;
        else
            communicationConsent = 0;
    }

    public boolean getProfilingConsent(){
        return ( profilingConsent == 1 );
    }

    public void setProfilingConsent(boolean consent){
        if ( consent )
            profilingConsent = 1;
        else
            profilingConsent = 0;
    }

    /**
     * The birth getters clamp unset or negative parts to 0.
     */
    public int getYearBirth() {
        return yearBirth > 0 ? yearBirth : 0;
    }

    public int getMonthBirth() {
        return monthBirth > 0 ? monthBirth : 0;
    }

    public int getDayBirth() {
        return dayBirth > 0 ? dayBirth : 0;
    }

    /**
     * Returns "" and leaves birthday unchanged when yearBirth is 0 or less. Otherwise it sets a
     * Calendar from the three fields, formats the result without the time of day, and stores the
     * text in birthday before returning it.
     */
    public String getBirthdate(){
        String input = "";
        if ( yearBirth > 0 ) {
            Calendar c = Calendar.getInstance();
            c.set(yearBirth, monthBirth, dayBirth);

            if ( dateFormat == null )
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            birthday = dateFormat.format(c.getTime());

            return birthday;
        }
        return input;
    }

    /**
     * Removes every space, so "ab c" becomes "abc"; a null argument throws NullPointerException.
     */
    public void setEmail(String email) {
        this.email = email.replace(" ", "");
    }
}
