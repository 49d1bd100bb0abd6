// Stand-in for the media picker library: takes a picture (or, when "type" is not 1, records a video)
// with the device's camera app, saves it into the folder "destnationPath" and hands it to
// GalleryFinal.mOnCaptureListener. Extras: "type" (1 picture only, 3 picture or video),
// "destnationPath", "maxDuration" (video limit in ms), "tips" (show a hint line, default true).
package com.hai.mediapicker.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hai.mediapicker.entity.Photo;
import com.hai.mediapicker.util.GalleryFinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CaptureActivity extends Activity {

    private static final int REQUEST_PHOTO = 1;
    private static final int REQUEST_VIDEO = 2;

    private String destinationPath;
    private int maxDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("type", 3);
        destinationPath = getIntent().getStringExtra("destnationPath");
        maxDuration = getIntent().getIntExtra("maxDuration", -1);
        boolean tips = getIntent().getBooleanExtra("tips", true);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        if (tips) {
            TextView txtTips = new TextView(this);
            txtTips.setText(type == 1 ? "点击拍照" : "点击拍照或录像");
            root.addView(txtTips);
        }
        Button btnPhoto = new Button(this);
        btnPhoto.setText("拍照");
        root.addView(btnPhoto);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
            }
        });
        if (type != 1) {
            Button btnVideo = new Button(this);
            btnVideo.setText("录像");
            root.addView(btnVideo);
            btnVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    if (maxDuration > 0) {
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxDuration / 1000);
                    }
                    startCamera(intent, REQUEST_VIDEO);
                }
            });
        }
        setContentView(root);
    }

    private void startCamera(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File folder = new File(destinationPath);
        folder.mkdirs();
        try {
            File file;
            if (requestCode == REQUEST_PHOTO) {
                Bitmap bitmap = data.getParcelableExtra("data");
                file = new File(folder, "IMG_" + stamp + ".jpg");
                OutputStream out = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            } else {
                file = new File(folder, "VID_" + stamp + ".mp4");
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
            if (GalleryFinal.mOnCaptureListener != null) {
                GalleryFinal.mOnCaptureListener.onSelected(new Photo(file.getPath()));
            }
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
        }
    }
}
