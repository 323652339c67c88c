/*
 * Holds one ranking row. Its fields are read through getters, and only the position can be
 * changed.
 */
package com.weltaren.collectors.ranking;

import java.io.Serializable;

/**
 * One row of the ranking reply (my_position and each top_ranking entry), filled by Gson.
 * RankingTask renumbers the top list through setPosition.
 */
public class RankingPosition implements Serializable {

    private int position;
    private String nickname;
    /**
     * Named as the reply's key, since Gson matches fields by name.
     */
    private int total_scans;

    public int getPosition() {
        return position;
    }

    public String getNickname() {
        return nickname;
    }

    public int getTotal_scans() {
        return total_scans;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
