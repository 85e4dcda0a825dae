/*
 * Lets the user pick or take one photo from a bottom sheet dialog opened by tapping
 * running_status_back. The first option launches the ImageSelector gallery under request code 17.
 * The second sends a system camera intent under request code 911, which writes the image into a
 * new file in the app's external pictures directory through a FileProvider URI. mImageUri keeps
 * that URI after the intent is sent. The picked or taken photo is shown in running_status_back.
 * A permission result with code 1 retries the capture once the first permission is granted.
 */
package com.dalvivo.user.photoalbum;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.dalvivo.user.R;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Photo_AlbumActivity extends AppCompatActivity {

    /**
     * Set just before the camera intent starts and names the file the camera app is asked to
     * write.
     */
    Uri mImageUri;

    /**
     * Storage write and camera permissions, requested together by startRequestPermission with
     * request code 321.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    private ImageView running_status_back;

    private static final String APP_ID = "wx88888888";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album);

        running_status_back = findViewById(R.id.running_status_back);

        running_status_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TanChuangt();
            }
        });

    }

    public void TanChuangt(){
        AlertDialog builder_xiaomishi = new AlertDialog.Builder(this).create();
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.show_display_ditu, null);
        // The window content is set only after show(), because an AlertDialog builds its own
        // layout when first shown and would otherwise replace the custom view.
        builder_xiaomishi.show();
        builder_xiaomishi.setCancelable(false);//设置点击屏幕Dialog不消失
        builder_xiaomishi.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
        Window window = builder_xiaomishi.getWindow();
        if (window != null) {
            window.setContentView(dialogView);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setGravity(Gravity.BOTTOM);
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            int halfWidth = defaultDisplay.getWidth() / 2;
            int quarterHeight = defaultDisplay.getHeight() / 4;
            // topPadding is the display height less a quarter; a 2000-pixel-tall display gives
            // quarterHeight = 500 and topPadding = 1500, so the decor view's top padding pushes the
            // content into the bottom quarter.
            int topPadding = defaultDisplay.getHeight() - quarterHeight;
            window.setBackgroundDrawableResource(android.R.color.white);

            window.getDecorView().setPadding(0, topPadding, 0, 0);
            window.setAttributes(attributes);
            // Replaces the white background on the decor view with transparency, so the padded top
            // area shows the activity beneath rather than white.
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            WindowManager.LayoutParams attributes1 = window.getAttributes();
            attributes1.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Overrides the BOTTOM gravity set by setGravity; since the window matches the parent
            // in both directions, the padding rather than the gravity decides where the content
            // sits.
            attributes1.gravity = Gravity.CENTER;
            window.setAttributes(attributes1);
        }

        LinearLayout ditu_gaode = dialogView.findViewById(R.id.gaode_ditu);
        LinearLayout ditu_baidu = dialogView.findViewById(R.id.baidu_ditu);

        ditu_gaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder_xiaomishi.dismiss();
                // The dialog is dismissed before the selector opens, and the chosen image comes
                // back to this activity under request code 17.
                ImageSelector.builder()
                        .useCamera(true) // 设置是否使用拍照
                        .setSingle(false)  //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .setMaxSelectCount(1) // 图片的最大使用数量
                        .start(Photo_AlbumActivity.this, 17); // 打开相册
            }
        });

        ditu_baidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder_xiaomishi.dismiss();
                dispatchTakePictureIntent();



            }
        });

        LinearLayout quxiaidaohang = dialogView.findViewById(R.id.quxiao_ditu);
        quxiaidaohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder_xiaomishi.dismiss();
            }
        });

    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes ahead if some app can handle the capture intent or the device lists any camera; if
        // creating the file throws, the error is printed and nothing is started.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null || hasCamera()) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // The authority string has to match a FileProvider declared for this app, or
                // getUriForFile throws; the content URI lets the camera app write into this app's
                // storage.
                mImageUri = FileProvider.getUriForFile(this, "com.dalvivo.user.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(takePictureIntent, 911);
            }
        }
    }

    /**
     * Asks the camera service for its id list and returns false when the list is empty or the
     * query throws IllegalStateException or CameraAccessException, which are only printed.
     */
    private boolean hasCamera() {
        boolean found = false;
        try {
            CameraManager cameraManager = (CameraManager) this.getSystemService(Context.CAMERA_SERVICE);
            String[] cameras = cameraManager.getCameraIdList();
            if (cameras.length > 0) {
                if (cameras[0] != null || cameras[1] != null) {
                    found = true;
                }
            }
        } catch (IllegalStateException | CameraAccessException ex) {
            ex.printStackTrace();
        }
        return found;
    }

    private File createImageFile() throws IOException {
        // Names start with PNG_, then a yyyyMMdd_HHmmss timestamp and an underscore;
        // createTempFile adds a generated part and .png, so two captures in the same second still
        // get different files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "PNG_" + timeStamp + "_";
        // An app-specific external directory; if it is null, createTempFile falls back to the
        // system temporary directory.
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        System.out.println("storageDir = " + storageDir);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }


    private void startRequestPermission() {
        ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 321);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker answers with the image's URI; the camera wrote into the file mImageUri names.
        if (resultCode == RESULT_OK && requestCode == 17 && data != null && data.getData() != null) {
            Glide.with(this).load(data.getData()).into(running_status_back);
        } else if (resultCode == RESULT_OK && requestCode == 911) {
            Glide.with(this).load(mImageUri).into(running_status_back);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Case 1 retries the capture only when the first requested permission was granted and
        // otherwise shows a toast; case 2 only warns about storage; other codes are ignored.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dispatchTakePictureIntent();
                } else {
                    Toast.makeText(this, "没有相机权限！\n" +
                            "请接收权限申请或前往设置添加权限！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "没有存储权限！\n" +
                            "请接收权限申请或前往设置添加权限！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
