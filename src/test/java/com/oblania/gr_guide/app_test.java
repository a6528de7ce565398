package com.oblania.gr_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * The app's jobs, run as Android runs them under Robolectric, against the web service's stand-in
 * (stubs/php_processer.java) started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public class app_test {
    static Process stand_in;
    static String stand_in_path;
    static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.oblania.gr_guide";

    @Rule
    public TemporaryFolder pages = new TemporaryFolder();

    @BeforeClass
    public static void start_stand_in() throws Exception {
        stand_in = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/php_processer.java", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        stand_in_path = new BufferedReader(new InputStreamReader(stand_in.getInputStream())).readLine();
    }

    @AfterClass
    public static void stop_stand_in() {
        stand_in.destroy();
    }

    @Before
    public void point_at_stand_in() {
        Functions.php_processer_path = stand_in_path;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device_a");
        // Each AsyncTask's doInBackground runs on its own thread and is done when execute() returns.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    // ---- jobs 1-4: home screen

    @Test
    public void home_shows_label_and_sets_up_the_image_loader() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("nurse WA(2)", text(home.getWindow().getDecorView(), R.id.activity_main_tv_ver));
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void help_and_share_start_choosers_with_the_store_link() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.activity_main_iv_help.performClick();
        assert_chooser(shadowOf(home).getNextStartedActivity(), "get help from friend..", "please help me with this app..\n" + STORE_LINK);
        home.activity_main_iv_share.performClick();
        assert_chooser(shadowOf(home).getNextStartedActivity(), "share app with friend..", "free whatsapp groups for nurses\n" + STORE_LINK);
    }

    @Test
    public void groups_button_opens_class_1() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.activity_main_btn_classes.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(groups_activity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("gr_class_id"));
    }

    // ---- jobs 5-11: groups of a class

    @Test
    public void groups_list_shows_the_class_rows_cut_and_owned() throws Exception {
        String long_desc = new String(new char[Functions.desc_length + 5]).replace('\0', 'd');
        seed_group("c5", "mine", long_desc, "device_a");
        seed_group("c5", "theirs", "short", "device_b");
        seed_group("other class", "elsewhere", "", "device_a");
        groups_activity groups = open_groups("c5");

        assertEquals(2, groups.groups_lv_groups.getCount());
        View mine = row(groups.groups_lv_groups, 0), theirs = row(groups.groups_lv_groups, 1);
        assertEquals("mine", text(mine, R.id.item_group_tv_gr_tilte));
        assertEquals(long_desc.substring(0, Functions.desc_length) + "...", text(mine, R.id.item_group_tv_gr_desc));
        assertEquals("short", text(theirs, R.id.item_group_tv_gr_desc));
        assertEquals(groups.getResources().getColor(android.R.color.holo_orange_light), background(mine, R.id.item_group_tv_gr_tilte));
        assertEquals(groups.getResources().getColor(android.R.color.white), background(theirs, R.id.item_group_tv_gr_tilte));
        assertEquals("file:///icons/mine.png", groups.al_gr_icon.get(0));
        assertEquals(groups.al_gr_by.get(0), Functions.the_user_id);
    }

    @Test
    public void control_panel_opens_after_3_title_and_5_icon_taps_and_refreshes() throws Exception {
        groups_activity groups = open_groups("c6");
        for (int i = 0; i < 3; i++) groups.groups_tv_title.performClick();
        for (int i = 0; i < 4; i++) groups.groups_iv_icon.performClick();
        assertEquals(View.GONE, groups.groups_ll_control.getVisibility());
        groups.groups_iv_icon.performClick();
        assertEquals(View.VISIBLE, groups.groups_ll_control.getVisibility());

        seed_group("c6", "late", "", "device_b");
        assertEquals(0, groups.groups_lv_groups.getCount());
        groups.groups_btn_refresh.performClick();
        settle();
        assertEquals(1, groups.groups_lv_groups.getCount());
    }

    @Test
    public void add_group_looks_up_the_pasted_link_and_lists_it_owned() throws Exception {
        String link = page("pasted group");
        groups_activity groups = open_groups("c7");
        open_control_panel(groups);
        groups.groups_btn_add_group.performClick();
        Dialog link_dialog = ShadowDialog.getLatestDialog();
        clipboard().setText(link);
        link_dialog.findViewById(R.id.dlg_add_group_btn_paste).performClick();
        assertEquals(link, text(link_dialog, R.id.dlg_add_group_ed_gr_link));
        link_dialog.findViewById(R.id.dlg_add_group_btn_ok).performClick();
        settle();

        Dialog new_group = ShadowDialog.getLatestDialog();
        assertEquals("pasted group", text(new_group, R.id.dlg_new_group_et_gr_title));
        ((EditText) new_group.findViewById(R.id.dlg_new_group_et_dr_desc)).setText("night shift");
        new_group.findViewById(R.id.dlg_new_group_btn_ok).performClick();
        settle();

        assertEquals(1, groups.groups_lv_groups.getCount());
        View row = row(groups.groups_lv_groups, 0);
        assertEquals("pasted group", text(row, R.id.item_group_tv_gr_tilte));
        assertEquals("night shift", text(row, R.id.item_group_tv_gr_desc));
        assertEquals(link, groups.al_gr_link.get(0));
        assertEquals("1", groups.al_is_owner.get(0));
    }

    @Test
    public void group_profile_copies_the_link_and_joins_it() throws Exception {
        String link = seed_group("c8", "profiled", "about us", "device_a");
        groups_activity groups = open_groups("c8");
        Dialog profile = open_profile(groups, 0);
        assertEquals("profiled", text(profile, R.id.dlg_group_profile_tv_gr_title));
        assertEquals("about us", text(profile, R.id.dlg_group_profile_tv_desc));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.dlg_group_profile_tv_desc).getVisibility());

        profile.findViewById(R.id.dlg_group_profile_tv_gr_link).performClick();
        assertEquals(link, clipboard().getText().toString());
        assertEquals("link copied to clipboard", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.dlg_group_profile_btn_join).performClick();
        Intent join = shadowOf(groups).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        assertEquals(Uri.parse(link), join.getData());
    }

    @Test
    public void delete_own_group_removes_it_from_the_list() throws Exception {
        seed_group("c9", "to delete", "", "device_a");
        groups_activity groups = open_groups("c9");
        Dialog profile = open_profile(groups, 0);
        profile.findViewById(R.id.dlg_group_profile_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, groups.groups_lv_groups.getCount());
    }

    @Test
    public void long_press_on_own_description_changes_it() throws Exception {
        seed_group("c10", "described", "old text", "device_a");
        groups_activity groups = open_groups("c10");
        open_profile(groups, 0).findViewById(R.id.dlg_group_profile_tv_desc).performLongClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("new text");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("new text", text(row(groups.groups_lv_groups, 0), R.id.item_group_tv_gr_desc));
    }

    @Test
    public void edit_mode_shows_order_and_edit_button_on_each_row() throws Exception {
        seed_group("c11", "ordered", "row text", "device_a");
        groups_activity groups = open_groups("c11");
        open_control_panel(groups);
        assertEquals(View.GONE, row(groups.groups_lv_groups, 0).findViewById(R.id.item_group_ll_edit_btn).getVisibility());

        groups.groups_btn_edit.performClick();
        View row = row(groups.groups_lv_groups, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_group_ll_edit_btn).getVisibility());
        assertEquals("order= " + groups.al_gr_index.get(0), text(row, R.id.item_group_tv_edit_group_index));
        row.findViewById(R.id.item_group_btn_edit_group_info).performClick();
        assertEquals("row text", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());

        groups.groups_btn_edit.performClick();
        assertEquals(View.GONE, row(groups.groups_lv_groups, 0).findViewById(R.id.item_group_ll_edit_btn).getVisibility());
    }

    // ---- jobs 12-13: classes

    @Test
    public void classes_list_refreshes_and_opens_a_class() {
        group_classes classes = Robolectric.buildActivity(group_classes.class).setup().get();
        settle();
        int first = classes.al_gr_class_id.indexOf("1");
        View row = row(classes.group_classes_lv_gr_class, first);
        assertEquals("\u0645\u0645\u0631\u0636\u064a\u0646", text(row, R.id.item_gr_class_tv_gr_class_caption));
        assertEquals("groups for nurses", text(row, R.id.item_gr_class_tv_gr_class_desc));

        post_class("c12", "new class", "99");
        classes.group_classes_btn_refresh.performClick();
        settle();
        assertTrue(classes.al_gr_class_id.contains("c12"));

        ListView list = classes.group_classes_lv_gr_class;
        list.performItemClick(row(list, first), first, first);
        Intent started = shadowOf(classes).getNextStartedActivity();
        assertEquals(groups_activity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("gr_class_id"));
    }

    @Test
    public void edit_class_sends_the_change_and_save_shows_all_as_json() throws Exception {
        post_class("c13", "old caption", "13");
        group_classes classes = Robolectric.buildActivity(group_classes.class).setup().get();
        settle();
        classes.group_classes_btn_edit.performClick();
        assertEquals(View.VISIBLE, classes.group_classes_btn_save.getVisibility());
        int position = classes.al_gr_class_id.indexOf("c13");
        View row = row(classes.group_classes_lv_gr_class, position);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_gr_class_ll_edit_btn).getVisibility());

        row.findViewById(R.id.item_gr_class_btn_edit_gr_class_info).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.dlg_edit_gr_class_et_gr_caption)).setText("new caption");
        ((EditText) edit.findViewById(R.id.dlg_edit_gr_class_et_gr_desc)).setText("new desc");
        edit.findViewById(R.id.dlg_edit_gr_class_btn_ok).performClick();
        settle();
        position = classes.al_gr_class_id.indexOf("c13");
        row = row(classes.group_classes_lv_gr_class, position);
        assertEquals("new caption", text(row, R.id.item_gr_class_tv_gr_class_caption));
        assertEquals("new desc", text(row, R.id.item_gr_class_tv_gr_class_desc));

        classes.group_classes_btn_save.performClick();
        JSONObject saved = new JSONArray(ShadowToast.getTextOfLatestToast()).getJSONObject(position);
        assertEquals("c13", saved.getString("gr_class_id"));
        assertEquals("en c13", saved.getString("gr_class_caption_en"));
        assertEquals("1", saved.getString("gr_class_active"));
        assertEquals("new caption", saved.getString("gr_class_caption_ar"));
    }

    // ---- rules and error paths the jobs rest on

    @Test
    public void a_reply_not_ok_or_none_leaves_the_lists_as_they_were() throws Exception {
        seed_group("ce", "kept", "", "device_a");
        groups_activity groups = open_groups("ce");
        open_control_panel(groups);
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"q_result\":\"0\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        Functions.php_processer_path = "http://localhost:" + refusing.getAddress().getPort() + "/";
        groups.groups_btn_refresh.performClick();
        settle();
        assertEquals("kept", text(row(groups.groups_lv_groups, 0), R.id.item_group_tv_gr_tilte));

        refusing.stop(0);   // the service is down: no reply at all
        groups.groups_btn_refresh.performClick();
        settle();
        assertEquals(1, groups.groups_lv_groups.getCount());
        group_classes classes = Robolectric.buildActivity(group_classes.class).setup().get();
        settle();
        assertEquals(0, classes.group_classes_lv_gr_class.getCount());
    }

    @Test
    public void unreadable_link_still_opens_new_group_dialog_with_empty_title() throws Exception {
        groups_activity groups = open_groups("c7e");
        open_control_panel(groups);
        groups.groups_btn_add_group.performClick();
        Dialog link_dialog = ShadowDialog.getLatestDialog();
        ((EditText) link_dialog.findViewById(R.id.dlg_add_group_ed_gr_link)).setText(new File(pages.getRoot(), "none.html").toURI().toString());
        link_dialog.findViewById(R.id.dlg_add_group_btn_ok).performClick();
        settle();
        Dialog new_group = ShadowDialog.getLatestDialog();
        assertTrue(new_group.isShowing());
        assertEquals("", text(new_group, R.id.dlg_new_group_et_gr_title));
    }

    @Test
    public void group_not_owned_shows_no_delete_and_empty_description_is_hidden() throws Exception {
        seed_group("cn", "not mine", "", "device_b");
        Dialog profile = open_profile(open_groups("cn"), 0);
        assertEquals(View.GONE, profile.findViewById(R.id.dlg_group_profile_btn_delete).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.dlg_group_profile_tv_desc).getVisibility());
    }

    @Test
    public void control_panel_stays_hidden_after_a_fourth_title_tap() {
        groups_activity groups = open_groups("cp");
        for (int i = 0; i < 4; i++) groups.groups_tv_title.performClick();
        for (int i = 0; i < 5; i++) groups.groups_iv_icon.performClick();
        assertEquals(View.GONE, groups.groups_ll_control.getVisibility());
    }

    // ---- helpers

    static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static groups_activity open_groups(String gr_class_id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), groups_activity.class).putExtra("gr_class_id", gr_class_id);
        groups_activity groups = Robolectric.buildActivity(groups_activity.class, intent).setup().get();
        settle();
        return groups;
    }

    static void open_control_panel(groups_activity groups) {
        for (int i = 0; i < 3; i++) groups.groups_tv_title.performClick();
        for (int i = 0; i < 5; i++) groups.groups_iv_icon.performClick();
    }

    static Dialog open_profile(groups_activity groups, int position) {
        ListView list = groups.groups_lv_groups;
        list.performItemClick(row(list, position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static int background(View root, int id) {
        return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
    }

    static ClipboardManager clipboard() {
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    static void assert_chooser(Intent chooser, String title, String text) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A page with the og tags that the service reads, as a file: link. */
    String page(String title) throws Exception {
        File file = pages.newFile();
        Files.write(file.toPath(), ("<html><head><meta property=\"og:title\" content=\"" + title
                + "\"><meta property=\"og:image\" content=\"file:///icons/" + title + ".png\"></head></html>").getBytes("UTF-8"));
        return file.toURI().toString();
    }

    String seed_group(String gr_class_id, String title, String desc, String device) throws Exception {
        String link = page(title);
        post("req", "add_modify_group", "gr_class_id", gr_class_id, "gr_link", link, "gr_desc", desc, "user_dev_id", device);
        return link;
    }

    static void post_class(String gr_class_id, String caption, String index) {
        post("req", "add_modify_group_class", "gr_class_id", gr_class_id, "gr_class_caption_en", "en " + gr_class_id,
                "gr_class_desc", "", "gr_class_caption_ar", caption, "gr_class_icon", "", "gr_class_active", "1", "gr_class_index", index);
    }

    static void post(String... fields) {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) params.put(fields[i], fields[i + 1]);
        new WebRequest().makeWebServiceCall(stand_in_path, 2, params);
    }
}
