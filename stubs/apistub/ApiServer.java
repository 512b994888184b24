/*
 * Stand-in for the survey app's backend, which can't be had here (contract: shared/API.md). A small
 * JSON-over-HTTP server on localhost, on the JDK's com.sun.net.httpserver, that keeps users,
 * doctors, patients, answers, images and report files in memory, starting from api-data.json beside
 * it, and computes every answer from what it holds and what it is sent.
 * Alone: mvn -q compile exec:java -Dexec.mainClass=apistub.ApiServer -Dexec.classpathScope=compile
 * Settings: -Dapi.port (default 8765, the port of the app's api_* strings), -Dapi.android (the
 * current app version that api_version names, default 0.0.7).
 */
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {
    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_ANDROID_VERSION = "0.0.7";

    /** An answer with an error code and the text that the app shows. */
    static class ApiError extends Exception {
        final String code;

        ApiError(String code, String text) {
            super(text);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final String base;
    private final String androidVersion;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, JSONObject> doctors = new LinkedHashMap<>();
    private final Map<String, JSONObject> patients = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private final JSONArray specialities, notifications;
    private final JSONObject questions;
    private int nextId = 100;

    public ApiServer(int port, String androidVersion) throws IOException, JSONException {
        try (InputStream in = ApiServer.class.getResourceAsStream("api-data.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            index(data.getJSONArray("users"), "user_id", users);
            index(data.getJSONArray("doctors"), "doctor_id", doctors);
            index(data.getJSONArray("patients"), "patient_id", patients);
            specialities = data.getJSONArray("specialities");
            notifications = data.getJSONArray("notifications");
            questions = data.getJSONObject("questions");
        }
        this.androidVersion = androidVersion;
        base = "http://localhost:" + port;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("api.port", DEFAULT_PORT);
        new ApiServer(port, System.getProperty("api.android", DEFAULT_ANDROID_VERSION));
        System.out.println("API stand-in listening on http://localhost:" + port + "/api/");
    }

    public void stop() {
        http.stop(0);
    }

    /** The feedback received so far: user_id, message and image (the stored file's name or ""). */
    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    private static void index(JSONArray rows, String key, Map<String, JSONObject> into) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            into.put(rows.getJSONObject(i).getString(key), rows.getJSONObject(i));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        if (path.startsWith("/files/")) {
            String name = path.substring("/files/".length());
            synchronized (this) {
                body = files.get(name);
            }
            type = name.endsWith(".pdf") ? "application/pdf" : "image/jpeg";
            if (body == null) {
                status = 404;
                body = new byte[0];
            }
        } else {
            JSONObject out = new JSONObject();
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject in = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                synchronized (this) {
                    out.put("data", answer(path.substring(path.lastIndexOf('/') + 1), in, exchange.getRequestHeaders().getFirst("token")));
                }
                out.put("code", "200");
            } catch (ApiError e) {
                out = error(e.code, e.getMessage());
            } catch (JSONException e) {
                out = error("400", "Bad request: " + e.getMessage());
            }
            body = out.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject error(String code, String text) {
        try {
            return new JSONObject().put("code", code).put("error", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject answer(String name, JSONObject in, String token) throws ApiError, JSONException {
        if (name.equals("login")) {
            return login(in);
        }
        JSONObject user = users.get(tokens.get(token));
        if (user == null) {
            throw new ApiError("401", "Your session has ended, please log in again");
        }
        JSONObject out = new JSONObject();
        switch (name) {
            case "version":
                return out.put("canSurvey", user.getString("can_survey")).put("canSurveyMessage", user.getString("can_survey_message"))
                        .put("android", androidVersion);
            case "notification_count":
                return out.put("notificationCount", String.valueOf(notifications.length()));
            case "notification":
                return out.put("notificationData", notifications);
            case "add_feedback":
                feedback.add(new JSONObject().put("user_id", user.getString("user_id")).put("message", required(in, "message"))
                        .put("image", in.optString("image").isEmpty() ? "" : store("feedback", "jpg", image(in.optString("image")))));
                return out.put("feedback_id", String.valueOf(feedback.size()));
            case "change_profile_image":
                user.put("photo", store("user_" + user.getString("user_id"), "jpg", image(required(in, "image"))));
                return out.put("user_photo", photo(user));
            case "change_password":
                if (!user.getString("password").equals(in.optString("old_password"))) {
                    throw new ApiError("400", "Old password is wrong");
                }
                user.put("password", required(in, "new_password"));
                return out;
            case "load_speciality":
                return out.put("specialities", specialities);
            case "load_dr":
                JSONArray rows = new JSONArray();
                for (JSONObject doctor : doctorsOf(mrsUnder(user))) {
                    rows.put(doctorRow(doctor));
                }
                return out.put("doctors", rows);
            case "add_dr":
                return addDoctor(user, in);
            case "load_questions":
                return out.put("surveyData", questions(in.optString("type")));
            case "add_doctor_survey": {
                JSONObject doctor = ownDoctor(user, in.optString("doctor_id"));
                if (doctor.getString("survey_flag").equals("Completed")) {
                    throw new ApiError("400", "Survey already done for this doctor");
                }
                doctor.put("answers", answers("Doctor", in.optJSONArray("question_options")));
                doctor.put("survey_flag", "Completed");
                return out;
            }
            case "load_patient": {
                JSONArray list = new JSONArray();
                for (JSONObject patient : patientsOf(doctor(in.optString("doctor_id")))) {
                    list.put(new JSONObject().put("patient_id", patient.getString("patient_id"))
                            .put("patient_name", patient.getString("patient_name")).put("mobile_number", patient.getString("mobile_number")));
                }
                return out.put("patients", list);
            }
            case "add_patient": {
                JSONObject doctor = ownDoctor(user, in.optString("doctor_id"));
                if (!doctor.getString("survey_flag").equals("Completed")) {
                    throw new ApiError("400", "Please complete the survey of doctor");
                }
                JSONObject patient = new JSONObject().put("patient_id", String.valueOf(nextId++)).put("doctor_id", doctor.getString("doctor_id"))
                        .put("patient_name", required(in, "patient_name")).put("mobile_number", required(in, "mobile_number"))
                        .put("answers", new JSONObject());
                patients.put(patient.getString("patient_id"), patient);
                return out.put("patient_id", patient.getString("patient_id")).put("patient_name", patient.getString("patient_name"))
                        .put("mobile_number", patient.getString("mobile_number"));
            }
            case "add_patient_survey": {
                JSONObject patient = patients.get(in.optString("patient_id"));
                if (patient == null) {
                    throw new ApiError("404", "Patient not found");
                }
                ownDoctor(user, patient.getString("doctor_id"));
                if (patient.getJSONObject("answers").length() > 0) {
                    throw new ApiError("400", "Survey already done for this patient");
                }
                patient.put("answers", answers("Patient", in.optJSONArray("question_options")));
                return out;
            }
            case "load_chart":
                return out.put("surveyData", chart(in));
            case "download_file": {
                byte[] pdf = pdf("Report: " + in.optString("type"), chart(in));
                return out.put("url", base + "/files/" + store("report", "pdf", pdf)).put("fileSize", String.valueOf(pdf.length));
            }
            case "filter_survey_user":
                return out.put("resultData", surveyRows(user(in.optString("user_id"))));
            case "filter_rank_user":
                return out.put("resultData", rankRows(user(in.optString("user_id")), in.optString("type"), in.optString("geo_type")));
            default:
                throw new ApiError("404", "Unknown request " + name);
        }
    }

    private JSONObject login(JSONObject in) throws ApiError, JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("mobile").equals(in.optString("employee_id")) && user.getString("password").equals(in.optString("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, user.getString("user_id"));
                JSONObject parent = users.get(user.getString("parent"));
                return new JSONObject().put("token", token).put("user_id", user.getString("user_id")).put("user_name", user.getString("name"))
                        .put("user_type", user.getString("user_type")).put("email", user.getString("email"))
                        .put("city_name", user.getString("place")).put("asm_name", parent == null ? "" : parent.getString("name"))
                        .put("user_photo", photo(user)).put("request_id", String.valueOf(nextId++));
            }
        }
        throw new ApiError("401", "Invalid mobile number or password");
    }

    private static String required(JSONObject in, String key) throws ApiError {
        String value = in.optString(key).trim();
        if (value.isEmpty()) {
            throw new ApiError("400", "Enter " + key.replace('_', ' '));
        }
        return value;
    }

    private static byte[] image(String base64) throws ApiError {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new ApiError("400", "The image could not be read");
        }
    }

    /** Keeps the bytes as a served file and returns its name. */
    private String store(String prefix, String extension, byte[] bytes) {
        String name = prefix + "_" + (nextId++) + "." + extension;
        files.put(name, bytes);
        return name;
    }

    private String photo(JSONObject row) {
        return base + "/files/" + row.optString("photo", "none.jpg");
    }

    private JSONObject user(String id) throws ApiError {
        JSONObject user = users.get(id);
        if (user == null) {
            throw new ApiError("404", "User not found");
        }
        return user;
    }

    private JSONObject doctor(String id) throws ApiError {
        JSONObject doctor = doctors.get(id);
        if (doctor == null) {
            throw new ApiError("404", "Doctor not found");
        }
        return doctor;
    }

    private JSONObject ownDoctor(JSONObject user, String id) throws ApiError, JSONException {
        JSONObject doctor = doctor(id);
        if (!doctor.getString("mr").equals(user.getString("user_id"))) {
            throw new ApiError("403", "This doctor is not yours");
        }
        return doctor;
    }

    private JSONObject doctorRow(JSONObject doctor) throws JSONException {
        String speciality = "";
        for (int i = 0; i < specialities.length(); i++) {
            if (specialities.getJSONObject(i).getString("speciality_id").equals(doctor.getString("speciality_id"))) {
                speciality = specialities.getJSONObject(i).getString("speciality_name");
            }
        }
        return new JSONObject().put("doctor_id", doctor.getString("doctor_id")).put("svl_no", doctor.getString("svl_no"))
                .put("photo", photo(doctor)).put("doctor_name", doctor.getString("doctor_name"))
                .put("mobile_number", doctor.getString("mobile_number")).put("survey_flag", doctor.getString("survey_flag"))
                .put("speciality", speciality);
    }

    /** Adds a Pending doctor, or updates this MR's doctor of the same SVL number. */
    private JSONObject addDoctor(JSONObject user, JSONObject in) throws ApiError, JSONException {
        String svlNo = required(in, "svl_no");
        JSONObject doctor = null;
        for (JSONObject existing : doctors.values()) {
            if (existing.getString("svl_no").equalsIgnoreCase(svlNo)) {
                if (!existing.getString("mr").equals(user.getString("user_id"))) {
                    throw new ApiError("400", "SVL number " + svlNo + " belongs to another MR's doctor");
                }
                doctor = existing;
            }
        }
        String name = required(in, "doctor_name");
        String specialityId = required(in, "speciality_id");
        String mobile = required(in, "mobile_number");
        byte[] photo = image(required(in, "dr_photo"));
        byte[] card = image(required(in, "dr_card"));
        boolean known = false;
        for (int i = 0; i < specialities.length(); i++) {
            known |= specialities.getJSONObject(i).getString("speciality_id").equals(specialityId);
        }
        if (!known) {
            throw new ApiError("400", "Select Speciality");
        }
        if (doctor == null) {
            doctor = new JSONObject().put("doctor_id", String.valueOf(nextId++)).put("mr", user.getString("user_id"))
                    .put("svl_no", svlNo).put("survey_flag", "Pending").put("answers", new JSONObject());
            doctors.put(doctor.getString("doctor_id"), doctor);
        }
        doctor.put("doctor_name", name).put("speciality_id", specialityId).put("mobile_number", mobile)
                .put("photo", store("doctor_" + doctor.getString("doctor_id"), "jpg", photo))
                .put("card", store("card_" + doctor.getString("doctor_id"), "jpg", card));
        JSONObject row = doctorRow(doctor);
        row.remove("survey_flag");
        row.remove("speciality");
        return row;
    }

    private JSONArray questions(String type) throws ApiError, JSONException {
        if (!type.equals("Doctor") && !type.equals("Patient")) {
            throw new ApiError("400", "Unknown question type " + type);
        }
        return questions.getJSONArray(type);
    }

    /** The answers of a submitted survey by question id, once every question has a valid one. */
    private JSONObject answers(String type, JSONArray given) throws ApiError, JSONException {
        Map<String, String> byQuestion = new HashMap<>();
        for (int i = 0; given != null && i < given.length(); i++) {
            byQuestion.put(given.getJSONObject(i).optString("question_id"), given.getJSONObject(i).optString("option_id").trim());
        }
        JSONObject answers = new JSONObject();
        JSONArray set = questions(type);
        for (int i = 0; i < set.length(); i++) {
            JSONObject question = set.getJSONObject(i);
            String answer = byQuestion.get(question.getString("survey_question_id"));
            if (answer == null || answer.isEmpty()) {
                throw new ApiError("400", "Answer all questions");
            }
            if (question.getJSONArray("options").length() > 0 && optionText(question, answer) == null) {
                throw new ApiError("400", "Option " + answer + " is not an option of question " + question.getString("survey_question_id"));
            }
            answers.put(question.getString("survey_question_id"), answer);
        }
        return answers;
    }

    private static String optionText(JSONObject question, String optionId) throws JSONException {
        JSONArray options = question.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
            if (options.getJSONObject(i).getString("survey_option_id").equals(optionId)) {
                return options.getJSONObject(i).getString("survey_option");
            }
        }
        return null;
    }

    /** The shown answer of a row's answers to the question: an option's text, or the typed text. */
    private static String answerText(JSONObject row, JSONObject question) throws JSONException {
        String answer = row.getJSONObject("answers").optString(question.getString("survey_question_id"));
        if (answer.isEmpty() || question.getJSONArray("options").length() == 0) {
            return answer.isEmpty() ? "-" : answer;
        }
        return optionText(question, answer);
    }

    /** How many of the rows answered the question, with the given option when one is named. */
    private static int count(Iterable<JSONObject> rows, JSONObject question, String optionId) throws JSONException {
        int count = 0;
        for (JSONObject row : rows) {
            String answer = row.getJSONObject("answers").optString(question.getString("survey_question_id"));
            if (!answer.isEmpty() && (optionId == null || answer.equals(optionId))) {
                count++;
            }
        }
        return count;
    }

    private List<JSONObject> usersOfType(String type) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject candidate : users.values()) {
            if (candidate.getString("user_type").equals(type)) {
                list.add(candidate);
            }
        }
        return list;
    }

    private List<JSONObject> mrsUnder(JSONObject user) throws JSONException {
        List<JSONObject> mrs = new ArrayList<>();
        for (JSONObject candidate : usersOfType("MR")) {
            for (JSONObject up = candidate; up != null; up = users.get(up.getString("parent"))) {
                if (up == user) {
                    mrs.add(candidate);
                    break;
                }
            }
        }
        return mrs;
    }

    private List<JSONObject> children(JSONObject user) throws JSONException {
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject candidate : users.values()) {
            if (candidate.getString("parent").equals(user.getString("user_id"))) {
                children.add(candidate);
            }
        }
        return children;
    }

    private List<JSONObject> doctorsOf(List<JSONObject> mrs) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject doctor : doctors.values()) {
            for (JSONObject mr : mrs) {
                if (doctor.getString("mr").equals(mr.getString("user_id"))) {
                    list.add(doctor);
                }
            }
        }
        return list;
    }

    private List<JSONObject> patientsOf(JSONObject doctor) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject patient : patients.values()) {
            if (patient.getString("doctor_id").equals(doctor.getString("doctor_id"))) {
                list.add(patient);
            }
        }
        return list;
    }

    private static List<JSONObject> surveyed(List<JSONObject> rows) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows) {
            if (row.getJSONObject("answers").length() > 0) {
                list.add(row);
            }
        }
        return list;
    }

    /** Surveyed doctors ("doctor") or surveyed patients of the doctors of these MRs. */
    private int surveyedCount(List<JSONObject> mrs, String type) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject doctor : doctorsOf(mrs)) {
            list.addAll(type.equals("doctor") ? List.of(doctor) : patientsOf(doctor));
        }
        return surveyed(list).size();
    }

    private JSONArray chart(JSONObject in) throws ApiError, JSONException {
        String type = in.optString("type");
        JSONArray data = new JSONArray();
        if (type.equals("RankingDoctor") || type.equals("RankingPatient")) {
            String scope = !in.optString("asm_id").isEmpty() ? in.optString("asm_id") : in.optString("rsm_id");
            List<JSONObject> mrs = scope.isEmpty() ? usersOfType("MR") : mrsUnder(user(scope));
            String counted = type.equals("RankingDoctor") ? "doctor" : "patient";
            for (JSONObject row : ranked(mrs, mrs, counted)) {
                data.put(new JSONObject().put("name", row.getString("name")).put("city", row.getString("place")).put("rank", row.getString("rank")));
            }
            return data;
        }
        JSONObject doctor = doctor(in.optString("doctor_id"));
        List<JSONObject> own = surveyed(patientsOf(doctor));
        List<JSONObject> allPatients = surveyed(new ArrayList<>(patients.values()));
        JSONArray patientSet = questions.getJSONArray("Patient");
        if (type.equals("Doctor")) {
            JSONArray doctorSet = questions.getJSONArray("Doctor");
            List<JSONObject> allDoctors = surveyed(new ArrayList<>(doctors.values()));
            for (int i = 0; i < doctorSet.length(); i++) {
                JSONObject question = doctorSet.getJSONObject(i);
                JSONArray options = new JSONArray();
                for (int j = 0; j < question.getJSONArray("options").length(); j++) {
                    JSONObject option = question.getJSONArray("options").getJSONObject(j);
                    options.put(new JSONObject().put("survey_option", option.getString("survey_option"))
                            .put("doctorCount", count(allDoctors, question, option.getString("survey_option_id"))));
                }
                data.put(new JSONObject().put("survey_question", question.getString("survey_question"))
                        .put("selected_option", answerText(doctor, question)).put("doctorCount", count(allDoctors, question, null))
                        .put("options", options));
            }
        } else if (type.equals("Patient") || type.equals("DoctorPatient")) {
            for (int i = 0; i < patientSet.length(); i++) {
                JSONObject question = patientSet.getJSONObject(i);
                JSONArray options = new JSONArray();
                if (question.getJSONArray("options").length() == 0) {
                    continue;
                }
                for (int j = 0; j < question.getJSONArray("options").length(); j++) {
                    JSONObject option = question.getJSONArray("options").getJSONObject(j);
                    String optionId = option.getString("survey_option_id");
                    options.put(type.equals("Patient")
                            ? new JSONObject().put("survey_option", option.getString("survey_option"))
                                    .put("doctorPatientCount", count(own, question, optionId)).put("patientCount", count(allPatients, question, optionId))
                            : new JSONObject().put("option", option.getString("survey_option")).put("count", count(own, question, optionId)));
                }
                JSONObject row = new JSONObject().put("survey_question", question.getString("survey_question")).put("options", options);
                if (type.equals("Patient")) {
                    row.put("totalDoctorPatientCount", count(own, question, null)).put("totalPatientCount", count(allPatients, question, null));
                } else {
                    row.put("doctor_answer", doctorAnswerTo(doctor, question.getString("survey_question"))).put("totalCount", count(own, question, null));
                }
                data.put(row);
            }
        } else {
            throw new ApiError("400", "Unknown report type " + type);
        }
        return data;
    }

    /** The doctor's answer to its own question of the same text, or "-". */
    private String doctorAnswerTo(JSONObject doctor, String text) throws JSONException {
        JSONArray doctorSet = questions.getJSONArray("Doctor");
        for (int i = 0; i < doctorSet.length(); i++) {
            if (doctorSet.getJSONObject(i).getString("survey_question").equals(text)) {
                return answerText(doctor, doctorSet.getJSONObject(i));
            }
        }
        return "-";
    }

    /**
     * The users with their count of surveyed doctors or patients and their rank among the peers
     * (1 + how many peers have more), most first.
     */
    private List<JSONObject> ranked(List<JSONObject> rows, List<JSONObject> peers, String type) throws JSONException {
        Map<JSONObject, Integer> counts = new HashMap<>();
        for (JSONObject user : peers) {
            counts.put(user, surveyedCount(mrsUnder(user), type));
        }
        for (JSONObject user : rows) {
            counts.putIfAbsent(user, surveyedCount(mrsUnder(user), type));
        }
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject user : rows) {
            int rank = 1;
            for (JSONObject peer : peers) {
                rank += counts.get(peer) > counts.get(user) ? 1 : 0;
            }
            result.add(new JSONObject(user.toString()).put("count", counts.get(user)).put("rank", String.valueOf(rank)));
        }
        result.sort((a, b) -> Integer.compare(b.optInt("count"), a.optInt("count")));
        return result;
    }

    private static JSONObject named(JSONObject user) throws JSONException {
        String[] keys = user.getString("user_type").equals("RSM") ? new String[]{"rsm_name", "region"}
                : user.getString("user_type").equals("ASM") ? new String[]{"asm_name", "area"} : new String[]{"psr_name", "city"};
        return new JSONObject().put("user_id", user.getString("user_id")).put(keys[0], user.getString("name")).put(keys[1], user.getString("place"));
    }

    /** A manager's children with their survey figures, or an MR's doctors. */
    private JSONArray surveyRows(JSONObject user) throws JSONException {
        JSONArray rows = new JSONArray();
        if (user.getString("user_type").equals("MR")) {
            for (JSONObject doctor : doctorsOf(List.of(user))) {
                rows.put(new JSONObject().put("doctor_id", doctor.getString("doctor_id")).put("doctor_name", doctor.getString("doctor_name"))
                        .put("photo", photo(doctor)).put("survey_flag", doctor.getString("survey_flag"))
                        .put("patient_count", String.valueOf(surveyed(patientsOf(doctor)).size())));
            }
            return rows;
        }
        for (JSONObject child : children(user)) {
            List<JSONObject> mrs = mrsUnder(child);
            rows.put(named(child).put("total_doctors", String.valueOf(doctorsOf(mrs).size()))
                    .put("total_doctors_survey_done", String.valueOf(surveyedCount(mrs, "doctor")))
                    .put("total_patient", String.valueOf(surveyedCount(mrs, "patient"))));
        }
        return rows;
    }

    /** A manager's children ranked among themselves ("geography") or among their whole level. */
    private JSONArray rankRows(JSONObject user, String type, String geoType) throws ApiError, JSONException {
        if (!type.equals("doctor") && !type.equals("patient")) {
            throw new ApiError("400", "Unknown ranking type " + type);
        }
        List<JSONObject> children = children(user);
        List<JSONObject> peers = geoType.equals("allindia") && !children.isEmpty()
                ? usersOfType(children.get(0).getString("user_type")) : children;
        JSONArray rows = new JSONArray();
        for (JSONObject row : ranked(children, peers, type)) {
            rows.put(named(row).put("count", String.valueOf(row.getInt("count"))).put("rank", row.getString("rank"))
                    .put("type", type.equals("doctor") ? "Doctors" : "Patients"));
        }
        return rows;
    }

    /** A one-page PDF with the report's title and every figure of its rows, a line each. */
    static byte[] pdf(String title, JSONArray rows) throws JSONException {
        List<String> lines = new ArrayList<>();
        lines.add(title);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            lines.add("");
            for (java.util.Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray options = row.optJSONArray(key);
                if (options == null) {
                    lines.add(key + ": " + row.getString(key));
                    continue;
                }
                for (int j = 0; j < options.length(); j++) {
                    StringBuilder line = new StringBuilder("    ");
                    for (java.util.Iterator<String> optionKeys = options.getJSONObject(j).keys(); optionKeys.hasNext(); ) {
                        String optionKey = optionKeys.next();
                        line.append(optionKey).append(": ").append(options.getJSONObject(j).getString(optionKey)).append("   ");
                    }
                    lines.add(line.toString());
                }
            }
        }
        StringBuilder text = new StringBuilder("BT /F1 9 Tf 11 TL 40 800 Td\n");
        for (String line : lines) {
            text.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
