/*
 * Lets the signed-in user edit their first and last name and pick a new profile photo, then sends
 * both to the server. onCreate calls init first, which binds the views and copies the name and
 * image URL from BaseActivity.currentUser. Tapping the photo opens a Camera/Gallery chooser. The
 * chosen image comes back through onActivityResult and Glide draws it into the image view. Tapping
 * save encodes whatever that view shows as a PNG data URI and starts the image upload and the name
 * update as two separate calls. Successful responses refresh the auth header and write the new
 * values into the "user" shared preferences.
 */
package com.cyvalor.eunited.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.EditProfileResponse;
import com.cyvalor.eunited.models.uploadProfileImage.UploadProfileImageResponse;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;

import java.io.ByteArrayOutputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpaperEditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Name of the private preferences file that caches the profile values, stored under the KEY_
     * constants below.
     */
    public static final String SHARE_PREFRENCES_NAME ="user" ;
    ImageView back;
    ApiServices apiInterface;

    TextView changePassword;
    ImageView profileImage, submit;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * the two sources apart.
     */
    static final int CAMERA_CODE =1;
    static final int GALLERY_CODE =0;

    private SharedPreferences sp;
    public static final String KEY_URL_PUCTURE = "pictureURL";
    public static final String KEY_FIRST_NAME = "firstName";
    public static final String KEY_LAST_NAME = "lastName";
    public static final String KEY_FULL_NAME = "userFullName";
    /**
     * Snapshot of currentUser taken in init. The name fields are filled from fName and lName, but
     * saveProfile sends whatever the edit texts hold at save time.
     */
    String custId,fName,lName,imageURL;
    AlertDialog.Builder dialog;
    /**
     * A camera thumbnail is scaled to this square pixel size before it is put in the media store.
     */
    final int bmpHeight = 160;
    final int bmpWidth = 160;
    EditText firstName,lastName,email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epaper_edit_profile);
        getSupportActionBar().hide();

        // Must run before the lines below, because it assigns every view and value they touch.
        init();
        email.setText(BaseActivity.currentUser.getUserEmail());
        // The email is shown for reference only; saveProfile never sends it.
        email.setEnabled(false);
        // The black profile icon stays in place until the stored image URL has loaded.
        Glide.with(this)
                .load(imageURL)
                .placeholder(getResources().getDrawable(R.drawable.ic_profile_icon_black))
                .centerCrop()
                .into(profileImage);
        firstName.setText(fName);
        lastName.setText(lName);
        changePassword.setOnClickListener(this);
        back.setOnClickListener(this);
        submit.setOnClickListener(this);
        profileImage.setOnClickListener(this);

    }
    public void init (){
        custId = BaseActivity.currentUser.getUserID();
        apiInterface = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);

        sp = getSharedPreferences(SHARE_PREFRENCES_NAME,MODE_PRIVATE);
        back = (ImageView)findViewById(R.id.iv_back);
        changePassword=(TextView)findViewById(R.id.tv_change_password);
        profileImage = (ImageView)findViewById(R.id.iv_profile_image);
        firstName = (EditText)findViewById(R.id.et_edit_first);
        lastName=(EditText)findViewById(R.id.et_edit_last);

        fName = BaseActivity.currentUser.getFirstName();
        lName = BaseActivity.currentUser.getLastName();
        imageURL = BaseActivity.currentUser.getUserImageURL();
        submit = (ImageView)findViewById(R.id.iv_save);
        dialog=new AlertDialog.Builder(this);
        email = (EditText)findViewById(R.id.et_edit_email);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view with the view found by id, so each of the four
        // listeners set in onCreate ends up in exactly one branch.
        if(v == findViewById(R.id.iv_back)){
            onBackPressed();
        }else if (v== findViewById(R.id.tv_change_password)){
            startActivity(new Intent(this,EpaperChangePasswordActivity.class));
        }else if (v== findViewById(R.id.iv_save)){
            // The upload and the name update are enqueued back to back and finish independently.
            // The success dialog from saveProfile can close the screen whatever the upload
            // returns.
            uploadImage(BaseActivity.currentUser.getUserID(),getBase64());
            saveProfile(custId, fName, lName);
        }else if (v== findViewById(R.id.iv_profile_image)){
            profileImageOnClick();
        }
    }

    public void profileImageOnClick() {

        AlertDialog.Builder builder = new AlertDialog.Builder(EpaperEditProfileActivity.this);
        builder.setTitle("Choose");
        final CharSequence[] Items = {"Camera", "Gallery"};
        builder.setItems(Items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is matched by its label text, so the labels in Items and these checks
                // must change together.
                if (Items[which].equals("Camera")){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is launched only if some app can handle image capture; otherwise
                    // the tap does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, CAMERA_CODE);
                    }
                }else if (Items[which].equals("Gallery")){
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // setType clears the content URI given to the constructor, and setAction
                    // replaces ACTION_PICK with ACTION_GET_CONTENT. What launches is therefore a
                    // general get-content request for any image type.
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, GALLERY_CODE);
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture is ignored, so the current image stays.
        if (resultCode==RESULT_OK){
            if(requestCode==CAMERA_CODE){
                // With no output URI requested, the camera returns only a small thumbnail bitmap
                // in the "data" extra.
                Bitmap bitmap = (Bitmap)data.getExtras().get("data");
                // Stretched to 160 by 160 whatever its shape; for example, a 120x160 thumbnail
                // becomes square.
                Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, bmpWidth, bmpHeight, true);
                // The photo is stored so that it gets a content URI and can be drawn through
                // loadImage exactly like a gallery pick.
                String imagePath = MediaStore.Images.Media.insertImage(getContentResolver(),bitmapResized,"Title",null);
                // null when the media store could not keep the photo; it is shown as taken
                if (imagePath == null) {
                    profileImage.setImageBitmap(bitmapResized);
                    return;
                }
                Uri uri = Uri.parse(imagePath);

                loadImage(uri.toString());

            }else if(requestCode==GALLERY_CODE){
                // The gallery result carries the picked image as a content URI in the intent data.
                String imagePath =data.getData().toString();
                loadImage(imagePath);

            }
        }

    }
    /**
     * Sends the text currently in the two name fields, together with device and store details from
     * AppUtils, and shows a progress dialog until the call returns.
     */
    private void saveProfile(String userId,String first,String last ) {
        final String firstNameEdited = firstName.getText().toString();
        final String lastNameEdited = lastName.getText().toString();
        final ProgressDialog mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage("Loading...");
        // A non-cancelable dialog blocks the screen until one of the callbacks dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        final SharedPreferences.Editor editor = sp.edit();


        apiInterface.editProfile(userId, firstNameEdited,lastNameEdited,AppUtils.INSTANCE.getDeviceType(this), "Android", AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<EditProfileResponse>() {
            @Override
            public void onResponse(Call<EditProfileResponse> call, Response<EditProfileResponse> response) {
                // Success needs both HTTP 200 and a state of "success" in any letter case. A 200
                // response with another state goes to the error branch and shows its message.
                if (response.code() == 200 && response.body().getState().equalsIgnoreCase("success")){
                    AppUtils.INSTANCE.setAuthHeader(response.headers(),EpaperEditProfileActivity.this);
                    mProgressDialog.dismiss();
                    // The full name is the two parts joined by one space, for example "Ann" and
                    // "Lee" give "Ann Lee". Each put is committed at once.
                    editor.putString(KEY_FULL_NAME,firstNameEdited+" "+lastNameEdited).commit();
                    editor.putString(KEY_FIRST_NAME,firstNameEdited).commit();
                    editor.putString(KEY_LAST_NAME,lastNameEdited).commit();
                    AlertDialog.Builder builder=new AlertDialog.Builder(EpaperEditProfileActivity.this);
                    builder.setMessage(response.body().getMessage())
                            .setCancelable(true)
                            .setPositiveButton("确认", (dialog, id) -> finish());
                    AlertDialog alertDialog=builder.create();
                    alertDialog.show();
                }else {

                    // For an error status the message falls back to the error title plus the code,
                    // for example "<title> 500".
                    mProgressDialog.dismiss();
                    // an error status carries no parsed body
                    showDialouge(response.body() != null ? response.body().getMessage() : getString(R.string.dialog_error_title) + " " + response.code());
                }
            }


            @Override
            public void onFailure(Call<EditProfileResponse> call, Throwable t) {
                // A network failure only closes the progress dialog, so the user sees no message
                // and can tap save again.
                mProgressDialog.dismiss();

            }

        });

    }
    /**
     * Plain message dialog whose button just cancels it; used for server errors from both calls.
     */
    public void showDialouge(String string){
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setMessage(string)
                .setCancelable(true)
                .setPositiveButton("确认", (dialog, id) -> dialog.cancel());
        AlertDialog alertDialog=builder.create();
        alertDialog.show();
    }
    private void loadImage(String imageUri) {
        // Loads any image URI as a circle-cropped bitmap, showing the black profile icon while
        // loading and on error. getBase64 later reads back whatever drawable this leaves in the
        // view.
        Glide.with(this)
                .asBitmap()
                .load(imageUri)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_profile_icon_black)
                        .error(R.drawable.ic_profile_icon_black))
                .apply(RequestOptions.circleCropTransform())
                .into(profileImage);
    }
    /**
     * Turns the drawable the profile view is showing into a string of the form
     * "data:image/png;base64,<data>" with no line breaks. Either branch ends in the same PNG
     * encoding.
     */
    private String getBase64(){
        ImageView image = findViewById(R.id.iv_profile_image);
        Bitmap bm;
        String encodedImage;
        if(image.getDrawable() == getResources().getDrawable(R.drawable.ic_profile_icon_black)){
            BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
            bm = drawable.getBitmap();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
            byte[] b = baos.toByteArray();
            encodedImage ="data:image/png;base64,"+ Base64.encodeToString(b, Base64.NO_WRAP);
        }else{
            Bitmap bitmap = getBitmapFromVectorDrawable(this,image.getDrawable());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
            byte[] b = baos.toByteArray();
            encodedImage ="data:image/png;base64,"+ Base64.encodeToString(b, Base64.NO_WRAP);

        }
        return encodedImage;

    }
    /**
     * Renders any drawable into a new ARGB_8888 bitmap at its intrinsic size. Both sizes must be
     * positive, because createBitmap rejects zero or negative sizes.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, Drawable drawable) {

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the whole canvas so the drawable fills the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    /**
     * Sends the encoded image. On HTTP 200 it caches the URL returned in the body under
     * pictureURL; otherwise it shows the body's data as a message.
     */
    private void uploadImage(String userID,String image) {
        apiInterface.uploadImage(userID,image,AppUtils.INSTANCE.getDeviceType(this), "Android", AppUtils.INSTANCE.getSTORE_TYPE(), AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<UploadProfileImageResponse>() {
            @Override
            public void onResponse(Call<UploadProfileImageResponse> call, Response<UploadProfileImageResponse> response) {
                if (response.code()==200){
                    AppUtils.INSTANCE.setAuthHeader(response.headers(),EpaperEditProfileActivity.this);
                    sp.edit().putString(KEY_URL_PUCTURE,response.body().getData()).commit();

                }else {
                    try {
                        showDialouge(response.body().getData());
                    }catch (Exception e){
                        e.printStackTrace();        }

                }
            }

            @Override
            public void onFailure(Call<UploadProfileImageResponse> call, Throwable t) {

            }
        });

    }
}
