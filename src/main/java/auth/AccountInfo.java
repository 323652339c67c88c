/*
 * Plain mutable holder for one account's profile fields and its derived short code.
 */
package auth;

/**
 * Holds fetched account info.
 *
 */
public class AccountInfo {

    public String firstName;
    public String lastName;
    public String email;
    public int birthMonth;
    public String shortCode;
    public String uid;
}
