/*
 * Holds one doctor row of a report: id, name, image, and the surveyDone and patients values, all
 * strings set by the constructor or the setters. Constructor parameters follow the field order, so
 * positional calls map one to one. Any arithmetic on surveyDone or patients needs them parsed
 * first, and this class does no parsing.
 */
package com.garmerel.palsons_derma.novalesnc.List;

public class ListReportDr {
    String id, name, image, surveyDone, patients;

    public ListReportDr(String id, String name, String image, String surveyDone, String patients) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.surveyDone = surveyDone;
        this.patients = patients;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }

    public String getPatients() {
        return patients;
    }

    public String getSurveyDone() {
        return surveyDone;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPatients(String patients) {
        this.patients = patients;
    }

    public void setSurveyDone(String surveyDone) {
        this.surveyDone = surveyDone;
    }
}
