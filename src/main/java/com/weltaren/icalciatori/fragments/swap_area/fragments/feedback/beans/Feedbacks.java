/*
 * Wraps an untyped list of feedback entries that starts empty rather than null.
 */
package com.weltaren.icalciatori.fragments.swap_area.fragments.feedback.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class Feedbacks implements Serializable {
    public ArrayList<?> feedbacks = new ArrayList<>();
}
