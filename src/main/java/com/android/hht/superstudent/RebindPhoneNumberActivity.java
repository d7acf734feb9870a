/*
 * Lets the user change either their bound phone number or, when a non-empty "type" extra is
 * present, their card number. Phone mode takes two presses: the first opens
 * ResetPhoneNumberActivity, whose result supplies the new number and code and switches the button
 * to finish mode, and the second sends them on a RebindPhoneNumberThread. Card mode opens
 * CaptureActivity to scan a key, then sends it through UpdateUserInfoThread. Both threads are
 * given the handler, which dismisses the progress dialog, updates the text and the stored card
 * key, and finishes on success.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.hht.superstudent.code.CaptureActivity;
import com.android.hht.superstudent.thread.RebindPhoneNumberThread;
import com.android.hht.superstudent.thread.UpdateUserInfoThread;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.UserSharedPrefUtils;

import java.util.HashMap;

public class RebindPhoneNumberActivity extends RootActivity implements View.OnClickListener {
    /**
     * Values of msg.what that the handler tells apart. Messages from the worker threads given this
     * handler are matched against them.
     */
    private static final int REQUEST_REBIND_PHONENUMBER_FAIL = 1;
    private static final int REQUEST_REBIND_PHONENUMBER_SUCCESS = 0;
    private static final int REQUSET_UPDATE_USERINFO_FAIL = 4;
    private static final int REQUSET_UPDATE_NFCKEY_FAIL = 8;
    private static final int REQUSET_UPDATE_USERINFO_NFCKEY_SUCCESS = 7;
    /**
     * Request codes used with startActivityForResult and checked in onActivityResult.
     */
    private static final int REQUSET_CODE_REBIND_PHONE = 500;
    private static final int REQUSET_CODE_SCAN_CARD = 2;
    private String uid;
    private TextView update_phone_number_tv;
    private Button update_phone_number_btn;
    private String newNumber;
    private String validate;
    private Intent myIntent;
    /**
     * True once a new number and code are in hand, so the button submits instead of opening the
     * reset screen. It can also start true from the "isFinished" extra.
     */
    private boolean isFinished = false;
    private UserSharedPrefUtils uspu;
    private String mType;
    /**
     * Key read from the scanned card. It is written to preferences only when the update succeeds.
     */
    private String nfcKeyResult;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The progress dialog is cancelled first for every message, including codes with no
            // case below.
            PublicUtils.cancelProgress();
            switch (msg.what) {
                case REQUEST_REBIND_PHONENUMBER_SUCCESS:
                    @SuppressWarnings("unchecked")
                    HashMap<Boolean, String> hashMapSuccess = (HashMap<Boolean, String>) msg.obj;
                    if (hashMapSuccess != null) {
                        PublicUtils.showToast(getApplicationContext(),hashMapSuccess.get(true));
                        // The screen closes only when a map came with the message.
                        finish();
                    }
                    break;
                case REQUEST_REBIND_PHONENUMBER_FAIL:
                    @SuppressWarnings("unchecked")
                    HashMap<Boolean, String> hashMapFail = (HashMap<Boolean, String>) msg.obj;
                    if (hashMapFail != null) {
                        PublicUtils.showToast(getApplicationContext(),hashMapFail.get(false));
                        // On failure the display goes back to the number from the launching
                        // intent, and isFinished is reset so the next press starts over at the
                        // reset screen.
                        update_phone_number_tv.setText(String.format(getString(R.string.current_phone_number), myIntent.getStringExtra("currentNumber")));
                        isFinished = false;
                        update_phone_number_btn.setText(getString(R.string.update_phone_number));
                    }
                    break;
                case REQUSET_UPDATE_USERINFO_FAIL:
                    @SuppressWarnings("unchecked")
                    HashMap<Boolean, String> hashMapFail1 = (HashMap<Boolean, String>) msg.obj;
                    if (hashMapFail1 != null) {
                        PublicUtils.showToast(getApplicationContext(),hashMapFail1.get(false));

                    }
                    break;
                case REQUSET_UPDATE_NFCKEY_FAIL:
                    @SuppressWarnings("unchecked")
                    HashMap<Boolean, String> hashMapFail2 = (HashMap<Boolean, String>) msg.obj;
                    if (hashMapFail2 != null) {
                        PublicUtils.showToast(getApplicationContext(),hashMapFail2.get(false));
                        update_phone_number_tv.setText(String.format(getString(R.string.current_card_number), myIntent.getStringExtra("currentNumber")));
                        // Puts the stored card key back to the number the screen was opened with.
                        uspu.setNfcKey(myIntent.getStringExtra("currentNumber"));
                        isFinished = false;
                        update_phone_number_btn.setText(getString(R.string.update_card_number));

                    }
                    break;
                case REQUSET_UPDATE_USERINFO_NFCKEY_SUCCESS:
                    // This case does not read msg.obj. It shows fixed text, saves the scanned key
                    // and closes.
                    PublicUtils.showToastId(getApplicationContext(),R.string.commite_success);
                    update_phone_number_tv.setText(String.format(getString(R.string.current_card_number), nfcKeyResult));
                    uspu.setNfcKey(nfcKeyResult);
                    finish();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebind_phone_number);
        myIntent = getIntent();
        uspu = new UserSharedPrefUtils(this);
        uid = uspu.getUid();
        // Lets the caller open the screen directly in submit mode.
        isFinished = myIntent.getBooleanExtra("isFinished", false);
        TextView title_view = (TextView) findViewById(R.id.title_view);
        Button back_btn = (Button) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        ImageView update_phone_number_iv = (ImageView) findViewById(R.id.update_phone_number_iv);
        update_phone_number_tv = (TextView) findViewById(R.id.update_phone_number_tv);
        update_phone_number_btn = (Button) findViewById(R.id.update_phone_number_btn);
        if (isFinished) {
            update_phone_number_btn.setText(getString(R.string.finish));
        } else {
            update_phone_number_btn.setText(getString(R.string.update_phone_number));
        }
        update_phone_number_btn.setOnClickListener(this);
        mType = myIntent.getStringExtra("type");
        // Only whether "type" is empty matters. onClick reads the extra again rather than using
        // mType.
        if (!TextUtils.isEmpty(mType)) {
            title_view.setText(getString(R.string.bind_card_number));
            // Replaces the label chosen above, so card mode always shows the update-card text
            // whatever isFinished is.
            update_phone_number_btn.setText(getString(R.string.update_card_number));
            update_phone_number_iv.setImageResource(R.drawable.iv_check);
            update_phone_number_tv.setText(String.format(getString(R.string.current_card_number), getIntent().getStringExtra("currentNumber")));
        } else {
            title_view.setText(getString(R.string.bind_phone_number));
            update_phone_number_tv.setText(String.format(getString(R.string.current_phone_number), getIntent().getStringExtra("currentNumber")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so both modes keep their earlier state.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUSET_CODE_REBIND_PHONE:
                    isFinished = true;
                    update_phone_number_btn.setText(getString(R.string.finish));
                    // Stores the number and code for the next button press. Nothing is sent to the
                    // server yet.
                    newNumber = data.getStringExtra("currentNumber");
                    validate = data.getStringExtra("validate");
                    update_phone_number_tv.setText(String.format(getString(R.string.current_phone_number), newNumber));
                    break;
                case REQUSET_CODE_SCAN_CARD:
                    nfcKeyResult = data.getStringExtra("code_tag");
                    // Without a network connection only a toast is shown, and the scanned key
                    // stays in nfcKeyResult without being sent or saved.
                    if (PublicUtils.isNetWork(RebindPhoneNumberActivity.this)) {
                        PublicUtils.showProgress(RebindPhoneNumberActivity.this);
                        // Only the card key is supplied; the other profile arguments are null.
                        new Thread(new UpdateUserInfoThread(handler, uid, null, null, null, null, nfcKeyResult)).start();
                    } else {
                        PublicUtils.showToastId(getApplicationContext(),R.string.isnetwork);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_phone_number_btn:
                if (!TextUtils.isEmpty(myIntent.getStringExtra("type"))) {
                    Intent intent = new Intent(RebindPhoneNumberActivity.this, CaptureActivity.class);
                    intent.putExtra("code_tag", 2);
                    startActivityForResult(intent, REQUSET_CODE_SCAN_CARD);
                } else {
                    if (isFinished) {
                        // If isFinished came from the intent extra with no reset result, newNumber
                        // and validate are still null, and rebind stops at the first toast.
                        rebind(newNumber, validate);
                    } else {
                        Intent intent = new Intent(RebindPhoneNumberActivity.this, ResetPhoneNumberActivity.class);
                        intent.putExtra("currentNumber", myIntent.getStringExtra("currentNumber"));
                        startActivityForResult(intent, REQUSET_CODE_REBIND_PHONE);
                    }
                }
                break;
            case R.id.back_btn:
                finish();
                break;
        }
    }

    /**
     * Checks the number before the code. Only when both are non-empty is the request started, and
     * its outcome arrives later on the handler.
     */
    private void rebind(String phoneNumber, String code) {
        if (TextUtils.isEmpty(phoneNumber)) {
            PublicUtils.showToastId(getApplicationContext(), R.string.input_new_phonenumber);
        } else if (TextUtils.isEmpty(code)) {
            PublicUtils.showToastId(getApplicationContext(), R.string.input_security_code);
        } else {
            new Thread(new RebindPhoneNumberThread(handler, uid, phoneNumber, code)).start();
        }
    }

}
