/*
 * Holds one process-wide Retrofit client and its RequestApi proxy, which other classes reach
 * through getInstance().requestApi. The proxy exists only after initRequest has run. initRequest
 * builds the client against MAIN_HOST with a Gson converter and runs every callback on the main
 * looper, so onResponse and onFailure may touch views.
 */
package com.VALREVIO.ChengHao.WifiVersion.Networking;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkManager {
    private static NetworkManager instance;
    private Retrofit retrofit;
    public RequestApi requestApi;

    public static NetworkManager getInstance() {
        if (instance == null) {
            synchronized (NetworkManager.class) {
                instance = new NetworkManager();
            }
        }
        return instance;
    }

    /** The cloud's address: the "main.host" setting, this machine unless set otherwise. */
    public static String MAIN_HOST() {
        // The property is read on each call, so it must be set before initRequest to take effect.
        return System.getProperty("main.host", "http://localhost:8080");
    }

    /**
     * Builds the client; the answers are handed to the callbacks on the main thread.
     */
    public void initRequest() {
        final Handler handler = new Handler(Looper.getMainLooper());
        retrofit = new Retrofit.Builder()
                .baseUrl(MAIN_HOST() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable runnable) {
                        // Each callback is posted to the main Handler, so callbacks run one at a
                        // time in the order they were posted.
                        handler.post(runnable);
                    }
                })
                .build();
        requestApi = retrofit.create(RequestApi.class);
    }
}
