/*
 * Runs each "Me" job through its activities against CloudServer: profile, nickname, avatar,
 * contact and password change, account deletion, language, about, feedback and log out. Each is
 * checked by its toasts, the next screen started and CloudServer's records afterwards. Helpers
 * type into EditViewLayout fields, tap dialog buttons and follow navigation. Images is a one-row
 * ContentProvider acting as the gallery, filled by picked(), so PhotoActivity can get an image
 * with or without a file path. Each test starts with signIn(); the avatar test reads headPic only
 * after opening PersonalActivity.
 */
package com.VALREVIO.ChengHao;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Activity.StartActivity;
import com.VALREVIO.ChengHao.CustomView.EditViewLayout;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Account.LoginActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Device.HomeActivity;
import com.VALREVIO.ChengHao.WifiVersion.Activity.Me.*;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import stub.cloud.CloudServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "Me" screens, each job end to end against the cloud stand-in. */
public class MeTest extends CloudTestBase {

    /**
     * These fields are EditViewLayout wrappers, so the text goes to the EditText inside.
     */
    private static void type(Activity a, int id, String text) {
        ((EditViewLayout) a.findViewById(id)).editText.setText(text);
    }

    /**
     * Searches the whole window from its decor view, which takes in the title bar views as well.
     */
    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Taps a button of the dialog shown last. */
    private static void dialog(int id) {
        // settle() lets any request the button starts finish before the caller reads the result.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        settle();
    }

    private static PersonalActivity personal() {
        return open(PersonalActivity.class);
    }

    /**
     * Taps a personal menu row by position (0 profile, 1 language, 2 about us, 3 feedback, 4 log
     * out, as personalPageAndLogOut checks) and returns the screen it starts.
     */
    private static <T extends Activity> T menu(PersonalActivity p, int row, Class<T> type) {
        ((ListView) p.findViewById(R.id.me_list_view)).performItemClick(null, row, row);
        return next(p, type);
    }

    /**
     * Resolves a string in another locale through a separate configuration context, leaving the
     * application's configuration as it is, so expectations stay the same whatever language the
     * app switched to.
     */
    private static String in(String lang, int id) {
        Context app = RuntimeEnvironment.getApplication();
        Configuration c = new Configuration(app.getResources().getConfiguration());
        c.setLocale(new Locale(lang));
        return app.createConfigurationContext(c).getString(id);
    }

    /**
     * Signs in as the PHONE account with the given password.
     */
    private static void login(LoginActivity login, String password) {
        type(login, R.id.user_account, PHONE);
        type(login, R.id.user_password, password);
        click(login, R.id.login_button);
    }

    @Test
    public void personalPageAndLogOut() {
        signIn();
        // Storing a token first lets the log-out check show the entry is removed, not merely
        // absent.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserData", 0).edit().putString("authorization", "t").commit();
        HomeActivity home = open(HomeActivity.class);
        click(home, R.id.title_right_button);
        PersonalActivity p = next(home, PersonalActivity.class);
        assertEquals("alice", text(p, R.id.text_nick_name));
        ListView list = p.findViewById(R.id.me_list_view);
        int[] texts = {R.string.profile, R.string.change_language, R.string.about_us, R.string.feedback, R.string.log_out};
        int[] icons = {R.drawable.profile, R.drawable.change, R.drawable.about_us, R.drawable.feedback, R.drawable.login_out};
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(p.getString(texts[i]), text(row, R.id.text_me));
            ImageView icon = row.findViewById(R.id.image_view_me);
            // Icons are compared by the resource id their drawable was created from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Row 4 logs out: it opens LoginActivity and removes authorization from UserData.
        menu(p, 4, LoginActivity.class);
        assertFalse(p.getSharedPreferences("UserData", 0).contains("authorization"));
    }

    @Test
    public void profileAndNickname() {
        signIn();
        personal();
        MeInfoActivity info = open(MeInfoActivity.class);
        assertEquals(PHONE, text(info.findViewById(R.id.view_mobile), R.id.text_view));
        assertEquals(View.GONE, info.findViewById(R.id.view_email).getVisibility());
        info.findViewById(R.id.view_nick_name).performClick();
        NicknameActivity nick = next(info, NicknameActivity.class);
        ((TextView) nick.findViewById(R.id.edit_nickname)).setText("");
        // An empty nickname is refused with a toast; a filled one is saved at CloudServer, closes
        // the screen and shows on a freshly opened profile.
        click(nick, R.id.button_confirm);
        assertEquals(nick.getString(R.string.input_nickname), toast());
        ((TextView) nick.findViewById(R.id.edit_nickname)).setText("Bob");
        click(nick, R.id.button_confirm);
        assertTrue(nick.isFinishing());
        assertEquals("Bob", CloudServer.user(ACCOUNT).getString("nickname"));
        assertEquals("Bob", text(open(MeInfoActivity.class).findViewById(R.id.view_nick_name), R.id.text_view));
    }

    /** The gallery: one image, given with its file path or (scoped storage) with none. */
    public static class Images extends ContentProvider {
        /**
         * Set by picked() before each use; static, so the provider instance Robolectric creates
         * reads the same file.
         */
        static File file;
        /**
         * Shared by every query; avatar() switches it to false for its second upload.
         */
        static boolean withPath = true;
        public boolean onCreate() { return true; }
        /**
         * Every query gets the same single row in the _data column, whatever the uri or arguments.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{withPath ? file.getPath() : null});
            return c;
        }
        public String getType(Uri u) { return "image/png"; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatar() throws Exception {
        signIn();
        personal();
        PhotoActivity photo = open(PhotoActivity.class);
        // Saving before anything is picked just closes the screen and uploads nothing.
        click(photo, R.id.title_right_button);
        assertTrue(photo.isFinishing());
        assertNull(CloudServer.user(ACCOUNT).get("avatar"));

        byte[] image = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        photo = picked(image);
        click(photo, R.id.title_right_button);
        String path = CloudServer.user(ACCOUNT).getString("avatar");
        assertEquals("upload/" + CloudServer.user(ACCOUNT).get("id") + "_" + Images.file.getName(), path);
        personal();
        assertEquals(NetworkManager.MAIN_HOST() + "/" + path, UserInfoModel.getInstance().headPic);
        try (InputStream served = new URL(UserInfoModel.getInstance().headPic).openStream()) {
            assertArrayEquals(image, served.readAllBytes());
        }
        // An image that comes without a file path is uploaded from its content.
        Images.withPath = false;
        // With no path in the cursor, the bytes come from the stream registered for the uri in
        // picked(), and the served picture is the new one.
        click(picked(new byte[]{(byte) 0x89, 'P', 'N', 'G', 4}), R.id.title_right_button);
        try (InputStream served = new URL(UserInfoModel.getInstance().headPic).openStream()) {
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', 4}, served.readAllBytes());
        }
        // Another user without an avatar signs in: no picture of the first is left.
        CloudServer.addUser(AREA + "13900000000", "bob", PASSWORD);
        // Signs in as the new user by setting the token directly; the reloaded headPic must be
        // empty, not the first user's picture.
        UserInfoModel.getInstance().authorization = CloudServer.login(AREA + "13900000000");
        personal();
        assertEquals("", UserInfoModel.getInstance().headPic);
    }

    /** PhotoActivity with the gallery's image (these bytes) picked. */
    private static PhotoActivity picked(byte[] image) throws Exception {
        // A new temp file per call gives each upload its own file name.
        Images.file = File.createTempFile("avatar", ".png");
        Files.write(Images.file.toPath(), image);
        // The provider answers the _data query and the registered supplier answers stream reads of
        // the same uri, covering both ways an upload can read the image.
        Robolectric.setupContentProvider(Images.class, "me.images");
        Uri uri = Uri.parse("content://me.images/1");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(image));
        PhotoActivity photo = open(PhotoActivity.class);
        click(photo, R.id.button_select_photo);
        Intent pick = shadowOf(photo).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick intent is answered as the gallery would, with RESULT_OK and the content uri as
        // data.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        return photo;
    }

    @Test
    public void networkFailuresAreShown() throws Exception {
        signIn();
        ChangeContactActivity change = open(ChangeContactActivity.class);
        PhotoActivity photo = picked(new byte[]{1});
        // With CloudServer stopped both requests fail: the SMS button must be clickable again with
        // the failed toast, and the photo screen must leave its loading state and stay open.
        CloudServer.stop();
        type(change, R.id.edit_phone, "new@example.com");
        click(change, R.id.button_sms);
        assertTrue(change.findViewById(R.id.button_sms).isClickable());
        assertEquals(change.getString(R.string.failed), toast());
        click(photo, R.id.title_right_button);
        assertFalse(loading(photo));
        assertFalse(photo.isFinishing());
    }

    @Test
    public void repliesToScreensAlreadyLeft() {
        signIn();
        ActivityController<PersonalActivity> personal;
        ActivityController<ChangeContactActivity> change;
        // The cloud answers only once both screens are gone.
        synchronized (CloudServer.class) {
            personal = Robolectric.buildActivity(PersonalActivity.class).setup();
            change = Robolectric.buildActivity(ChangeContactActivity.class).setup();
            type(change.get(), R.id.edit_phone, "new@example.com");
            change.get().findViewById(R.id.button_sms).performClick();
            // Both screens are destroyed before any answer arrives; the late replies must not
            // crash and must leave the nickname alice.
            personal.pause().stop().destroy();
            change.pause().stop().destroy();
        }
        settle();
        assertEquals("alice", UserInfoModel.getInstance().nickName);
    }

    @Test
    public void changePhone() {
        signIn();
        CloudServer.addUser(AREA + "13900000000", "carol", PASSWORD);
        UserInfoModel.getInstance().mobile = PHONE;
        MeInfoActivity info = open(MeInfoActivity.class);
        info.findViewById(R.id.view_mobile).performClick();
        ChangeContactActivity change = next(info, ChangeContactActivity.class);
        type(change, R.id.edit_phone, "13900000000");
        click(change, R.id.button_sms);
        dialog(R.id.verify_confirm);
        // A number that is already registered gets CloudServer's message and the SMS button stays
        // usable; a free number disables it once the verify dialog is confirmed.
        assertEquals("This account is already registered", toast());
        assertTrue(change.findViewById(R.id.button_sms).isClickable());
        type(change, R.id.edit_phone, "13700000000");
        click(change, R.id.button_sms);
        dialog(R.id.verify_confirm);
        assertFalse(change.findViewById(R.id.button_sms).isClickable());
        // The code is read from CloudServer, as the user would receive it by SMS.
        type(change, R.id.edit_code, CloudServer.code(AREA + "13700000000"));
        click(change, R.id.button_submit);
        next(change, LoginActivity.class);
        // After the change the record is found under the new number with the same username, and
        // the app returns to LoginActivity.
        assertEquals("alice", CloudServer.user(AREA + "13700000000").getString("username"));
    }

    @Test
    public void loginPassword() {
        signIn();
        LoginPasswordActivity pw = next(open(MeInfoActivity.class), LoginPasswordActivity.class, R.id.view_password);
        // Each row holds old, new and confirm passwords; says holds the toast for the same row:
        // too short, new equal to old, confirmation differing, and CloudServer's answer to a wrong
        // old password.
        String[][] tries = {{PASSWORD, "12345", "12345"}, {PASSWORD, PASSWORD, PASSWORD},
                {PASSWORD, "newpass1", "newpass2"}, {"wrongpw", "newpass1", "newpass1"}};
        String[] says = {pw.getString(R.string.password_limit), pw.getString(R.string.password_not_same),
                pw.getString(R.string.notSame), "The old password is wrong"};
        for (int i = 0; i < tries.length; i++) {
            type(pw, R.id.edit_password, tries[i][0]);
            type(pw, R.id.edit_new_password, tries[i][1]);
            type(pw, R.id.edit_confirm_password, tries[i][2]);
            click(pw, R.id.button_submit);
            assertEquals(says[i], toast());
        }
        // Only the old password is retyped; the new and confirm fields still hold newpass1 from
        // the last try, so this submit succeeds.
        type(pw, R.id.edit_password, PASSWORD);
        click(pw, R.id.button_submit);
        LoginActivity login = next(pw, LoginActivity.class);
        // Afterwards the old password is refused and newpass1 signs in.
        login(login, PASSWORD);
        assertEquals("Wrong account or password", toast());
        login(login, "newpass1");
        next(login, HomeActivity.class);
    }

    /**
     * Taps a view of from and returns the activity that tap started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type, int tap) {
        from.findViewById(tap).performClick();
        return next(from, type);
    }

    @Test
    public void deleteAccount() {
        signIn();
        MeInfoActivity info = open(MeInfoActivity.class);
        click(info, R.id.button_log_off);
        // After confirming, the user record is gone and the same credentials are refused.
        dialog(R.id.message_confirm);
        LoginActivity login = next(info, LoginActivity.class);
        assertNull(CloudServer.user(ACCOUNT));
        login(login, PASSWORD);
        assertEquals("Wrong account or password", toast());
    }

    @Test
    public void language() {
        signIn();
        LanguageActivity lang = menu(personal(), 1, LanguageActivity.class);
        ListView list = lang.findViewById(R.id.list_view_language);
        assertEquals("Français", text(list.getAdapter().getView(2, null, list), R.id.text_language));
        // Position 2 is French; choosing it and confirming stores "fr" under language in appData
        // and restarts at LoginActivity.
        list.performItemClick(null, 2, 2);
        dialog(R.id.message_confirm);
        assertEquals("fr", lang.getSharedPreferences("appData", 0).getString("language", ""));
        LoginActivity login = next(lang, LoginActivity.class);
        // The button must read the French string and differ from the English one, so a screen left
        // in English fails.
        assertEquals(in("fr", R.string.login), text(login, R.id.login_button));
        assertNotEquals(in("en", R.string.login), text(login, R.id.login_button));

        // StartActivity's title icon opens the same language list; position 3 and confirm return
        // to StartActivity with version 0 and German titles.
        StartActivity start = open(StartActivity.class);
        click(start, R.id.title_right_image);
        lang = next(start, LanguageActivity.class);
        lang.<ListView>findViewById(R.id.list_view_language).performItemClick(null, 3, 3);
        dialog(R.id.message_confirm);
        start = next(lang, StartActivity.class);
        assertEquals(0, Global.getInstance().version);
        assertEquals(in("de", R.string.select_version), text(start, R.id.title_text));
    }

    @Test
    public void aboutUsAndPolicy() {
        signIn();
        AboutUsActivity about = menu(personal(), 2, AboutUsActivity.class);
        assertEquals("1.0.3", text(about.findViewById(R.id.view_update), R.id.text_view));
        PolicyActivity policy = next(about, PolicyActivity.class, R.id.view_policy);
        // The policy URL follows the stored language: ending _1_2.html here, _1_1.html once "zh"
        // is stored.
        String en = shadowOf(policy.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl();
        about.getSharedPreferences("appData", 0).edit().putString("language", "zh").commit();
        policy = open(PolicyActivity.class);
        String zh = shadowOf(policy.<WebView>findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(en.endsWith("_1_2.html") && zh.endsWith("_1_1.html"));
    }

    @Test
    public void feedback() {
        signIn();
        FeedbackActivity feedback = menu(personal(), 3, FeedbackActivity.class);
        // An empty submit is refused with a toast; a filled one is stored at CloudServer as the
        // only feedback entry and closes the screen.
        click(feedback, R.id.button_feedback_submit);
        assertEquals(feedback.getString(R.string.input_feedback), toast());
        feedback.<TextView>findViewById(R.id.edit_feedback).setText("Nice smell");
        click(feedback, R.id.button_feedback_submit);
        assertEquals(Arrays.asList("Nice smell"), CloudServer.feedback());
        assertTrue(feedback.isFinishing());
    }
}
