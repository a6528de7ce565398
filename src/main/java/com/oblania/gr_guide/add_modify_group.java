/*
 * Sends a new group's invite link, description and class id to the server in the background while
 * a spinner is shown. When the request ends, it closes the dialog it was given and starts
 * groups_activity's list refresh. The caller passes four strings to execute in the order link,
 * description, class id, index, and the response text is kept in jsonStr only for logging.
 */
package com.oblania.gr_guide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

class add_modify_group extends AsyncTask<String, Void, Void> {
    String jsonStr;
    final groups_activity activity;
    final Context context;
    final Dialog dialog;
    ProgressDialog progressDialog;
    /**
     * The progress dialog is built here from the caller's context, so that context must be able to
     * show dialogs, such as the activity itself.
     */
    add_modify_group(groups_activity activity, Context context, Dialog dialog) {
        this.activity=activity;
        this.context=context;
        this.dialog=dialog;
        progressDialog = new ProgressDialog(context);
    }
    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("updating, please wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        super.onPreExecute();
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        // get_groups is an inner class of groups_activity, so it needs the activity instance to be
        // created. The refresh runs whatever the server answered.
        activity.new get_groups().execute();
        dialog.dismiss();
        Log.d("sql result", String.valueOf(jsonStr));
        progressDialog.dismiss();
        super.onPostExecute(aVoid);
    }
    @Override
    protected Void doInBackground(String... strings) {
        String  invit_link = strings[0];
        String  gr_desc = strings[1];
        String  gr_class_id = strings[2];
        String  gr_index = strings[3];
        WebRequest webreq = new WebRequest();
        String req = "add_modify_group";
        Log.d("Response: ", req);
        HashMap<String, String> dataPost = new HashMap<String, String>();
        dataPost.put( "req"             ,req                                );
        dataPost.put( "gr_class_id"     ,gr_class_id                        );
        dataPost.put( "gr_link"         ,invit_link                         );
        dataPost.put( "gr_desc"         ,gr_desc                            );
        dataPost.put( "user_dev_id"     ,Functions.get_android_id(context)  );
        dataPost.put( "appver"          ,Functions.app_ver                  );
        // jsonStr is written on the worker thread and read in onPostExecute, which AsyncTask runs
        // after doInBackground returns, so the value is visible there.
        jsonStr = webreq.makeWebServiceCall(Functions.php_processer_path, 2, dataPost);
        return null;
    }
}
