/*
 * Holds the client credentials and registration configuration string as serializable fields, each
 * starting as an empty string.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.beans;

import java.io.Serializable;

public class ClientSettings implements Serializable {
    public String client_id = "";
    public String client_secret = "";
    public String registration_config = "";
}
