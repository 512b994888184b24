/*
 * Collects a new doctor's name, SVL number, mobile, speciality, photo and visiting card, then
 * posts them as JSON with Base64 images; on success it opens ActivitySurveyDoctor with the new
 * record in App.selectedSurveyDr. onCreate calls initControls, which wires the views and starts
 * loadSpeciality, and then prefills the fields from App.selectedSurveyDr when one exists. Images
 * come from a dialog that sets selectedView, pass through a permission check to openCamera or
 * openGallery, and return via onActivityResult, which decodes the file into selectedView and tags
 * it "selected". validateAddDr must pass before addDoctor runs, because addDoctor reads the images
 * and the spinner position without checking them again.
 */
package com.garmerel.palsons_derma.novalesnc.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.garmerel.palsons_derma.novalesnc.List.ListDoctor;
import com.garmerel.palsons_derma.novalesnc.List.ListItems;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.App;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.Helper;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;
import com.garmerel.palsons_derma.novalesnc.helper.Info;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityAddDoctor extends AppCompatActivity {

    /**
     * Set to this in onCreate; the anonymous listeners and API callbacks use it for dialogs and
     * intents.
     */
    private Context context;
    MaterialEditText nameInput, svlNoInput, mobileInput;
    /**
     * selectedView names which of the two image views the next camera or gallery result fills;
     * each picture dialog sets it before launching anything.
     */
    ImageView photoView, visitingCardView, selectedView;
    Button addButton;
    AppCompatSpinner specialitySpinner;
    /**
     * specialityItems and specialityNames are parallel lists: the same index holds a speciality's
     * id/name pair and its spinner label, with the "Select Speciality" placeholder at index 0.
     */
    List<ListItems> specialityItems;
    List<String> specialityNames;
    ArrayAdapter<String> specialityAdapter;

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera capture.
     */
    private static final int GALLERY = 201;
    private static final int CAMERA = 101;
    /**
     * File Uri the camera writes to; openCamera sets it and onActivityResult reads the image back
     * from its path.
     */
    Uri cameraUri;

    /**
     * Sends the validated form. The button stays disabled while the request is pending, so a
     * second tap cannot submit the doctor twice; the response handler and both catch blocks
     * re-enable it.
     */
    public void addDoctor() {
        try {
            addButton.setEnabled(false);

            // setImageBitmap in onActivityResult leaves a BitmapDrawable in each view. Any other
            // drawable type throws here, and the outer catch then re-enables the button.
            Bitmap photoBitmap = ((BitmapDrawable) (photoView.getDrawable())).getBitmap();
            Bitmap cardBitmap = ((BitmapDrawable) (visitingCardView.getDrawable())).getBitmap();

            JSONObject data = new JSONObject();
            data.put("svl_no", svlNoInput.getText().toString());
            data.put("doctor_name", nameInput.getText().toString());
            // The spinner position indexes specialityItems directly, which relies on the parallel
            // lists. validateAddDr has already ruled out position 0, the placeholder with id "0".
            data.put("speciality_id", specialityItems.get(specialitySpinner.getSelectedItemPosition()).getId());
            data.put("mobile_number", mobileInput.getText().toString());
            data.put("dr_photo", Helper.bitmapToBase64(photoBitmap));
            data.put("dr_card", Helper.bitmapToBase64(cardBitmap));

            Log.e("data", data.toString());

            // The endpoint comes from a string resource; the callback runs later, once the server
            // replies.
            ApiRequest.callAPI(context, getResources().getString(R.string.api_add_dr), data, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        addButton.setEnabled(true);
                        // code is compared as the string "200". Any other value shows the server's
                        // error text and leaves the form open for another try.
                        if (response.getString("code").equals("200")) {
                            JSONObject json = response.getJSONObject("data");
                            // Builds the record from the fields the server returned rather than
                            // from the form, except the speciality. That is the name, not the id,
                            // at the current spinner position; this screen's setData and
                            // loadSpeciality read the record on a later visit.
                            App.selectedSurveyDr = new ListDoctor(json.getString("doctor_id"), json.getString("svl_no"), json.getString("photo"),
                                    json.getString("doctor_name"), json.getString("mobile_number"), "pending", specialityItems.get(specialitySpinner.getSelectedItemPosition()).getValue());


                            Dialogs.showDialog(context, "Success", "Doctor added successfully", new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    // NEW_TASK with CLEAR_TOP brings an existing survey screen to
                                    // the top and closes any activities above it; finish removes
                                    // this form so Back does not return to it.
                                    Intent i = new Intent(context, ActivitySurveyDoctor.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(i);
                                    finish();
                                }
                            });
                        } else {
                            Dialogs.showDialog(context, "Alert", response.getString("error"), new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    addButton.setEnabled(true);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // A missing key such as data or doctor_id lands here and only re-enables
                        // the button, with no message shown.
                        addButton.setEnabled(true);
                    }

                }
            });

        } catch (Exception e) {
            addButton.setEnabled(true);
            Log.e("Ex Add Dr", e.toString());
        }
    }

    /**
     * Must run after setContentView, since every findViewById depends on the inflated layout. The
     * lists and the adapter are created before loadSpeciality is called, so its callback always
     * has them to fill.
     */
    public void initControls() {
        svlNoInput = findViewById(R.id.txtDrSVLNo);
        nameInput = findViewById(R.id.txtDrName);
        specialitySpinner = findViewById(R.id.txtDrSpeciality);
        mobileInput = findViewById(R.id.txtDrMobile);
        photoView = findViewById(R.id.imgDrPhoto);
        visitingCardView = findViewById(R.id.imgDrCard);
        addButton = findViewById(R.id.btnAddDr);

        specialityItems = new ArrayList<>();
        specialityNames = new ArrayList<>();
        // The adapter wraps specialityNames itself, so names added later in loadSpeciality appear
        // after notifyDataSetChanged.
        specialityAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, specialityNames);
        specialityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        specialitySpinner.setAdapter(specialityAdapter);

        // The Done key moves focus from name to SVL number, then to mobile; returning false lets
        // the keyboard's default handling still run.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_DONE) {
                    svlNoInput.requestFocus();
                }
                return false;
            }
        });

        svlNoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                if (i == EditorInfo.IME_ACTION_DONE) {
                    mobileInput.requestFocus();
                }
                return false;
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Item indexes matter: 0 captures a photo and 1 picks from the gallery. 2 (Cancel)
                // matches neither branch, so it only closes the dialog.
                String[] pictureDialogItems = {
                        "Take photo",
                        "Choose from gallery",
                        "Cancel"};

                AlertDialog.Builder pictureDialog = new AlertDialog.Builder(context);
                pictureDialog.setTitle("Add Photo");
                pictureDialog.setCancelable(false);
                pictureDialog.setItems(pictureDialogItems,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Set before any launch so that onActivityResult and
                                // onRequestPermissionsResult fill this view and not the card.
                                selectedView = photoView;
                                if (which == 0) {
                                    // If Info.getPermission returns false, nothing opens now;
                                    // onRequestPermissionsResult opens the camera once a grant for
                                    // request code 1 arrives.
                                    if (Info.getPermission(context, Manifest.permission.CAMERA)) {
                                        openCamera();
                                    }
                                } else if (which == 1) {
                                    if (Info.getPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        openGallery();
                                    }
                                }
                            }
                        });
                pictureDialog.show();

            }
        });

        // Same dialog as for the photo, but aimed at the visiting card view.
        visitingCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] pictureDialogItems = {
                        "Take photo",
                        "Choose from gallery",
                        "Cancel"};

                AlertDialog.Builder pictureDialog = new AlertDialog.Builder(context);
                pictureDialog.setTitle("Add Photo");
                pictureDialog.setCancelable(false);
                pictureDialog.setItems(pictureDialogItems,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                selectedView = visitingCardView;
                                if (which == 0) {
                                    if (Info.getPermission(context, Manifest.permission.CAMERA)) {
                                        openCamera();
                                    }
                                } else if (which == 1) {
                                    if (Info.getPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                        openGallery();
                                    }
                                }
                            }
                        });
                pictureDialog.show();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validate once so an invalid form shows its alert only once
                boolean valid = validateAddDr();
                Log.e("return : ", String.valueOf(valid));
                if (valid) {
                    addDoctor();
                }

            }
        });

        loadSpeciality();
    }

    /**
     * Fetches specialities with no request body. On code 200 it adds the placeholder and then each
     * entry to both lists in the same order, and refreshes the spinner. Any other code, or a parse
     * error, shows an alert whose callback finishes the activity, since validateAddDr could never
     * pass without a speciality.
     */
    public void loadSpeciality() {
        ApiRequest.callAPI(context, getResources().getString(R.string.api_load_speciality), null, new IApiRequestCallback() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getString("code").equals("200")) {
                        // Placeholder with id "0" at index 0; validateAddDr rejects position 0, so
                        // this entry is never sent.
                        specialityItems.add(new ListItems("0", "Select Speciality"));
                        specialityNames.add("Select Speciality");

                        JSONArray specialities = response.getJSONObject("data").getJSONArray("specialities");

                        for (int i = 0; i < specialities.length(); i++) {
                            JSONObject item = specialities.getJSONObject(i);

                            specialityItems.add(new ListItems(item.getString("speciality_id"), item.getString("speciality_name")));
                            specialityNames.add(item.getString("speciality_name"));
                        }

                        specialityAdapter.notifyDataSetChanged();

                        // Preselection waits until here because the spinner has no entries yet
                        // when onCreate calls setData.
                        if (App.selectedSurveyDr != null) {
                            // Looks the label up by name because ListDoctor stores the speciality
                            // name, not its id, so the stored name selects the index holding that
                            // same label.
                            int position = specialityAdapter.getPosition(App.selectedSurveyDr.getSpeciality());
                            specialitySpinner.setSelection(position);
                        }

                    } else {
                        Dialogs.showDialog(context, "Alert", "Unable to load speciality", new IDialog() {
                            @Override
                            public void DialogCallback() {
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {
                    Dialogs.showDialog(context, "Alert", "Unable to load speciality", new IDialog() {
                        @Override
                        public void DialogCallback() {
                            finish();
                        }
                    });
                    Log.e("Ex Load Speciality", e.toString());
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches require RESULT_OK, so a cancelled capture or pick leaves the view and its
        // tag unchanged.
        if (resultCode == RESULT_OK && requestCode == CAMERA) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // inSampleSize 2 halves each dimension. A 4000x3000 capture decodes as 2000x1500,
                // a quarter of the pixels, before it is shown and later Base64-encoded.
                options.inSampleSize = 2;
                // The camera saved to cameraUri through EXTRA_OUTPUT, so the image is read from
                // that file path; the data of the result Intent is not used.
                Bitmap bitmap = BitmapFactory.decodeFile(cameraUri.getPath(), options);

                selectedView.setImageBitmap(bitmap);
                // The "selected" tag is the marker validateAddDr checks to know that an image was
                // supplied.
                selectedView.setTag("selected");
            } catch (Exception e) {
                Log.e("Ex : ", e.toString());
            }
        } else if (resultCode == RESULT_OK && requestCode == GALLERY) {
            try {
                Uri selectedImage = data.getData();
                // Resolves the picked content Uri to a file path through the MediaStore DATA
                // column. The finally block closes the cursor even when reading the row throws.
                String[] filePath = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);

                String img;
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePath[0]);
                    img = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 2;
                Bitmap bitmap = BitmapFactory.decodeFile(img, options);

                selectedView.setImageBitmap(bitmap);
                selectedView.setTag("selected");
            } catch (Exception e) {
                Log.e("Img Ex : ", e.toString());
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_doctor);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        context = this;

        initControls();

        // Prefills the text fields for an existing doctor; the speciality is selected later, in
        // loadSpeciality, once the list has loaded.
        if (App.selectedSurveyDr != null) {
            setData();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and only the first permission in the result is checked;
        // selectedView is already set by the dialog that asked.
        if (requestCode == 1 && grantResults.length > 0) {
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                openCamera();
            } else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] != PackageManager.PERMISSION_DENIED) {
                openGallery();
            }
        }
    }

    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the file after the current time in milliseconds inside the app's external cache
        // directory, giving each capture its own file.
        File file = new File(context.getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg");
        cameraUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, CAMERA);
    }

    public void openGallery() {
        Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(gallery, GALLERY);
    }

    /**
     * The SVL number is locked for an existing doctor, while name and mobile stay editable.
     */
    public void setData() {
        svlNoInput.setText(App.selectedSurveyDr.getSvlno());
        svlNoInput.setEnabled(false);
        nameInput.setText(App.selectedSurveyDr.getName());
        mobileInput.setText(App.selectedSurveyDr.getMobile());
    }

    /**
     * Checks the fields in form order and stops at the first failure, so the user sees one message
     * at a time. It returns true only when every check passes.
     */
    public boolean validateAddDr() {

        boolean isValid = false;

        if (nameInput.getText().toString().length() == 0) {
            nameInput.setError("Enter doctor name");
            nameInput.requestFocus();
        } else if (svlNoInput.getText().toString().length() == 0) {
            svlNoInput.setError("Enter doctor SVL number");
            svlNoInput.requestFocus();
        } else if (specialitySpinner.getSelectedItemPosition() == 0) {
            Dialogs.showDialog(context, "Alert", "Select Speciality", null);
        } else if (mobileInput.getText().toString().length() == 0) {
            mobileInput.setError("Enter mobile number");
            mobileInput.requestFocus();
        } else if (mobileInput.getText().toString().length() != 0 && mobileInput.getText().toString().length() < 10) {
            mobileInput.setError("Check mobile number");
            mobileInput.requestFocus();
        } else if (!String.valueOf(photoView.getTag()).equals("selected")) {
            Dialogs.showDialog(context, "Alert", "Capture doctor image", null);
        } else if (!String.valueOf(visitingCardView.getTag()).equals("selected")) {
            Dialogs.showDialog(context, "Alert", "Capture doctor visiting card", null);
        } else {
            isValid = true;
        }
        return isValid;
    }
}
