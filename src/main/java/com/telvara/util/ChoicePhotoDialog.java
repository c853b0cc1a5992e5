package com.telvara.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavilio.util.Tools;
import com.telvara.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 描述:选择照片弹窗(拍照或相册)
 * The camera or gallery screen is started from the fragment, so its result reaches the fragment's
 * onActivityResult, which hands it to onActivityResult here. The photo is kept as a local file
 * and its path goes to OnPhotoListener.onPhoto.
 */

public class ChoicePhotoDialog extends Dialog
{

    private static final int REQUEST_CAMERA = 0x101;
    private static final int REQUEST_GALLERY = 0x102;

    private Activity mActivity;
    private Fragment mFragment;
    private OnPhotoListener mOnPhotoListener;
    /**
     * The local file of the last photo taken or picked; deleteLocalPhoto removes it.
     */
    private File mPhotoFile;

    public ChoicePhotoDialog(Activity activity, Fragment fragment)
    {
        super(activity, R.style.generic_dialog);
        mActivity = activity;
        mFragment = fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_choice_photo, null);
        setContentView(view, new ViewGroup.LayoutParams(Tools.getScreenSize()[0], ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        findViewById(R.id.tvCamera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                // Without EXTRA_OUTPUT the camera hands the photo back as a bitmap in "data".
                startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        findViewById(R.id.tvGallery).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startForResult(intent, REQUEST_GALLERY);
            }
        });
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    private void startForResult(Intent intent, int requestCode)
    {
        try {
            mFragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the fragment with every result it gets. A camera bitmap or the picked image's
     * content is written to a new file in the cache folder, whose path goes to onPhoto.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK || data == null
                || (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)) {
            return;
        }
        File file = new File(mActivity.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = null;
            if (requestCode == REQUEST_CAMERA) {
                Bitmap bitmap = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
                if (bitmap != null) {
                    out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } else if (data.getData() != null) {
                InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
                if (in != null) {
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                }
            }
            if (out == null) {
                return;
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return;
        }
        mPhotoFile = file;
        if (mOnPhotoListener != null) {
            mOnPhotoListener.onPhoto(file.getAbsolutePath());
        }
    }

    /**
     * Removes the last local photo and the compressed copy BitmapUtil may have written beside it.
     */
    public void deleteLocalPhoto()
    {
        if (mPhotoFile != null) {
            new File(mPhotoFile.getParentFile(), "compress_" + mPhotoFile.getName()).delete();
            mPhotoFile.delete();
            mPhotoFile = null;
        }
    }

    public interface OnPhotoListener
    {
        void onPhoto(String path);
    }

    public void setOnPhotoListener(OnPhotoListener onPhotoListener)
    {
        mOnPhotoListener = onPhotoListener;
    }

}
