/*
 * Shows the signed-in user's name and photo from the "AppData" preferences and offers three
 * actions: change password, log out and change photo. A new photo comes either from the camera,
 * which writes to a cache file whose Uri is kept in photoUri, or from the media gallery.
 * onActivityResult decodes the image at half size, shows it and passes it to changeProfileImage,
 * which uploads it as Base64 and stores the returned photo URL. Camera and gallery open only after
 * a permission check, either at once or later through onRequestPermissionsResult.
 */
package com.garmerel.palsons_derma.novalesnc.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.garmerel.palsons_derma.novalesnc.R;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityChangePassword;
import com.garmerel.palsons_derma.novalesnc.activity.ActivityLogin;
import com.garmerel.palsons_derma.novalesnc.api.ApiRequest;
import com.garmerel.palsons_derma.novalesnc.api.IApiRequestCallback;
import com.garmerel.palsons_derma.novalesnc.helper.Dialogs;
import com.garmerel.palsons_derma.novalesnc.helper.Helper;
import com.garmerel.palsons_derma.novalesnc.helper.Info;

import java.io.File;

import org.json.JSONObject;

public class FragmentProfile extends Fragment {
    View rootView; Context context;
    TextView usernameText, changePasswordText, logoutText;
    ImageView profileImage, editImage;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private static final int CAMERA = 101, GALLERY = 201;
    /**
     * Set by openCamera before the camera starts; the camera branch of onActivityResult reads the
     * file path from it, so it must still hold that Uri when the result arrives.
     */
    Uri photoUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK, such as a cancelled capture, match neither branch and
        // change nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == CAMERA) {
            try {
                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inPreferredConfig= Bitmap.Config.ARGB_8888;
                // inSampleSize 2 keeps every other pixel in each dimension, e.g. a 4000x3000 image
                // decodes to 2000x1500, a quarter of the memory.
                options.inSampleSize=2;
                // The camera wrote the full image into the file named by photoUri, so the path
                // comes from that Uri and not from the result Intent.
                Bitmap bitmap = BitmapFactory.decodeFile(photoUri.getPath(),options);
                profileImage.setImageBitmap(bitmap);
                // The view is updated before the upload, so it shows the new photo even if the
                // server later rejects it.
                changeProfileImage(bitmap);
            }
            catch (Exception e) {
                // Camera failures are only logged, while the gallery branch also shows an alert.
                Log.e("Ex : ", e.toString());
            }
        }
        else if (resultCode == Activity.RESULT_OK && requestCode == GALLERY) {
            try {
                Uri selectedImage = data.getData();
                // Asks the provider for the DATA column, the file path of the picked image, so
                // BitmapFactory can decode it by path.
                String[] filePath = { MediaStore.Images.Media.DATA };
                Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePath, null, null, null);
                String picturePath;
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePath[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize=2;
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
                profileImage.setImageBitmap(bitmap);
                changeProfileImage(bitmap);
            }
            catch (Exception e){
                Dialogs.showDialog(context, "Alert", "Unable to change profile image", null);
                Log.e("Img Ex : ", e.toString());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Installs a process-wide VM policy with no detections enabled; openCamera hands a file
        // Uri to the camera app, which a file-URI exposure check would otherwise flag.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        rootView = inflater.inflate(R.layout.layout_fragment_profile, container, false);
        // The hosting activity; every later dialog, preference read and API call in this class
        // uses it.
        context = getActivity();
        initControls();

        return rootView;
    }

    public void initControls(){
        // "AppData" holds the login data: user_name and user_photo are read here, and
        // changeProfileImage rewrites user_photo.
        SharedPreferences preferences = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
        usernameText = rootView.findViewById(R.id.txtUsername);
        changePasswordText = rootView.findViewById(R.id.txtChangePassword);
        logoutText = rootView.findViewById(R.id.txtLogout);
        profileImage = rootView.findViewById(R.id.imgProfile);
        editImage = rootView.findViewById(R.id.imgEdit);

        usernameText.setText(preferences.getString("user_name", ""));
        // With no stored photo the URL is null and the error drawable is shown; the same icon is
        // the placeholder while a URL loads.
        Picasso.with(context).load(preferences.getString("user_photo", null)).error(R.drawable.ic_user).placeholder(R.drawable.ic_user).into(profileImage);

        changePasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ActivityChangePassword.class);
                startActivity(i);
            }
        });

        logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // commit writes synchronously, so the cleared preferences are stored before the
                // login screen starts.
                editor.clear().commit();

                Intent i = new Intent(context, ActivityLogin.class);
                // NEW_TASK with CLEAR_TASK drops the current task's activities, so Back from the
                // login screen cannot return here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        });

        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                final CharSequence[] items = { "Take photo", "Choose from gallery", "Cancel" };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Add Photo");
                builder.setCancelable(false);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Positions follow the items array: 0 is camera, 1 is gallery; 2 (Cancel)
                        // matches neither, and the list dialog closes on any item.
                        if (position == 0) {
                            // The camera opens here only when Info.getPermission returns true;
                            // otherwise onRequestPermissionsResult may open it later.
                            if (Info.getPermission(context, Manifest.permission.CAMERA))
                            {openCamera();}
                        }
                        else if (position == 1) {
                            if (Info.getPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE))
                                openGallery();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Handles only request code 1 with a non-empty result and checks only the first permission
        // entry, which decides between camera and gallery.
        if (requestCode == 1 && grantResults.length > 0) {
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] != PackageManager.PERMISSION_DENIED)
                openCamera();
            else if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] != PackageManager.PERMISSION_DENIED)
                openGallery();
        }
    }

    public void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Names the file by the current time in milliseconds plus ".jpg" inside the app's external
        // cache dir, so each capture gets a new file.
        photoUri = Uri.fromFile(new File(context.getExternalCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, CAMERA);
    }

    public void openGallery(){
        // ACTION_PICK on the external images URI lets the user choose an existing image; the
        // result Intent carries its content Uri.
        startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
    }

    /**
     * Encodes the bitmap as Base64 through Helper, posts it under "image", and on success stores
     * data.user_photo in AppData so the next initControls loads the new URL.
     */
    public void changeProfileImage(Bitmap bitmap){
        try {
            JSONObject object = new JSONObject();
            object.put("image", Helper.bitmapToBase64(bitmap));

            ApiRequest.callAPI(context, getResources().getString(R.string.api_change_profile_image), object, new IApiRequestCallback() {
                @Override
                public void onResponse(JSONObject object) {
                    try{
                        // The code is compared as a string, so only "200" counts as success; any
                        // other code shows the server's error text.
                        if (object.getString("code").equals("200")){
                            SharedPreferences preferences = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("user_photo", object.getJSONObject("data").getString("user_photo"));
                            editor.apply();

                            Dialogs.showDialog(context, "Success", "Profile image changed successfully", null);
                        }
                        else{
                            Dialogs.showDialog(context, "Alert", object.getString("error"), null);
                        }
                    }
                    catch (Exception e){
                        // A response missing code, data or user_photo is only logged, with no
                        // dialog.
                        Log.e("Ex Change Image", e.toString());
                    }
                }
            });
        }
        catch (Exception e){
            // Reached when encoding the bitmap or building the request throws before callAPI
            // returns.
            Dialogs.showDialog(context, "Alert", "Unable to change profile image", null);
            Log.e("Ex Change Image", e.toString());
        }
    }
}
