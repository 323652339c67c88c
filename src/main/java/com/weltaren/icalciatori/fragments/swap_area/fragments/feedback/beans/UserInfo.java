/*
 * Groups a user's profile data, a count of completed exchanges and tallies of positive, neutral
 * and negative feedback; all are held as strings that start empty.
 */
package com.weltaren.icalciatori.fragments.swap_area.fragments.feedback.beans;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public DataBean data;
    public String exchanges_completed = "";
    public FeedbackBean feedback;

    public class DataBean implements Serializable {
        public String uid = "";
        public String nickname = "";
        public String icona = "";
        public String email = "";
    }

    public class FeedbackBean implements Serializable {
        public String positive = "";
        public String neutral = "";
        public String negative = "";
    }
}
