/*
 * Shows an AppCompat alert dialog with up to three optional buttons and reports each click, tagged
 * with the caller's id, to the DialogCallback that the hosting context implements. The constructor
 * casts one context to both Activity and DialogCallback, so it throws ClassCastException unless
 * the context is both. Each show replaces the held dialog, and each button listener calls back
 * before dismissing it. Clicks map as follows: neutral to onPositiveClick, negative to
 * onNegativeClick, and positive to onNeutralClick.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

public class DialogHelper {

    Activity activity;
    DialogCallback callback;
    androidx.appcompat.app.AlertDialog dialog=null;


    public DialogHelper(Context context) {
        activity = (Activity) context;
        callback = (DialogCallback)context;
    }

    public void showDialog(String title,String msg,String neutral,String positive,int id,boolean cancelable){
        // Passes an empty negative label, so no negative button is added.
        showDialogWithAllButtons(title,msg,neutral,positive,"",id,cancelable);
    }

    public void showDialogWithAllButtons(String title,String msg,String neutral,String positive,String negative,int id,boolean cancelable){

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);

        // TextUtils.isEmpty treats null and "" alike, so either leaves the title or message unset.
        if(!TextUtils.isEmpty(title)) builder.setTitle(title);
        if(!TextUtils.isEmpty(msg))builder.setMessage(msg);

        // Add the buttons

        if(!TextUtils.isEmpty(neutral)) builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                callback.onPositiveClick(id);
                // Reads the field assigned at create below, which by click time holds the dialog
                // being shown.
                dialog.dismiss();
            }
        });

        if(!TextUtils.isEmpty(negative))builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                callback.onNegativeClick(id);
                dialog.dismiss();
            }

        });

        if(!TextUtils.isEmpty(positive))builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                callback.onNeutralClick(id);
                dialog.dismiss();
            }

        });
        builder.setCancelable(cancelable);

        // Create the AlertDialog
        dialog = builder.create();
        // Dialog buttons exist only after show, so getButton has to come after this call.
        dialog.show();
        // Without a positive button the negative one is hidden too.
        if(TextUtils.isEmpty(positive)) dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setVisibility(View.GONE);
    }
    /**
     * Implemented by the context given to the constructor; type receives the id passed to the show
     * call.
     */
    public interface DialogCallback{

        void onPositiveClick(int type);
        void onNegativeClick(int type);
        void onNeutralClick(int type);

    }
}
