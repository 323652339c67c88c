/*
 * Describes a view by name and code, along with its main language and its lists of languages and
 * countries.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.celomanca_services.beans;

import java.io.Serializable;
import java.util.List;

public class SwapView implements Serializable {
    public String name = "";
    public String code = "";
    public String main_language;
    public List<String> languages;
    public List<String> countries;
}
