/*
 * Holds one display label and a flag saying whether it is a header row.
 */
package com.weltaren.icalciatori.fragments.swap_area.fragments.swap.beans;

import java.io.Serializable;

public class SwapDetail implements Serializable {
    public String label;
    public boolean isHeader;
}
