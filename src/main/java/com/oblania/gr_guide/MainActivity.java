/*
 * Start screen of the app. On creation it initialises the image loader, shows a version label and
 * wires three controls. The classes button opens groups_activity for one fixed class id. The help
 * and share icons both send a text that ends with the app's store listing URL through
 * Functions.share_app; they differ only in the message line and the chooser title.
 */
package com.oblania.gr_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {
    String PACKAGE_NAME;
    String Play_store_link;
    int versionCode;
    String versionName;
    Context context=this;
    Button activity_main_btn_classes;
    ImageView activity_main_iv_help,activity_main_iv_share;
    TextView activity_main_tv_ver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called first in onCreate, before any listener below can start another activity.
        Functions.initImageLoader(context);

        activity_main_tv_ver=(TextView) findViewById(R.id.activity_main_tv_ver);
        versionCode = 2;
        versionName = "nurse WA";
        // The listing URL is built from the running package name, so it follows whatever package
        // id the build uses; the help and share listeners read it only when clicked.
        PACKAGE_NAME = getApplicationContext().getPackageName();
        Play_store_link ="https://play.google.com/store/apps/details?id="+PACKAGE_NAME;
        // Label format is the name followed by the code in parentheses, for example nurse WA(2).
        activity_main_tv_ver.setText(versionName+"("+versionCode+")");


        activity_main_btn_classes=(Button)findViewById(R.id.activity_main_btn_classes);
        activity_main_btn_classes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(context, groups_activity.class);
                // The class id travels as a String extra under key gr_class_id, the same key and
                // type group_classes uses when a list row is tapped.
                myIntent.putExtra("gr_class_id","1");
                MainActivity.this.startActivity(myIntent);
            }
        });

        activity_main_iv_help =(ImageView)findViewById(R.id.activity_main_iv_help);
        activity_main_iv_share=(ImageView)findViewById(R.id.activity_main_iv_share);

        activity_main_iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message text is a fixed line, a newline, then the listing URL; the second string
                // is the chooser title handed to Functions.share_app.
                String the_title=   "please help me with this app..\n"+Play_store_link;
                String the_menu_title="get help from friend..";
                Functions.share_app(context,  the_title, the_menu_title);
            }
        });

        activity_main_iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String the_title=   "free whatsapp groups for nurses\n"+Play_store_link;
                String the_menu_title="share app with friend..";
                Functions.share_app(context,  the_title, the_menu_title);

            }
        });

    }
}
