/*
 * Serializable data holder for one ranking result: collection, country, email, limit and mounth as
 * strings, the caller's own RankingPosition and a list of top positions. Each field is exposed
 * through a plain getter and setter with no checks.
 */
package com.weltaren.collectors.ranking;

import java.io.Serializable;
import java.util.List;

public class RankingBean implements Serializable{


    private String collection;
    private String country;
    private String email;
    /**
     * limit is held as a String rather than a number, so any parsing is left to callers.
     */
    private String limit;
    private String mounth;
    private RankingPosition my_position;
    /**
     * The setter stores the given list reference itself, and the getter returns that same
     * reference, so changes made through either are shared.
     */
    private List<RankingPosition> top_ranking;

    public String getCollection() {
        return collection;
    }

    public String getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getLimit() {
        return limit;
    }

    public String getMounth() {
        return mounth;
    }

    public RankingPosition getMy_position() {
        return my_position;
    }

    public List<RankingPosition> getTop_ranking() {
        return top_ranking;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setMounth(String mounth) {
        this.mounth = mounth;
    }

    public void setMy_position(RankingPosition my_position) {
        this.my_position = my_position;
    }

    public void setTop_ranking(List<RankingPosition> top_ranking) {
        this.top_ranking = top_ranking;
    }
}
