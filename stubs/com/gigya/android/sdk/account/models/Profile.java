// Stand-in for the Gigya SDK's Profile model (not served by any registry): the account's profile fields.
package com.gigya.android.sdk.account.models;

/**
 * Keeps only name, email and birth date fields, whereas the SDK's Profile model carries more
 * profile fields.
 */
public class Profile {

    private String firstName;
    private String lastName;
    private String email;
    private Integer birthDay;
    private Integer birthMonth;
    private Integer birthYear;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(Integer birthDay) {
        this.birthDay = birthDay;
    }

    public Integer getBirthMonth() {
        return birthMonth;
    }

    public void setBirthMonth(Integer birthMonth) {
        this.birthMonth = birthMonth;
    }

    public Integer getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(Integer birthYear) {
        this.birthYear = birthYear;
    }
}
