/*
 * Process-wide static session state: user identity, token, survey flags, and the doctor and
 * patient picked for a survey, shared across screens.
 */
package com.garmerel.palsons_derma.novalesnc.helper;

import com.garmerel.palsons_derma.novalesnc.List.ListDoctor;
import com.garmerel.palsons_derma.novalesnc.List.ListPatient;

public class App {
    public static String userId = "";
    public static String userType = "";
    public static String token = "";
    public static String canSurvey = "";
    public static String canSurveyMessage = "";

    public static ListDoctor selectedSurveyDr = null;
    public static ListPatient selectedSurveyPatient = null;
}
