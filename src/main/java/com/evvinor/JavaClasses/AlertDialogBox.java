/*
 * Shows a modal message dialog built from a custom layout, with a title, a message and an OK
 * button that is the only way to close it. The layout is inflated and attached before create(),
 * then its views are filled and the window is styled before show().
 */
package com.evvinor.JavaClasses;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvinor.edutech.R;

public class AlertDialogBox {

    public static void callAlertDialogBox(Context ctx, String msgText,String titleText){

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx,R.style.AppCompatAlertDialogStyle);
        LayoutInflater mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View mView = mInflater.inflate(R.layout.alert_dialog_box, null);
        builder.setView(mView);
        // Because the dialog can't be cancelled, back presses and outside taps do nothing, so the
        // OK listener below must dismiss it.
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();

        TextView title = (TextView) mView.findViewById(R.id.title);
        TextView title_msg = (TextView) mView.findViewById(R.id.msg);
        Button btn_ok = (Button) mView.findViewById(R.id.button_ok);

        title_msg.setText(msgText);
        title.setText(titleText);

        btn_ok.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                alertDialog.dismiss();

            }

        }));

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogTheme;
        // The window exists only after create(); this makes the dialog fill the screen width and
        // size its height to the content.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.show();

    }

}
