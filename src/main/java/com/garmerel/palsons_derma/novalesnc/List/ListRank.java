/*
 * Holds one ranking row of name, city and rank, all as strings. Because rank is not numeric,
 * comparing ranks as strings orders "10" before "9".
 */
package com.garmerel.palsons_derma.novalesnc.List;

public class ListRank {
    String name, city, rank;

    public ListRank(String name, String city, String rank) {
        this.name = name;
        this.city = city;
        this.rank = rank;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
