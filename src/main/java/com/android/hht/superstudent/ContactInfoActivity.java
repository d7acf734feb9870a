/*
 * Shows one user's profile, fetched by the "uid" intent extra, and lets the viewer dial that
 * user's mobile number. onCreate reads the extras, binds the mobile views and starts
 * AsyncAccessTask. The task shows a progress indicator, fills the activity's shared UserInfoEntity
 * from HttpDao.getUserInfo on a worker thread, and then writes each field into the layout on the
 * UI thread. When bIsCloudSearch is set, the mobile number and mail address are shown masked and
 * the dial icon stays hidden. NoUnderlineSpan recolours the masked mail text and removes its
 * underline.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.hht.superstudent.thread.ImageDownloadThread;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.utils.LogUtils;
import com.android.hht.superstudent.utils.PublicUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactInfoActivity extends RootActivity implements View.OnClickListener {
    private static final String TAG = "ContactInfoActivity";

    Context mContext = null;
    /**
     * An empty or missing uid makes the task skip the request, so the screen stays unfilled.
     */
    String uid = null;
    private String usertype = null;
    TextView tvMobile = null;
    ImageView ivMobile = null;
    /**
     * The fields are filled in place by AsyncAccessTask on a worker thread and read back in
     * onPostExecute and onClick. Until the fetch succeeds they are null, so the isEmpty checks in
     * onClick treat the info as incomplete.
     */
    UserInfoEntity entity = new UserInfoEntity(this);
    /**
     * Read once in onCreate, defaulting to false. When true, the mobile number and mail address
     * are shown in masked form.
     */
    boolean bIsCloudSearch = false;

    @Override
	public void onClick(View arg0) {
        switch(arg0.getId()) {
            case R.id.btn_option:
                finish();
            break;

            case R.id.mBtn_sendMessage:
                // When uid, realname and avatar url are all non-empty, the case ends with no
                // action. These checks read the shared entity, so the outcome depends on whether
                // the fetch has finished.
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(entity.realname) && !TextUtils.isEmpty(entity.url))
                    break;
                // incomplete contact info: fall through and dial the number
            case R.id.ivContactMobile:
                // Dials only a number the dial button shows, which is never the masked text of a
                // cloud search nor the empty text before the fetch ends.
                if (ivMobile.getVisibility() != View.VISIBLE)
                    break;
                // ACTION_CALL places the call directly with the number text, instead of only
                // opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tvMobile.getText().toString()));
                mContext.startActivity(intent);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_info);
        mContext = this;
        uid = getIntent().getStringExtra("uid");
        usertype = getIntent().getStringExtra("usertype");
        bIsCloudSearch = getIntent().getBooleanExtra("bIsCloudSearch", false);
        tvMobile = (TextView) ((ContactInfoActivity) mContext).findViewById(R.id.tvContactMobile);
        ivMobile = (ImageView)((ContactInfoActivity) mContext).findViewById(R.id.ivContactMobile);
        // Starts hidden, so no dialing is possible until onPostExecute shows an unmasked number.
        ivMobile.setVisibility(View.INVISIBLE);
        ((Button) findViewById(R.id.btn_option)).setOnClickListener(this);
        ((Button) findViewById(R.id.mBtn_sendMessage)).setOnClickListener(this);
        ivMobile.setOnClickListener(this);
        // THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new AsyncAccessTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Keeps the activity it is given. It reads uid from that activity and writes the results into
     * its entity and views.
     */
    static class AsyncAccessTask extends AsyncTask<Void, Void, UserInfoEntity> {
        final ContactInfoActivity activity;

        AsyncAccessTask(ContactInfoActivity arg2) {
            super();
            this.activity = arg2;
        }

        @Override
        protected  UserInfoEntity doInBackground(Void... voids) {
            UserInfoEntity result = null;
            if(!TextUtils.isEmpty(activity.uid)) {
                JSONObject jsObj = HttpDao.getUserInfo(activity.uid);
                LogUtils.e(ContactInfoActivity.TAG, "dev debug getUserInfo result = " + jsObj);
                if (jsObj != null) {
                    // optBoolean gives false when "success" is absent or not a boolean, so such
                    // responses produce a null result.
                    if (Boolean.valueOf(jsObj.optBoolean("success"))) {
                        JSONObject dataObj = jsObj.optJSONObject("data");
                        if (dataObj != null) {
                            UserInfoEntity entity = activity.entity;
                            // optString returns an empty string for missing keys, so these fields
                            // are never null after this point, and the later isEmpty checks treat
                            // missing and empty values alike.
                            entity.usertype = dataObj.optString("usertype");
                            entity.url = dataObj.optString("avatar");
                            entity.realname = dataObj.optString("realname");
                            entity.nickname = dataObj.optString("nickname");
                            entity.imsign = dataObj.optString("imsign");
                            entity.sex = dataObj.optString("gender");
                            entity.mobile = dataObj.optString("mobile");
                            entity.mail = dataObj.optString("email");
                            entity.subject = dataObj.optString("subject");
                            entity.grade = dataObj.optString("grade");
                            entity.baby = dataObj.optString("children");
                            // Reset before appending, so a value from an earlier fill is not
                            // extended.
                            entity.myclass = "";
                            JSONArray jArray = dataObj.optJSONArray("classes");
                            if (jArray != null) {
                                // Joins the class names with "、" between items. For example, two
                                // entries named A and B give "A、B". Non-object entries are
                                // skipped.
                                for(int i = 0; i < jArray.length(); ++i) {
                                    JSONObject aObj = jArray.optJSONObject(i);
                                    if(aObj != null) {
                                		entity.myclass += aObj.optString("class_name");
                                        if(i < jArray.length() - 1) {
                                			entity.myclass += "、";
                                        }
                                    }
                                }
                            }
                            // Built the same way as myclass, from the school_name of each entry.
                            entity.myschool = "";
                            jArray = dataObj.optJSONArray("schools");
                            if (jArray != null) {
                                for(int i = 0; i < jArray.length(); ++i) {
                                    JSONObject aObj = jArray.optJSONObject(i);
                                    if(aObj != null) {
                                		entity.myschool += aObj.optString("school_name");
                                        if(i < jArray.length() - 1) {
                                			entity.myschool += "、";
                                        }
                                    }
                                }
                            }
                            entity.defschool = dataObj.optString("defaultSchoolName");
                            // Returns the activity's own entity, so a non-null result means that
                            // object has been filled.
                            result = activity.entity;
                        }
                    }
                }
            }
            // The result is null when uid is empty, the request returned nothing, success is false
            // or data is absent.
            return result;
        }

        @Override
        protected void onPostExecute(UserInfoEntity result) {
            // Progress is cancelled on every outcome. A null result leaves the views as inflated.
            PublicUtils.cancelProgress();
            if(result != null) {
                ImageView ivHead = (ImageView)((ContactInfoActivity) activity.mContext).findViewById(R.id.iv_head);
                TextView tvContactName = (TextView)((ContactInfoActivity) activity.mContext).findViewById(R.id.tvContactName);
                TextView tvContactSex = (TextView)((ContactInfoActivity) activity.mContext).findViewById(R.id.tvContactSex);
                TextView tvContactMail = (TextView)((ContactInfoActivity) activity.mContext).findViewById(R.id.tvContactMail);
                TextView tvContactMyclass = (TextView)((ContactInfoActivity) activity.mContext).findViewById(R.id.tvContactMyclass);
                TextView tvContactMySchool = (TextView)((ContactInfoActivity) activity.mContext).findViewById(R.id.tvContactMyschool);
                LinearLayout llContactTeacher = (LinearLayout)((ContactInfoActivity) activity.mContext).findViewById(R.id.llContactTeacher);
                TextView tvContactSubject = (TextView)((ContactInfoActivity) activity.mContext).findViewById(R.id.tvContactSubject);
                TextView tvContactGrade = (TextView)((ContactInfoActivity) activity.mContext).findViewById(R.id.tvContactGrade);
                LinearLayout llContactParent = (LinearLayout)((ContactInfoActivity) activity.mContext).findViewById(R.id.llContactParent);
                TextView tvContactBaby = (TextView)((ContactInfoActivity) activity.mContext).findViewById(R.id.tvContactBaby);

                if(!TextUtils.isEmpty(result.url)) {
                    ImageDownloadThread headLoader = new ImageDownloadThread();
                    headLoader.download(result.url, ivHead,
                            activity.mContext, 102);
                }

                if(TextUtils.isEmpty(result.realname))
                    tvContactName.setText("");
                else
                    tvContactName.setText(result.realname);

                // Maps gender code "0", "1" or "2" to its string resource. Any other value shows
                // as blank.
                if(TextUtils.isEmpty(result.sex))
                    tvContactSex.setText("");
                else if("0".equals(result.sex))
                    tvContactSex.setText(activity.mContext.getString(R.string.num0_female));
                else if("1".equals(result.sex))
                    tvContactSex.setText(activity.mContext.getString(R.string.num1_male));
                else if("2".equals(result.sex))
                    tvContactSex.setText(activity.mContext.getString(R.string.num2_secrecy));
                else
                    tvContactSex.setText("");

                // An empty mobile also keeps the dial icon hidden, so onClick cannot dial.
                if(TextUtils.isEmpty(result.mobile)) {
                    activity.tvMobile.setText("");
                    activity.ivMobile.setVisibility(View.INVISIBLE);
                } else {
                    if(activity.bIsCloudSearch) {
                        // cloud search results only show a masked number
                        try {
                            // Keeps characters 0–2 and 9–10 of the number. For example,
                            // "12345678901" becomes "123*******01". A number shorter than 11
                            // characters throws and falls to the catch.
                            String pre = result.mobile.substring(0, 3);
                            String post = result.mobile.substring(9, 11);
                            activity.tvMobile.setText(pre + "*******" + post);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Used when the number is too short to slice, so nothing of it is
                            // shown.
                            activity.tvMobile.setText("***********");
                        }
                        activity.ivMobile.setVisibility(View.INVISIBLE);
                    } else {
                        activity.tvMobile.setText(result.mobile);
                        activity.ivMobile.setVisibility(View.VISIBLE);
                    }
                }

                if(TextUtils.isEmpty(result.mail))
                    tvContactMail.setText("");
                else {
                    if(activity.bIsCloudSearch) {
                        try {
                            // Masks the part before the first "@" by its length. "a" gives "*",
                            // "ab" gives "a*", "abc" gives "a*c" and "abcd" gives "a**d". Longer
                            // parts keep two characters at each end.
                            String[] array = result.mail.split("@");
                            switch(array[0].length()) {
                                case 1:
                                    tvContactMail.setText("*@" + array[1]);
                                    break;
                                case 2:
                                    tvContactMail.setText(array[0].substring(0, 1) + "*@" + array[1]);
                                    break;
                                case 3:
                                    tvContactMail.setText(array[0].substring(0, 1) + "*" + array[0].substring(2, 3) + "@" + array[1]);
                                    break;
                                case 4:
                                    tvContactMail.setText(array[0].substring(0, 1) + "**" + array[0].substring(3, 4) + "@" + array[1]);
                                    break;
                                default:
                                    int len = array[0].length();
                                    String star = "";
                                    for(int i=0; i<len-4; i++) {
                                        star += "*";
                                    }
                                    tvContactMail.setText(array[0].substring(0, 2) + star + array[0].substring(len-2, len) + "@" + array[1]);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when there is no "@", which makes array[1] throw. It is also
                            // reached when the "@" is the first character, because the default
                            // branch then cannot take two characters from an empty part.
                            tvContactMail.setText("*@*");
                        }
                        final NoUnderlineSpan noUnderline = new NoUnderlineSpan(activity);
                        Spannable text = null;
                        // The span is set only when the TextView holds Spannable text. Otherwise
                        // the mail is left with its default colour and underline.
                        if(tvContactMail.getText() instanceof Spannable) {
                            text = (Spannable) tvContactMail.getText();
                            text.setSpan(noUnderline,
                                    0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        // Turns off auto-linking for the mail view in the masked case.
                        tvContactMail.setAutoLinkMask(0);
                    } else {
                        tvContactMail.setText(result.mail);
                    }
                }

                if(TextUtils.isEmpty(result.myclass))
                    tvContactMyclass.setText("");
                else
                    tvContactMyclass.setText(result.myclass);

                // This view shows defaultSchoolName, not the joined school list built in
                // doInBackground.
                if(TextUtils.isEmpty(result.defschool))
                    tvContactMySchool.setText("");
                else
                    tvContactMySchool.setText(result.defschool);

                if(TextUtils.isEmpty(result.subject))
                    tvContactSubject.setText("");
                else
                    tvContactSubject.setText(result.subject);

                if(TextUtils.isEmpty(result.grade))
                    tvContactGrade.setText("");
                else
                    tvContactGrade.setText(result.grade);

                if(TextUtils.isEmpty(result.baby))
                    tvContactBaby.setText("");
                else
                    tvContactBaby.setText(result.baby);

                // A usertype of "1" shows the llContactTeacher block and "3" shows
                // llContactParent. Any other value hides both.
                if ("1".equals(result.usertype)) {
                    llContactTeacher.setVisibility(View.VISIBLE);
                    llContactParent.setVisibility(View.GONE);
                } else if ("3".equals(result.usertype)) {
                    llContactTeacher.setVisibility(View.GONE);
                    llContactParent.setVisibility(View.VISIBLE);
                } else {
                    llContactTeacher.setVisibility(View.GONE);
                    llContactParent.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, and onPostExecute cancels it on every
            // outcome.
            PublicUtils.showProgress(activity.mContext);
        }

    }

    /**
     * A span that keeps the UnderlineSpan type but draws the text in the skynet_colors colour with
     * no underline.
     */
    public static class NoUnderlineSpan extends UnderlineSpan {

    	final ContactInfoActivity activity;

    	public NoUnderlineSpan(ContactInfoActivity activity){
    		super();
    		this.activity = activity;
    	}
    	@Override
    	public void updateDrawState(TextPaint ds) {
    		ds.setColor(activity.mContext.getResources().getColor(R.color.skynet_colors));
    		ds.setUnderlineText(false);
    	}
    }

    /**
     * A plain holder of string fields. One instance is created per activity and mutated in place
     * by the task rather than replaced.
     */
    static class UserInfoEntity {

        public String url, usertype;
        public String realname;
        public String nickname;
        public String imsign;
        public String sex;
        public String mobile;
        public String mail;
        public String myclass;
        public String myschool;
        public String defschool;
        public String subject;
        public String grade;
        public String baby;

        final ContactInfoActivity activity;
        UserInfoEntity(ContactInfoActivity activity) {
            this.activity = activity;
        }
    }

}
