package com.telvara.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telvara.R;

/**
 * 描述:面对面邀请, the QR code of a link for a friend to scan on this screen
 */
public class FaceToFaceDialog extends Dialog
{

    private static final int SIZE = 480;

    private String mUrl;

    /**
     * The flag says whether the link is a group buying one; the QR code is the same either way.
     */
    public FaceToFaceDialog(Context context, String url, boolean isGroup)
    {
        super(context, R.style.generic_dialog);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_face_to_face);
        setCanceledOnTouchOutside(true);
        ImageView ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(mUrl == null ? "" : mUrl, BarcodeFormat.QR_CODE, SIZE, SIZE);
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ivQrCode.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
