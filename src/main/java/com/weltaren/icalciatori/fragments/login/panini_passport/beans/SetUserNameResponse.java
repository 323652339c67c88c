/*
 * Wraps a username update reply in which a success value of 1 means the username was set.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.beans;

import java.io.Serializable;

public class SetUserNameResponse implements Serializable {
    public static final int USERNAME_SETTED = 1;

    public int success;

    public boolean isUsernameSetted(){
        return success == USERNAME_SETTED;
    }
}
