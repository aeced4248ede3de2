/*
 * Edits the signed-in user's profile, starting from UserFragment.userInfoBean. On save, only the
 * fields that differ from the loaded values are sent. If a new avatar was picked from the gallery,
 * the image is uploaded first and the returned URL is sent with the other changes. On success the
 * activity tells UserFragment to reload user info through its static handler and then closes.
 */
package com.torroro.shadow.view.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.torroro.shadow.GlideApp;
import com.torroro.shadow.R;
import com.torroro.shadow.bean.HttpBean;
import com.torroro.shadow.util.MyLog;
import com.torroro.shadow.util.MyToast;
import com.torroro.shadow.util.MyUtil;
import com.torroro.shadow.util.RetrofitHTTP;
import com.torroro.shadow.view.main.ChangePWDialog;
import com.torroro.shadow.view.main.LogoutDialog;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Random;

import io.reactivex.rxjava3.core.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserInfoActivity extends AppCompatActivity {

    private final ChangePWDialog changePWDialog = new ChangePWDialog();
    private final LogoutDialog logoutDialog = new LogoutDialog();
    public static String phone;
    /**
     * Kept as Object because that is what the bean returns; both can be null when the user has not
     * set them.
     */
    private Object aliName,aliAccount;
    private String name;
    private ImageView img_avatar;
    /**
     * Set only by the gallery result; a non-null value makes save go through upFile before
     * changUserInfo.
     */
    private Uri uri;
    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the Activity Result API requires. A picked image is previewed right away but is uploaded
     * only on save.
     */
    private final ActivityResultLauncher<Intent> launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),result -> {
        if (result.getResultCode() == Activity.RESULT_OK){
            Intent intent = result.getData();
            if (intent!=null){
                uri = intent.getData();
                GlideApp.with(UserInfoActivity.this).load(uri).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(img_avatar);
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        img_avatar = findViewById(R.id.userInfo_img_avatar);
        EditText et_name = findViewById(R.id.userInfo_et_name);
        TextView tv_phone = findViewById(R.id.userInfo_tv_phone);
        EditText et_aliName = findViewById(R.id.userInfo_et_alipayName);
        EditText et_aliAccount = findViewById(R.id.userInfo_et_alipayAccount);
        RxPermissions rxPermissions = new RxPermissions(UserInfoActivity.this);

        // Needs UserFragment.userInfoBean to be loaded; UserFragment's intentActivity opens this
        // screen only once it is non-null.
        name = UserFragment.userInfoBean.getNickname();
        phone = UserFragment.userInfoBean.getMobilePhone();
        aliName = UserFragment.userInfoBean.getRealName();
        aliAccount = UserFragment.userInfoBean.getAliAccount();
        Object avatarUrl = UserFragment.userInfoBean.getAvatarUrl();

        et_name.setText(name);
        tv_phone.setText(phone);
        if (aliName !=null) et_aliName.setText(aliName.toString());
        if (aliAccount !=null) et_aliAccount.setText(aliAccount.toString());
        if (avatarUrl !=null) GlideApp.with(this).load(avatarUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(img_avatar);

        img_avatar.setOnClickListener(v -> {
            // Without the permission, the tap only asks for it and logs the answer, so the user
            // must tap again to open the gallery.
            boolean isGranted = rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isGranted){
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                launcher.launch(intent);
            }else {
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(aBoolean -> MyLog.e("获取权限："+aBoolean)).isDisposed();
            }
        });
        findViewById(R.id.userInfo_tv_changePw).setOnClickListener(v -> {
            if (!changePWDialog.isAdded()){
                changePWDialog.show(getSupportFragmentManager(), "changePWDialog");
            }
        });
        findViewById(R.id.userInfo_tv_logout).setOnClickListener(v -> {
            if (!logoutDialog.isAdded()){
                logoutDialog.show(getSupportFragmentManager(), "logoutDialog");
            }
        });
        findViewById(R.id.userInfo_bt_save).setOnClickListener(v -> {
            String changName = et_name.getText().toString();
            String changAliName = et_aliName.getText().toString();
            String changAliAccount = et_aliAccount.getText().toString();
            // A field equal to its loaded value becomes null so changUserInfo leaves it out. The
            // Alipay fields are compared against an Object; when that value is null, even an empty
            // field counts as changed, so an untouched empty realName is sent as "".
            if (changName.equals(name)) changName = null;
            if (changAliName.equals(aliName)) changAliName = null;
            if (changAliAccount.equals(aliAccount)) changAliAccount = null;
            if (uri != null) upFile(uri,changName,changAliName,changAliAccount);
            else changUserInfo(null,changName,changAliName,changAliAccount);
        });
        findViewById(R.id.userInfo_ib_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        uri = null;
    }

    public void upFile(Uri changUri,@Nullable String changName,@Nullable String changAliName,@Nullable String changAliAccount){
        byte[] bytes= null;
        try (FileInputStream fileInputStream = new FileInputStream(this.getContentResolver().openFileDescriptor(changUri,"r").getFileDescriptor())) {
            // The stream is read to its end, as a pipe or a remote provider may not know its size.
            // If opening or reading fails, bytes stays null, the user is told and nothing is sent.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int length; (length = fileInputStream.read(buffer)) != -1; ) outputStream.write(buffer, 0, length);
            bytes = outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            MyToast.t(this, "头像读取失败，请重新选择");
        }
        if (bytes!=null){
            // Gives a four-digit number from 1000 to 9999, added after the current milliseconds to
            // make the upload file name, e.g. backlight<millis>4821.jpg.
            int num = new Random().nextInt(9000)+1000;
            // The part's media type is the one the content resolver reports for the picked URI;
            // the ".jpg" name does not change it.
            MultipartBody.Part part= MultipartBody.Part.createFormData("file","backlight"+System.currentTimeMillis()+num+".jpg",RequestBody.create(bytes,MediaType.parse(this.getContentResolver().getType(changUri))));
            Observable<HttpBean> observable = RetrofitHTTP.createObservable(this,RetrofitHTTP.retrofitAPI.upFile(part));
            observable.subscribe(upFileBean -> {
                // Code "0" counts as success, and data holds the uploaded avatar's URL, which is
                // passed on with the other changes.
                if (upFileBean.getCode().equals("0")){
                    MyLog.e("Up File -> SUCCESS");
                    String avatarUrl = upFileBean.getData().toString();
                    changUserInfo(avatarUrl,changName,changAliName,changAliAccount);
                }else MyToast.t(this,upFileBean.getMessage());
            }).isDisposed();
        }
    }

    /**
     * Puts only the non-null arguments in the map, so unchanged fields are left out. If nothing
     * changed, an empty map is sent.
     */
    private void changUserInfo(@Nullable String changAvatarUrl,@Nullable String changName,@Nullable String changAliName,@Nullable String changAliAccount){
        HashMap<String,String> hashMap = new HashMap<>();
        if (changAvatarUrl!= null) hashMap.put("avatarUrl",changAvatarUrl);
        if (changName!= null) hashMap.put("nickname",changName);
        if (changAliName != null) hashMap.put("realName",changAliName);
        if (changAliAccount != null) hashMap.put("aliAccount",changAliAccount);
        RequestBody requestBody = RetrofitHTTP.createRequestBody(hashMap);
        Observable<HttpBean> observable = RetrofitHTTP.createObservable(this,RetrofitHTTP.retrofitAPI.changUserInfo(MyUtil.token,MyUtil.userID,requestBody));
        observable.subscribe(httpBean -> {
            if (httpBean.getCode().equals("0")){
                MyLog.e("Chang UserInfo -> SUCCESS");
                // Message 0 makes UserFragment request user info again so its nickname and avatar
                // match; finish runs only on success, so on failure the user stays here with the
                // server message.
                UserFragment.handler.sendMessage(UserFragment.handler.obtainMessage(0));
                finish();
            }else MyToast.t(this,httpBean.getMessage());
        }).isDisposed();
    }
}
