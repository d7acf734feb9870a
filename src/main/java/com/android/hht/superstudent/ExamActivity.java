/*
 * Hosts a web-based exam page inside an XWalkView and gives that page a JavaScript bridge through
 * which it can close the screen, show toasts, read the stored child id, ask for login and open
 * video playback. onCreate reads the child uid and wkc_id extras, builds the page address from
 * them, registers the bridge under the name "NativeInterface" and then loads the page. Subclasses
 * can override the layout, view id and address hooks to reuse the same flow. Pause, resume,
 * destroy, activity results and new intents are all forwarded to the XWalkView.
 */
package com.android.hht.superstudent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;

import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkView;

public class ExamActivity extends RootActivity {

    /** 上下文对象. */
    private Context mContext = null;
    private XWalkView mXWalkView = null;
    /**
     * Both come from the starting intent and are used to build the page address; wkcid is also
     * handed back to the page and passed on to video playback.
     */
    private String uid,wkcid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        Intent intent = getIntent();
        uid = intent.getStringExtra("childuid");
        wkcid = intent.getStringExtra("wkc_id");
        mXWalkView = (XWalkView) findViewById(getXWalkViewId());
        // Registered before load so the bridge object is present for the page that is loaded next.
        mXWalkView.addJavascriptInterface(new JsCallbakInterface(), "NativeInterface");
        mXWalkView.load(getPageUrl(wkcid, uid), null);
        mContext = this;
    }

    /** 各网页作业界面的布局、网页控件与页面地址 */
    protected int getLayoutId() {
        return R.layout.activity_exam;
    }

    protected int getXWalkViewId() {
        return R.id.xwv_res_exam;
    }

    /**
     * The wkc id and the uid become the last two path segments after the hash fragment, so wkcid
     * "12" and uid "7" end the address with "/doexam/12/7"; a missing extra is concatenated as the
     * text "null".
     */
    protected String getPageUrl(String wkcid, String uid) {
        return "https://statics.app.example/distpar/index.html#/exam/doexam/"+wkcid+"/"+uid;
    }

    public class JsCallbakInterface {

        @JavascriptInterface
        public void jumpWlist(){
            // Raises the isRefreshHomeWorkList flag in the Session and returns RESULT_OK, whereas
            // the bridge's finish() below returns RESULT_CANCELED without touching the Session.
            Session.getSession().put("isRefreshHomeWorkList",true);
            Intent intent = new Intent();
            setResult(RESULT_OK,intent);
            ExamActivity.this.finish();
        }

        @JavascriptInterface
        public void finish() {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED,intent);
            ExamActivity.this.finish();
        }

        @JavascriptInterface
        public void showToast(String info){
            Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface
        public void userlogin(){
            SharedPrefUtil spu = new SharedPrefUtil(mContext,"ChildInfo");
            // This local shadows the uid field; an empty stored child_id opens LoginActivity, and
            // a non-empty one makes the call do nothing.
            String uid = spu.getString("child_id","");
            if(TextUtils.isEmpty(uid)){
                Intent intent = new Intent(mContext,LoginActivity.class);
                startActivity(intent);
            }
        }

        @JavascriptInterface
        public String getwkcid(){
            return wkcid;
        }

        @JavascriptInterface
        public String getchildinfo(){
            SharedPrefUtil spu = new SharedPrefUtil(mContext,"ChildInfo");
            String child_id = spu.getString("child_id","");
            return child_id;
        }

        @JavascriptInterface
        public void playvedio(String url,String videoid){
            // Playback starts only when callSystemHints returns true for "wifi_player" and the url
            // is non-empty; otherwise the call does nothing.
            if (PublicUtils.callSystemHints(mContext, "wifi_player")){
                if (!TextUtils.isEmpty(url)){
                    Intent intent = new Intent(mContext, PlayVedioActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("videoid",videoid);
                    intent.putExtra("wkc_id",wkcid);
                    mContext.startActivity(intent);
                }
            }
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        if (mXWalkView != null) {
            // Stops the page's script timers and rendering while the activity is in the
            // background; onResume restarts both in the same order.
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mXWalkView != null) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mXWalkView != null) {
            mXWalkView.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mXWalkView != null) {
            // Results are passed only to the XWalkView, so it receives the results of activities
            // it started.
            mXWalkView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mXWalkView != null) {
            mXWalkView.onNewIntent(intent);
        }
    }
}
