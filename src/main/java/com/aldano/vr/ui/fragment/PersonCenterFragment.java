/*
 * Shows the signed-in user's profile screen, where the user can rename themselves inline, replace
 * their avatar and open the other personal pages from ripple rows. On creation it sets up the
 * shared image picker and fetches the user from the server. initRequestUser then stores the result
 * in RT and redraws the avatar and name, and every successful edit also ends there. A rename goes
 * through the edit field's watcher and the GO key into updateUserInfo. An avatar change runs from
 * a storage permission check through the picker activity and onActivityResult to an upload, and
 * the picture URLs the upload returns are then saved with updateUserInfo.
 */
package com.aldano.vr.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.aldano.library.base.BaseFragment;
import com.aldano.library.imagepicker.ImagePicker;
import com.aldano.library.imagepicker.bean.ImageItem;
import com.aldano.library.imagepicker.loader.GlideImageLoader;
import com.aldano.library.imagepicker.ui.ImageGridActivity;
import com.aldano.library.imagepicker.view.CropImageView;
import com.aldano.library.net.StringResponseCallback;
import com.aldano.library.util.StringUtil;
import com.aldano.library.widget.RippleView;
import com.aldano.library.widget.roundimg.RoundedImageView;
import com.aldano.vr.R;
import com.aldano.vr.RT;
import com.aldano.vr.constant.AppKey;
import com.aldano.vr.server.api.API_User;
import com.aldano.vr.server.entry.HeadResult;
import com.aldano.vr.server.entry.ResponseResult;
import com.aldano.vr.server.entry.User;
import com.aldano.vr.server.entry.UserInfoResult;
import com.aldano.vr.ui.activity.CollectionActivity;
import com.aldano.vr.ui.activity.DevicesActivity;
import com.aldano.vr.ui.activity.DownloadListActivity;
import com.aldano.vr.ui.activity.HistoryActivity;
import com.aldano.vr.ui.activity.SafeCenterActivity;
import com.aldano.vr.ui.activity.SystemActivity;
import com.aldano.vr.util.BitmapLoader;
import com.aldano.vr.util.DMG;
import com.aldano.vr.util.SoftKeyboardUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Description :个人中心
 */

public class PersonCenterFragment extends BaseFragment implements View.OnClickListener, RippleView.OnRippleCompleteListener {

    private static final String TAG = "PersonCenterFragment";
    /**
     * Request code for the picker activity, checked again in onActivityResult to recognise its
     * result.
     */
    private static final int IMAGE_PICKER = 1;
    private RoundedImageView avatar;
    private View nameWrap;
    private TextView nameTxt;
    private EditText nameEdt;
    private ImageView nameImg;
    private final int MAX_NAME=7;
    /**
     * Upper bound on a name as measured by StringUtil.getTotalBytes on the trimmed text; both the
     * GO key and the text watcher enforce it.
     */
    private final int MAX_NAME_BYTE=14;
    /**
     * Cursor position saved before each change to emoji-free text; it is used to put the cursor
     * back after emoji are stripped.
     */
    private int indexName;
    /**
     * Last text seen within the byte limit, used as the value an over-long change is rolled back
     * to.
     */
    private String currentName="";
    /**
     * Set when the server sends a name over the byte limit, so the watcher leaves that name in
     * place instead of rolling it back; cleared once the text fits the limit again.
     */
    private boolean isError=false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_center, container, false);
        ((RippleView) view.findViewById(R.id.collection_user_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) view.findViewById(R.id.systemsetting_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) view.findViewById(R.id.SecurityCenter_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) view.findViewById(R.id.mydevice_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) view.findViewById(R.id.lookhistory_ripple)).setOnRippleCompleteListener(this);
        ((RippleView) view.findViewById(R.id.download_user_ripple)).setOnRippleCompleteListener(this);

        // Tapping the avatar starts the storage permission check that leads to the picker.
        avatar = (RoundedImageView) view.findViewById(R.id.avatar_user);
        avatar.setOnClickListener(this);
        nameWrap = view.findViewById(R.id.name);
        nameTxt = (TextView) view.findViewById(R.id.name_user);
        nameEdt = (EditText) view.findViewById(R.id.name_inpu);
        nameImg = (ImageView) view.findViewById(R.id.name_edit);
        // Both the name label and the edit icon toggle between showing and editing the name.
        nameTxt.setOnClickListener(this);
        nameImg.setOnClickListener(this);

        nameEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // GO submits the name. Empty or whitespace-only text is ignored silently,
                // over-long text only shows a toast, and anything else is sent with null picture
                // fields so only the name changes. The key is consumed in every GO case, while
                // other actions fall through to default handling.
                if(actionId==EditorInfo.IME_ACTION_GO) {
                    if(!TextUtils.isEmpty(nameEdt.getText().toString().trim())){
                        if(StringUtil.getTotalBytes(nameEdt.getText().toString().trim())>MAX_NAME_BYTE){
                            DMG.showToast(RT.getString(R.string.txt_info_name));
                        }else {
                            updateUserInfo(nameEdt.getText().toString().trim(),null,null);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        nameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This runs with the text as it was before the change, so currentName keeps the
                // last value that fit; when a typed character pushes the measure past 14,
                // currentName still holds the text from just before it.
                if(StringUtil.getTotalBytes(s.toString().trim())<=MAX_NAME_BYTE){
                    currentName=s.toString().trim();
                }
                // The cursor is remembered only while the old text has no emoji, so after
                // stripping, the cursor returns to where it was before the emoji went in.
                if (!StringUtil.checkEmojText(s.toString().trim())) {
                    indexName=nameEdt.getSelectionStart();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String nameChange=s.toString();
                // An emptied field only warns; the empty text stays, and GO then ignores it.
                if (TextUtils.isEmpty(nameChange)){
                    DMG.showToast(RT.getString(R.string.txt_name_nonull));
                }else{
                    if (StringUtil.checkEmojText(nameChange)) {
                        DMG.showToast(RT.getString(R.string.disable_emoji));
                        // setText re-enters this watcher with the stripped text, which then goes
                        // through the checks below.
                        nameEdt.setText(StringUtil.replaceEmojText(nameChange));
                        nameEdt.setSelection(indexName);
                    }else if(StringUtil.getTotalBytes(nameChange)>MAX_NAME_BYTE){
                        // While isError is set, an over-long name loaded from the server is left
                        // alone and no toast is shown.
                        if(!isError) {
                            // Setting the saved text re-enters the watcher, where it passes the
                            // byte check; the cursor is then put at its end.
                            nameEdt.setText(currentName);
                            nameEdt.setSelection(currentName.length());
                            DMG.showToast(RT.getString(R.string.txt_info_name));
                        }
                    }else{
                        isError=false;
                    }
                }

            }
        });

        initPick();

        getUserInfoApi();

        return view;
    }


    /**
     * 更新用户信息
     */
    private void updateUserInfo(final String name, final String head, final String headthum) {
        // The user id comes from the user held in RT. On success only the non-empty arguments are
        // copied into the local user, so a name-only update keeps the stored pictures and the
        // avatar path keeps the name.
        API_User.ins().updateUserInfo(RT.getUser().getUid(), name,head, headthum, TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                // Any non-OK code shows the mapped error message and leaves the local user and the
                // views unchanged.
                if (ResponseResult.ResultStatus.OK != errcode) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                } else {
                    User user = RT.getUser();
                    if(!TextUtils.isEmpty(name)) {
                        user.setUsername(name);
                    }
                    if (!TextUtils.isEmpty(head)) {
                        user.setHeadpic(head);
                    }
                    if (!TextUtils.isEmpty(headthum)) {
                        user.setHeadpicthumb(headthum);
                    }
                    // Storing and redrawing go through the same path as the initial fetch, and
                    // that path also closes the name editor.
                    initRequestUser(user);
                }
                return false;
            }
        });
    }
    /**
     * 获取用户信息
     */
    private void getUserInfoApi() {
        API_User.ins().getUserInfo(RT.getUser().getUid(), TAG, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                // The body is parsed before the code is checked, but only the success branch uses
                // it.
                UserInfoResult responseBean = new Gson().fromJson(result, UserInfoResult.class);
                if (ResponseResult.ResultStatus.OK != errcode) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                } else {
                    // Replaces the user held in RT with the server's copy.
                    initRequestUser(responseBean.getData());
                }
                return false;
            }
        });
    }

    /**
     * 保存用户并刷新头像和昵称显示
     */
    private void initRequestUser(User user) {
        RT.setUser(user);
        BitmapLoader.ins().loadImage(user.getHeadpic(), R.drawable.ic_def_avatar, avatar);
        // isError must be set before the setText below, because that call runs the text watcher,
        // which would otherwise roll an over-long name back and show a toast.
        if(StringUtil.getTotalBytes(user.getUsername().trim())>MAX_NAME_BYTE){
            isError=true;
        }
        // Leaves edit mode: the field is refilled and hidden, the keyboard closed, and the label
        // shows the saved name.
        nameEdt.setText(RT.getUser().getUsername());
        nameEdt.setVisibility(View.GONE);
        SoftKeyboardUtil.hideSoftKeyboard(nameEdt);
        nameTxt.setVisibility(View.VISIBLE);
        nameTxt.setText(RT.getUser().getUsername());
        nameImg.setImageResource(R.drawable.ic_edit);
    }


    private void initPick() {
        // ImagePicker is a shared instance, so these settings are the ones ImageGridActivity uses
        // when the permission listener opens it later.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        // One image only, which is why onActivityResult reads just the first item.
        imagePicker.setMultiMode(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(500);                       //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(500);                      //裁剪框的高度。单位像素
        imagePicker.setOutPutX(800);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(800);                         //保存文件的高度。单位像素
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen mid-edit discards the typed name and restores the saved one; nothing
        // is sent to the server.
        if (nameEdt.getVisibility() == View.VISIBLE) {
            nameEdt.setText(RT.getUser().getUsername());
            nameEdt.setVisibility(View.GONE);
            SoftKeyboardUtil.hideSoftKeyboard(nameEdt);
            nameTxt.setVisibility(View.VISIBLE);
            nameTxt.setText(RT.getUser().getUsername());
            nameImg.setImageResource(R.drawable.ic_edit);
        }
    }

    /**
     * Lets the host hide the keyboard without leaving edit mode.
     */
    public void closeSoft() {
        SoftKeyboardUtil.hideSoftKeyboard(nameEdt);
    }

    /**
     * Abandons an edit in progress the same way onPause does, and does nothing when the field is
     * already hidden.
     */
    public void closeEdit() {
        if (nameEdt.getVisibility() == View.VISIBLE) {
            nameEdt.setText(RT.getUser().getUsername());
            nameEdt.setVisibility(View.GONE);
            SoftKeyboardUtil.hideSoftKeyboard(nameEdt);
            nameTxt.setVisibility(View.VISIBLE);
            nameTxt.setText(RT.getUser().getUsername());
            nameImg.setImageResource(R.drawable.ic_edit);
        }
    }

    private void changeNameContent() {
        // In edit mode this discards the typed text like closeEdit. Otherwise it opens the field
        // filled with the saved name and the cursor at the end, and raises the keyboard.
        if (nameEdt.getVisibility() == View.VISIBLE) {
            nameEdt.setText(RT.getUser().getUsername());
            nameEdt.setVisibility(View.GONE);
            SoftKeyboardUtil.hideSoftKeyboard(nameEdt);
            nameTxt.setVisibility(View.VISIBLE);
            nameTxt.setText(RT.getUser().getUsername());
            nameImg.setImageResource(R.drawable.ic_edit);
        } else {
            nameEdt.setVisibility(View.VISIBLE);
            nameTxt.setVisibility(View.GONE);
            nameEdt.requestFocus();
            nameEdt.setText(RT.getUser().getUsername());
            // Guards setSelection when there is no name, since there is then no length to move the
            // cursor past.
            if (!TextUtils.isEmpty(RT.getUser().getUsername())) {
                nameEdt.setSelection(RT.getUser().getUsername().length());
            }
            SoftKeyboardUtil.toogleSoftKeyboard();
            nameWrap.invalidate();
            nameImg.setImageResource(R.drawable.ic_edit);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        // Each row id maps to one activity, and an unmatched id does nothing.
        switch (rippleView.getId()) {
            case R.id.collection_user_ripple://我的收藏
                startActivity(new Intent(getActivity(), CollectionActivity.class));
                break;
            case R.id.download_user_ripple://我的缓存
                startActivity(new Intent(getActivity(), DownloadListActivity.class));
                break;
            case R.id.lookhistory_ripple://历史纪录
                startActivity(new Intent(getActivity(), HistoryActivity.class));
                break;
            case R.id.SecurityCenter_ripple://安全中心
                startActivity(new Intent(getActivity(), SafeCenterActivity.class));
                break;
            case R.id.mydevice_ripple://我的设备
                startActivity(new Intent(getActivity(), DevicesActivity.class));
                break;
            case R.id.systemsetting_ripple:
                if (getActivity() != null) {//系统设置
                    // Started from the activity, so the result goes to the activity's
                    // onActivityResult, not to this fragment.
                    getActivity().startActivityForResult(new Intent(getActivity(), SystemActivity.class), AppKey.CODE_2SYSTEM);
                }
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar_user://修改头像
                checkPermission();
                break;
            case R.id.name_user:
                changeNameContent();
                break;
            case R.id.name_edit:
                changeNameContent();
                break;
        }
    }

    private void checkPermission() {
        // A second tap while Dexter is still asking is ignored.
        if (!Dexter.isRequestOngoing()) {
            // The check runs on a new thread, and the listener posts its work to handler so that
            // views and activity launches are touched on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Dexter.checkPermissionOnSameThread(listener,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    );
                }
            }).start();
        }
    }

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread the
     * permission callbacks arrive on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 读取存储权限的请求回调
     */
    PermissionListener listener = new PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached while the permission dialog was up; in
                    // that case nothing is opened.
                    if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                        // Started from the fragment itself, so the result comes back to this
                        // fragment's onActivityResult under IMAGE_PICKER.
                        startActivityForResult(intent, IMAGE_PICKER);
                    }
                }
            });
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            // A denial posts an empty task, so nothing visible happens and the avatar stays as it
            // is.
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // No rationale is shown: the system is asked again, and its answer ends the request.
                    token.continuePermissionRequest();
                }
            });
        }
    };

    /**
     * 上传头像请求
     */
    private void uploadHeadApi(File file) {
        // The dialog is hidden on the first line of the callback, whatever the outcome.
        showLoadingDialog();
        API_User.ins().uploadHeadpic(TAG, file, new StringResponseCallback() {
            @Override
            public boolean onStringResponse(String result, int errcode, String errmsg, int id, boolean formcache) {
                hideLoadingDialog();
                HeadResult headResult = new Gson().fromJson(result, HeadResult.class);
                if (ResponseResult.ResultStatus.OK != errcode) {
                    DMG.showToast(RT.getErrorMessage(errcode));
                } else {
                    // This is the second step: the returned picture and thumbnail URLs are saved
                    // to the profile together with the current name, so the name stays the same.
                    updateUserInfo(RT.getUser().getUsername(), headResult.getData().getHeadpic(), headResult.getData().getHeadpicthumb());
                }
                return false;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's result code is handled; any other result is ignored without a message.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // A result with the picker's code but no data or another request code only shows a
            // short toast.
            if (data != null && requestCode == IMAGE_PICKER) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Multi-select is off, so the first item is the chosen, cropped image.
                File file = new File(images.get(0).path);
                // A path that no longer points at a file is dropped with no upload and no message.
                if (file.exists()) {
                    uploadHeadApi(file);
                }
            } else {
                Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
