/*
 * Wraps a ProgressDialog that shows a custom animated layout, builds it once and reuses it. The
 * first showDialog call creates and shows it, later calls re-show the same instance, and
 * cancelDialog hides it only while it is visible. Exceptions from showing or cancelling are
 * swallowed.
 */
package com.synelix.libs.custom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synelix.ninexgenlibs.R;

public class LoadingDialog
{
    private ProgressDialog progressDialog;
    private Activity context;
    private String message;


    public LoadingDialog(Activity context, String message)
    {
        this.context = context;
        this.message = message;
    }


    public void showDialog()
    {
        try
        {
            if(progressDialog == null)
            {
                // ProgressDialog.show displays the dialog at once, and its content is replaced
                // with the inflated layout just after. Later calls reuse this instance, so the
                // message passed to the constructor is fixed.
                progressDialog = ProgressDialog.show(context, null, null);
                View view = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog, null);
                TextView tv_message = view.findViewById(R.id.tv_content_mess);
                ImageView img       = view.findViewById(R.id.imageView1);
                tv_message.setText(message);
                // The cast requires the image's background to be an AnimationDrawable; otherwise a
                // ClassCastException is thrown here and caught below.
                AnimationDrawable animation = (AnimationDrawable) img.getBackground();
                animation.start();
                progressDialog.setContentView(view);
                progressDialog.setCanceledOnTouchOutside(true);
            }
            else
            {
                progressDialog.show();
            }
        }
        catch(Exception e){}
    }


    public void cancelDialog()
    {
        // Cancels only a dialog that exists and is visible, so calling this before showDialog, or
        // twice, does nothing.
        if(progressDialog!=null && progressDialog.isShowing())
        {
            try
            {
                progressDialog.cancel();
            }
            catch(Exception e){}
        }
    }

}
