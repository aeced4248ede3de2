/*
 * Shows a short toast with the given context and message while the isToast switch is on.
 */
package com.torroro.shadow.util;

import android.content.Context;
import android.widget.Toast;

public class MyToast {
    private static final String TAG="--------------------";
    private static final boolean isToast = true;

    public static void t(Context context, String msg){
        if(isToast) Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
