/*
 * Holds one row of a survey report: id, name, city, drCount and patients, all strings.
 */
package com.garmerel.palsons_derma.novalesnc.List;

public class ListReportSurveyHierarchy {
    String id,name,city,drCount,patients;

    /**
     * Arguments map to fields in declaration order. drCount and patients are not parsed, so a
     * caller summing rows must convert them, and a non-numeric value fails at that parse step
     * rather than here.
     */
    public ListReportSurveyHierarchy(String id, String name, String city, String drCount, String patients) {
        this.id = id;
        this.name = name;
        this.city = city;
        this.drCount = drCount;
        this.patients = patients;
    }

    public String getCity() {
        return city;
    }

    public String getDrCount() {
        return drCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPatients() {
        return patients;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDrCount(String drCount) {
        this.drCount = drCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPatients(String patients) {
        this.patients = patients;
    }
}
