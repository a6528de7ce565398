/*
 * Looks up a group's title and icon from its invite link in the background and stores them through
 * groups_activity.Process_group_info_web. It then opens the add-group dialog and closes the link
 * dialog it was given. The first string passed to execute is the link.
 */
package com.oblania.gr_guide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.HashMap;

class get_group_info_web_as_json extends AsyncTask<String, Void, Void> {
    final groups_activity activity;
    final Context context;
    final Dialog dialog;
    ProgressDialog progressDialog;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs only after the worker
     * returns.
     */
    String invit_link;
    get_group_info_web_as_json(groups_activity activity, Context context, Dialog dialog) {
        this.activity=activity;
        this.context=context;
        this.dialog=dialog;
        progressDialog = new ProgressDialog(context);
    }
    String jsonStr;
    @Override
    protected void onPreExecute() {
        progressDialog.setMessage("updating, please wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        super.onPreExecute();
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        // Must run before the dialog opens, because show_dlg_add_modify_group reads the static
        // title and icon that this call fills. On a null or unparsable reply they keep the empty
        // values that the link dialog set.
        groups_activity.Process_group_info_web(jsonStr);
        activity.show_dlg_add_modify_group(context,"","",invit_link,"");
        dialog.dismiss();
        Log.d("sql result", String.valueOf(jsonStr));
        progressDialog.dismiss();
        super.onPostExecute(aVoid);
    }
    @Override
    protected Void doInBackground(String... strings) {
        invit_link =  strings[0];
        WebRequest webreq = new WebRequest();
        String req = "get_group_info_web_as_json";
        Log.d("Response: ", req);
        HashMap<String, String> dataPost = new HashMap<String, String>();
        dataPost.put( "req"             ,req                                );
        dataPost.put( "invit_link"      ,invit_link                         );
        dataPost.put( "android_id"      ,Functions.get_android_id(context)  );
        dataPost.put( "appver"          ,Functions.app_ver                  );

        jsonStr = webreq.makeWebServiceCall(Functions.php_processer_path, 2, dataPost);
        return null;
    }
}
