/*
 * Sends a typed feedback text to the cloud's feedback call with the shared header map, and leaves
 * the screen when the answer's code is 200. onCreate binds the text field and the submit button.
 * onClick refuses empty text before it builds a Body. The callback field handles the answer on the
 * main thread, through the executor NetworkManager installs. A code other than 200 shows the
 * server's message, and a transport failure shows the failed string.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends a feedback text to the server and goes back once it is accepted.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText feedbackEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        titleView.setTitleText(R.string.feedback);
        feedbackEdit = findViewById(R.id.edit_feedback);
        findViewById(R.id.button_feedback_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = feedbackEdit.getText().toString();
        // Only the empty string is refused, so text made only of spaces is still sent.
        if (content.isEmpty()) {
            Toast.makeText(this, R.string.input_feedback, Toast.LENGTH_LONG).show();
        } else {
            Body body = new Body();
            body.add("content", content);
            // requestApi is assigned by NetworkManager.initRequest, which must have run before
            // this click.
            NetworkManager.getInstance().requestApi.feedback(body, Body.headerObject()).enqueue(callback);
        }
    }

    /**
     * The callback is created with the activity, and every submit reuses it.
     */
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // Retrofit leaves body() null for a status outside 2xx, so such an answer shows
            // nothing and keeps the user on this screen.
            if (response.body() != null) {
                if (response.body().code == 200) {
                    leftButtonClick();
                } else {
                    Toast.makeText(FeedbackActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            Toast.makeText(FeedbackActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
        }
    };
}
