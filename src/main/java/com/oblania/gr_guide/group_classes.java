/*
 * Fetches group classes from a web service, shows them in a list and lets the user edit one class
 * and send the change back. get_gr_classes posts a request on a background thread, then
 * Process_gr_classes parses the reply on the UI thread into seven parallel lists that
 * gr_class_adapter reads by row position. The edit button toggles edit_mode, which the adapter
 * uses to show a per-row edit button. That button opens show_dlg_edit_gr_class_info, whose OK runs
 * set_gr_classes, which then re-runs get_gr_classes so the list shows the stored values. Tapping a
 * row opens groups_activity for that class id.
 */
package com.oblania.gr_guide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class group_classes extends AppCompatActivity {
    /**
     * Captured at construction; the inner tasks, the edit dialog and the adapter's edit button all
     * use this activity as their context.
     */
    Context context = this;
    Button group_classes_btn_refresh;
    Button group_classes_btn_edit;
    Button group_classes_btn_save;

    /**
     * The seven lists are kept in step: index i in each describes the same class, so every clear
     * and add must touch all of them together. The adapter, row click, save button and edit button
     * all index them by row position.
     */
    ArrayList<String> al_gr_class_id = new ArrayList<>();
    ArrayList<String> al_gr_class_caption_en = new ArrayList<>();
    ArrayList<String> al_gr_class_desc = new ArrayList<>();
    ArrayList<String> al_gr_class_caption_ar = new ArrayList<>();
    ArrayList<String> al_gr_class_icon = new ArrayList<>();
    ArrayList<String> al_gr_class_active = new ArrayList<>();
    ArrayList<String> al_gr_class_index = new ArrayList<>();

    ListView group_classes_lv_gr_class;
    /**
     * Single adapter instance shared by the list view and by Process_gr_classes, which calls
     * notifyDataSetChanged on it after refilling the lists.
     */
    gr_class_adapter gr_class_adapter = new gr_class_adapter();
    /**
     * Read by the adapter in every getView; toggling it changes rows only after the adapter is
     * notified.
     */
    Boolean edit_mode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_classes);
        group_classes_lv_gr_class = (ListView) findViewById(R.id.group_classes_lv_gr_class);
        group_classes_btn_refresh = (Button) findViewById(R.id.group_classes_btn_refresh);
        group_classes_btn_edit = (Button) findViewById(R.id.group_classes_btn_edit);
        group_classes_btn_save = (Button) findViewById(R.id.group_classes_btn_save);


        group_classes_lv_gr_class.setAdapter(gr_class_adapter);

        group_classes_lv_gr_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Intent myIntent = new Intent(group_classes.this, groups_activity.class);
                // Position i maps directly into al_gr_class_id because getCount is that list's
                // size and rows are built in list order.
                myIntent.putExtra("gr_class_id", al_gr_class_id.get(i));
                group_classes.this.startActivity(myIntent);
            }

        });

        // The first load starts as soon as the views are wired. Each refresh tap starts a new
        // task, and every finished task clears and refills the lists again.
        new get_gr_classes().execute();
        group_classes_btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new get_gr_classes().execute();
            }
        });

        group_classes_btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save button is visible only while in edit mode. notifyDataSetChanged below
                // makes each visible row re-run getView, which shows or hides its edit button.
                edit_mode = !edit_mode;
                if (edit_mode) {
                    group_classes_btn_save.setVisibility(View.VISIBLE);
                } else {
                    group_classes_btn_save.setVisibility(View.INVISIBLE);
                }

                gr_class_adapter.notifyDataSetChanged();
            }
        });
        group_classes_btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds one JSON object per class from the current lists, keyed by the same field
                // names the server reply uses, and shows the array as text through
                // Functions.showmessage. Nothing is sent to the server here.
                JSONArray m_jArry = new JSONArray();

                // The bound comes from al_gr_class_caption_en, so every other list must be at
                // least that long or get(i) throws.
                for (int i = 0; i < al_gr_class_caption_en.size(); i++) {


                    JSONObject jsonObj = new JSONObject();

                    String gr_class_id = al_gr_class_id.get(i);
                    String gr_class_caption_en = al_gr_class_caption_en.get(i);
                    String gr_class_desc = al_gr_class_desc.get(i);
                    String gr_class_caption_ar = al_gr_class_caption_ar.get(i);
                    String gr_class_icon = al_gr_class_icon.get(i);
                    String gr_class_active = al_gr_class_active.get(i);
                    String gr_class_index = al_gr_class_index.get(i);

                    try {
                        jsonObj.put("gr_class_id", gr_class_id);
                        jsonObj.put("gr_class_caption_en", gr_class_caption_en);
                        jsonObj.put("gr_class_desc", gr_class_desc);
                        jsonObj.put("gr_class_caption_ar", gr_class_caption_ar);
                        jsonObj.put("gr_class_icon", gr_class_icon);
                        jsonObj.put("gr_class_active", gr_class_active);
                        jsonObj.put("gr_class_index", gr_class_index);

                        m_jArry.put(jsonObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Functions.showmessage(m_jArry.toString(), context);

            }
        });
    }

    /**
     * Parses a load reply. When q_result equals 1 (compared ignoring case) it replaces the list
     * contents with the gr_classes array. It returns a non-null string whenever the JSON parses
     * without an exception, even if q_result is not 1, and returns null when jsonStr is null or
     * parsing throws.
     */
    private String Process_gr_classes(String jsonStr) {
        String result = null;

        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                boolean got_respond = jsonObj.getString("q_result").equalsIgnoreCase("1");
                if (got_respond) {
                    // Stored in the static Functions.the_user_id field, so the value outlives this
                    // activity.
                    Functions.the_user_id = jsonObj.getString("user_id");
                    // Getting JSON Array node

                    al_gr_class_id.clear();
                    al_gr_class_caption_en.clear();
                    al_gr_class_desc.clear();
                    al_gr_class_caption_ar.clear();
                    al_gr_class_icon.clear();
                    al_gr_class_active.clear();
                    al_gr_class_index.clear();

                    // The lists were emptied just above. Each array element must carry all seven
                    // keys; for example, an element lacking gr_class_index throws, which leaves
                    // the lists holding only the earlier rows and skips notifyDataSetChanged.
                    JSONArray gr_classes_Array = jsonObj.getJSONArray("gr_classes");
                    // looping through all group classes
                    for (int i = 0; i < gr_classes_Array.length(); i++) {
                        JSONObject c = gr_classes_Array.getJSONObject(i);
                        String gr_class_id = c.getString("gr_class_id");
                        String gr_class_caption_en = c.getString("gr_class_caption_en");
                        String gr_class_desc = c.getString("gr_class_desc");
                        String gr_class_caption_ar = c.getString("gr_class_caption_ar");
                        String gr_class_icon = c.getString("gr_class_icon");
                        String gr_class_active = c.getString("gr_class_active");
                        String gr_class_index = c.getString("gr_class_index");

                        al_gr_class_id.add(gr_class_id);
                        al_gr_class_caption_en.add(gr_class_caption_en);
                        al_gr_class_desc.add(gr_class_desc);
                        al_gr_class_caption_ar.add(gr_class_caption_ar);
                        al_gr_class_icon.add(gr_class_icon);
                        al_gr_class_active.add(gr_class_active);
                        al_gr_class_index.add(gr_class_index);


                    }
                    // This runs on the UI thread because Process_gr_classes is called from
                    // onPostExecute, and a ListView adapter's data must change on that thread.
                    gr_class_adapter.notifyDataSetChanged();
                }
                result = "ali";

            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A null reply, for example from a failed request, only logs; the lists keep their
            // previous contents.
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return result;
    }


    /**
     * Load task. The background step only performs the HTTP call and stores the raw reply in
     * jsonStr; parsing and list changes wait for onPostExecute, so they run on the UI thread.
     */
    class get_gr_classes extends AsyncTask<Void, Void, Void> {
        /**
         * Created together with the task on the activity context, shown before the request and
         * dismissed after parsing.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);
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
            // Parsing happens before the dialog is dismissed, so the spinner stays up until the
            // lists are refilled.
            Process_gr_classes(jsonStr);
            Log.d("sql result", String.valueOf(jsonStr));
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            WebRequest webreq = new WebRequest();
            Log.d("Response: ", "get_gr_classes_as_json");
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("req", "get_gr_classes_as_json");
            // The request carries the device id and app version; the 2 argument is passed
            // unchanged to WebRequest.
            nameValuePairs.put("user_dev_id", Functions.get_android_id(context));
            nameValuePairs.put("appver", Functions.app_ver);
            // jsonStr is null if makeWebServiceCall returns null, and Process_gr_classes treats
            // that as no data.
            jsonStr = webreq.makeWebServiceCall(Functions.php_processer_path, 2, nameValuePairs);
            return null;
        }
    }

    /**
     * Opens an editing dialog prefilled with one class. The caption field shows the caption_ar
     * value. caption_en and active cannot be edited and go back unchanged, while desc, icon,
     * caption_ar and index are read from the fields when OK is pressed.
     */
    public void show_dlg_edit_gr_class_info(final String gr_class_id, final String gr_class_caption_en, final String gr_class_desc,
                                            final String gr_class_caption_ar, final String gr_class_icon, final String gr_class_active,
                                            final String gr_class_index, final Context context) {

        final Dialog dialog = new Dialog(context);

//use dlg_edit_gr_class_info as the dialog's layout
        dialog.setContentView(R.layout.dlg_edit_gr_class_info);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setTitle("group profile");
        final EditText dlg_edit_gr_class_et_gr_caption = (EditText) dialog.findViewById(R.id.dlg_edit_gr_class_et_gr_caption);
        final EditText dlg_edit_gr_class_et_gr_desc = (EditText) dialog.findViewById(R.id.dlg_edit_gr_class_et_gr_desc);
        final EditText dlg_edit_gr_class_et_gr_icon = (EditText) dialog.findViewById(R.id.dlg_edit_gr_class_et_gr_icon);
        final EditText dlg_edit_gr_class_index = (EditText) dialog.findViewById(R.id.dlg_edit_gr_class_index);
        ImageView dlg_edit_gr_class_iv_gr_icon = (ImageView) dialog.findViewById(R.id.dlg_edit_gr_class_iv_gr_icon);

        // The icon text field holds the same string that loads the preview picture. Editing it
        // changes what is sent, but the preview is not reloaded.
        Functions.load_pic_to_imageview(dlg_edit_gr_class_iv_gr_icon, gr_class_icon);
        dlg_edit_gr_class_et_gr_caption.setText(gr_class_caption_ar);
        dlg_edit_gr_class_et_gr_desc.setText(gr_class_desc);
        dlg_edit_gr_class_et_gr_icon.setText(gr_class_icon);
        dlg_edit_gr_class_index.setText(gr_class_index);

        Button dlg_edit_gr_class_btn_ok = (Button) dialog.findViewById(R.id.dlg_edit_gr_class_btn_ok);
        Button dlg_edit_gr_class_btn_cancel = (Button) dialog.findViewById(R.id.dlg_edit_gr_class_btn_cancel);
        dlg_edit_gr_class_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String _gr_class_desc = dlg_edit_gr_class_et_gr_desc.getText().toString();
                String _gr_class_icon = dlg_edit_gr_class_et_gr_icon.getText().toString();
                String _gr_class_caption_ar = dlg_edit_gr_class_et_gr_caption.getText().toString();
                String _gr_class_index = dlg_edit_gr_class_index.getText().toString();
                // Argument order must match the params indices in set_gr_classes.doInBackground:
                // id, caption_en, desc, icon, caption_ar, active, index. Here desc and icon come
                // before caption_ar, unlike this method's parameter order.
                new set_gr_classes(context).execute(gr_class_id,
                        gr_class_caption_en,
                        _gr_class_desc,
                        _gr_class_icon,
                        _gr_class_caption_ar,
                        gr_class_active,
                        _gr_class_index);
                // Dismissed at once; the task shows its own progress dialog on the same context.
                dialog.dismiss();
            }
        });
        dlg_edit_gr_class_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Save task. It sends one class's seven fields to the server and, once done, starts a fresh
     * get_gr_classes so the list reloads from the server.
     */
    class set_gr_classes extends AsyncTask<String, Void, Void> {
        ProgressDialog progressDialog;
        String jsonStr;
        final Context context;

        /**
         * The progress dialog is built on the context the caller passes, which is the one the edit
         * dialog was opened with.
         */
        set_gr_classes(Context context) {
            this.context = context;
            progressDialog = new ProgressDialog(this.context);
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
            Log.d("sql result", String.valueOf(jsonStr));
            progressDialog.dismiss();
            // The reload starts after this dialog is dismissed, and its own spinner then covers
            // the refresh. The reply here is only logged and not checked.
            new get_gr_classes().execute();
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(String... params) {
            // Indices follow the execute call in show_dlg_edit_gr_class_info. Fewer than seven
            // arguments would throw ArrayIndexOutOfBoundsException here on the background thread.
            String gr_class_id = params[0];
            String gr_class_caption_en = params[1];
            String gr_class_desc = params[2];
            String gr_class_icon = params[3];
            String gr_class_caption_ar = params[4];
            String gr_class_active = params[5];
            String gr_class_index = params[6];
            Log.e("ver to send web", gr_class_id + " " +
                    gr_class_caption_en + " " + gr_class_icon + " " +
                    gr_class_caption_ar);

            WebRequest webreq = new WebRequest();
            Log.d("Response: ", "add_modify_group_class");
            HashMap<String, String> nameValuePairs = new HashMap<>();
            nameValuePairs.put("req", "add_modify_group_class");
            nameValuePairs.put("gr_class_id", gr_class_id);
            nameValuePairs.put("gr_class_caption_en", gr_class_caption_en);
            nameValuePairs.put("gr_class_desc", gr_class_desc);
            nameValuePairs.put("gr_class_icon", gr_class_icon);
            nameValuePairs.put("gr_class_caption_ar", gr_class_caption_ar);
            nameValuePairs.put("gr_class_active", gr_class_active);
            nameValuePairs.put("gr_class_index", gr_class_index);
            // This request sends the device id under android_id, whereas the load request uses
            // user_dev_id.
            nameValuePairs.put("android_id", Functions.get_android_id(context));
            nameValuePairs.put("appver", Functions.app_ver);  //appver
            jsonStr = webreq.makeWebServiceCall(Functions.php_processer_path, 2, nameValuePairs);
            return null;
        }
    }

    /**
     * Builds list rows straight from the seven parallel lists of the outer activity and also reads
     * its edit_mode flag.
     */
    class gr_class_adapter extends BaseAdapter {


        @Override
        public int getCount() {
            // The row count follows al_gr_class_id, so the other lists read in getView must be at
            // least as long.
            return al_gr_class_id.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than a data object; callers needing data index
            // the lists directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when no recycled view is given. Its child lookups are
            // cached in a ViewHolder stored as the view's tag and reused when the row is recycled.
            if (v == null) {
                LayoutInflater layoutInflater = getLayoutInflater();
                v = layoutInflater.inflate(R.layout.item_gr_class, parent, false);
                holder = new ViewHolder();
                holder.item_gr_class_tv_gr_class_caption = (TextView) v.findViewById(R.id.item_gr_class_tv_gr_class_caption);
                holder.item_gr_class_tv_gr_class_desc = (TextView) v.findViewById(R.id.item_gr_class_tv_gr_class_desc);
                holder.item_gr_class_im_gr_icon = (ImageView) v.findViewById(R.id.item_gr_class_im_gr_icon);

                holder.item_gr_class_ll_display = (LinearLayout) v.findViewById(R.id.item_gr_class_ll_display);
                holder.item_gr_class_ll_edit = (LinearLayout) v.findViewById(R.id.item_gr_class_ll_edit);
                holder.item_gr_class_ll_edit_btn = (LinearLayout) v.findViewById(R.id.item_gr_class_ll_edit_btn);
                holder.item_gr_class_btn_edit_gr_class_info = (Button) v.findViewById(R.id.item_gr_class_btn_edit_gr_class_info);
                holder.item_gr_class_tv_edit_gr_class_index = (TextView) v.findViewById(R.id.item_gr_class_tv_edit_gr_class_index);
                holder.item_gr_class_et_gr_class_caption = (EditText) v.findViewById(R.id.item_gr_class_et_gr_class_caption);
                holder.item_gr_class_et_gr_class_desc = (EditText) v.findViewById(R.id.item_gr_class_et_gr_class_desc);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Visibility is set in both branches because a recycled row keeps whatever state its
            // previous position left.
            if (edit_mode)

            {
                holder.item_gr_class_ll_edit_btn.setVisibility(View.VISIBLE);
            } else

            {
                holder.item_gr_class_ll_edit_btn.setVisibility(View.GONE);
            }


            // Both the display and the edit widgets show caption_ar and desc; caption_en is not
            // shown.
            holder.item_gr_class_tv_gr_class_caption.setText(al_gr_class_caption_ar.get(position));
            holder.item_gr_class_tv_gr_class_desc.setText(al_gr_class_desc.get(position));
            holder.item_gr_class_et_gr_class_caption.setText(al_gr_class_caption_ar.get(position));
            holder.item_gr_class_et_gr_class_desc.setText(al_gr_class_desc.get(position));
            // For example, an index value of 3 shows as order= 3.
            holder.item_gr_class_tv_edit_gr_class_index.setText("order= " + al_gr_class_index.get(position));


            // The listener is replaced on every bind so the captured position matches the row now
            // shown. Values are read from the lists at click time, not at bind time.
            holder.item_gr_class_btn_edit_gr_class_info.setOnClickListener(new View.OnClickListener()

                                                                           {
                                                                               @Override
                                                                               public void onClick(View v) {
                                                                                   String gr_class_id = al_gr_class_id.get(position);
                                                                                   String gr_class_caption_en = al_gr_class_caption_en.get(position);
                                                                                   String gr_class_desc = al_gr_class_desc.get(position);
                                                                                   String gr_class_caption_ar = al_gr_class_caption_ar.get(position);
                                                                                   String gr_class_icon = al_gr_class_icon.get(position);
                                                                                   String gr_class_active = al_gr_class_active.get(position);
                                                                                   String gr_class_index = al_gr_class_index.get(position);

                                                                                   show_dlg_edit_gr_class_info(gr_class_id,
                                                                                           gr_class_caption_en, gr_class_desc, gr_class_caption_ar, gr_class_icon, gr_class_active, gr_class_index, context);
                                                                               }
                                                                           }

            );
            // Runs on every bind, so a recycled row always gets the icon for its new position.
            Functions.load_pic_to_imageview(holder.item_gr_class_im_gr_icon, al_gr_class_icon.get(position));

            return v;
        }

        /**
         * Caches a row's child views so rebinding a recycled row skips findViewById.
         */
        private class ViewHolder {
            public LinearLayout item_gr_class_ll_display;
            public LinearLayout item_gr_class_ll_edit, item_gr_class_ll_edit_btn;
            public TextView item_gr_class_tv_gr_class_caption;
            public TextView item_gr_class_tv_gr_class_desc;
            public TextView item_gr_class_tv_edit_gr_class_index;
            public EditText item_gr_class_et_gr_class_caption;
            public EditText item_gr_class_et_gr_class_desc;
            public ImageView item_gr_class_im_gr_icon;
            public Button item_gr_class_btn_edit_gr_class_info;
        }
    }


}
