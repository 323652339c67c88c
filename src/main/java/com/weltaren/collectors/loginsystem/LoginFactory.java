/*
 * Keeps a single lazily created instance that records the active login type, whether the user is
 * logged in, and a context. From that state it hands out the matching AuthService.
 */
package com.weltaren.collectors.loginsystem;

import android.content.Context;

import com.weltaren.icalciatori.fragments.login.panini_passport.PaniniPassport;

import auth.AuthService;
import auth.gigya.GigyaAuthService;

public class LoginFactory {


    public static LoginFactory instance = null;

    public LoginType loginType;
    public Boolean loggedIn = false;
    public Context context;

    public enum LoginType{
       LoginNone, LoginPassport, LoginGigya
    }

    public static LoginFactory getInstance() {
        if(instance == null)
            instance = new LoginFactory();
        return instance;
    }

    /**
     * Returns null while loggedIn is false or for LoginNone; otherwise it returns the passport
     * service built with the stored context, or the Gigya service.
     */
    public AuthService getLoginHandler() {
        if(loggedIn == false)
            return null;

        switch (loginType) {
            default:
            case LoginNone: {
                return null;
            }
            case LoginPassport: {
                return PaniniPassport.getInstance(context);
            }
            case LoginGigya: {
                return GigyaAuthService.getInstance();
            }
        }
    }
}
