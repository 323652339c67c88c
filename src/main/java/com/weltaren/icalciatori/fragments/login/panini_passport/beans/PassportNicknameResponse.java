/*
 * Models a nickname check reply that holds an error part or a success part; hasValidNickname is
 * true only when success is present and its valid value equals 1.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class PassportNicknameResponse implements Serializable {

    public static final int NICK_NAME_VALID = 1;


    public Error        error;
    public Success      success;

    public class Success implements Serializable{
        public int valid;
        public ArrayList<String> suggestions;
    }

    public boolean hasValidNickname(){
        return ( success != null && success.valid == NICK_NAME_VALID );
    }

}
