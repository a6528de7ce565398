package com.oblania.gr_guide;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Static helpers and settings shared by the screens: the web service's address, the version and
 * user id sent with each request, pictures, sharing and messages.
 */
public class Functions {
    static String php_processer_path = "http://localhost:8080/php_processer.php";
    static String app_ver = "2";
    // "0" is the id of no known user, as in user_info; replies replace it.
    static String the_user_id = "0";
    static int desc_length = 50;

    public static void initImageLoader(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static void load_pic_to_imageview(ImageView imageView, String pic_url) {
        // A screen started by intent may come before the home screen has set up the loader.
        initImageLoader(imageView.getContext());
        ImageLoader.getInstance().displayImage(pic_url, imageView);
    }

    public static void share_app(Context context, String the_title, String the_menu_title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, the_title);
        context.startActivity(Intent.createChooser(intent, the_menu_title));
    }

    public static void showmessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static String get_android_id(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
