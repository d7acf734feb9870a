/*
 * Collects free-text feedback and an optional phone number and submits them from the title bar's
 * text view. A submit tap checks that the content is non-empty and that the network is available,
 * then runs FeedBackThread on a new thread with mHandler and the stored user id. mHandler handles
 * the REQUEST_SUCCESS and REQUSET_FAIL message codes on the main thread. Two MyTextWatcher
 * instances, told apart by their flag, keep the clear-phone icon and the remaining-character
 * counter in step with what is typed.
 */
package com.android.hht.superstudent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.thread.FeedBackThread;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.UserSharedPrefUtils;

/**
 * 意见反馈页面.
 */
public class FeedBackActivity extends RootActivity implements View.OnClickListener {

    /**
     * Clear button for the phone field, shown only while that field holds text.
     */
    private ImageView close_phone_num;
    private EditText feedback_content, feedback_phonenumber;
    /**
     * Shows how many of the 500 characters remain for the feedback content.
     */
    private TextView text_num;
    /***请求成功**/
    private static final int REQUEST_SUCCESS = 0;
    /***请求失败**/
    private static final int REQUSET_FAIL = 1;
    /***请求网络数据的handler对象**/
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REQUEST_SUCCESS: // 提交成功
                    PublicUtils.showToastId(getApplicationContext(),
                            R.string.commite_success);
                    finish();
                    break;
                case REQUSET_FAIL: // 提交失败
                    PublicUtils.showToastId(getApplicationContext(),
                            R.string.commite_fail);
                    break;
                default:
                    break;
            }
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    /**
     * Every view used later by onClick and the watchers is looked up here, so onCreate must call
     * this right after setContentView.
     */
    private void initView(){
        Button back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        TextView title_view = (TextView) findViewById(R.id.title_view);
        title_view.setText(getResources().getString(R.string.feedback));

        feedback_content = (EditText) findViewById(R.id.et_suggess);
        text_num = (TextView) findViewById(R.id.text_num);
        feedback_phonenumber = (EditText) findViewById(R.id.et_phone_num);
        close_phone_num = (ImageView)findViewById(R.id.close_phone_num);
        close_phone_num.setOnClickListener(this);
        // The title bar's title_text view is reused as the submit control; it is made visible and
        // labelled here, and onClick sends its id to submission.
        TextView commite = (TextView) findViewById(R.id.title_text);
        commite.setVisibility(View.VISIBLE);
        commite.setText(R.string.commite);
        commite.setOnClickListener(this);
        // The phone watcher (true) drives the clear icon; the content watcher (false) drives the
        // character counter.
        feedback_phonenumber.addTextChangedListener(new MyTextWatcher(true));
        feedback_content.addTextChangedListener(new MyTextWatcher(false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_phone_num:
                // Empties the phone field and hides its clear icon at once.
                feedback_phonenumber.setText("");
                close_phone_num.setVisibility(View.GONE);
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.title_text:
                UserSharedPrefUtils uspu = new UserSharedPrefUtils(this);
                // The user id is read from preferences at tap time; only the content is required,
                // and the phone number may be sent empty.
                String uid = uspu.getUid();
                String content = feedback_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    PublicUtils.showToastId(getApplicationContext(),
                            R.string.feed_back_content_null);
                } else {
                    String phonenumber = feedback_phonenumber
                            .getText().toString();
                    // Without a network only a toast is shown; each accepted tap starts its own
                    // FeedBackThread.
                    if (PublicUtils.isNetWork(this)) {
                        new Thread(new FeedBackThread(mHandler,uid,content,phonenumber)).start();
                    }else{
                        PublicUtils.showToastId(getApplicationContext(),
                                R.string.error_net);
                    }
                }
                break;
        }
    }
    class MyTextWatcher implements TextWatcher {
        /**
         * True marks the phone-number watcher, false the content watcher.
         */
        private boolean mFlag = false;
        public MyTextWatcher(boolean flag) {
            mFlag = flag;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (mFlag) {
                String phoneNumber = feedback_phonenumber.getText().toString();
                if (phoneNumber.length() > 0) {
                    close_phone_num.setVisibility(View.VISIBLE);
                } else {
                    close_phone_num.setVisibility(View.GONE);
                }
            } else {
                // Any edit to the content hides the clear-phone icon even when the phone field
                // still holds text; it comes back on the next phone edit.
                close_phone_num.setVisibility(View.GONE);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
            if (!mFlag) {
                // Remaining count is 500 minus the current length: 120 characters show 380, while
                // 500 or more give zero or less, so the counter shows "0" and a toast warns.
                // Nothing here trims the text.
                int sum = 500 - s.length();
                if (sum > 0) {
                    text_num.setText(String.valueOf(sum));
                } else {
                    text_num.setText("0");
                    PublicUtils.showToastId(FeedBackActivity.this,
                            R.string.write_max_num);
                }
            }
        }
    }
}
