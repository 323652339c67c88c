/*
 * Carries an error reply made of a message, an error text and a numeric code; getError picks the
 * one text to show from them.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.beans;

import java.io.Serializable;

public class Error implements Serializable {

    public static final int CODE_ERROR_NO_NICK_NAME = 100;

    public String message;
    public String error;

    public int code;

    /**
     * Order of precedence: code -1 replaces the message, otherwise message, then error, then the
     * code as text. Example: message and error both null with code 100 give "100".
     */
    public String getError() {

        String msg = message;
        if ( code == -1 )
            msg = "Genric Error";
        if (msg == null)
            msg = error;
        if (msg == null)
            msg = "" + code;
        return msg;
    }


}
