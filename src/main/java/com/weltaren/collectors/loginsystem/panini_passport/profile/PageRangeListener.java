/*
 * Receives the picker's choice through method a and updates the profile activity's fields.
 */
package com.weltaren.collectors.loginsystem.panini_passport.profile;

/**
 * Writes the month and year chosen in the picker into the birth date field as "M-yyyy" (the month
 * counted from 1), the form the save step reads back.
 */
public class PageRangeListener implements d.k.a.c_2.b_2 {

	public final PassportProfileActivity activity;

	public PageRangeListener(final PassportProfileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int month, int year) {
		// The month arrives counted from 0: month 0 of 1990 gives "1-1990".
		activity.birthDateField.setText((month + 1) + "-" + year);
		// Cleared so the picker may be shown again.
		activity.datePickerShown = false;
	}
}
