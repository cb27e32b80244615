/*
 * Makes a blurred, reduced-size copy of a bitmap with RenderScript's intrinsic blur, and can
 * encode the result as JPEG bytes. blur does the work, and blurToByte passes its result to
 * bitmapToByte.
 */
package com.telraren.eitvplay.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.io.ByteArrayOutputStream;

public class BlurBuilder
{
    /**
     * Downscaling before the blur cuts the work and widens how far the blur appears to spread. For
     * example, a 1920 by 1080 image becomes 768 by 432.
     */
    private static final float BITMAP_SCALE = 0.4f;
    /**
     * 25 is the largest radius that ScriptIntrinsicBlur accepts.
     */
    private static final float BLUR_RADIUS = 25f;

    public static Bitmap blur(Context ctx, Bitmap image)
    {
        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        // A new RenderScript context is created on every call, and everything made from it is
        // destroyed before returning.
        RenderScript rs = RenderScript.create(ctx);
        ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        scriptBlur.setRadius(BLUR_RADIUS);
        scriptBlur.setInput(tmpIn);
        scriptBlur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        scriptBlur.destroy();
        rs.destroy();
        return outputBitmap;
    }

    public static byte[] blurToByte(Context ctx, Bitmap image)
    {
        return bitmapToByte(blur(ctx, image));
    }

    public static byte[] bitmapToByte(Bitmap blurBitmap)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, but the output is still lossy.
        blurBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }
}
