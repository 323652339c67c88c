/*
 * Holds a postal address with a phone number and two boolean acceptance flags, one for privacy and
 * one for conditions.
 */
package com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans;

import java.io.Serializable;

public class SwapAddressInfo implements Serializable {
    public String address;
    public String country;
    public String city;
    public String postal_code;
    public String region;
    public String phone;
    public boolean privacy;
    public boolean conditions;
}
