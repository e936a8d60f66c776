package com.VALREVIO.ChengHao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.Other.Global;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import stub.cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the cloud tests: a fresh cloud stand-in and fresh app singletons per test, and waiting
 * for the cloud's answers, which Retrofit hands to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTestBase {
    protected static final String AREA = "86";
    protected static final String PHONE = "13800000000";
    protected static final String ACCOUNT = AREA + PHONE;
    protected static final String PASSWORD = "secret1";

    @Before
    public void startCloud() throws Exception {
        try {
            CloudServer.start();
        } catch (BindException e) {
            // The port is taken (another build's tests): use a free one.
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("main.host", "http://localhost:" + socket.getLocalPort());
            }
            CloudServer.start();
        }
        CloudServer.reset();
        resetSingletons(Global.class, UserInfoModel.class);
        Global.getInstance().version = 2;
        UserInfoModel.getInstance().areaCode = AREA;
        NetworkManager.getInstance().initRequest();
    }

    /** Sets the static field "instance" of each class to null, so getInstance() makes a new one. */
    protected static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The user ACCOUNT / PASSWORD exists and is signed in, as after a login (token in UserInfoModel). */
    protected static int signIn() {
        int id = CloudServer.addUser(ACCOUNT, "alice", PASSWORD);
        UserInfoModel.getInstance().authorization = CloudServer.login(ACCOUNT);
        UserInfoModel.getInstance().sysUserId = id;
        return id;
    }

    /** Runs the main looper until no cloud call is running and nothing is left to run (10 s at most). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Dispatcher dispatcher = dispatcher();
            if ((dispatcher == null || dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0)
                    && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the cloud stand-in did not answer in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper until the condition holds (10 s at most), for work posted by other threads. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the view `id` of the activity, then settles. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Creates, starts and resumes an activity, then settles. */
    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity that `from` started last (asserting its class), then settles. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " started, got " + intent);
        }
        // Extras pass through a Parcel, as between real activities (Robolectric hands the same objects on).
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return open(type, intent);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the activity's loading dialog is up. */
    protected static boolean loading(BaseActivity activity) {
        try {
            Field field = BaseActivity.class.getDeclaredField("loadingDialog");
            field.setAccessible(true);
            Dialog dialog = (Dialog) field.get(activity);
            return dialog != null && dialog.isShowing();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Dispatcher dispatcher() {
        try {
            Field field = NetworkManager.class.getDeclaredField("retrofit");
            field.setAccessible(true);
            Retrofit retrofit = (Retrofit) field.get(NetworkManager.getInstance());
            return retrofit == null ? null : ((OkHttpClient) retrofit.callFactory()).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
