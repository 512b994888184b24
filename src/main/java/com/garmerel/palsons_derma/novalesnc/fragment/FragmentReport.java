/*
 * Lists doctors fetched from the load-doctors API in a RecyclerView and filters them as the user
 * types in the search box. initControls creates the doctors list and the adapter built on it,
 * connects the search listener, then calls loadDoctors. The API callback refills that same list in
 * place and notifies the adapter, so the view and the filter see the new rows.
 */
package com.garmerel.palsons_derma.novalesnc.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.List.ListDoctor;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.adapter.ListRvDoctorAdapter;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentReport extends Fragment {
    public static String title = "", type = "";
    Context context; View rootView;
    TextView titleText; SearchView searchView;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same list object, so loadDoctors must clear and add to it rather than
     * assign a new list.
     */
    List<ListDoctor> doctors; ListRvDoctorAdapter doctorAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_fragment_report, container, false);
        context = getActivity();
        initControls();
        return rootView;
    }

    public void initControls(){
        doctors = new ArrayList<>();
        doctorAdapter = new ListRvDoctorAdapter(doctors, context, "report", "");

        titleText = rootView.findViewById(R.id.txtTitle);
        searchView = rootView.findViewById(R.id.txtSearch);
        recyclerView = rootView.findViewById(R.id.rvPatients);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(doctorAdapter);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and every text change run the adapter's filter; returning false lets
                // the SearchView also apply its default handling.
                doctorAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                doctorAdapter.getFilter().filter(newText);
                return false;
            }
        });

        loadDoctors();
    }

    public void loadDoctors(){
        try{
            ApiRequest.callAPI(context, getResources().getString(R.string.api_load_dr), null, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject object) {
                    try{
                        if (object.getString("code").equals("200")){
                            // Cleared only on a "200" response, so a failed call keeps the rows
                            // already shown.
                            doctors.clear();

                            JSONArray array = object.getJSONObject("data").getJSONArray("doctors");
                            // An empty array still leaves the list cleared and notified below, so
                            // the screen shows no rows along with the alert.
                            if (array.length() == 0){
                                Dialogs.showDialog(context, "Alert", "No Doctors found", null);
                            }
                            else{
                                for (int i = 0; i < array.length(); i++){
                                    JSONObject dr = array.getJSONObject(i);
                                    // Each of the seven fields is read with getString, so an entry
                                    // missing any key throws and jumps to the catch, keeping the
                                    // doctors added before it.
                                    doctors.add(new ListDoctor(dr.getString("doctor_id"), dr.getString("svl_no"), dr.getString("photo"), dr.getString("doctor_name"), dr.getString("mobile_number"), dr.getString("survey_flag"), dr.getString("speciality")));
                                }
                            }
                            doctorAdapter.notifyDataSetChanged();
                        }
                        else{
                            Dialogs.showDialog(context, "Alert", object.getString("error"), null);
                        }
                    }
                    catch (Exception e){
                        // Notifies so the view matches the rows added before the failure.
                        doctorAdapter.notifyDataSetChanged();
                        Dialogs.showDialog(context, "Alert", "Unable to load doctors", null);
                        Log.e("Ex Report Dr Load", e.toString());
                    }
                }
            });
        }
        catch (Exception e){
            // Failures building the request are only logged, with no dialog.
            Log.e("Ex Report Dr", e.toString());
        }
    }
}
