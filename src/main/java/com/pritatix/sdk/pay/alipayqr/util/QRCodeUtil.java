/*
 * Turns a text or URL into a QR code bitmap and can stamp a logo over its centre. The short
 * createQRCodeBitmap overload fills in defaults and calls the full one. The full one converts dp
 * sizes to pixels with dip2px, has ZXing build a bit matrix, and copies that matrix into an ARGB
 * bitmap. addLogo takes that bitmap and draws a resource image on a copy, scaled to one fifth of
 * the code's width.
 */
package com.pritatix.sdk.pay.alipayqr.util;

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
 * 二维码生成类
 */
public class QRCodeUtil {
	
	public static Bitmap createQRCodeBitmap(Context mContext,String url, int widthDip, int heightDip) {
		/** 
        * 生成二维码 
        *  
        * @param url 
        * @param widthDip 
        * @param heightDip 
        * @return Bitmap
        */
		
		return createQRCodeBitmap(mContext,url, widthDip, heightDip, "UTF-8", "H", "2", Color.BLACK, Color.WHITE);
	}

	public static Bitmap createQRCodeBitmap(Context mContext,String url, int widthDip, int heightDip, String character_set, String error_correction,
			String margin, int color_black, int color_white) {
		// Sizes come in dp and are converted first, so the bitmap matches the screen density.
		int widthPixels = QRCodeUtil.dip2px(mContext, widthDip);
		int heightPixels = QRCodeUtil.dip2px(mContext, heightDip);

		if (TextUtils.isEmpty(url))
			return null;
		// A zero size is not rejected here; only negative sizes return null.
		if (widthPixels < 0 || heightPixels < 0)
			return null;

		try {
			/** 1.设置二维码相关配置 */
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// 字符转码格式设置
			if (!TextUtils.isEmpty(character_set)) {
				hints.put(EncodeHintType.CHARACTER_SET, character_set);
			}
			// 容错级别设置
			if (!TextUtils.isEmpty(error_correction)) {
				hints.put(EncodeHintType.ERROR_CORRECTION, error_correction);
			}
			// 空白边距设置
			if (!TextUtils.isEmpty(margin)) {
				hints.put(EncodeHintType.MARGIN, margin);
			}
			/** 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
			BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, widthPixels, heightPixels, hints);
			/** 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
			int[] pixels = new int[widthPixels * heightPixels];

			for (int y = 0; y < heightPixels; y++) {
				for (int x = 0; x < widthPixels; x++) {
					// bitMatrix.get(x,y)方法返回true的时候是黑色色块，false的时候是空白区域
					if (bitMatrix.get(x, y)) {
						// Row-major index: with a width of 330, pixel (x=2, y=1) goes to slot
						// 1*330+2 = 332.
						pixels[y * widthPixels + x] = color_black;
					} else {
						pixels[y * widthPixels + x] = color_white;
					}
				}
			}
			/** 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
			Bitmap bitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);

			// The stride equals the width because the array holds exactly one full row per line,
			// with no padding.
			bitmap.setPixels(pixels, 0, widthPixels, 0, 0, widthPixels, heightPixels);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}

		// Reached only when ZXing fails to encode, so callers must handle a null result.
		return null;
	}

	public static int dip2px(Context context, float dpValue) {
		/**
		 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
		 */
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 120 dp at density 2.75 gives
		// 330.5, which truncates to 330.
		return (int) (dpValue * scale + 0.5f);
	}
    
	 /**
     * 在原有的二维码的正中央添加一张图
     * @param context
     * @param qrCode  二维码图
     * @param roundLogo  图
     * @return Bitmap 混合了两张图后的二维码
     */
    public static Bitmap addLogo(Context context,Bitmap qrCode,int roundLogo) {
    	if(qrCode==null){
    		return null;
    	}
        Bitmap logo = null;   
		logo = BitmapFactory.decodeResource(context.getResources(), roundLogo);
     
        // Only a logo that fails to decode reaches this branch, since a null qrCode has already
        // returned; the QR code is then returned without a logo.
        if (qrCode == null || logo == null) {
            return qrCode;
        }
        /**
         * 获取原始图片与icon的宽与高
         */
        // bm的边长是二维码边长的五分之一
        
        int bmWidth = qrCode.getWidth();
        int bmHeight = qrCode.getHeight();
        
        
        if (bmHeight==0 ||bmWidth==0) {
        	return null;
        }
        
        int roundLogoHeight = logo.getHeight();
        int roundLogoWidth = logo.getWidth();
        
        
       
        if (roundLogoHeight==0 ||roundLogoWidth==0) {
        	return qrCode;
        }
        
        // Scale factor that makes the logo one fifth of the code's width, e.g. a 330 px code and a
        // 100 px logo give 330/5/100 = 0.66.
        float rate = 1.0f*bmWidth/5/roundLogoWidth;
        
        //创建一个bitmap
        Bitmap newMap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
        try {
            //将qrCode绘制到这个bitmap上
            Canvas canvas = new Canvas(newMap);
            canvas.drawBitmap(qrCode, 0, 0, null);
        	
            // Scaling about the bitmap's centre, then drawing the logo centred at its natural
            // size, leaves it centred after scaling: the 100 px logo drawn at 115..215 shrinks to
            // 66 px around 165.
            canvas.scale(rate, rate, bmWidth/2, bmHeight/2);
            int left = (bmWidth- roundLogoWidth)/2;
            int top = (bmHeight - roundLogoHeight)/2;
            canvas.drawBitmap(logo, left, top, null);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
		} catch (Exception e) {
			e.getStackTrace();
			// On any drawing failure the caller gets null rather than a half-drawn bitmap.
			newMap = null;
		}
        return newMap;
    }
}
