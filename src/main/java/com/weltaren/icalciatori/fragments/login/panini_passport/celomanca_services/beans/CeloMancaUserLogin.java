/*
 * Holds a user id and token pair, both starting as empty strings.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.beans;

import java.io.Serializable;

public class CeloMancaUserLogin implements Serializable {
    public String userid = "";
    public String token = "";
}
