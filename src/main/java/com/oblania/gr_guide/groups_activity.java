/*
 * Shows the groups of one class fetched from a server and lets the user open a group's profile,
 * open or copy its link, and add a group from an invite link. An owner can also edit a group's
 * description or delete it. Every server exchange is an AsyncTask that posts a form through
 * WebRequest. For the list, get_groups hands the JSON reply to Process_groups, which refills ten
 * parallel lists that groups_adapter and the click handlers read by row position. Adding a group
 * is a chain: the link dialog stores the link in a static field, get_group_info_web_as_json fills
 * the static title and icon, then show_dlg_add_modify_group shows them and add_modify_group posts
 * the result. The add and describe tasks end by starting get_groups again, while a delete is
 * followed by a get_groups started from its confirm button.
 */
package com.oblania.gr_guide;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class groups_activity extends AppCompatActivity {
    ListView groups_lv_groups;
    Button groups_btn_refresh;
    Button groups_btn_add_group;
    Button groups_btn_edit;
    ImageView groups_iv_icon;
    TextView  groups_tv_title;
    LinearLayout groups_ll_control;
    /**
     * The activity itself, kept as a field so that listeners and inner tasks can build dialogs and
     * read the device id without qualifying this.
     */
    private Context context = this;
    /**
     * Read once in onCreate from the launching intent. It is sent with every list request and
     * every new group.
     */
    String gr_class_id;

    /**
     * These parallel lists are filled and cleared only together, in Process_groups. Adding to
     * one list without the others would make the adapter and the click handlers read mismatched
     * rows.
     */
    ArrayList<String> al_gr_id = new ArrayList<String>();
    ArrayList<String> al_gr_class_id = new ArrayList<String>();
    ArrayList<String> al_gr_by = new ArrayList<String>();
    ArrayList<String> al_is_owner = new ArrayList<String>();
    ArrayList<String> al_gr_title = new ArrayList<String>();
    ArrayList<String> al_gr_desc = new ArrayList<String>();
    ArrayList<String> al_gr_link = new ArrayList<String>();
    ArrayList<String> al_gr_icon = new ArrayList<String>();
    ArrayList<String> al_gr_active = new ArrayList<String>();
    ArrayList<String> al_gr_index = new ArrayList<String>();

    /**
     * This single adapter instance is bound to the list in onCreate. Process_groups notifies
     * it after refilling the lists.
     */
    groups_adapter groups_adapter=new groups_adapter();
    /**
     * Tap counters for the hidden control bar; nothing resets them, so they only grow. The bar
     * appears only when an icon tap brings icon_click to exactly 5 while title_click is exactly 3,
     * for example three title taps followed by five icon taps. Any other mix, such as a fourth
     * title tap, misses the match for the life of this activity.
     */
    int title_click=0,icon_click=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        groups_lv_groups=(ListView)findViewById(R.id.groups_lv_groups);
        groups_btn_refresh=(Button)findViewById(R.id.groups_btn_refresh);
        groups_btn_add_group=(Button)findViewById(R.id.groups_btn_add_group);
        groups_btn_edit=(Button)findViewById(R.id.groups_btn_edit);
        groups_iv_icon=(ImageView)findViewById(R.id.groups_iv_icon);
        groups_tv_title=(TextView)findViewById(R.id.groups_tv_title);
        groups_ll_control=(LinearLayout)findViewById(R.id.groups_ll_control);

        // The refresh, add and edit controls start hidden, and only the tap sequence below reveals
        // them.
        groups_ll_control.setVisibility(View.GONE);
        groups_iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icon_click++;
                if((title_click==3)&&(icon_click==5)){
                    groups_ll_control.setVisibility(View.VISIBLE);
                }
            }
        });
        groups_tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title_click++;
            }
        });

        // get group class id from intent extra data
        Bundle extras = getIntent().getExtras();
        // Requires the launching intent to carry extras. getExtras returns null when it has none,
        // and this line would then throw.
        gr_class_id = extras.getString("gr_class_id");

        // The adapter is attached before the first fetch so the list can show rows as soon as
        // Process_groups notifies it.
        groups_lv_groups.setAdapter(groups_adapter);
        new get_groups().execute();
        groups_btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new get_groups().execute();
            }
        });
        groups_btn_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_dlg_add_new_group_link(context);
            }
        });
        groups_btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // edit_mode changes only what getView draws, so notifying the adapter rebinds the
                // visible rows and shows or hides each row's edit bar.
                edit_mode=!edit_mode;
                groups_adapter.notifyDataSetChanged();
            }
        });
        groups_lv_groups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes all the parallel lists at once. It matches the row the user
                // tapped because the adapter counts rows from the same lists.
                String _gr_id=al_gr_id.get(position);
                String _gr_title=al_gr_title.get(position);
                String _gr_desc=al_gr_desc.get(position);
                String _gr_icon=al_gr_icon.get(position);
                String _gr_link=al_gr_link.get(position);
                String _is_owner=al_is_owner.get(position);
                String _gr_index=al_gr_index.get(position);

                show_group_profile(_gr_id, _gr_title, _gr_desc, _gr_icon, _gr_link, _is_owner, _gr_index ,context);
            }
        });
    }

    /**
     * Opens a prompt with the current description selected. OK sends the edited text through
     * modify_group_desc, which refreshes the list once the server answers; Cancel only closes the
     * prompt. gr_id is final so that the button listener can capture it.
     */
    private void show_change_desc_dialog(final String gr_id, String gr_desc) {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final EditText ed_gr_desc = new EditText(context);

        alert.setTitle(getString(R.string.lang_desc));
        alert.setMessage("set room description:");
        ed_gr_desc.setText(gr_desc);
        alert.setView(ed_gr_desc);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(ed_gr_desc, InputMethodManager.SHOW_IMPLICIT);
        ed_gr_desc.selectAll();

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String gr_desc = ed_gr_desc.getText().toString();
                new modify_group_desc().execute(gr_id, gr_desc);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.show();
    }

    /**
     * Posts a new description for one group. It takes the group id and the description, in that
     * order. The progress dialog is created when the task object is constructed and is shown in
     * onPreExecute.
     */
    class modify_group_desc extends AsyncTask<String, Void, Void> {
        String jsonStr;
        ProgressDialog progressDialog = new ProgressDialog(context);
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("updating, please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // A refresh starts whatever the server answered; jsonStr is only logged.
            new get_groups().execute();
            Log.d("sql result", String.valueOf(jsonStr));
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }
        @Override
        protected Void doInBackground(String... strings) {
            String gr_id =  strings[0];
            String gr_desc = strings[1];
            WebRequest webreq = new WebRequest();
            String req = "modify_group_desc";
            Log.d("Response: ", req);
            HashMap<String, String> dataPost = new HashMap<String, String>();
            dataPost.put( "req"             ,req                                );
            dataPost.put( "gr_id"           ,gr_id                              );
            dataPost.put( "gr_desc"         ,gr_desc                            );
            dataPost.put( "user_dev_id"     ,Functions.get_android_id(context)  );
            dataPost.put( "appver"          ,Functions.app_ver                  );
            jsonStr = webreq.makeWebServiceCall(Functions.php_processer_path, 2, dataPost);
            return null;
        }
    }

    /**
     * First step of adding a group. OK reads the typed link and starts get_group_info_web_as_json
     * with this dialog, and that task dismisses the dialog only after the next dialog is open.
     * Cancel closes it with no request.
     */
    private void show_dlg_add_new_group_link(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dlg_add_group_link);
        // Clears the static fields shared with get_group_info_web_as_json and
        // show_dlg_add_modify_group. A lookup that fails or returns a q_result other than "1" then
        // shows an empty title and icon instead of an earlier group's.
        gr_title="";
        gr_icon="";
        gr_link="";
        // set width of dialog
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setTitle("add new group");
        ((TextView)dialog.findViewById(R.id.dlg_add_group_tv_label)).setText("add new group invite link");
        final EditText dlg_add_group_ed_gr_link=(EditText)dialog.findViewById(R.id.dlg_add_group_ed_gr_link);
        Button dlg_add_group_btn_ok=(Button)dialog.findViewById(R.id.dlg_add_group_btn_ok);
        Button dlg_add_group_btn_cancel=(Button)dialog.findViewById(R.id.dlg_add_group_btn_cancel);
        Button dlg_add_group_btn_paste=(Button)dialog.findViewById(R.id.dlg_add_group_btn_paste);
        // android.content.ClipboardManager needs Honeycomb (API 11), so paste is hidden below it.
        // The @SuppressLint on the paste listener relies on that check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) dlg_add_group_btn_paste.setVisibility(View.GONE);
        // set events
        dlg_add_group_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dlg_add_group_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the static field because show_dlg_add_modify_group sends gr_link rather
                // than its own link parameter.
                gr_link=dlg_add_group_ed_gr_link.getText().toString();
                new get_group_info_web_as_json(groups_activity.this,context,dialog).execute(gr_link);
            }
        });
        dlg_add_group_btn_paste.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                dlg_add_group_ed_gr_link.setText(clipboard.getText());
            }
        });
        dialog.show();
    }

    /**
     * Static so that the static Process_group_info_web can write them. They pass one lookup's
     * title, icon and link from the link dialog to the add dialog, and they are shared by every
     * instance of this activity.
     */
    static String gr_icon;
    static String gr_title;
    static String gr_link;

    /**
     * Parses a lookup reply. It sets gr_title and gr_icon only when q_result equals "1", ignoring
     * case, and otherwise leaves them unchanged. It returns null when the reply is null or a key
     * is missing, because getString throws JSONException; after any other parse it returns a
     * non-null string.
     */
    static String Process_group_info_web(String jsonStr) {
        String ret=null;
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                Boolean got_respond = jsonObj.getString("q_result").equalsIgnoreCase("1");
                if (got_respond) {
                    gr_title=jsonObj.getString("gr_title");
                    gr_icon=jsonObj.getString("gr_icon");
                }
                ret = "sami";
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return ret;
    }

    /**
     * Second step of adding a group. It shows the looked-up title and icon from the static fields
     * together with the given description. OK posts the static link, the typed description and
     * this activity's class id.
     */
    final void show_dlg_add_modify_group(final Context context, final String _gr_id, final String _gr_class_id, final String _gr_link, final String _gr_desc) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dlg_new_group);
        // set width of dialog
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setTitle("new group");
        final TextView dlg_new_group_et_gr_title=(TextView)dialog.findViewById(R.id.dlg_new_group_et_gr_title);
        final EditText dlg_new_group_et_dr_desc=(EditText)dialog.findViewById(R.id.dlg_new_group_et_dr_desc);
        dlg_new_group_et_dr_desc.setText(_gr_desc);
        dlg_new_group_et_gr_title.setText(gr_title);
        ImageView dlg_new_group_iv_gr_icon=(ImageView)dialog.findViewById(R.id.dlg_new_group_iv_gr_icon);
        Functions.load_pic_to_imageview(dlg_new_group_iv_gr_icon, gr_icon);
        Button dlg_new_group_btn_ok=(Button)dialog.findViewById(R.id.dlg_new_group_btn_ok);
        Button dlg_new_group_btn_cancel=(Button)dialog.findViewById(R.id.dlg_new_group_btn_cancel);
        dlg_new_group_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    String gr_desc = dlg_new_group_et_dr_desc.getText().toString();
                    // The argument order must match what add_modify_group.doInBackground reads:
                    // link, description, class id, index. The task also gets this dialog and
                    // dismisses it again when the request ends.
                    new add_modify_group(groups_activity.this,context,dialog).execute(gr_link,gr_desc,gr_class_id,null);
                dialog.dismiss();
            }
        });
        dlg_new_group_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows a single-line text prompt. Both buttons close it, and the typed text is not read.
     */
    public static void show_dlg_add_new_group_2(
            Context context
            ) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add new group..");
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Refills the list from a get_groups reply. With q_result "1" it stores the returned user id,
     * clears all ten lists and appends one entry per element of groups. Any other q_result leaves
     * the lists as they were. It returns null when the reply is null or malformed and a non-null
     * string otherwise.
     */
    private String Process_groups(String jsonStr) {
        Log.i("json return",String.valueOf(jsonStr));
        String ret=null;
        if (jsonStr != null) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                Boolean got_respond = jsonObj.getString("q_result").equalsIgnoreCase("1");
                if (got_respond) {
                    // This value is sent as user_id by the next get_groups, so each successful
                    // reply updates what the following request carries.
                    Functions.the_user_id=jsonObj.getString("user_id");
                    // All ten lists are cleared together to keep them equal in length, as the
                    // adapter and the click handlers require.
                    al_gr_id.clear();
                    al_gr_class_id.clear();
                    al_gr_by.clear();
                    al_is_owner.clear();
                    al_gr_title.clear();
                    al_gr_desc.clear();
                    al_gr_link.clear();
                    al_gr_icon.clear();
                    al_gr_active.clear();
                    al_gr_index.clear();
                    JSONArray groups_Array = jsonObj.getJSONArray("groups");
                    // Every field of a row is read before anything is appended, so a missing key
                    // throws before that row touches any list, and the rows stored so far stay
                    // aligned. The exception also jumps past notifyDataSetChanged.
                    for (int i = 0; i < groups_Array.length(); i++) {
                        JSONObject c = groups_Array.getJSONObject(i);
                        String gr_id       =c.getString("gr_id");
                        String gr_class_id =c.getString("gr_class_id");
                        String gr_by       =c.getString("gr_by");
                        String is_owner    =c.getString("is_owner");
                        String gr_title    =c.getString("gr_title");
                        String gr_desc     =c.getString("gr_desc");
                        String gr_link     =c.getString("gr_link");
                        String gr_icon     =c.getString("gr_icon");
                        String gr_active   =c.getString("gr_active");
                        String gr_index    =c.getString("gr_index");
                        al_gr_id.add(gr_id);
                        al_gr_class_id.add(gr_class_id);
                        al_gr_by.add(gr_by);
                        al_is_owner.add(is_owner);
                        al_gr_title.add(gr_title);
                        al_gr_desc.add(gr_desc);
                        al_gr_link.add(gr_link);
                        al_gr_icon.add(gr_icon);
                        al_gr_active.add(gr_active);
                        al_gr_index.add(gr_index);
                    }
                    // Called only on a successful reply. It makes the list view re-read getCount
                    // and rebind its rows from the refilled lists.
                    groups_adapter.notifyDataSetChanged();
                }
                ret = "sami";
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("ServiceHandler", "Couldn't get any data from the url");
        }
        return ret;
    }

    /**
     * Shows one group's details from the tapped row's values. Owners, marked by is_owner "1", get
     * a delete button and a long press on the description that opens the description editor. Other
     * users have the delete button hidden. Join opens the link.
     */
    private void show_group_profile(
                final String _gr_id       ,
                final String _gr_title    ,
                final String _gr_desc     ,
                final String _gr_icon     ,
                final String _gr_link     ,
                final String _is_owner    ,
                final String _gr_index    ,
                final Context context
            )
    {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dlg_group_profile);
        // set width of dialog
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setTitle("Group profile:");
        TextView dlg_group_profile_tv_gr_title=(TextView)dialog.findViewById(R.id.dlg_group_profile_tv_gr_title);
        TextView dlg_group_profile_tv_desc=(TextView)dialog.findViewById(R.id.dlg_group_profile_tv_desc);
        TextView dlg_group_profile_tv_gr_link=(TextView)dialog.findViewById(R.id.dlg_group_profile_tv_gr_link);
        ImageView dlg_group_profile_iv_cr_icon=(ImageView)dialog.findViewById(R.id.dlg_group_profile_iv_cr_icon);
        Functions.load_pic_to_imageview(dlg_group_profile_iv_cr_icon, _gr_icon);
        dlg_group_profile_tv_gr_link.setText(_gr_link);
        // Copies the link to the clipboard only on Honeycomb and later, where
        // android.content.ClipboardManager exists. On older versions the tap does nothing.
        dlg_group_profile_tv_gr_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(_gr_link);
                    Functions.showmessage("link copied to clipboard",context);
                }
            }
        });
        dlg_group_profile_tv_gr_title.setText(_gr_title);
        // An empty description hides its text view so no blank line is left in the dialog.
        if(_gr_desc.length()==0)    dlg_group_profile_tv_desc.setVisibility(View.GONE);
        else                        dlg_group_profile_tv_desc.setVisibility(View.VISIBLE);
        dlg_group_profile_tv_desc.setText(_gr_desc);
        Button dlg_group_profile_btn_join=(Button)dialog.findViewById(R.id.dlg_group_profile_btn_join);
        Button dlg_group_profile_btn_cancel=(Button)dialog.findViewById(R.id.dlg_group_profile_btn_cancel);
        Button dlg_group_profile_btn_delete=(Button)dialog.findViewById(R.id.dlg_group_profile_btn_delete);

        if(_is_owner.equalsIgnoreCase("1")){   // if we are owner of this group
            dlg_group_profile_btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(getString(R.string.lang_desc));
                    alert.setMessage("Do you want to delete this group?");
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Both tasks go through AsyncTask.execute, which on Honeycomb and
                            // later runs tasks one at a time in submission order. The list fetch
                            // therefore starts after the delete request has finished.
                            new delete_group().execute(_gr_id);
                            dialog.dismiss();
                            new get_groups().execute();
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    alert.show();
                }
            });
            // Long press on the description is the owner's way to edit it from the profile, and it
            // opens the same dialog as a row's edit button.
            dlg_group_profile_tv_desc.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    show_change_desc_dialog(_gr_id, _gr_desc);
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });
        }else{
            dlg_group_profile_btn_delete.setVisibility(View.GONE);
        }
        // set events
        dlg_group_profile_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
         dlg_group_profile_btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored link is opened with ACTION_VIEW. If no app can handle the URI, a
                // message says so.
                Uri uri = Uri.parse(_gr_link);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Functions.showmessage("no app can open this link", context);
                }
            }
        });
        dialog.show();
    }

    /**
     * Fetches the groups of gr_class_id, sending the device id and the last stored user id, and
     * hands the reply to Process_groups on the UI thread. Each refresh creates a new instance,
     * because an AsyncTask can run only once.
     */
    class get_groups extends AsyncTask<Void, Void, Void> {
        String jsonStr;
        ProgressDialog progressDialog = new ProgressDialog(context);
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("updating, please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            Process_groups(jsonStr);
            Log.d("sql result", String.valueOf(jsonStr));
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }
        @Override
        protected Void doInBackground(Void... voids) {
            WebRequest webreq = new WebRequest();
            String req = "get_groups_of_class_as_json";
            Log.i("Response: ", req);
            HashMap<String, String> dataPost = new HashMap<String, String>();
            dataPost.put( "req"             ,req                                );
            Log.i("gr_class_id",gr_class_id);
            dataPost.put( "gr_class_id"     ,gr_class_id                        );
            dataPost.put( "android_id"      ,Functions.get_android_id(context)  );
            // Holds whatever the last successful Process_groups stored, or its earlier value
            // before any reply has arrived.
            dataPost.put( "user_id"         ,Functions.the_user_id              );
            dataPost.put( "appver"          ,Functions.app_ver                  );
            jsonStr = webreq.makeWebServiceCall(Functions.php_processer_path, 2, dataPost);
            return null;
        }
    }
    /**
     * Draws one row per entry of the parallel lists. Rows are recycled, so every bind sets each
     * changeable part again.
     */
    class groups_adapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Any of the parallel lists would give the same size, since Process_groups keeps them
            // equal in length.
            return al_gr_class_id.size();
        }
        @Override
        public Object getItem(int i) {
            // Returns the position itself. Callers here read row data from the lists by position,
            // not through getItem.
            return i;
        }
        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // Views are looked up only when a row is inflated, and recycled rows reuse the cached
            // holder from their tag.
            if (convertView == null) {
                row = getLayoutInflater().inflate(R.layout.item_group, parent, false);
                holder = new ViewHolder();
                holder.item_group_tv_gr_tilte   =   (TextView)  row.findViewById(R.id.item_group_tv_gr_tilte);
                holder.item_group_tv_gr_desc    =   (TextView)  row.findViewById(R.id.item_group_tv_gr_desc);
                holder.item_group_im_gr_icon    =   (ImageView) row.findViewById(R.id.item_group_im_gr_icon);
                holder.item_group_ll_edit_btn    =   (LinearLayout) row.findViewById(R.id.item_group_ll_edit_btn);
                holder.item_group_tv_edit_group_index    =   (TextView) row.findViewById(R.id.item_group_tv_edit_group_index);
                holder.item_group_btn_edit_group_info    =   (Button) row.findViewById(R.id.item_group_btn_edit_group_info);

                row.setTag(holder);
            }
            else
                holder = (ViewHolder) row.getTag();

            // Both branches are needed because a recycled row may carry the other state from its
            // previous position.
            if(edit_mode) holder.item_group_ll_edit_btn.setVisibility(View.VISIBLE);
            else          holder.item_group_ll_edit_btn.setVisibility(View.GONE);

            String _gr_desc = al_gr_desc.get(position);
            // Long descriptions are cut to Functions.desc_length characters plus "...". For
            // example, with a limit of 10, a 25-character text shows its first 10 characters
            // followed by "...", 13 in all. Text at or under the limit is shown as is.
            if(_gr_desc.length()>Functions.desc_length){ _gr_desc = _gr_desc.substring(0, Functions.desc_length) +"..."; }
            holder.item_group_tv_gr_desc.setText(_gr_desc);
            Functions.load_pic_to_imageview(holder.item_group_im_gr_icon, al_gr_icon.get(position));
            holder.item_group_tv_edit_group_index.setText("order= "+al_gr_index.get(position));
            holder.item_group_tv_gr_tilte.setText(al_gr_title.get(position));
            if(al_is_owner.get(position).equalsIgnoreCase("1")){            // if we are owner of this group, change the back ground color
                holder.item_group_tv_gr_tilte.setBackgroundColor(getResources().getColor(android.R.color.holo_orange_light));
            }
            else{
                // Resets the colour for non-owned rows, otherwise a recycled owner row would stay
                // orange.
                holder.item_group_tv_gr_tilte.setBackgroundColor(getResources().getColor(android.R.color.white));
            }
            // The listener is set again on each bind so that it captures this row's current
            // position rather than that of a row the view showed before.
            holder.item_group_btn_edit_group_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String gr_id= al_gr_id.get(position);
                    String gr_desc=al_gr_desc.get(position);
                    show_change_desc_dialog(gr_id,gr_desc);
                }
            });
            return row;
        }
        /**
         * Caches a row's child views in the row's tag.
         */
        private class ViewHolder {
            public TextView  item_group_tv_gr_tilte;
            public TextView  item_group_tv_gr_link;
            public TextView  item_group_tv_gr_desc;
            public ImageView item_group_im_gr_icon;
            public LinearLayout item_group_ll_edit_btn;
            public Button item_group_btn_edit_group_info;
            public TextView item_group_tv_edit_group_index;
        }
    }
    /**
     * Toggled by the hidden edit button, and read by getView to show or hide each row's edit bar.
     */
    Boolean edit_mode=false;
    /**
     * Posts a delete request for the group id passed to execute, together with the device id. It
     * does not refresh the list itself, because the delete confirmation starts get_groups right
     * after this task.
     */
    private class delete_group extends AsyncTask<String, Void, Void> {
        String jsonStr;
        ProgressDialog progressDialog = new ProgressDialog(context);
        @Override
        protected void onPreExecute() {
            progressDialog.setMessage("updating, please wait");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // The reply is only logged, and success or failure is not shown to the user.
            Log.d("sql result", String.valueOf(jsonStr));
            progressDialog.dismiss();
            super.onPostExecute(aVoid);
        }
        @Override
        protected Void doInBackground(String... strings) {
            String _gr_id =  strings[0];
            WebRequest webreq = new WebRequest();
            String req = "delete_group";
            Log.i("Response: ", req);
            HashMap<String, String> dataPost = new HashMap<String, String>();
            dataPost.put( "req"             ,req                                );
            dataPost.put( "gr_id"           ,_gr_id                             );
            Log.i("gr_id","deleting group id: "+_gr_id);
            dataPost.put( "user_dev_id"     ,Functions.get_android_id(context)  );
            dataPost.put( "appver"          ,Functions.app_ver                  );
            jsonStr = webreq.makeWebServiceCall(Functions.php_processer_path, 2, dataPost);
            return null;
        }
    }
}
