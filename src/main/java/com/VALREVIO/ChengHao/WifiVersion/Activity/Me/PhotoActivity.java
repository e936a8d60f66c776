/*
 * Lets the user pick a new avatar from the gallery, preview it and submit it through two chained
 * requests that share one callback. On submit, the chosen URI is resolved to a file and uploaded
 * as a multipart "file" part. The upload response, recognised by a URL ending in "upload", gives
 * the stored path, which is kept in avatar and sent with updatePhoto. The "update" response then
 * sets the model's headPic to MAIN_HOST() + "/" + avatar and closes the screen. Loading is shown
 * at submit and dismissed on error responses and failures.
 */
package com.VALREVIO.ChengHao.WifiVersion.Activity.Me;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.VALREVIO.ChengHao.Base.BaseActivity;
import com.VALREVIO.ChengHao.R;
import com.VALREVIO.ChengHao.WifiVersion.Model.BackDataModel;
import com.VALREVIO.ChengHao.WifiVersion.Model.UserInfoModel;
import com.VALREVIO.ChengHao.WifiVersion.Networking.Body;
import com.VALREVIO.ChengHao.WifiVersion.Networking.NetworkManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoActivity extends BaseActivity {

    // 数据模型
    // 存储获得的头像地址
    private String avatar;
    // 所选择的照片地址
    private Uri uri;

    // 控件
    private ImageView photoImageView;

    // 当view载入完成后执行的方法
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initializeAppearance();
    }

    // 初始化外观
    private void initializeAppearance() {
        // 标题
        titleView.setTitleText(R.string.photo);
        titleView.setRightButtonText(R.string.submit);

        photoImageView = findViewById(R.id.image_photo);
        // 图片
        RequestOptions options = new RequestOptions().placeholder(R.drawable.photo);
        // Previews the current avatar without circleCrop, unlike the profile screens.
        Glide.with(this).load(UserInfoModel.getInstance().headPic).apply(options).into(photoImageView);

        // 事件
        findViewById(R.id.button_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // Request code 100 is the only code onActivityResult acts on.
                startActivityForResult(intent, 100);
            }
        });
    }

    // 选择好相册的图片后的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 接收回来的数据
        if (data == null) {
            // A null data intent leaves uri and the preview as they were.
            return;
        }
        // 处理结果
        if (requestCode == 100) {
            uri = data.getData();
            // The preview only displays the chosen image; nothing is uploaded until the title
            // bar's submit button is pressed.
            Glide.with(this).load(uri).into(photoImageView);
        }
    }

    // 右按钮点击事件
    @Override
    public void rightButtonClick() {
        // 判断是否选择了图片
        if (uri != null) {
            // Loading stays visible through both requests; it is dismissed on a non-200 code or a
            // failure, and on success the screen closes through leftButtonClick.
            showLoading();

            // 选择好照片后执行的url处理
            String[] proj = { MediaStore.Images.Media.DATA };
            // Resolves the content URI to a file path through the MediaStore DATA column, so the
            // upload is built from a File. Without a path (scoped storage) the image is copied
            // into the cache first.
            Cursor result = getContentResolver().query(uri, proj, null, null, null);
            result.moveToFirst();
            // getColumnIndex returns -1 when the DATA column is missing, which gives a null path
            // and leads to the cache copy below.
            int index = result.getColumnIndex(proj[0]);
            String path = index < 0 ? null : result.getString(index);
            result.close();
            File file = path != null ? new File(path) : new File(getCacheDir(), uri.getLastPathSegment());
            if (path == null) {
                // Try-with-resources closes both the input stream and the Okio sink, and writeAll
                // copies every byte of the picked image into the cache file.
                try (InputStream in = getContentResolver().openInputStream(uri); BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                    sink.writeAll(Okio.source(in));
                } catch (IOException e) {
                    // Reuses the callback's failure path to dismiss loading and show the failed
                    // toast; onFailure never reads its call argument, so null is accepted.
                    callback.onFailure(null, e);
                    return;
                }
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The server receives the image under the form field "file", with the local file's
            // name.
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

            // 访问接口
            NetworkManager.getInstance().requestApi.uploadPhoto(part, Body.headerObject()).enqueue(callback);
        } else {
            // With no picked image, submitting just goes back.
            leftButtonClick();
        }
    }

    // 数据回调
    private final Callback<BackDataModel> callback = new Callback<BackDataModel>() {
        @Override
        public void onResponse(Call<BackDataModel> call, Response<BackDataModel> response) {
            // onResponse reads the request URL because one callback serves both the upload and the
            // update request, and the URL ending tells which step just finished.
            String url = call.request().url().toString();
            if (response.body() != null) {
                // 200 为成功码
                if (response.body().code == 200) {
                    // For example, if the upload returns "img/a.png", the update step stores
                    // MAIN_HOST() + "/img/a.png" as headPic.
                    if (url.endsWith("upload")) { // 上传头像
                        // 保存返回的地址
                        avatar = (String) response.body().data;

                        // 修改个人信息的头像
                        Body body = new Body();
                        body.add("avatar", avatar);
                        // The second request goes through this same callback, so its answer
                        // arrives in the "update" branch.
                        NetworkManager.getInstance().requestApi.updatePhoto(body, Body.headerObject()).enqueue(callback);
                    } else if (url.endsWith("update")) {
                        // 保存用户数据到模型
                        UserInfoModel.getInstance().headPic = NetworkManager.MAIN_HOST() + "/" + avatar;
                        // 返回到上页面
                        leftButtonClick();
                    }
                } else {
                    // 显示错误信息
                    dismissLoading();
                    Toast.makeText(PhotoActivity.this, response.body().message, Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onFailure(Call<BackDataModel> call, Throwable t) {
            // Dismisses loading and shows the failed toast; uri is kept, so the user can press
            // submit again.
            dismissLoading();
            Toast.makeText(PhotoActivity.this, R.string.failed, Toast.LENGTH_LONG).show();
        }
    };
}
