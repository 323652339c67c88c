/*
 * Pairs a user's nickname, name and surname with their address details.
 */
package com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans;

import java.io.Serializable;

public class SwapAddress implements Serializable {
    public String nickname;
    public String name;
    public String surname;
    public SwapAddressInfo address_information;
}
