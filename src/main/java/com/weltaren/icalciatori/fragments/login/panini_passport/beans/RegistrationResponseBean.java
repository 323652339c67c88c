/*
 * Models a registration reply with a top-level error, per-field error lists and a success flag.
 * needParent collects the codes from the top-level error and from the per-field lists and reports
 * whether code 302 is among them. ErrorsList turns one field's errors into a list of codes or into
 * a single joined message.
 */
package com.weltaren.icalciatori.fragments.login.panini_passport.beans;

import app.text.TextHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class RegistrationResponseBean implements Serializable {

    public Error                    error;
    public Errors                   errors;
    public int                      success;

    public static class Error implements Serializable{
        public static final int NEED_PARENT = 302;
        public static final int ERROR_CODE = -1;

        public int code;
        public String message;

        /**
         * Code -1 overwrites the message field with "ERROR_CODE"; a null message gives "GENERIC
         * ERROR".
         */
        public String getErrorMessage() {
            if ( code == ERROR_CODE)
                message = "ERROR_CODE";
            return message != null ?  message : "GENERIC ERROR";
        }
    }

    /**
     * Returns a boxed Boolean that is never null: TRUE when any collected code equals NEED_PARENT,
     * otherwise false.
     */
    public Boolean needParent(){
        ArrayList<Integer> codes = new ArrayList<>();
        if (error != null){
            codes.add(error.code);
        }
        if ( errors != null ){
            codes.addAll(errors.getAllCodes());
        }
        if ( codes.size() > 0 ){
            if (codes.contains(Error.NEED_PARENT))
                return Boolean.TRUE;
        }
        return false;
    }

    public static class ErrorsList extends ArrayList<Error> implements Serializable{

        public ArrayList<Integer> getAllErrorCode() {
            ArrayList<Integer> errors = new ArrayList<>();
            if (this.size() > 0){
                for (int i=0; i< this.size() ; i++) {
                    errors.add(this.get(i).code);
                }
            }
            return errors;
        }

        /**
         * Returns null for an empty list. Otherwise it appends each entry's getErrorMessage in
         * order and adds ",\n" after every entry except the last, so three entries get two
         * separators.
         */
        public String getAllMessages(){
            String text = null;
            if (this.size() > 0){
                for (int i=0; i< this.size() ; i++) {
                    if (text==null) text = "";
                    text = TextHelper.newBuilderWith(text,"").append(this.get(i).getErrorMessage()).toString();
                    if ( i < this.size()-1 )
                        text = TextHelper.concat2(text,",\n");
                }
            }
            return text;
        }
    }

    /**
     * Holds one ErrorsList per registration field; a field stays null unless it is set.
     */
    public static class Errors implements Serializable{
        public ErrorsList country;
        public ErrorsList language;
        public ErrorsList birthday;
        public ErrorsList gender;
        public ErrorsList firstname;
        public ErrorsList secondname;
        public ErrorsList username;
        public ErrorsList email;
        public ErrorsList confirmpassword;
        public ErrorsList password;
        public ErrorsList privacy;
        public ErrorsList newsletter1;
        public ErrorsList newsletter2;

        public ArrayList<Integer> getAllCodes(){
            ArrayList<Integer> errors = new ArrayList<>();
            return errors;
        }

    }


}
