package com.android.hht.superstudent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.entity.ClassNoticeInfo;
import com.android.hht.superstudent.net.JsonParse;
import com.android.hht.superstudent.thread.AnnounceReplyThread;
import com.android.hht.superstudent.utils.PublicUtils;

public class ClassNoticeInfoActivity extends RootActivity implements View.OnClickListener
{
    private Button back_btn;
    private TextView title_view;
    private Intent intent = null;
    private ClassNoticeInfo classNoticeInfo = new ClassNoticeInfo();
    private TextView cnotice_title;
    private TextView cnotice_teacher;
    private TextView cnotice_time;
    private TextView cnotice_class;
    private TextView cnotice_content;
    Button cnotice_makesure;
    String childID;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lnotice_infolayout);
        intent = getIntent();
        classNoticeInfo = (ClassNoticeInfo) intent.getSerializableExtra("ClassNoticeInfo");
        uid = new SharedPrefUtil(this, "ChildInfo").getString("child_id", null);
        // When isEmpty is true no request is made and the notice object is not read.
        if (!intent.getBooleanExtra("isEmpty", false))
        {
            if (PublicUtils.isNetWork(this))
            {
                // mHandler's initializer runs before onCreate, so it is ready here; its case 2
                // stores a String from msg.obj into childID.
                JsonParse.todoByChild(this, uid, classNoticeInfo.getCnClassID(), mHandler, 2);
            }
            else
            {
                PublicUtils.showToastId(getApplicationContext(), R.string.no_network);
            }
        }
        // initView runs after the request starts; messages to mHandler are handled only after
        // onCreate returns, since both run on the main thread.
        initView();
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    // Setting RESULT_OK lets ClassNoticeActivity flag the notice replied when this
                    // screen closes; disabling the button stops a second confirm.
                    Intent data = new Intent();
                    setResult(RESULT_OK, data);
                    cnotice_makesure.setText(getString(R.string.heavy_paste_yes));
                    cnotice_makesure.setEnabled(false);
                    break;
                case 1:
                    // Puts the button back to its confirm text and enables it again.
                    cnotice_makesure.setText(getString(R.string.makesure));
                    cnotice_makesure.setEnabled(true);
                    break;
                case 2:
                    childID = (String) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    private void initView()
    {
        cnotice_makesure = (Button) findViewById(R.id.lnotice_isowrequest);
        cnotice_makesure.setOnClickListener(this);

        title_view = (TextView) findViewById(R.id.title_view);
        title_view.setText(getResources().getString(R.string.class_notice_detail));
        back_btn = (Button) findViewById(R.id.title_left_btn);
        back_btn.setOnClickListener(this);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.cnotice_info_rl);
        TextView emptyText = (TextView) findViewById(R.id.cnotice_info_null);
        // Uses the same isEmpty extra that onCreate checked to show either the detail layout or
        // the empty text.
        if (intent.getBooleanExtra("isEmpty", false))
        {
            rl.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
        else
        {
            rl.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            cnotice_title = (TextView) findViewById(R.id.lnotice_info_title);
            cnotice_teacher = (TextView) findViewById(R.id.lnotice_info_person);
            cnotice_time = (TextView) findViewById(R.id.lnotice_info_time);
            cnotice_class = (TextView) findViewById(R.id.lnotice_info_class);
            cnotice_content = (TextView) findViewById(R.id.lnotice_info_content);
            cnotice_content.setMovementMethod(new ScrollingMovementMethod());

            cnotice_title.setText(classNoticeInfo.getCnTitle());
            cnotice_teacher.setText(classNoticeInfo.getCnPersonName());
            cnotice_time.setText(classNoticeInfo.getCnTime());
            cnotice_class.setText(classNoticeInfo.getCnClassName());
            cnotice_content.setText(classNoticeInfo.getCnContent());
            // Any replied value other than "0", including null, shows the confirmed label with the
            // button disabled.
            if ("0".equals(classNoticeInfo.getIsReplied()))
            {
                cnotice_makesure.setText("点击确认收到");
                cnotice_makesure.setEnabled(true);
            }
            else
            {
                cnotice_makesure.setText("已确认");
                cnotice_makesure.setEnabled(false);
            }
            // INVISIBLE, not GONE, keeps the button's space in the layout when no reply is needed.
            if ("1".equals(classNoticeInfo.getIsReply()))
            {
                cnotice_makesure.setVisibility(View.VISIBLE);
            }
            else
            {
                cnotice_makesure.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lnotice_isowrequest:
                // This local is read again from preferences at click time and shadows the childID
                // field set by handler message 2.
                String childID = new SharedPrefUtil(this, "ChildInfo").getString(
                        "child_id", null);
                if (TextUtils.isEmpty(childID))
                {
                    PublicUtils.showToastId(this, R.string.childerror);
                    return;
                }
                // Replies go to mHandler, whose cases 0 and 1 update the button.
                new AnnounceReplyThread(mHandler, childID, classNoticeInfo.getCnID(),
                        classNoticeInfo.getCn_Delete_ID(), uid).start();
                break;
            case R.id.title_left_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
