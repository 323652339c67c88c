/*
 * Holds a single title string for an area.
 */
package com.weltaren.icalciatori.fragments.swap_area.beans;

import java.io.Serializable;

public class AreaBean implements Serializable {
    public String resTitle;
}
