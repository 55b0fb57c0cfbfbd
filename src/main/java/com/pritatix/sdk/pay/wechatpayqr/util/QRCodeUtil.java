/*
 * Builds QR code bitmaps with ZXing and can lay a logo over their centre. The width and height
 * given are in dp and are turned into pixels with dip2px before encoding, so the bit matrix is
 * made at the final pixel size and copied cell by cell into an ARGB bitmap. addLogo draws that
 * bitmap onto a new canvas and paints a resource image over its middle, scaled to one fifth of the
 * QR width. Both bitmap methods signal failure by returning null.
 */
package com.pritatix.sdk.pay.wechatpayqr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * 二维码相关工具
 */
public class QRCodeUtil {

    /**
     * 生成二维码bitmap
     */
    public static Bitmap createQRCodeBitmap(Context context, String content, int width, int height) {
        // Defaults are UTF-8 content, error-correction level "H" (the highest QR level), a margin
        // hint of "2", and black modules on white.
        return createQRCodeBitmap(context, content, width, height, "UTF-8", "H", "2", Color.BLACK, Color.WHITE);
    }

    /**
     * 生成二维码bitmap
     */
    public static Bitmap createQRCodeBitmap(Context context, String content, int width, int height,
                                         String character_set, String error_correction, String margin,
                                         int color_black, int color_white) {
        /** 1.尺寸由dip转换为px**/
        width = dip2px(context, width);
        // The conversion runs before the checks below, so they test pixel sizes; for example, 160
        // dp at density 2.0 becomes 320 px.
        height = dip2px(context, height);
        /** 2.异常处理**/
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (width < 0 || height < 0) {
            return null;
        }
        try {
            /** 3.生成二维矩阵,编码时指定大小,不要生成图片以后再进行缩放,这样会模糊导致识别失败 **/
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            /** 字符转码格式设置 **/
            if (!TextUtils.isEmpty(character_set)) {
                // Each hint is set only when its string is non-empty, so a null or empty argument
                // leaves ZXing's default for that setting.
                hints.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            /** 容错率设置 **/
            if (!TextUtils.isEmpty(error_correction))  {
                hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            /** 空白边距设置 **/
            if (!TextUtils.isEmpty(margin))  {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            /** 生成二维码 **/
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            /** 生成一维数组方便生成bitmap **/
            int[] pixels = new int[width * height];
            /** 从行开始迭代像素点 **/
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    /** 设置二维码像素点 **/
                    if (matrix.get(j, i)) {
                        // Pixels are stored row by row at index i*width+j; for example, column 5
                        // of row 2 in a 320-wide image lands at 645, the layout that setPixels
                        // reads with stride width.
                        pixels[i * width + j] = color_black;
                    } else {
                        pixels[i * width + j] = color_white;
                    }
                }
            }
            /** 生成bitmap **/
            Bitmap bitmap = null;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0,  width, height);
            /** 返回bitmap **/
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 二维码添加logo
     */
    public static Bitmap addLogo(Context context, Bitmap QR_Bitmap, int logoId) {
        /** QR_Bitmap为空则直接返回 **/
        if (QR_Bitmap == null) {
            return null;
        }
        /** 加载logo图片 **/
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoId);
        /** 加载的二维码bitmap和logo为空,则直接返回 **/
        if (QR_Bitmap == null || logo == null) {
            // A logo resource that cannot be decoded is not an error, and the plain QR bitmap is
            // returned unchanged.
            return QR_Bitmap;
        }
        /** logo大小为二维码整体的五分之一**/
        int QR_Bitmap_width = QR_Bitmap.getWidth();
        int QR_Bitmap_height = QR_Bitmap.getHeight();
        int logo_width = logo.getWidth();
        int logo_height = logo.getHeight();
        if (QR_Bitmap_width == 0 || QR_Bitmap_height == 0) {
            return null;
        }
        if (logo_width == 0 || logo_height == 0) {
            return QR_Bitmap;
        }
        /** 二维码中间和logo缩放比例 **/
        float logo_QR_scaleFactor = QR_Bitmap_width * 1.0F / 5 / logo_width;
        /** 生成bitmap **/
        Bitmap bitmap = Bitmap.createBitmap(QR_Bitmap_width, QR_Bitmap_height, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(QR_Bitmap, 0, 0, null);
            // Scaling is about the bitmap centre, so a logo placed centred at its natural size
            // shrinks toward the middle; in the example it is placed at x = 96 and ends up
            // spanning 128 to 192.
            canvas.scale(logo_QR_scaleFactor, logo_QR_scaleFactor, QR_Bitmap_width / 2, QR_Bitmap_height / 2);
            canvas.drawBitmap(logo, (QR_Bitmap_width - logo_width) / 2, (QR_Bitmap_height - logo_height) / 2, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        } catch (Exception e) {
            // A drawing failure discards the composite and returns null, not the plain QR.
            bitmap = null;
            e.getStackTrace();
        }
        return bitmap;
    }

    /**
     * 根据手机分辨率从dip的单位转成为px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; for example, 160 dp at density
        // 1.5 gives 240.5 and so 240.
        return (int) (dpValue * scale + 0.5f);
    }
}
