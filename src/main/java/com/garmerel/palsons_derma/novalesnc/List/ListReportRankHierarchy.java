/*
 * Holds one row of a rank report with six string fields: id, rank, name, city, type and count.
 * Every field has a getter and a setter and nothing is validated, so a null or empty count is
 * stored as given.
 */
package com.garmerel.palsons_derma.novalesnc.List;

public class ListReportRankHierarchy {
    String id,rank, name, city, type, count;

    /**
     * Parameters map to fields in declaration order; count stays a string and has to be parsed
     * before any arithmetic.
     */
    public ListReportRankHierarchy(String id, String rank, String name, String city, String type, String count) {
        this.id = id;
        this.rank = rank;
        this.name = name;
        this.city = city;
        this.type = type;
        this.count = count;
    }

    public String getCity() {
        return city;
    }

    public String getCount() {
        return count;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public String getType() {
        return type;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public void setType(String type) {
        this.type = type;
    }
}
