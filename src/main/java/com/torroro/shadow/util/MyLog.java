/*
 * Wraps android.util.Log with a fixed tag and an on/off switch; longE splits text into
 * 2000-character pieces so that long strings are logged in full.
 */
package com.torroro.shadow.util;

import android.util.Log;

public class MyLog {
    private static final String TAG="--------------------";
    private static final boolean isLog = true;

    public static void e(String log){
        if(isLog) Log.e(TAG, log);
    }

    public static void i(String log){
        if(isLog) Log.i(TAG, log);
    }

    public static void longE(String log){
        if(isLog){
            int end = 2000;
            int start = 0;
            int length = log.length();
            // At most 100 pieces, 200000 characters, are written; for a 4500-character log,
            // characters 0–1999 and 2000–3999 go out tagged "0" and "1", then 4000–4499 under TAG.
            for(int i=0;i<100;i++){
                if(length<=end){
                    Log.e(TAG, log.substring(start,length));
                    break;
                }
                Log.e(String.valueOf(i), log.substring(start, end));
                start = end;
                end += 2000;
            }
        }
    }

}
