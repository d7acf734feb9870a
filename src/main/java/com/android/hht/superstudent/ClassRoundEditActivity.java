/*
 * Lets a student write a class-circle post of text plus up to nine pictures and send it to the
 * server. On creation it reads the child id from the "ChildInfo" preferences and looks up the
 * child's class in the background, saving the class name and id or closing the screen when there
 * is none. The picture grid is backed by selectedPicturesPath, which keeps an add-picture marker
 * string as its last entry while it holds fewer than nine entries. Tapping the marker opens the
 * picture picker, and tapping a picture opens the viewer; their results rewrite the list.
 * Confirming checks the text, sends the pictures to the upload dialog, and passes the upload
 * result to SubmitAsyncAccessTask, which encodes the file descriptions and posts the entry.
 */
package com.android.hht.superstudent;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.hht.superstudent.adapter.ClassRoundPictureAdapter;
import com.android.hht.superstudent.dialog.SuperDialog;
import com.android.hht.superstudent.dialog.UploadDialog;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.view.NoScroolGridView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级圈发表
 */
public class ClassRoundEditActivity extends RootActivity implements View.OnClickListener,SuperDialog.DialogCallBack {
    // 输入的动态内容
    private String classDynamicContent = null;
    /**
     * Child id read from preferences, null when none is stored; both the class lookup and the post
     * send it.
     */
    private String uid;
    /**
     * Grid data: local picture paths in order, followed by the marker entry while fewer than nine
     * entries are held.
     */
    private ArrayList<String> selectedPicturesPath = new ArrayList<String>();
    private EditText contentET;
    private NoScroolGridView contentGV;
    private TextView className;
    /**
     * Written by ClassAsyncTask on its background thread, then read in its onPostExecute and by
     * the submit task.
     */
    private String childClassName,classId;
    /**
     * Request code for the UploadDialog screen; its result starts the submit task.
     */
    private static final int IMG_UPLOAD_RESULT = 10;
    private ClassRoundPictureAdapter gvpAdapter;
    // RequestCode_SelectPictures选择图片
    private static final int RequestCode_SelectPictures = 2;
    // RequestCode_OperatePictures操作图片
    private static final int RequestCode_OperatePictures = 3;
    private static final int MAX_SELECTED_PICTURE_NUMBER = 9;
    // 是否关闭本窗口
    private boolean isClose;
    private static final String TAG = "ClassRoundEditActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classround_add);
        SharedPrefUtil sp = new SharedPrefUtil(this,"ChildInfo");
        // Falls back to null when no child id has been stored.
        uid = sp.getString("child_id", null);

        initView();
        // Looks up the class first, because the post needs classId.
        executeTask();
    }

    private void initView(){
        Button backBtn = (Button) findViewById(R.id.back_btn);
        TextView editText = (TextView) findViewById(R.id.title_text);
        TextView titleText = (TextView) findViewById(R.id.title_view);
        titleText.setText(R.string.class_round_edit);
        editText.setText(R.string.str_sure);
        editText.setVisibility(View.VISIBLE);
        contentET = (EditText) findViewById(R.id.classround_add_content_et);
        contentGV = (NoScroolGridView) findViewById(R.id.classround_add_image_gv);
        className = (TextView) findViewById(R.id.classround_name);
        backBtn.setOnClickListener(this);
        editText.setOnClickListener(this);
        // The grid starts with only the marker, so the add button is its single cell.
        selectedPicturesPath.add("ClassDynamicActivity.AddPictureButton");
        gvpAdapter = new ClassRoundPictureAdapter(ClassRoundEditActivity.this, selectedPicturesPath);
        contentGV.setAdapter(gvpAdapter);
        contentGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // num counts the marker too whenever it is present.
                int num = selectedPicturesPath.size();
                if (!selectedPicturesPath.get(position).equals("ClassDynamicActivity.AddPictureButton")) {
                    //修改
                    // 选中的图片数
                    ArrayList<String> picturesList = new ArrayList<String>();
                    int set_picturesList_count;
                    // Counts only real pictures for the viewer. Below nine entries the last one is
                    // the marker, so 3 pictures plus marker gives num 4 and count 3. At nine
                    // entries, 8 pictures plus marker gives 8, and 9 pictures with no marker gives
                    // 9.
                    if (num < MAX_SELECTED_PICTURE_NUMBER) {
                        set_picturesList_count = num - 1;
                    } else {
                        if (selectedPicturesPath.get(num - 1).equals("ClassDynamicActivity.AddPictureButton")) {
                            set_picturesList_count = num - 1;
                        } else {
                            set_picturesList_count = MAX_SELECTED_PICTURE_NUMBER;
                        }
                    }
                    for (int i = 0; i < set_picturesList_count; i++) {
                        picturesList.add(selectedPicturesPath.get(i));
                    }
                    Intent intent = new Intent(ClassRoundEditActivity.this,PictureShowOperateActivity.class);
                    // The tapped position is also the picture's index in picturesList, because the
                    // marker is always after every picture.
                    intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.CurrentPictureIndex", position);
                    intent.putExtra("com.android.hht.superstudent.ClassDynamicActivity.NeedDeleteTip", false);
                    intent.putStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList", picturesList);
                    startActivityForResult(intent, RequestCode_OperatePictures);
                } else {
                    //跳转选择图片
                    Intent intent = new Intent(ClassRoundEditActivity.this,SelectPicturesActivity.class);
                    // Tells the picker how many pictures are already chosen; the marker was
                    // tapped, so it is present and num - 1 are real pictures.
                    intent.putExtra("SelectPicturesActivity.selectedPictureNumber", num - 1);
                    startActivityForResult(intent,RequestCode_SelectPictures);
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // The on-screen back button asks for confirmation; dialogConfrim closes the screen
                // when it is confirmed.
                SuperDialog exitDlg = new SuperDialog(this);
                exitDlg.showSuperDialog(R.string.class_round_exit);
                exitDlg.initeCallBack(this);
                break;
            case R.id.title_text:
                addClassDynamic();
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the grid unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RequestCode_SelectPictures: {
                    // 得到选中的图片
                    String[] selectPicturePath = data.getStringArrayExtra("SelectPicturesActivity.selectedPicturePath");
                    if (selectPicturePath != null && selectPicturePath.length != 0) {
                        int num = selectPicturePath == null ? 0 : selectPicturePath.length;
                        if (num > 0) {
                            // Drops the marker first so new paths are appended after the existing
                            // pictures, then puts it back at the end if there is still room.
                            selectedPicturesPath.remove("ClassDynamicActivity.AddPictureButton");
                            for (int i = 0 ; i < num ; i++) {
                                selectedPicturesPath.add(selectPicturePath[i]);
                            }
                            if (selectedPicturesPath.size() < MAX_SELECTED_PICTURE_NUMBER) {
                                selectedPicturesPath.add("ClassDynamicActivity.AddPictureButton");
                            }
                            gvpAdapter.notifyDataSetChanged();
                        }
                    }else{
                        PublicUtils.showToastId(ClassRoundEditActivity.this, R.string.select_pictures_zero);
                    }
                }
                    break;

                case RequestCode_OperatePictures: {
                    // 图片编辑成功
                    ArrayList<String> resultPictures = data.getStringArrayListExtra("com.android.hht.superstudent.ClassDynamicActivity.PicturesPathList");
                    if (resultPictures != null) {
                        selectedPicturesPath.clear();
                        int num = resultPictures.size();
                        for (int i = 0 ; i < num ; i++) {
                            selectedPicturesPath.add(resultPictures.get(i));
                        }
                        if (selectedPicturesPath.size() < MAX_SELECTED_PICTURE_NUMBER) {
                            selectedPicturesPath.add("ClassDynamicActivity.AddPictureButton");
                        }
                        gvpAdapter.notifyDataSetChanged();
                    }
                }
                    break;
                //图片上传
                case IMG_UPLOAD_RESULT:
                    // Upload results: the uploaded file paths, their thumbnails and a path
                    // segment, all handed to the submit task.
                    String[] uploadFilePath = data.getStringArrayExtra("UploadTeacherDialog.uploadTeacherResult");
                    String[] uploadThumPath = data.getStringArrayExtra("UploadTeacherDialog.uploadTeacherThumbnailResult");
                    String mStrUploadPath = data.getStringExtra("path");
                    executeTask(uploadFilePath, uploadThumPath, mStrUploadPath);
                    break;
            }
        }
    }

    // 发表班级圈
    private boolean addClassDynamic(){
        // The result only reports whether the text passed its checks; the upload and the post then
        // happen asynchronously.
        boolean success = false;
        classDynamicContent = contentET.getText().toString();
        if(TextUtils.isEmpty(classDynamicContent)){
            PublicUtils.showToastId(ClassRoundEditActivity.this, R.string.class_dynamic_add_content_empty);
        }else{
            success = true;
            if (PublicUtils.containsEmoji(classDynamicContent)) {
                PublicUtils.showToastId(ClassRoundEditActivity.this, R.string.class_round_content_emoji);
                success = false;
            } else {
                // More than one entry means at least one real picture, since a lone entry is the
                // marker and nine entries are never only markers.
                if (selectedPicturesPath != null && selectedPicturesPath.size() > 1) {
                    // The upload dialog gets a copy without the marker, which stays last in the
                    // grid, so the submit task's index i is still picture i.
                    ArrayList<String> pictures = new ArrayList<String>(selectedPicturesPath);
                    if (selectedPicturesPath.size() < MAX_SELECTED_PICTURE_NUMBER) {
                        pictures.remove("ClassDynamicActivity.AddPictureButton");
                    } else {
                        // With nine entries, index 8 holds the marker only when there are eight
                        // pictures; nine real pictures have no marker to remove.
                        if (selectedPicturesPath.get(MAX_SELECTED_PICTURE_NUMBER - 1).equals("ClassDynamicActivity.AddPictureButton")) {
                            pictures.remove("ClassDynamicActivity.AddPictureButton");
                        }
                    }
                    Intent intent=new Intent(ClassRoundEditActivity.this,UploadDialog.class);
                    intent.putExtra("title", getResources().getString(R.string.class_round_upload_files));
                    // "classicle" is the same segment the submit task puts in front of each image
                    // path.
                    intent.putExtra("bucket", "classicle");
                    intent.putExtra("width", 320);
                    intent.putExtra("height", 320);
                    intent.putExtra("list", pictures);
                    startActivityForResult(intent, IMG_UPLOAD_RESULT);
                } else {
                    //没有上传文件,直接执行
                    executeTask(null, null, null);
                }
            }
        }
        return success;
    }


    //查询班级信息
    private void executeTask(){
        // Without a network the screen closes, since nothing can be posted without a class id.
        if(PublicUtils.isNetWork(this)){
            new ClassAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            PublicUtils.showToastId(this, R.string.error_net);
            finish();
        }
    }
    //发表
    private void executeTask(String[] upload, String[] thum, String path){
        // Unlike the class lookup, a missing network here only shows a toast, so the draft stays
        // on screen.
        if(PublicUtils.isNetWork(this)){
            new SubmitAsyncAccessTask(upload, thum, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else{
            PublicUtils.showToastId(this, R.string.error_net);
        }
    }

    class ClassAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected HashMap<String, String> doInBackground(Void... arg0) {
            HashMap<String, String> result = null;
            try {
                // Requests the classes of this child id.
                JSONObject classJson = HttpDao.myclass(uid);
                if(classJson != null){
                    // Turns the response's status fields into the map read in onPostExecute.
                    result = HttpRequest.returnNetResult(classJson);
                    JSONArray data = classJson.optJSONArray("data");
                    int length = data == null ? 0 : data.length();
                    // Each entry overwrites the name and id, so the last class in the array is the
                    // one kept.
                    for(int i = 0;i < length;i ++){
                        JSONObject js = data.optJSONObject(i);
                        childClassName = js.optString("class_name");
                        String userId = js.optString("uid");
                        classId = js.optString("class_id");
                        String flag = js.optString("flag");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(HashMap<String, String> result) {
            if(result != null){
                String success = result.get("success");
                String message = result.get("message");
                if ("true".equals(success)) {
                    // An empty class id means the child has no class, and the screen closes.
                    if(!PublicUtils.isEmpty(classId)) {
                        className.setText(childClassName);
                        SharedPrefUtil sp = new SharedPrefUtil(ClassRoundEditActivity.this,"ChildInfo");
                        sp.putString("child_class_name", childClassName);
                        sp.putString("child_class_id", classId);
                        sp.commit();
                    }else{
                        PublicUtils.showToastId(ClassRoundEditActivity.this, R.string.class_round_noclass);
                        finish();
                    }
                } else {
                    // The server's failure message is shown and the screen stays open.
                    PublicUtils.showToast(ClassRoundEditActivity.this, message);
                }
            }
        }
    }
    private class SubmitAsyncAccessTask extends AsyncTask<Void, Void, Boolean> {
        private String[] uploadList = null;
        private String[] thumList = null;
        private String uploadPath = null;
        public SubmitAsyncAccessTask(String[] upload, String[] thum, String path) {
            uploadList = upload;
            thumList = thum;
            uploadPath = path;
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            JSONObject jo = null;
            // Builds one comma-separated entry per picture, made of
            // name|size|extension|/classicle/ path|thumbnail. For example, an upload path
            // "a/x.jpg", a local file "/s/p.jpg" of 1000 bytes, a path segment "dir/" and a
            // thumbnail "t" give "x.jpg|1000|jpg|/classicle/dir/p.jpg|t".
            if (uploadList != null && uploadList.length > 0) {
                String files = "";
                for (int i = 0; i < uploadList.length; i ++) {
                    if (i > 0) {
                        files += ",";
                    }
                    //1.取文件名
                    int seq = uploadList[i].lastIndexOf("/");
                    files += uploadList[i].substring(seq + 1);
                    files += "|";
                    //2.取源文件路径
                    String path = selectedPicturesPath.get(i);
                    File f = new File(path);
                    //3.源文件大小
                    files += f.length();
                    files += "|";
                    //4.取后缀
                    seq = uploadList[i].lastIndexOf(".");
                    files += uploadList[i].substring(seq + 1);
                    files += "|";
                    //5.图片路径
                    files += "/classicle/" + uploadPath + f.getName();
                    files += "|";
                    //6.取缩略图
                    files += thumList[i];
                }
                try {
                    // UTF-8 is always available in Java, so the catch is not reached in practice;
                    // Base64.DEFAULT inserts line breaks into long output.
                    String base64 = Base64.encodeToString(files.getBytes("UTF-8"), Base64.DEFAULT);
                    jo = HttpDao.creatClassRound(uid, classId, classDynamicContent, base64);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                //没有图片
                jo = HttpDao.creatClassRound(uid, classId, classDynamicContent, null);
            }
            // A missing response counts as failure; otherwise the "success" field decides, and
            // false is used when it is absent.
            if (jo == null) {
                return false;
            } else {
                return jo.optBoolean("success");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PublicUtils.showProgress(ClassRoundEditActivity.this, getString(R.string.submit_dynamic_tips));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            PublicUtils.cancelProgress();
            // On success the caller gets RESULT_OK and the screen closes; on failure it stays open
            // so the post can be retried.
            if (result) {
                PublicUtils.showToastId(ClassRoundEditActivity.this, R.string.class_dynamic_send_success);
                ClassRoundEditActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                PublicUtils.showToastId(ClassRoundEditActivity.this, R.string.class_dynamic_send_failed);
            }
        }
    }
    @Override
    public void dialogConfrim() {
        // Confirming the exit dialog discards the draft.
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // The hardware back key closes at once, without the confirmation dialog that the on-screen
        // back button shows; returning true consumes the key.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        }else{
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
