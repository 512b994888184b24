/*
 * Holds one doctor record as seven strings, set by the constructor and read or replaced through
 * getter and setter pairs. ActivityAddDoctor builds one from the add-doctor response and keeps it
 * in App.selectedSurveyDr.
 */
package com.garmerel.palsons_derma.novalesnc.List;

public class ListDoctor {

    String id, svlNo, image ,name, mobile, speciality, surveyFlag;

    /**
     * Argument order differs from the field list: surveyFlag comes sixth and speciality last.
     * Swapping them still compiles and stores each value in the other's field.
     */
    public ListDoctor(String id, String svlNo, String image ,String name, String mobile, String surveyFlag,String speciality) {
        this.id = id;
        this.svlNo = svlNo;
        this.image = image;
        this.name = name;
        this.mobile = mobile;
        this.surveyFlag = surveyFlag;
        this.speciality = speciality;
    }


    public String getId() {
        return id;
    }


    public String getImage() {
        return image;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getSpeciality() {
        return speciality;
    }

    /**
     * Returns the survey flag; ActivityAddDoctor sets it to "pending" for a newly added doctor.
     */
    public String getSurvey_flag() {
        return surveyFlag;
    }

    public String getSvlno() {
        return svlNo;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public void setSurvey_flag(String survey_flag) {
        this.surveyFlag = survey_flag;
    }

    public void setSvlno(String svlno) {
        this.svlNo = svlno;
    }

}
