/*
 * Keeps the signed-in user's id and token in shared preferences named "user_info" and mirrors them
 * into static fields, which isLogin checks; saveUserInfo and clearUserInfo each write and then
 * reload those fields through updateUserInfo. Also creates media-store entries for new pictures
 * and videos, cuts strings counted from their end, converts numbers to int, and draws an invite QR
 * code as a bitmap.
 */
package com.torroro.shadow.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.torroro.shadow.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Random;

public class MyUtil {
    // 微信开发平台应用申请的appid
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Null until updateUserInfo runs, and null again when nothing is stored; isLogin reads this
     * field and token.
     */
    public static String userID;
    public static String token;

    public static void saveUserInfo(Context context, int id, String token){
        SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        preferences.edit().
                putString("userID", String.valueOf(id)).
                putString("token", token).
                apply();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the read that follows sees the new values.
        updateUserInfo(context);
    }

    public static void clearUserInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        preferences.edit().
                clear().
                apply();
        updateUserInfo(context);
    }

    public static void updateUserInfo(Context context){
        SharedPreferences preferences = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        userID = preferences.getString("userID", null);
        token = preferences.getString("token", null);
        // The token is masked as "***" in the log; only whether it is null shows.
        MyLog.e(userID+"     "+(token == null ? "null" : "***"));
    }

    public static boolean isLogin(){
        return userID!=null && token!=null;
    }

    public static Uri getSavePathPic(Context context) {
        Random random = new Random();
        // A number from 1000 to 9999 follows the time in milliseconds, so two calls in the same
        // millisecond usually get different names.
        int num = random.nextInt(9000) + 1000;
        String fileName = "lightShadowImage" + System.currentTimeMillis() + num + ".jpg";

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);

        // Returns the content Uri of the new row for the file to be written to, or null if the
        // insert fails.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    public static Uri getSavePathVideo(Context context) {
        Random random = new Random();
        int num = random.nextInt(9000) + 1000;
        String fileName = "lightShadowImage" + System.currentTimeMillis() + num + ".mp4";

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);

        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Positions count from the string's end: for "abcdef", start 0 and end 2 give "ef", and start
     * 1 and end 3 give "de".
     */
    public static String reverseSubstring(String string, int start, int end){
        String reversedPart = new StringBuffer(string).reverse().substring(start,end);
        return new StringBuffer(reversedPart).reverse().toString();
    }

    public static int objectToInt(Object object){
        // Going through text and double lets "3.9" give 3 and "-2.5" give -2, truncating toward
        // zero; non-numeric text throws NumberFormatException.
        return (int) Double.parseDouble(object.toString());
    }

    //生成二维码
    public static Bitmap createQRImage(final Context context, final String inviteCode, final int dpWidthHeight){
        try{
            String weAddress = context.getResources().getString(R.string.weAddress);
            final String text = weAddress+"/yqregistered?recommendCode="+inviteCode;

            DisplayMetrics displayMetrics=context.getResources().getDisplayMetrics();
            // Example: 200 dp at density 2.75 gives 550.5, which the cast turns into 550 pixels.
            int width_height=(int) (dpWidthHeight*displayMetrics.density+0.5);//根据分辨率算出宽高，不这么做得到的二维码可能会模糊

            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, width_height, width_height);

            //创建相同宽高的像素点数组
            int[] pixels = new int[width_height*width_height];

            for (int y = 0; y<width_height; y++){
                for(int x = 0; x < width_height; x++){
                    //为每个像素点设置颜色
                    if(matrix.get(x, y)){
                        // Row-major layout: pixel (x, y) sits at y*width+x, matching the stride
                        // that setPixels is given below.
                        pixels[y * width_height + x] = Color.BLACK;
                    }else {
                        pixels[y * width_height +x] = Color.WHITE;
                    }
                }
            }

            //创建图片
            Bitmap bitmap = Bitmap.createBitmap(width_height,width_height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width_height, 0, 0, width_height, width_height);
            return bitmap;

        }catch (WriterException e){
            e.printStackTrace();
        }
        // Reached only when encoding fails, so callers must handle a null bitmap.
        return null;
    }
}
