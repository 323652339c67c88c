/*
 * Holds a nickname check reply; hasValidNickname is true only when success exists and its valid
 * field equals NICK_NAME_VALID.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class CeloMancaNicknameResponse implements Serializable {

    public static final int NICK_NAME_VALID = 1;

    public Success success;
    public Error error;

    public boolean hasValidNickname(){
        boolean ret = false;

        // A missing success part, or any valid value other than 1, such as 0, gives false.
        if(success != null && success.valid == NICK_NAME_VALID)
            ret = true;

        return ret;
    }


    public class Success implements Serializable{

        public int valid;

        public ArrayList<String> suggestions;

    }



}
