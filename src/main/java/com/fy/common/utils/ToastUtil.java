/*
 * Shows toasts through a single static slot, so a new message replaces the one on screen instead
 * of queuing behind it. Every show overload funnels into show(Context, String, int, int), which
 * cancels curToast, builds a styled toast with makeText, centers its text and optionally
 * repositions it. Calls from threads other than the main thread do nothing, and any Error or
 * Exception thrown while building or showing is swallowed.
 */
package com.fy.common.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.sytedex.webx.R;

/**
 * 模拟管理Toast，防止连续点击时Toast的频繁显示
 */

public class ToastUtil {

    /**
     * The toast last shown; cancel clears it after cancelling, so a later cancel does not act on
     * it again.
     */
    private static Toast curToast=null;

    public static void cancel(){
        if(curToast!=null){
            curToast.cancel();
            curToast=null;
        }
    }

    public static void longShow(Context act,String info){
        show(act,info,Toast.LENGTH_LONG,0);
    }

    public static void show(Context act,String info){
        show(act,info,Toast.LENGTH_SHORT,0);
    }

    public static void show(Context act,int strResId){
        show(act,act.getString(strResId),Toast.LENGTH_SHORT,0);
    }

    public static void show(Context act,int strResId,int dur){
        show(act,act.getString(strResId),dur,0);
    }

    public static void show(Context act,String info,int dur,int gravity) {
        try{

            // Only the main thread's Looper matches, so callers on background threads have to post
            // to the main thread themselves.
            if(Looper.getMainLooper().equals(Looper.myLooper())) {
                ToastUtil.cancel();
                ToastUtil.curToast=makeText(act,info,dur);
                TextView msg=(TextView) curToast.getView().findViewById(android.R.id.message);
                msg.setGravity(Gravity.CENTER);
                // A gravity of 0 keeps the toast's default position.
                if(gravity!=0){
                    curToast.setGravity(gravity,0,0);
                }

                curToast.show();
            }

        }catch(Error|Exception e){}
    }

    private static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }

    private static Toast makeText(Context context, CharSequence text, int duration){
        Toast toast=Toast.makeText(context,text,duration);
        // Replaces the default background with the app's toast_frame drawable and gives the
        // message white text with a grey shadow.
        toast.getView().setBackgroundResource(R.drawable.toast_frame);
        TextView tv=(TextView)toast.getView().findViewById(android.R.id.message);
        if(tv!=null){
            tv.setTextColor(Color.WHITE);
            tv.setShadowLayer(1.0f,-1.0f,1.0f,0xff5d5d5d);
        }
        return toast;
    }
}
