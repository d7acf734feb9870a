/*
 * Guides a child account through completing its profile: class number, school number, gender, an
 * avatar from camera or gallery cropped to 128x128, and a time card value from the scanner. When
 * the class number field loses focus, StudentsAsyncTask looks up records for that class and the
 * stored real name, and may open a dialog for picking an existing record. A picked record's values
 * are kept in the c_ fields and lock the form. Confirm then takes one of two paths: the form path
 * calls PerfectAsyncTask directly, while the merge path runs URLTask, ChoseUserAsyncTask and
 * PerfectAsyncTask in turn, each started from the previous one's onPostExecute. A successful
 * submission writes the reply into the ChildInfo preferences and opens SuperActivity; leaving by
 * back clears child_id and returns to LoginActivity.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.hht.superstudent.adapter.AuditAdapter;
import com.android.hht.superstudent.adapter.SelectMobileAdapter;
import com.android.hht.superstudent.code.CaptureActivity;
import com.android.hht.superstudent.entity.MessageEntity;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.thread.ImageDownloadThread;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.SuperConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 完善个人信息
 */
public class PerfectInfoActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private static final String TAG = "PerfectInfoActivity";
	private Context mContext = null;
	private Button head_layout_delete;
	private EditText classNumber, schoolNumber;
	private RelativeLayout rl_childSex, rl_childHead, rl_timeCard;
	private ImageView childHeadImage, iv_child_sex, iv_child_head,iv_time_card, child_head_image_iv;
	private TextView childSex, timeCard, head_layout_childname,head_layout_parentname,child_sex_tv,time_card_tv;
	/**
	 * user_id starts as the child_id stored in ChildInfo and is replaced by c_cid when a merge is
	 * submitted; classsno, babyno and checkcardno are read from the form right before
	 * PerfectAsyncTask sends them.
	 */
	private String user_id, classsno, babyno, checkcardno, newSex,classId,className,schoolName;
	/**
	 * child_uid, childName, chlidNfckey and chlidAvatar are filled from the "data" object of the
	 * improveInfo reply and saved by saveChildInfo; c_ccreditid and c_gender come from the picked
	 * audit record; type holds MERGE_ACCOUNT only after a merge confirm.
	 */
	private String child_uid, childName, chlidNfckey, chlidAvatar, c_ccreditid, c_gender,parentsType,type;
	/**
	 * Each useDialog or useDialogCease call overwrites these, so a cancel in onClick acts on the
	 * dialog most recently built by that method.
	 */
	private Dialog dialog,dialog_cease;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell the
	 * camera, gallery, scanner and crop results apart.
	 */
	private static final int SUCCESSCAMERA = 0;
	private static final int SUCCESSPHOTO = 1;
	private static final int SUCCESSCODE = 2;
	private static final int PHOTO_ZOOM = 3;
	private static final String MERGE_ACCOUNT = "merge";
	/**
	 * auditList holds the records returned by the class number query and backs the audit dialog's
	 * list; mobileList holds the two mobiles offered by the phone dialog.
	 */
	private ArrayList<MessageEntity> auditList,mobileList;
	/**
	 * totalnum and chname come from the last query; chname is overwritten for each record, so it
	 * ends as the name of the last entry in pchilds.
	 */
	private String totalnum,chname,c_realname,child_mobile,child_parents_name,cellphone_number;
	private AuditAdapter auditAdapter;
	private SelectMobileAdapter mobileAdapter;
	private PopupWindow moreWindow;
	/**
	 * Set from the record ticked in the audit list; an empty c_validkey means no record is picked,
	 * which sends confirm down the plain form path.
	 */
	private String c_validkey,p_name,c_cid,c_mobile;
	private ListView audit_list,select_mobile_list;
	/**
	 * bitmapUrl is the Base64 PNG of the cropped avatar, bitUrl the Base64 of the picked record's
	 * downloaded avatar, and childMobile the number ticked in the phone dialog.
	 */
	private String bitmapUrl, bitUrl,childMobile;
	private Bitmap bit;
	private String c_name,c_avatarPath,c_cnfckey;
	private RelativeLayout head_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_info);
		mContext = this;
		// Values missing from ChildInfo come back as null; c_realname is later compared with the
		// query result and child_mobile with the picked record's mobile.
		SharedPrefUtil sp = new SharedPrefUtil(mContext,
				"ChildInfo");
		user_id = sp.getString("child_id", null);
		c_realname = sp.getString("child_realname", null);
		child_mobile = sp.getString("child_mobile",null);
		child_parents_name = sp.getString("child_parents_name",null);
		initView();
	}
	
	/**
	 * 相关控件ID的初始化
	 */
	private void initView() {
		Button back_btn = (Button) findViewById(R.id.back_btn);
		TextView perfect_info_tv = (TextView) findViewById(R.id.title_view);
		perfect_info_tv.setText(R.string.improve_personal_information);
		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		head_layout_childname = (TextView) findViewById(R.id.head_layout_childname);
		head_layout_parentname = (TextView) findViewById(R.id.head_layout_parentname);
		head_layout_delete = (Button) findViewById(R.id.head_layout_delete);
		classNumber = (EditText) findViewById(R.id.class_number);
		schoolNumber = (EditText) findViewById(R.id.school_number);
		rl_childSex = (RelativeLayout) findViewById(R.id.rl_child_sex);
		childSex = (TextView) findViewById(R.id.child_sex);
		rl_childHead = (RelativeLayout) findViewById(R.id.rl_child_head);
		childHeadImage = (ImageView) findViewById(R.id.child_head_image);
		rl_timeCard = (RelativeLayout) findViewById(R.id.rl_time_card);
		timeCard = (TextView) findViewById(R.id.time_card);
		Button confirm = (Button) findViewById(R.id.confirm_perfect);
		iv_child_sex = (ImageView) findViewById(R.id.iv_child_sex);
		iv_child_head = (ImageView) findViewById(R.id.iv_child_head);
		iv_time_card = (ImageView) findViewById(R.id.iv_time_card);
		child_sex_tv = (TextView) findViewById(R.id.child_sex_tv);
		child_head_image_iv = (ImageView) findViewById(R.id.child_head_image_iv);
		time_card_tv = (TextView) findViewById(R.id.time_card_tv);
		
		back_btn.setOnClickListener(this);
		head_layout_delete.setOnClickListener(this);
		rl_childSex.setOnClickListener(this);
		rl_childHead.setOnClickListener(this);
		rl_timeCard.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// The class number lookup runs when the field loses focus, not on each keystroke, and only
		// if the field holds text; its result may open the audit dialog.
		classNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Stored in the field because StudentsAsyncTask reads classsno from there on
					// its worker thread.
					classsno = classNumber.getText().toString();
					if (!TextUtils.isEmpty(classsno)) {
						studentsTask();
						
					} 
				}
				
			}
		});
	}
	
	/**
     * 将网络图片转化成bitmap
     * @param url
     * @return
     */
    public Bitmap returnBitMap(String url) {
        // This is a blocking network read, so it must be called off the main thread, as URLTask
        // does. It returns null when the URL cannot be parsed, the connection fails, or the stream
        // does not decode to an image.
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    private void uTask(){
		//手机是否有网
		if(PublicUtils.isNetWork(mContext)){
			// Without a network nothing in the merge chain starts; choseUserTask and perfectTask
			// each check again before their own request.
			new URLTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			// 没有网络
			PublicUtils.showToastId(mContext, R.string.isnetwork);
		}
	}
    
	@Override
	public void onClick(View v) {
		// One handler serves the page, the popup and every dialog, told apart by view id; ids from
		// a dialog only arrive after that dialog has been inflated and shown.
		switch (v.getId()) {
		case R.id.head_layout_delete:
			// Dropping the picked record hides the header and empties the merge keys, so confirm
			// takes the form path again.
			head_layout.setVisibility(View.GONE);
			head_layout_childname.setText("");
			head_layout_parentname.setText("");
			c_validkey = "";
			childMobile = "";
			cellphone_number = "";
			// c_validkey must be "" and not null here, because canEditChildInfo writes it into the
			// class field and takes its length.
			canEditChildInfo();
			break;
		case R.id.rl_child_sex:
			SexShowPhoto();
			break;
		case R.id.rl_child_head:
			initPopu();
			break;
		case R.id.rl_time_card:
			Intent intent = new Intent(mContext,CaptureActivity.class);
			// The scanner gets code_tag 2 and sends its text back under the same key, which
			// onActivityResult reads.
			intent.putExtra("code_tag", 2);
			startActivityForResult(intent, SUCCESSCODE);
			break;
		case R.id.confirm_perfect:
			//再次绑定激活用看谁的班级编号判断
			if(!PublicUtils.isEmpty(c_validkey)) {
				// Merge path for a child picked from the audit list. If the picked account has no
				// mobile, or the same one as this account, the local mobile is kept. uTask starts
				// the avatar download into bitUrl; when it ends, it starts choseUserTask, which on
				// success calls perfectTask, which in merge mode sends bitUrl.
				if("".equals(c_mobile) || TextUtils.equals(child_mobile, c_mobile)) {
					 uTask();
					 cellphone_number = child_mobile;
					 type = MERGE_ACCOUNT;
					 // The break skips the form submission below. When c_mobile has text but
					 // child_mobile is empty, neither branch matches and the form path runs
					 // instead.
					 break;
				}else if(!PublicUtils.isEmpty(c_mobile) && !PublicUtils.isEmpty(child_mobile)
						&&!(child_mobile.equals(c_mobile))){
					 uTask();	
					 // With differing mobiles, cellphone_number keeps the number chosen earlier in
					 // the phone dialog.
					 type = MERGE_ACCOUNT;
					 break;
				}
			}
			// 不合并账号时按输入的信息完善资料
			classsno = classNumber.getText().toString().trim();
			// Form path: the trimmed class number, school number and time card text; an empty
			// class number stops the request with a toast.
			babyno = schoolNumber.getText().toString().trim();
			checkcardno = timeCard.getText().toString().trim();
			if(!TextUtils.isEmpty(classsno)) {
				perfectTask();
			}else {
				PublicUtils.showToastId(mContext, R.string.class_num_null);
			}
			break;
		case R.id.cease_join_class://停止加入班级
			// Leaves the class joining flow for the login screen without touching ChildInfo.
			dialog_cease.cancel();
			Intent ceaseJoinIntent = new Intent(mContext,LoginActivity.class);
			startActivity(ceaseJoinIntent);
			finish();
			break;
		case R.id.return_last_step://回到上一步
			dialog_cease.cancel();
			// Reopens the dialog that dialog_confrim cancelled before this one was shown.
			dialog.show();
			break;
		case R.id.dialog_cancel:
			dialog.cancel();
			break;
		case R.id.dialog_confrim:
			dialog.cancel();
			// Confirm in the parents dialog swaps it for the stop-joining dialog.
			auditCeaseJoinclass();
			break;
		case R.id.audit_delete:
			// Clearing both keys makes the next confirm use the form path.
			c_validkey = "";
			c_mobile = "";
			dialog.cancel();
			break;
		case R.id.audit_append:
			// Append needs a ticked record. It copies the record into the form, locks the fields,
			// and shows the record's name and parent in the header.
			if(!PublicUtils.isEmpty(c_validkey)){
				head_layout.setVisibility(View.VISIBLE);
				head_layout_childname.setText(c_name);
				head_layout_parentname.setText(String.format(getResources().getString(R.string.parent), p_name));
				addChildInfo();
				cannotEditChildInfo();
				// With two different non-empty mobiles the user must pick one, unless a number was
				// already chosen in an earlier pass.
				if(!PublicUtils.isEmpty(c_mobile) && !PublicUtils.isEmpty(child_mobile)
						&&!(child_mobile.equals(c_mobile))){
					mobileName();
					//选择手机号
					if(PublicUtils.isEmpty(cellphone_number)){
						selectPhone();
					}
				}
				dialog.cancel();
			}else{
				PublicUtils.showToastId(mContext, R.string.select_child);
			}
			break;
		case R.id.audit_ignore:
			c_validkey = "";
			c_mobile = "";
			dialog.cancel();
			break;
		case R.id.select_phone_determine://选择手机号确定
			// The phone dialog stays open while no number is ticked.
			cellphone_number = childMobile;
			if(!PublicUtils.isEmpty(cellphone_number)){
				dialog_cease.cancel();
			}else{
				PublicUtils.showToast(mContext,getString(R.string.select_phone_number));
			}
			break;
		case R.id.newfolder_cancel_tv:
			dialog.cancel();
			break;
		case R.id.newfolder_ok_tv:
			// The chosen gender is applied only while the network is up; otherwise the dialog
			// stays open with a toast.
			if (PublicUtils.isNetWork(mContext)) {
				childSex.setText(newSex);
				dialog.cancel();
			} else {
				PublicUtils.showToastId(PerfectInfoActivity.this,
						R.string.isnetwork);
			}
			break;
		case R.id.back_btn:
			// Back clears the stored child_id before returning to login, the same as the back key
			// in onKeyDown.
			SharedPrefUtil sp = new SharedPrefUtil(mContext,"ChildInfo");
			sp.putString("child_id", "");
			sp.commit();
			Intent intents = new Intent(mContext,LoginActivity.class);
			startActivity(intents);
			finish();
			break;
		case R.id.btn_takephoto:
			// The popup is dismissed right after the camera or gallery is launched; the result
			// arrives later in onActivityResult.
			doTakePhotoFromFile();
			moreWindow.dismiss();
			break;
		case R.id.btn_select_photo:
			openImg();// 去相册
			moreWindow.dismiss();
			break;
		case R.id.tool_cancel:
			moreWindow.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 拍照文件夹
	 */
	private void doTakePhotoFromFile() {
		// The directory is created first so the camera can write into it.
		File file = new File(SuperConstants.DOWNLOAD_IMAGE_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The camera writes the full image to this fixed file, which the SUCCESSCAMERA case reads
		// back; each shot replaces the previous one.
		File fileTemp = new File(SuperConstants.DOWNLOAD_IMAGE_PATH + "super_head.png");
		Uri outputUri = Uri.fromFile(fileTemp);
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		cameraIntent.putExtra("orientation", 0);// 进入相机自动旋转图片的角度
		startActivityForResult(cameraIntent, SUCCESSCAMERA);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are dropped before data is touched.
		if (resultCode == RESULT_OK) {
		} else {
			return;
		}

		switch (requestCode) {
		case SUCCESSCAMERA:
			// With EXTRA_OUTPUT set, the camera may return no data intent, so the image is read
			// from the same fixed path.
			File file = new File(SuperConstants.DOWNLOAD_IMAGE_PATH + "super_head.png");
			startPhotoZoom(Uri.fromFile(file));
			break;
		case SUCCESSPHOTO: // 选择相册成功
			Uri selectedImageUri = data.getData();
			startPhotoZoom(selectedImageUri);
			break;
		case SUCCESSCODE: //扫描安全码
			// The scanner text becomes the time card value that the form path later reads as
			// checkcardno.
			String result = data.getStringExtra("code_tag");
			timeCard.setText(result);
			timeCard.setVisibility(View.VISIBLE);
			break;
		case PHOTO_ZOOM://自己截取的时候
			// The crop result feeds two things: a round 90 px preview on screen and, below, a
			// 128x128 Base64 PNG kept in bitmapUrl for upload. For example, a 128x128 crop fails
			// the smaller-than check in reduce, scales by 1.0000 each way and stays 128x128.
			upLoadHeadImag(data);
			// A crop that returns no bitmap leaves the previous bitmapUrl in place.
			if (data.getExtras() == null || data.getExtras().getParcelable("data") == null) {
				break;
			}
			Bitmap bitmaps = (Bitmap) data.getExtras().getParcelable("data"); 
			Bitmap reduce = reduce(bitmaps, 128, 128, false);
			bitmapUrl = bitmaptoString(reduce);
			break;
		}
	}


		
	/**
	 * Decodes the whole byte array; null input gives null.
	 */
	public static Bitmap getBitmapFromByte(byte[] temp){
		if(temp != null){
			Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length);
			return bitmap;
		}else{
			return null;
		}
	}
	public static byte[] getBitmapByte(Bitmap bitmap){
		// JPEG at quality 100; the stream lives in memory, so its bytes can still be read after
		// close.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		try{
			out.flush();
			out.close();
		}catch(IOException e){
			e.printStackTrace();
		}
		return out.toByteArray();
	}
	/**
	 * 讲bitmap图片转码字符串
	 * @param bitmap
	 * @return result
	 */
	public String bitmaptoString(Bitmap bitmap){
		//将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect; Base64.DEFAULT breaks the text
		// into lines.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray(); 
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}
	/**
	 * 剪切出来的图像
	 * @param uri
	 */
	private void startPhotoZoom(Uri uri) {
		  // Asks for a square crop returned as a 128x128 bitmap inside the result intent
		  // ("return-data") rather than as a file; onActivityResult reads it under "data".
		  Intent intent = new Intent("com.android.camera.action.CROP");  
		  intent.setDataAndType(uri, "image/*");  
		  intent.putExtra("crop", "true");  
		  intent.putExtra("aspectX", 1);  
		  intent.putExtra("aspectY", 1);  
		  intent.putExtra("outputX", 128);  
		  intent.putExtra("outputY", 128);  
		  intent.putExtra("return-data", true);  
		  startActivityForResult(intent, PHOTO_ZOOM);  
		}
	/**
	 * 将剪切后的图像显示为圆形头像
	 * @param data
	 */
	private void upLoadHeadImag(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
		    Bitmap photo = extras.getParcelable("data");
		    if (photo != null) {
		       // The bitmap is scaled to 90x90, then the shorter side gives the diameter and half
		       // of that the radius. For example, 128x128 becomes 90x90 with radius 45; an 80x60
		       // image is below 90 on both sides, is left as is, and gets radius 30.
		       Bitmap reduce = reduce(photo, 90, 90, false);
				int width = reduce.getWidth();
				int height = reduce.getHeight();
				int diameter;
				if (width >= height) {
					diameter = height;
				} else {
					diameter = width;
				}
				int leftWeith = diameter / 2;
				Bitmap croppedRoundBitmap = PublicUtils.getCroppedRoundBitmap(reduce,leftWeith);
				childHeadImage.setImageBitmap(croppedRoundBitmap);
		    }
		 }
	}
	
	/**
	 * 图片压缩处理
	 * 
	 * @param bitmap
	 *            原始图片
	 * @param bitmapWidth
	 *            需要的宽度
	 * @param bitmapHeight
	 *            需要的高度
	 * @param isAdjust
	 *            是否等比缩放, true:按宽高中较小的比例等比缩放; false:宽高分别缩放到指定尺寸.
	 * @return
	 */
	public Bitmap reduce(Bitmap bitmap, int bitmapWidth, int bitmapHeight,
			boolean isAdjust) {
		// 如果原始位图宽高都比指定尺寸小,则不需要进行图片压缩
		if (bitmap.getWidth() < bitmapWidth && bitmap.getHeight() < bitmapHeight)
			return bitmap;

		// 创建缩放矩阵
		Matrix m = new Matrix();

		// The Org names hold the requested size and the Dest names the current size. For example,
		// 200x100 to 90x90 gives widthRate 0.45 and heightRate 0.9, so the result is 90x90.
		BigDecimal widthOrg = new BigDecimal(bitmapWidth);
		BigDecimal heightOrg = new BigDecimal(bitmapHeight);
		
		BigDecimal widthDest = new BigDecimal(bitmap.getWidth());
		BigDecimal heightDest = new BigDecimal(bitmap.getHeight());
		// Ratios are cut to four decimals, rounding down. A bitmap smaller than the target on only
		// one side is still scaled, upward on that side: 60x200 to 90x90 gives 1.5 and 0.45.
		float widthRate = widthOrg.divide(widthDest, 4,
				BigDecimal.ROUND_DOWN).floatValue();
		float heightRate = heightOrg.divide(heightDest, 4,
				BigDecimal.ROUND_DOWN).floatValue();
		float rate = 0;
		// Proportional mode uses the smaller ratio for both axes, so 200x100 to 90x90 uses 0.45
		// and gives 90x45.
		if (isAdjust) {
			rate = widthRate < heightRate ? widthRate : heightRate;
			widthRate = heightRate = rate;
		}
		
		// The matrix is applied by createBitmap with filtering on, which smooths the scaled
		// pixels.
		m.postScale(widthRate, heightRate);

		try {
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
		} finally {
		}

		return bitmap;
	}
	/**
	 * 相册
	 */
	private void openImg() {
		// The gallery returns the picked image's Uri as the result data, which the SUCCESSPHOTO
		// case reads.
		Intent i = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i, SUCCESSPHOTO);
	}
	
	/**
	 * 选择头像
	 */
	private void initPopu() {
		View moreLayout = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_header, null);
		// A new full-screen, focusable popup is built on each tap; moreWindow points at the newest
		// one so its buttons can dismiss it in onClick.
		moreWindow = new PopupWindow(moreLayout, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		Button takephoto = (Button) moreLayout.findViewById(R.id.btn_takephoto);
		Button select_photo = (Button) moreLayout.findViewById(R.id.btn_select_photo);
		Button cancel = (Button) moreLayout.findViewById(R.id.tool_cancel);
		takephoto.setOnClickListener(this);
		select_photo.setOnClickListener(this);
		cancel.setOnClickListener(this);
		//popWindow显示的位置
		moreWindow.showAtLocation(rl_childHead, Gravity.CENTER, 0, 0);
	}

	/**
	 * 选择性别
	 */
	private void SexShowPhoto() {
		View rootView = View.inflate(mContext, R.layout.dialog_update_sex, null);
		TextView cancel = (TextView) rootView.findViewById(R.id.newfolder_cancel_tv);
		TextView finish = (TextView) rootView.findViewById(R.id.newfolder_ok_tv);

		final RadioGroup rg = (RadioGroup) rootView
				.findViewById(R.id.newfolder_name_et);
		final RadioButton man = (RadioButton) rootView
				.findViewById(R.id.newfolder_name_et_man);
		final RadioButton woman = (RadioButton) rootView
				.findViewById(R.id.newfolder_name_et_woman);
		final RadioButton privary = (RadioButton) rootView
				.findViewById(R.id.privary);
		// The dialog opens with the radio that matches the current text. An empty text starts
		// newSex at the privary string, which stays the value if no radio is touched.
		newSex = childSex.getText().toString();
		
		if (newSex.equals(getString(R.string.women))) {
			woman.setChecked(true);
		} else if(newSex.equals(getString(R.string.man))) {
			man.setChecked(true);
		}else if(newSex.equals(getString(R.string.privary))){
			privary.setChecked(true);
		}
		if(TextUtils.isEmpty(newSex)){
			newSex = getString(R.string.privary);
		}
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// newSex changes the label only once ok is tapped in onClick; cancel keeps the old
				// text.
				switch (checkedId) {
				case R.id.newfolder_name_et_man:
					// 男
					newSex = (String) man.getText();
					break;
				case R.id.newfolder_name_et_woman:
					// 女
					newSex = (String) woman.getText();
					break;
				case R.id.privary:
					newSex = (String) privary.getText();
				default:
					break;
				}
			}

		});
		cancel.setOnClickListener(this);
		finish.setOnClickListener(this);
		useDialog(rootView);
	}
	
	
	/**
	 * 显示性别选择和审核信息的对话框
	 * 
	 * @param view
	 */
	private void useDialog(View view) {
		// 创建Dialog
		dialog = new Dialog(mContext, android.R.style.Theme_Dialog);
		// 获取到Window的属性设置
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// 设置dialog的宽度和高度
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Each call builds a new Dialog and stores it in dialog, so the field always names the
		// dialog shown last; size and gravity are set in place on the window's attribute object.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		dialog.setContentView(view);
		dialog.show();
	}
	
	/**
	 * menu来显示停止加入班级和切换返回上一步
	 * 
	 * @param view
	 */
	private void useDialogCease(View view) {
		// 创建Dialog
		dialog_cease = new Dialog(mContext, android.R.style.Theme_Dialog);
		// 获取到Window的属性设置
		WindowManager.LayoutParams params = dialog_cease.getWindow().getAttributes();
		// 设置dialog的宽度和高度
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Same setup as useDialog, but kept in a separate field so the stop-joining and phone
		// dialogs can coexist with the audit dialog.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		dialog_cease.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		dialog_cease.setContentView(view);
		dialog_cease.show();
	}

	/**
	 * 完善资料
	 */
	private void perfectTask() {
		// With no network, no task starts and only a toast shows.
		if (PublicUtils.isNetWork(mContext)) {
			// 完善资料
			new PerfectAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			PublicUtils.showToastId(mContext, R.string.isnetwork);
		}
	}

	class PerfectAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			PublicUtils.showProgress(mContext);

		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> result = null;
			// Maps the gender label to the code sent to the server: women is "2", man "1" and
			// privary "0"; any other text falls back to "1".
			String newSex = childSex.getText().toString();
			//默认为男
			String sex = "1";
			if (newSex.equals(getString(R.string.women))) {
				sex = "2";
			} else if(newSex.equals(getString(R.string.man))) {
				sex = "1";
			}else if(newSex.equals(getString(R.string.privary))){
				sex = "0";
			}
			// In merge mode the picked record replaces every form value with c_cid, c_validkey,
			// c_gender, c_ccreditid, c_cnfckey and bitUrl; user_id keeps c_cid after this run.
			if(MERGE_ACCOUNT.equals(type)){
				user_id = c_cid;
				classsno = c_validkey;
				sex = c_gender;
				babyno = c_ccreditid;
				checkcardno = c_cnfckey;
				bitmapUrl = bitUrl;
			}
		// Blocks for the server call, which is why it runs in doInBackground.
		JSONObject checkMcode = HttpDao.improveInfo(user_id,classsno, sex, babyno, checkcardno,bitmapUrl);
		
			if (checkMcode != null) {
				// returnNetResult gives the map whose success and message keys onPostExecute
				// reads; the data object, when present, carries the saved child's details.
				result = HttpRequest.returnNetResult(checkMcode);
				JSONObject data_json = checkMcode.optJSONObject("data");
				if(data_json != null){
				child_uid = data_json.optString("uid");
				schoolName = data_json.optString("school");
                childName = data_json.optString("name");
                className = data_json.optString("class");
                chlidNfckey = data_json.optString("nfckey");
                chlidAvatar = data_json.optString("avatar");
                classId = data_json.optString("class_id");
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			PublicUtils.cancelProgress();
			// A null result, as when the call gives no reply, only hides the progress indicator.
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");

				// Success stores the reply in ChildInfo and moves on to SuperActivity, finishing
				// this screen so back does not return here.
				if ("true".equals(success)) {
					saveChildInfo();
					Intent intent = new Intent(mContext,SuperActivity.class);
					startActivity(intent);
					finish();
				} else {
					PublicUtils.showToast(mContext, message);
				}
			}
		}
	}
	
	/**
	 * 保存儿童信息
	 */
	private void saveChildInfo(){
		// Overwrites the ChildInfo keys with the server reply; child_id becomes the uid the server
		// returned, replacing the id read in onCreate.
		SharedPrefUtil sp = new SharedPrefUtil(mContext,"ChildInfo");
		sp.putString("child_id", child_uid);
		sp.putString("child_school_name", schoolName);
		sp.putString("child_realname", childName);
		sp.putString("child_class_name", className);
		sp.putString("child_class_id", classId);
		sp.putString("child_nfckey", chlidNfckey);
		sp.putString("child_avatar", chlidAvatar);
		sp.commit();
	}
	
	/**
	 * 根据班级编号获取学生信息
	 */
	private void studentsTask() {
		// 手机是否有网
		if (PublicUtils.isNetWork(mContext)) {
			// 通过班级编号
			new StudentsAsyncTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// 没有网络
			PublicUtils.showToastId(mContext, R.string.isnetwork);
		}
	}
	
	class StudentsAsyncTask extends
			AsyncTask<Void, Void, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> result = null;
			// A fresh list is made on each run, so a second lookup does not append to the first.
			auditList = new ArrayList<MessageEntity>();
			// Looks up records by class number and this account's real name.
			JSONObject checkMcode = HttpDao.studentsByName(classsno, null,c_realname);
			if (checkMcode != null) {
				result = HttpRequest.returnNetResult(checkMcode);
				String cid,ccreditid,class_validkey,class_name,cavatar,pmobile,cmobile,cgender,pname,cnfckey,class_id,pid;
				try {
					JSONObject jsonData = checkMcode.getJSONObject("data");
					totalnum = jsonData.optString("totalnum");
					// A missing data or pchilds entry throws JSONException, which is printed and
					// leaves the list with the records read so far; result is still returned.
					JSONArray jsonArray = jsonData.getJSONArray("pchilds");
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsPchilds = jsonArray.getJSONObject(i);
						class_id = jsPchilds.optString("class_id");
						cnfckey = jsPchilds.optString("cnfckey");
						chname = jsPchilds.optString("chname");
						pmobile = jsPchilds.optString("pmobile");
						// Masks the middle four digits of any run of eleven digits, so 13812345678
						// becomes 138****5678; other text is kept unchanged, and the unmasked
						// cmobile is stored separately.
						String maskedMobile = pmobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"); 
						cmobile = jsPchilds.optString("cmobile");
						cgender = jsPchilds.optString("cgender");
						pname = jsPchilds.optString("pname");
						pid = jsPchilds.optString("pid");
	                    ccreditid = jsPchilds.optString("ccreditid");
	                    class_validkey = jsPchilds.optString("class_validkey");
	                    class_name = jsPchilds.optString("class_name");
	                    cavatar = jsPchilds.optString("cavatar");
	                    cid = jsPchilds.optString("cid");
						MessageEntity info = new MessageEntity();
						info.setClass_id(class_id);
						info.setChild_cnfckey(cnfckey);
						info.setChild_name(chname);
						info.setCellphone(maskedMobile);
						info.setChild_mobile(cmobile);
						info.setChild_gender(cgender);
						info.setParent_name(pname);
						info.setPid(pid);
						info.setChild_ccreditid(ccreditid);
						info.setClass_validkey(class_validkey);
						info.setClass_name(class_name);
						info.setAvatarPath(cavatar);
						info.setCid(cid);
						auditList.add(info);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// The audit dialog opens only on success, when the real name equals chname (the name
			// of the last record) and totalnum is not "0".
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");
				if ("true".equals(success)) {
					if(c_realname.equals(chname)&&!"0".equals(totalnum)){
						// Without a stored parent name, the selectable audit list is shown; with
						// one, the parents dialog that leads to stop-joining is shown.
						if(PublicUtils.isEmpty(child_parents_name)){
							auditName();
						}else{
							auditParents();
						}
					}
				} else {
					PublicUtils.showToast(mContext, message);
				}
			}
		}
	}
	/**
	 * 选择手机号码
	 */
	private void selectPhone(){
		// Uses mobileAdapter, so mobileName must run first, as it does in audit_append.
		View inflate = View.inflate(mContext, R.layout.dialog_select_mobile, null);
		select_mobile_list = (ListView) inflate.findViewById(R.id.select_mobile_list);
		Button select_phone_determine = (Button) inflate.findViewById(R.id.select_phone_determine);
		select_phone_determine.setOnClickListener(this);
		select_mobile_list.setAdapter(mobileAdapter);
		select_mobile_list.setOnItemClickListener(this);
		useDialogCease(inflate);
	}
	public void mobileName() {
		// Always two entries: index 0 is this account's child_mobile and index 1 is the picked
		// record's c_mobile.
		mobileList = new ArrayList<MessageEntity>();
		for (int i = 0; i < 2; i++) {
			MessageEntity info = new MessageEntity();
			if(i == 0){
				info.setChild_mobile(child_mobile);
			}else if(i == 1){
				info.setChild_mobile(c_mobile);
			}
			mobileList.add(info);
		}
		mobileAdapter = new SelectMobileAdapter(mContext,mobileList);
	}
	private void auditCeaseJoinclass(){
		View child = View.inflate(mContext, R.layout.audit_cease_joinclass, null);
		TextView cease_join_class_title = (TextView) child.findViewById(R.id.cease_join_class_title);
		SpannableString spannable = new SpannableString("由于你已在班级中，请停止加入班级，并参考加入班级指导说明完成班级加入");
		// Characters 20 to 27 (end exclusive) are underlined and made clickable to open
		// PicturesDisplayingActivity; LinkMovementMethod is what lets the TextView pass taps to
		// the span.
		spannable.setSpan(new UnderlineSpan(), 20, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		final Intent userIntent = new Intent();
		userIntent.setClass(mContext, PicturesDisplayingActivity.class);
		spannable.setSpan(new IntentSpan(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(userIntent);
				
			}
		}), 20, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		cease_join_class_title.setText(spannable);
		cease_join_class_title.setMovementMethod(LinkMovementMethod.getInstance());
		Button cease_join_class = (Button) child.findViewById(R.id.cease_join_class);//停止加入班级
		Button return_last_step = (Button) child.findViewById(R.id.return_last_step);//回到上一步
		cease_join_class.setOnClickListener(this);
		return_last_step.setOnClickListener(this);
		useDialogCease(child);
		
	}
	/**
	 * Wraps a View.OnClickListener so a span click is handled like a view click.
	 */
	class IntentSpan extends ClickableSpan{
		private final View.OnClickListener listener;

		public IntentSpan(View.OnClickListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void onClick(View view) {
			listener.onClick(view);
		}
	}
	private void auditName(){
		View inflate = View.inflate(mContext, R.layout.dialog_audit_name, null);
		RelativeLayout relate_lay = (RelativeLayout) inflate.findViewById(R.id.relate_lay);
		// With exactly one match, the list box gets a fixed height of 555 raw pixels; otherwise
		// the layout's own height stays.
		if("1".equals(totalnum)){
			ViewGroup.LayoutParams params = relate_lay.getLayoutParams();
			params.height = 555;//此处为你想要设置的高度值
			relate_lay.setLayoutParams(params);
		}
		TextView audit_num = (TextView) inflate.findViewById(R.id.audit_num);
		TextView audit_name = (TextView) inflate.findViewById(R.id.audit_name);
		audit_num.setText(String.format(getResources().getString(R.string.audit_name_number), totalnum));
		audit_name.setText(chname);
		audit_list = (ListView) inflate.findViewById(R.id.audit_list);
		Button audit_delete = (Button) inflate.findViewById(R.id.audit_delete);
		Button audit_append = (Button) inflate.findViewById(R.id.audit_append);
		Button audit_ignore = (Button) inflate.findViewById(R.id.audit_ignore);
		audit_list.setOnItemClickListener(this);
		audit_delete.setOnClickListener(this);
		audit_append.setOnClickListener(this);
		audit_ignore.setOnClickListener(this);
		useDialog(inflate);
		// parentsType is null here unless auditParents ran earlier, and the adapter gets whatever
		// value it holds.
		auditAdapter = new AuditAdapter(mContext,auditList,parentsType);
		audit_list.setAdapter(auditAdapter);
		auditAdapter.notifyDataSetChanged();
	}
	
	private void auditParents() {
		View child = View.inflate(mContext, R.layout.dialog_audit_addclass, null);
		RelativeLayout re_lay = (RelativeLayout) child.findViewById(R.id.re_lay);
		// Same single-match height rule as auditName, with 436 pixels.
		if("1".equals(totalnum)){
			ViewGroup.LayoutParams params = re_lay.getLayoutParams();
			params.height = 436;//此处为你想要设置的高度值
			re_lay.setLayoutParams(params);
		}
		TextView audit_num = (TextView) child.findViewById(R.id.audit_num);
		TextView audit_name = (TextView) child.findViewById(R.id.audit_name);
		audit_num.setText(String.format(getResources().getString(R.string.audit_name_num), totalnum));
		audit_name.setText(String.format(getResources().getString(R.string.audit_child_name), chname));
		ListView audit_lv = (ListView) child.findViewById(R.id.audit_addclass_list);
		Button dialog_cancel = (Button) child.findViewById(R.id.dialog_cancel);
		Button dialog_confrim = (Button) child.findViewById(R.id.dialog_confrim);
		dialog_cancel.setOnClickListener(this);
		dialog_confrim.setOnClickListener(this);
		useDialog(child);
		// Set before the adapter is built so the adapter gets "parents"; the field keeps this
		// value for any later auditName call.
		parentsType = "parents";
		auditAdapter = new AuditAdapter(mContext,auditList,parentsType);
		audit_lv.setAdapter(auditAdapter);
		auditAdapter.notifyDataSetChanged();
	}
	/**
	 * 选择班级成功后添加儿童信息
	 */
	private void addChildInfo(){
		// Fills the locked form from the picked record; an empty credit id clears the hint instead
		// of leaving the enrollment prompt.
		classNumber.setText(c_validkey);
		if(PublicUtils.isEmpty(c_ccreditid)){
			schoolNumber.setHint("");
		}else{
			schoolNumber.setText(c_ccreditid);
		}
		//性别
		childSex.setVisibility(View.INVISIBLE);
		sexDetermination();
		//头像
		child_head_image_iv.setVisibility(View.VISIBLE);
		childHeadImage.setVisibility(View.INVISIBLE);
        // Only a null path gets the default image; an empty string, as set when a record is
        // deselected, goes to the download thread.
        if(c_avatarPath == null){
        	child_head_image_iv.setImageResource(R.drawable.normal_header);
        }else{
        	ImageDownloadThread idt = new ImageDownloadThread();
			idt.download(c_avatarPath,child_head_image_iv,mContext, 102);
        }
        //波特卡
        timeCard.setVisibility(View.INVISIBLE);
        time_card_tv.setText(c_cnfckey);
	}
	 private void sexDetermination(){
    	
		 // Reads the same codes PerfectAsyncTask sends: "1" is man, "2" women and "0" privary;
		 // other values leave the label as it was.
		 if(!TextUtils.isEmpty(c_gender)){
    		if(c_gender.equals("1")){
    			child_sex_tv.setText(R.string.man);
    		}else if(c_gender.equals("2")){
    			child_sex_tv.setText(R.string.women);
    		}else if(c_gender.equals("0")){
    			child_sex_tv.setText(R.string.privary);
    		}
    	}
	}
	 private void cannotEditChildInfo(){
		 // Greys and disables every field and hides the arrow icons while a picked record fills
		 // the form.
		 classNumber.setTextColor(getResources().getColor(R.color.text_grey));
		 classNumber.setEnabled(false);
		 schoolNumber.setTextColor(getResources().getColor(R.color.text_grey));
		 schoolNumber.setEnabled(false);
		 rl_childSex.setEnabled(false);
		 iv_child_sex.setVisibility(View.INVISIBLE);
		 rl_childHead.setEnabled(false);
		 iv_child_head.setVisibility(View.INVISIBLE);
		 rl_timeCard.setEnabled(false);
		 iv_time_card.setVisibility(View.INVISIBLE);
	 }
	 private void canEditChildInfo(){
		 classNumber.setTextColor(getResources().getColor(R.color.text_black));
		 classNumber.setEnabled(true);
		 schoolNumber.setTextColor(getResources().getColor(R.color.text_black));
		 schoolNumber.setEnabled(true);
		 // Undoes cannotEditChildInfo and also clears c_cid, resets gender to privary and sets the
		 // avatar back to the default.
		 c_cid = "";
		 child_sex_tv.setText("");
		 childSex.setVisibility(View.VISIBLE);
		 rl_childSex.setEnabled(true);
		 iv_child_sex.setVisibility(View.VISIBLE);
		 rl_childHead.setEnabled(true);
		 iv_child_head.setVisibility(View.VISIBLE);
		 time_card_tv.setText("");
		 timeCard.setVisibility(View.VISIBLE);
		 rl_timeCard.setEnabled(true);
		 iv_time_card.setVisibility(View.VISIBLE);
		 schoolNumber.setText("");
		 schoolNumber.setHint(R.string.enter_school_enrollment_number);
		 childSex.setText(R.string.privary);
		 childHeadImage.setVisibility(View.VISIBLE);
		 childHeadImage.setImageResource(R.drawable.normal_header);
		 child_head_image_iv.setVisibility(View.GONE);
		 classNumber.setFocusable(true);
		 classNumber.setFocusableInTouchMode(true);
		 classNumber.requestFocus();
		 // Puts c_validkey back in the class field and moves the cursor to its end; a null
		 // c_validkey would throw here.
		 classNumber.setText(c_validkey);
		 classNumber.setSelection(c_validkey.length());
		 InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Toggles the soft keyboard for the newly focused class field.
		 im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	 }
	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,
			long id) {
		
		// Both dialog lists allow one ticked row: the tapped row flips and all others are cleared.
		switch (parent.getId()) {
		case R.id.audit_list:
			MessageEntity info = auditList.get(position);
			if (auditList != null) {
				for (int i = 0; i < auditList.size(); i++) {
					if (i == position) {
						auditList.get(i).setSelect(!auditList.get(i).isSelect());
					} else {
						auditList.get(i).setSelect(false);
					}
				}
			}
			auditAdapter.notifyDataSetChanged();
			View View = getViewByPosition(position, audit_list);
	    	CheckBox check = (CheckBox) View.findViewById(R.id.audit_choice);
		// An unchecked box is taken to mean this tap selects the record, so its values are copied
		// into the c_ fields; a checked box means it deselects, and all those fields are set to
		// empty strings.
		if(!check.isChecked()){
			c_validkey = info.getClass_validkey();
			c_ccreditid = info.getChild_ccreditid();
			c_gender = info.getChild_gender();
			c_avatarPath = info.getAvatarPath();
			c_cnfckey = info.getChild_cnfckey();
			c_name = info.getChild_name();
			p_name = info.getParent_name();
			c_cid = info.getCid();
			c_mobile = info.getChild_mobile();
		}else if(check.isChecked()){
			c_validkey = "";
			c_ccreditid = "";
			c_gender = "";
			c_avatarPath = "";
			c_cnfckey = "";
			c_name = "";
			p_name = "";
			c_cid = "";
			c_mobile = "";
		}
			break;
		case R.id.select_mobile_list:
			MessageEntity mobileInfo = mobileList.get(position);
			if (mobileList != null) {
				for (int i = 0; i < mobileList.size(); i++) {
					if (i == position) {
						mobileList.get(i).setSelect(!mobileList.get(i).isSelect());
					} else {
						mobileList.get(i).setSelect(false);
					}
				}
			}
			mobileAdapter.notifyDataSetChanged();
			View mobileView = getViewByPosition(position, select_mobile_list);
			RelativeLayout layout = (RelativeLayout) mobileView.findViewById(R.id.select_mobile_rl);
	    	CheckBox mobileCheck = (CheckBox) mobileView.findViewById(R.id.item_cb);
			// Same rule for the phone list: an unchecked box means this number is now chosen, and
			// a checked box clears the choice.
			if(!mobileCheck.isChecked()){
				childMobile = mobileInfo.getChild_mobile();
			}else if(mobileCheck.isChecked()){
				childMobile = "";
			}
			break;
		}
	}
	private View getViewByPosition(int pos, ListView listView) {
	    // Visible rows come from the ListView's children; others are built fresh by the adapter
	    // and are not on screen. For example, first visible 3 with 5 children covers 3 to 7, and
	    // pos 5 maps to child 2.
	    final int firstListItemPosition = listView.getFirstVisiblePosition();
	    final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

	    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	        return listView.getAdapter().getView(pos, null, listView);
	    } else {
	        final int childIndex = pos - firstListItemPosition;
	        return listView.getChildAt(childIndex);
	    }
    }
	
	/**
	 * 提交选择的账号和手机号
	 */
	class ChoseUserAsyncTask extends
			AsyncTask<Void, Void, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			HashMap<String, String> result = null;
			// Also replaces auditList with an empty list; the server call gets user_id, the picked
			// c_cid and cellphone_number.
			auditList = new ArrayList<MessageEntity>();
			JSONObject checkMcode = HttpDao.choseuser(user_id,c_cid,cellphone_number);
			if (checkMcode != null) {
				result = HttpRequest.returnNetResult(checkMcode);

			}
			return result;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			if (result != null) {
				String success = result.get("success");
				String message = result.get("message");
				// On success the merge continues with perfectTask, which sends the picked record's
				// values because type is MERGE_ACCOUNT.
				if ("true".equals(success)) {
					perfectTask();
					PublicUtils.showToast(mContext, message);
				} else {
					PublicUtils.showToast(mContext, message);
				}
			}
		}
	}
	
	/**
	 * 提交选择的账号和手机号
	 */
	private void choseUserTask(){
		//手机是否有网
		if(PublicUtils.isNetWork(mContext)){
			new ChoseUserAsyncTask()
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			// 没有网络
			PublicUtils.showToastId(mContext, R.string.isnetwork);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue;
		// The first press of back, not repeats, acts like the back button: child_id is cleared,
		// login opens, and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			SharedPrefUtil sp = new SharedPrefUtil(mContext,"ChildInfo");
			sp.putString("child_id", "");
			sp.commit();
			Intent intents = new Intent(mContext,LoginActivity.class);
			startActivity(intents);
			finish();
			isTrue = false;
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
	
	/**
	 * 下载头像并转为Base64字符串
	 */
	class URLTask extends AsyncTask<Void, Void, HashMap<String, String>>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			  // If c_avatarPath is empty or the download fails, no avatar is sent.
			  bitUrl = null;
			  // Runs on the worker thread, since returnBitMap blocks on the network.
			  bit = returnBitMap(c_avatarPath);
			  if (bit != null) {
	              bitUrl = bitmaptoString(bit);
			  }
			return null;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// choseUserTask starts whether or not an avatar was fetched.
			choseUserTask();
		}

	}
	
}
