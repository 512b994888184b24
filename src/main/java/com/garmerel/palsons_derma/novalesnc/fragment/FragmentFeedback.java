/*
 * Lets a user write a feedback message, optionally attach an image, and post both as JSON through
 * ApiRequest. The image comes from a gallery pick or a camera capture started with
 * startActivityForResult. onActivityResult decodes the chosen file at half resolution into
 * screenshotView, which then also holds the attachment. submitFeedback reads the image back from
 * that view and sends it as base64 only when the view no longer shows the camera placeholder. A
 * successful reply clears the message and restores the placeholder, returning the screen to its
 * starting state.
 */
package com.garmerel.palsons_derma.novalesnc.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.Helper;
import com.garmerel.palsons_derma.novalesnc.helper.IDialog;
import com.garmerel.palsons_derma.novalesnc.helper.Info;

import java.io.File;

import org.json.JSONObject;

public class FragmentFeedback extends Fragment{

    View rootView;
    Context context;
    TextView messageInput;
    ImageView screenshotView;
    Button uploadButton, submitButton;
    Uri imageUri;
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private static final int CAMERA = 101;
    private static final int GALLERY = 201;

    public FragmentFeedback() {

    }

    public void initControls() {

        messageInput = rootView.findViewById(R.id.txtMessage);
        screenshotView = rootView.findViewById(R.id.imgScreenshot);
        uploadButton =rootView.findViewById(R.id.btnUploadScreenshot);
        submitButton =rootView.findViewById(R.id.btnSubmitFeedback);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When this check returns false nothing opens here; the gallery then opens only if
                // onRequestPermissionsResult later receives a grant.
                if(Info.getPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    openGallery();
                }

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is only whitespace counts as empty, so "   " is rejected with an error
                // on the field instead of being sent.
                if(messageInput.getText().toString().trim().length() == 0) {
                    messageInput.setError("Enter message");
                    messageInput.requestFocus();
                } else {
                    submitFeedback();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imageUri is the file openCamera pointed the capture at, so this branch relies on that
        // method having run in this same instance.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // A sample size of 2 halves width and height, e.g. a 4000x3000 photo decodes as
                // 2000x1500, about 12 MB at four bytes per ARGB_8888 pixel.
                options.inSampleSize = 2;
                Bitmap bitmap =BitmapFactory.decodeFile(imageUri.getPath(),options);
                screenshotView.setImageBitmap(bitmap);
            } catch (Exception ex) {
                Log.e("Ex : ", ex.toString());
            }
        } else if(resultCode == Activity.RESULT_OK && requestCode == GALLERY) {

            try {
                // The picked content URI is turned into a file path through the MediaStore DATA
                // column, because decodeFile needs a path.
                Uri selectedImage = data.getData();
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePath, null, null, null);
                String picturePath;
                try {
                    cursor.moveToFirst();
                    picturePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                } finally {
                    // The cursor is closed even if reading the column throws.
                    cursor.close();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = 2;
                Bitmap bitmap =BitmapFactory.decodeFile(picturePath,options);
                screenshotView.setImageBitmap(bitmap);

            } catch (Exception ex) {
                Log.e("Img Ex : ", ex.toString());
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.layout_fragment_feedback, container, false);
        // context must be set before any listener runs, and rootView before initControls, which
        // looks up every view from it.
        context = getActivity();
        initControls();

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first requested permission is checked, and results for any request code other
        // than 1, or an interrupted request with no results, are ignored.
        if(requestCode==1 && grantResults.length > 0) {
            // Only the first permission in the result decides which picker opens; a denial opens
            // nothing.
            if (permissions[0].equals(Manifest.permission.CAMERA)) {
                if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    openCamera();
                }
            } else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                if (grantResults[0] != PackageManager.PERMISSION_DENIED) {
                    openGallery();
                }
            }
        }
    }

    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is named by the current time in milliseconds inside the external cache dir, so
        // each capture gets a new file.
        imageUri = Uri.fromFile(new File(context.getExternalCacheDir(),String.valueOf(System.currentTimeMillis())+".jpg"));
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);
        startActivityForResult(takePictureIntent, CAMERA);
    }


    public void openGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, GALLERY);
    }

    public void submitFeedback() {
        try {
            String base64Image = "";
            // Comparing drawable constant states tells whether the view still shows the ic_camera
            // placeholder. Only a replaced image is encoded; otherwise "image" is sent as an empty
            // string.
            if(screenshotView.getDrawable().getConstantState() != getResources().getDrawable(R.drawable.ic_camera).getConstantState()) {
                // The cast expects a BitmapDrawable, which is what setImageBitmap leaves in the
                // view.
                base64Image = Helper.bitmapToBase64(((BitmapDrawable) screenshotView.getDrawable()).getBitmap());
            }

            JSONObject inputData = new JSONObject();
            inputData.put("message",messageInput.getText().toString());
            inputData.put("image", base64Image);

            ApiRequest.callAPI(context,getResources().getString(R.string.api_add_feedback),inputData, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject response) {
                    try{
                        // The server's code is compared as the string "200"; any other value shows
                        // the reply's "error" text in an alert.
                        if(response.getString("code").equals("200")) {

                            Dialogs.showDialog(context, "Success", "Feedback added successfully", new IDialog() {
                                @Override
                                public void DialogCallback() {
                                    // Runs after the success dialog closes and resets the form;
                                    // the restored placeholder makes the next submit send no
                                    // image.
                                    messageInput.setText("");
                                    screenshotView.setImageDrawable(getResources().getDrawable(R.drawable.ic_camera));
                                }
                            });
                        } else {
                            Dialogs.showDialog(context, "Alert", response.getString("error"), null);
                        }
                    } catch (Exception ex) {
                        // A missing "code" or "error" key ends up here, logged without any dialog.
                        Log.e("Ex Add Feedback", ex.toString());
                    }
                }
            });
        } catch (Exception ex) {
            Log.e("Ex Feedback", ex.toString());
        }
    }

}
