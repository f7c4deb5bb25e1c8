/*
 * Reusable dialogs built from the library's layouts: confirm, text input, warning, list and exit.
 * The two instance methods report an OK tap by sending a string array through the inherited
 * sendEvent, and the Cancel buttons send nothing. The static methods send no events: they only
 * dismiss, or, for exit, start the home screen. Each call creates a new Dialog on the given
 * activity and wires its buttons, and every method except showListDialog does so before showing
 * it.
 */
package com.synelix.libs.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelix.libs.utils.InterfaceUtils;
import com.synelix.libs.utils.TouchEffectUtils;
import com.synelix.ninexgenlibs.R;

public class CustomDialog extends InterfaceUtils {
    /*Confirm, Cancel*/
    public void showConfirmDialog(final Activity act, final String dialogType, final String data, String title, String content) {
        final Dialog mDialog = new Dialog(act);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_confirm_dialog);
        // Touches outside are ignored, so the user must choose OK or Cancel.
        mDialog.setCanceledOnTouchOutside(false);

        final TextView tvCCDTitle = mDialog.findViewById(R.id.tvTitle);
        final TextView tvCCDContent = mDialog.findViewById(R.id.tvContent);
        final RelativeLayout btnCCDOK = mDialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(btnCCDOK);
        RelativeLayout btnCCDCancel = mDialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(btnCCDCancel);

        tvCCDTitle.setText(title);
        tvCCDContent.setText(content);

        btnCCDCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });


        btnCCDOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is {dialogType, data}. dialogType tells the receiver which
                // confirmation this was, and data is passed through unchanged.
                String[] fData = new String[]{dialogType, data};
                sendEvent(fData);
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }

    public void showEditTextDialog(final Activity act, final String type, String title, String content,
                                   final String mName, final int pos, final int page) {
        final Dialog mDialog = new Dialog(act);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_edittext_dialog);
        mDialog.setCanceledOnTouchOutside(false);

        final TextView tvCCDTitle = mDialog.findViewById(R.id.tvTitle);
        final TextView tvContent = mDialog.findViewById(R.id.tvContent);
        final EditText etContent = mDialog.findViewById(R.id.etContent);
        final RelativeLayout btnCCDOK = mDialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(btnCCDOK);
        RelativeLayout btnCCDCancel = mDialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(btnCCDCancel);

        tvCCDTitle.setText(title);
        // The current name is set as both hint and text. The hint survives the user clearing the
        // field, and the OK handler relies on that.
        etContent.setHint(mName);
        etContent.setText(mName);
        tvContent.setText(content);

        btnCCDCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });


        btnCCDOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mString = etContent.getText().toString();

                // Fall back to the original name when the field is left empty
                if (mString.equals("")) {
                    mString = etContent.getHint().toString();
                }

                // The event is {type, pos, page, text}. For example, clearing the field for
                // "song.mp3" at pos 2 on page 1 sends {type, "2", "1", "song.mp3"}. Only a
                // completely empty field falls back to the hint, so spaces are sent as typed.
                String[] fData = new String[]{type, "" + pos, "" + page, mString};
                sendEvent(fData);
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }


    /**
     * A single OK button that only dismisses; outside touches are ignored, as in the confirm
     * dialog.
     */
    public static void showWarningDialog(Activity act, String title, String content) {
        final Dialog mDialog = new Dialog(act);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_warning_dialog);
        mDialog.setCanceledOnTouchOutside(false);

        final TextView tvCWDTitle = mDialog.findViewById(R.id.tvTitle);
        final TextView tvCWDContent = mDialog.findViewById(R.id.tvContent);
        RelativeLayout btnCWDOK = mDialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(btnCWDOK);

        tvCWDTitle.setText(title);
        tvCWDContent.setText(content);

        btnCWDOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }


    /*List Dialog*/
    public static void showListDialog(final Activity act, String title, ListAdapter adapter) {
        final Dialog mDialog = new Dialog(act);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_list_dialog);
        mDialog.setCanceledOnTouchOutside(true);

        RelativeLayout rlCMCDCancel = mDialog.findViewById(R.id.rlCMCDCancel);
        RelativeLayout rlOk = mDialog.findViewById(R.id.rlOk);
        final ListView lvCMCDContent = mDialog.findViewById(R.id.lvCMCDContent);

        TextView tvCMCDTitle = mDialog.findViewById(R.id.tvCMCDTitle);
        tvCMCDTitle.setText(title);

        TouchEffectUtils.attach(rlCMCDCancel);

        lvCMCDContent.setAdapter(adapter);
        // The listeners are attached after show(). That still works because clicks are delivered
        // on the main thread only after this method returns.
        mDialog.show();

        rlCMCDCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        rlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /*Exit*/
    public static void showExitDialog(final Activity act, String title, String content) {
        final Dialog mDialog = new Dialog(act);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_confirm_dialog);
        mDialog.setCanceledOnTouchOutside(false);

        final TextView tvCEDTitle = mDialog.findViewById(R.id.tvTitle);
        final TextView tvCEDContent = mDialog.findViewById(R.id.tvContent);
        final RelativeLayout btnCEDOK = mDialog.findViewById(R.id.rlOK);
        TouchEffectUtils.attach(btnCEDOK);
        RelativeLayout btnCEDCancel = mDialog.findViewById(R.id.rlCancel);
        TouchEffectUtils.attach(btnCEDCancel);

        tvCEDTitle.setText(title);
        tvCEDContent.setText(content);

        btnCEDCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });


        btnCEDOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send the user to the home screen
                Intent mIntent = new Intent(Intent.ACTION_MAIN);
                mIntent.addCategory(Intent.CATEGORY_HOME);
                // NEW_TASK lets the home screen start as its own task. The calling activity is not
                // finished, only sent to the background.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                act.startActivity(mIntent);
                mDialog.dismiss();
            }
        });

        mDialog.show();
    }
}
