/*
 * Shows the signed-in student's profile rows and lets the user change them. onCreate starts
 * GetUserDetailsThread, whose reply reaches handler, and setData fills the rows and copies them
 * into the "ChildInfo" preferences. Row clicks open editor activities or dialogs, and their
 * results return through onActivityResult, keyed by request code. The avatar goes through a popup,
 * then the camera or gallery, then a crop intent, then upLoadHeadImag and a background upload; the
 * handler then starts UserInfoAsyncTask to redraw the avatar. The fields newSex, gender, dialog
 * and moreWindow carry state between these callbacks, and handler is the only route from worker
 * threads back to the views.
 */
package com.android.hht.superstudent;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.hht.superstudent.entity.ClassInfo;
import com.android.hht.superstudent.net.HttpDao;
import com.android.hht.superstudent.net.HttpRequest;
import com.android.hht.superstudent.thread.GetUserDetailsThread;
import com.android.hht.superstudent.thread.UpdateUserInfoThread;
import com.android.hht.superstudent.utils.ImageUtils;
import com.android.hht.superstudent.utils.PublicUtils;
import com.android.hht.superstudent.utils.Session;
import com.android.hht.superstudent.utils.SharedPrefUtil;
import com.android.hht.superstudent.utils.SuperConstants;
import com.android.hht.superstudent.utils.UserSharedPrefUtils;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/************************
 * 个人信息界面
 ***********************/
public class PersonalInformationActivity extends RootActivity implements
		View.OnClickListener {

	/** 修改性别所选的性别 **/
	private String newSex = null;
	/** 修改性别Dialog **/
	private Dialog dialog = null;
	/** Handler 消息 **/
	private Handler handler = new Handler() {
		// The handler is built while the activity is constructed on the main thread, so this runs
		// there and may touch views. The progress indicator is cancelled for every message code,
		// including update replies that never showed one.
		public void handleMessage(android.os.Message msg) {
			PublicUtils.cancelProgress();
			switch (msg.what) {
			case REQUSET_GET_USERINFO_SUCCESS://获取用户信息
				ClassInfo mClassInfor = (ClassInfo) msg.obj;
				if(mClassInfor!=null){
					setData((ClassInfo) msg.obj);
				}				
			break;
			case REQUSET_GET_USERINFO_FAIL://获取用户信息失败
				// On failure the map's false key holds the text to show; the success cases below
				// read the true key instead.
				HashMap<Boolean, String> loadResLogError = (HashMap<Boolean, String>) msg.obj;
				if(loadResLogError!=null){
					PublicUtils.showToast(getApplicationContext(),loadResLogError.get(false));
				}			
			break;
			/** 更新头像 **/
			case REQUSET_UPDATE_USERINFO_AVATAR_SUCCESS:
				// This case reads a Bundle filled by updateAvatar, not msg.obj, holding the server
				// message and the new avatar address.
				Bundle data = msg.getData();
				String message = (String) data.get("message");
				PublicUtils.showToast(mContext, message);
				String avatar = data.getString("avatar");
				SharedPrefUtil sp = new SharedPrefUtil(mContext, "ChildInfo");
				sp.putString("child_avatar", avatar);
				sp.commit();
				// Once the new avatar address is saved, the profile is fetched again so the row
				// shows the server's copy of the image.
				userInfoTask();
				break;
			/** 更新性别 **/
			case REQUSET_UPDATE_USERINFO_GENDER_SUCCESS:
				HashMap<Boolean, String> loadResLogin = (HashMap<Boolean, String>) msg.obj;
				if(loadResLogin!=null){
					PublicUtils.showToast(getApplicationContext(),loadResLogin.get(true));
					// newSex holds the displayed text, such as the man or woman string, not the
					// numeric code that was sent.
					sex_value.setText(newSex);//0保密  1男  2女
				}				
			break;
			/** 更新用户信息失败 **/
			case REQUSET_UPDATE_USERINFO_FAIL:
				HashMap<Boolean, String> obj = (HashMap<Boolean, String>) msg.obj;
				break;
			}
		}

	};
	/**
	 * Each profile row inflates the same child layout, so every row has a key label and a value
	 * label found inside that row.
	 */
	private TextView realname_key;
	private TextView realname_value;
	private TextView sex_key;
	private TextView sex_value;
	private TextView avatar_key;
	private TextView avatar_value;
	private TextView classname_key;
	private TextView classname_value;
	private TextView classname_go;
	private TextView schoolname_key;
	private TextView schoolname_value;
	private TextView schoolname_go;
	private TextView qrCode_key;
	private TextView qrCode_value;
	private TextView number_key;
	private TextView number_value;
	private TextView card_key;
	private TextView card_value;
	/**
	 * uid is read once in onCreate and used for every fetch and update in this screen.
	 */
	private UserSharedPrefUtils uspu;
	private String uid;
	/**
	 * Numeric gender code "0", "1" or "2" set by convertSex2Integer; it stays null until the sex
	 * dialog is confirmed, and it is also passed to the roll-number editor.
	 */
	private String gender;

	/**
	 * PHOTO_ZOOM, SUCCESSCAMERA and SUCCESSPHOTO are request codes for startActivityForResult; the
	 * editors also use the literal codes 1, 100 and 300.
	 */
	private static final int PHOTO_ZOOM = 5; // 缩放

	/**
	 * This is compared with resultCode, not requestCode, so any started activity that returns 600
	 * is handled as a roll-number result.
	 */
	private static final int CODE_RESULT = 600;
	private static final int SUCCESSCAMERA = 3;// 经过相机拍照以后的回调结果
	private static final int SUCCESSPHOTO = 4;// 访问选择方法的更改回调结果
	/**
	 * These are msg.what values for handler; they share numbers with the request codes (3 appears
	 * in both) but never meet them, since they travel through a different channel.
	 */
	private static final int REQUSET_GET_USERINFO_SUCCESS = 0;//获取用户信息
	private static final int REQUSET_GET_USERINFO_FAIL = 1;//获取用户信息失败
	private static final int REQUSET_UPDATE_USERINFO_AVATAR_SUCCESS = 2; // 更新头像成功
	private static final int REQUSET_UPDATE_USERINFO_GENDER_SUCCESS = 3; // 更新性别成功
	private static final int REQUSET_UPDATE_USERINFO_FAIL = 4; // 更新用户信息失败
	private Context mContext;
	private PopupWindow moreWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// uid must be read before the fetch thread starts, and initView must run first so setData
		// finds its labels when the reply arrives.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_private_info);
		mContext = this;
		uspu = new UserSharedPrefUtils(mContext);	
		uid = uspu.getUid();
		initView();
		PublicUtils.showProgress(this);
		new Thread(new GetUserDetailsThread(this, handler, uid)).start();
	}

	/** 初始化View **/
	private void initView() {
		// 获得布局View
		TextView title_view = (TextView) super.findViewById(R.id.title_view);
		// Lookups below are scoped to each row container because all rows reuse the same child
		// ids; an activity-wide lookup would return the first row's child.
		Button back_btn = (Button) super.findViewById(R.id.back_btn);
		// 设置标题
		title_view.setText(R.string.personal_info_title);
		// 点击返回后离开子界面
		back_btn.setOnClickListener(this);

		// 实用名Line
		RelativeLayout user_private_info_realname = (RelativeLayout) this
				.findViewById(R.id.user_private_info_realname);
		realname_key = (TextView) user_private_info_realname
				.findViewById(R.id.personal_info_key_tv);
		realname_value = (TextView) user_private_info_realname
				.findViewById(R.id.personal_info_value_tv);
		realname_key.setText(getResources().getString(R.string.personal_realname));

		// 性别Line
		RelativeLayout user_private_info_sex = (RelativeLayout) this
				.findViewById(R.id.user_private_info_sex);
		sex_key = (TextView) user_private_info_sex
				.findViewById(R.id.personal_info_key_tv);
		sex_value = (TextView) user_private_info_sex
				.findViewById(R.id.personal_info_value_tv);
		sex_key.setText(getResources().getString(R.string.personal_sex));

		// 头像Line
		RelativeLayout user_private_info_avatar = (RelativeLayout) this
				.findViewById(R.id.user_private_info_avatar);
		avatar_key = (TextView) user_private_info_avatar
				.findViewById(R.id.personal_info_key_tv);
		avatar_value = (TextView) user_private_info_avatar
				.findViewById(R.id.personal_info_value_tv);
		avatar_key.setText(getResources().getString(R.string.personal_avatar));

		// 班级名称
		RelativeLayout user_private_info_classname = (RelativeLayout) this
				.findViewById(R.id.user_private_info_classname);
		classname_key = (TextView) user_private_info_classname
				.findViewById(R.id.personal_info_key_tv);
		classname_value = (TextView) user_private_info_classname
				.findViewById(R.id.personal_info_value_tv);
		classname_go = (TextView) user_private_info_classname
			.findViewById(R.id.personal_info_go_tv);
        // The class value is stretched across the row, right-aligned with a 20-pixel right margin,
        // and the arrow label is hidden, because this row gets no click listener.
        LayoutParams joinBtnParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        joinBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        joinBtnParams.setMargins(0, 0, 20, 0);    
        classname_value.setLayoutParams(joinBtnParams);
		classname_go.setVisibility(View.GONE);
		classname_key.setText(getResources().getString(R.string.personal_classname));			
		
		// 学校名称
		RelativeLayout user_private_info_schoolname = (RelativeLayout) this
				.findViewById(R.id.user_private_info_schoolname);
		schoolname_key = (TextView) user_private_info_schoolname
				.findViewById(R.id.personal_info_key_tv);
		schoolname_value = (TextView) user_private_info_schoolname
				.findViewById(R.id.personal_info_value_tv);
		schoolname_go = (TextView) user_private_info_schoolname
				.findViewById(R.id.personal_info_go_tv);
		// 学校名称
        LayoutParams joinBtnParams1 = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        joinBtnParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        joinBtnParams1.setMargins(0, 0, 20, 0);    
        schoolname_value.setLayoutParams(joinBtnParams);
		schoolname_go.setVisibility(View.GONE);
		schoolname_key.setText(getResources().getString(R.string.personal_schoolname));

		// 学号Line
		RelativeLayout user_private_info_roll_number = (RelativeLayout) this
				.findViewById(R.id.user_private_info_roll_number);
		number_key = (TextView) user_private_info_roll_number
				.findViewById(R.id.personal_info_key_tv);
		number_value = (TextView) user_private_info_roll_number
				.findViewById(R.id.personal_info_value_tv);
		number_key.setText(getResources().getString(R.string.personal_roll_number));

		// IC卡 Line
		RelativeLayout user_private_info_time_card = (RelativeLayout) this
				.findViewById(R.id.user_private_info_time_card);
		card_key = (TextView) user_private_info_time_card
				.findViewById(R.id.personal_info_key_tv);
		card_value = (TextView) user_private_info_time_card
				.findViewById(R.id.personal_info_value_tv);
		card_key.setText(getResources().getString(R.string.personal_time_card));

		// QRCode Line
		RelativeLayout user_private_info_qr_code = (RelativeLayout) this
				.findViewById(R.id.user_private_info_qr_code);
		qrCode_key = (TextView) user_private_info_qr_code
				.findViewById(R.id.personal_info_key_tv);
		qrCode_value = (TextView) user_private_info_qr_code
				.findViewById(R.id.personal_info_value_tv);
		// The QR row shows an icon at the left of its value label instead of text.
		qrCode_value.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qr_code, 0, 0, 0);
		qrCode_key.setText(getResources().getString(R.string.personal_qr_code));

		// 添加监听
		user_private_info_realname.setOnClickListener(this);
		user_private_info_sex.setOnClickListener(this);
		user_private_info_avatar.setOnClickListener(this);
		user_private_info_roll_number.setOnClickListener(this);
		user_private_info_time_card.setOnClickListener(this);
		user_private_info_qr_code.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		// Android calls onActivityResult before onResume, so after returning from the card editor
		// the stored NFC key replaces the text set from that result.
		card_value.setText(uspu.getNfcKey());
		super.onResume();
	}
	/**
	 * 将用户信息显示到界面并保存
	 */
	private void setData(ClassInfo data) 
	{
		// setData both fills the labels and stores name, avatar, school and class under
		// "ChildInfo" for other screens; the avatar key is also rewritten by the avatar-success
		// case.
		realname_value.setText(data.getRealname());// 真实姓名
		sex_value.setText(data.getGender());// 性别
		String avatarPath = data.getAvatar();
		setAvatar(avatar_value, avatarPath);// 头像
		classname_value.setText(data.getClass_name());// 年级
		schoolname_value.setText(data.getSchool_name()); //学校
		number_value.setText(data.getCreditid());// 学号
		card_value.setText(data.getNfckey());// 档案卡号
		//将数据放入共享首选项
		SharedPrefUtil sp = new SharedPrefUtil(this, "ChildInfo");
		sp.putString("child_realname", data.getRealname());
		sp.putString("child_avatar", avatarPath);
		sp.putString("child_school_name", data.getSchool_name());
		sp.putString("child_class_name", data.getClass_name());
		sp.commit();
	}

	/**
	 * 设置头像
	 */
	private void setAvatar(TextView avatar_value2, String fileUrl) {
		// With no network a toast is shown and the current picture stays; an empty address does
		// nothing at all.
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		if (PublicUtils.isNetWork(this)) {
			if (!TextUtils.isEmpty(fileUrl)) {
				bitmapUtils.display(avatar_value2, fileUrl,
						new BitmapLoadCallBack<View>() {

							@Override
							public void onLoadCompleted(View container,
									String uri, Bitmap bitmap,
									BitmapDisplayConfig config,
									BitmapLoadFrom from) {
			
								// The smaller of 100 and 100 is 100, halved to 50, which is the
								// size handed to getCroppedRoundBitmap.
								int width = 100;
								int height = 100;
								int imageSize = width < height ? width : height;
								imageSize = imageSize / 2;
								Bitmap rounBitmap = PublicUtils
								.getCroppedRoundBitmap(bitmap,
																imageSize);
						
								// The rounded image becomes the label's left compound drawable, so
								// any text in the label stays beside it.
								Drawable drawabl = PublicUtils.bitmap2Drawable(rounBitmap);
								((TextView) container)
										.setCompoundDrawablesWithIntrinsicBounds(drawabl,
												null, null, null);
							}

							// A failed load is ignored, so the previous avatar stays visible.
							@Override
							public void onLoadFailed(View container,
									String uri, Drawable drawable) {
							}

						});
			}
		} else {
			PublicUtils.showToastId(getApplicationContext(), R.string.error_net);
		}
	}

	/**
	 * Two independent checks run here: RESULT_OK results are routed by request code, then a 600
	 * result code is handled whatever the request code was.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case SUCCESSPHOTO:
				// The gallery returns the picked image's Uri, which goes to the crop step like the
				// camera photo.
				Uri selectedImageUri = data.getData();
				startPhotoZoom(selectedImageUri);
				break;
			// 如果是调用相机拍照时
			case SUCCESSCAMERA:
				// The camera wrote to this fixed file through EXTRA_OUTPUT in doTakePhotoFromFile,
				// so both paths must name the same file.
				File file = new File(SuperConstants.DOWNLOAD_IMAGE_PATH + "super_head.png");
				startPhotoZoom(Uri.fromFile(file));
				break;
			// 裁剪头像返回
			case PHOTO_ZOOM:
				// The crop was asked for return-data, so the cropped bitmap arrives inside the
				// Intent's extras.
				upLoadHeadImag(data);
				break;
			// Request 100 comes from the real-name editor, and 300 from the card editor started in
			// onClick.
			case 100:
				if (data != null) {
					String stringExtra = data.getStringExtra("resultValue");
					realname_value.setText(stringExtra);
				}
				break;
			case 200:
				if (data != null) {
					String stringExtra = data.getStringExtra("resultValue");
					number_value.setText(stringExtra);
				}
				break;
			case 300:
				if (data != null) {
					String stringExtra = data.getStringExtra("resultValue");
					card_value.setText(stringExtra);
				}
				break;
			default:
				break;
			}
		}
		// The roll-number editor is started with request 1 and answers with result code 600; the
		// new number is shown and stored as child_creditid.
		if (CODE_RESULT == resultCode) {
			if (data != null) {
				Bundle mBundle = data.getExtras();
				String creditid = mBundle.getString("creditid");
				number_value.setText(creditid);
				//将数据放入共享首选项
				SharedPrefUtil sp = new SharedPrefUtil(mContext, "ChildInfo");
				sp.putString("child_creditid", creditid);
				sp.commit();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the profile rows, the sex dialog buttons and the avatar popup
		// buttons, so ids from several layouts share this switch.
		switch (v.getId()) {
		// 返回按钮点击事件
		case R.id.back_btn:
			finish();
			break;
		// 实用名修改界面
		case R.id.user_private_info_realname:
			Intent updateName = new Intent(this, UpdateSingleItemInfoActivity.class);
			// The editor gets the current text, a field id telling it which item it edits, and a
			// title; it answers with request 100.
			updateName.putExtra("update_name", realname_value.getText());
			updateName.putExtra("update_which", R.id.user_private_info_realname);
			updateName.putExtra("update_name_title",getResources().getString(R.string.personal_info_update_name_title));
			startActivityForResult(updateName, 100);
			break;
		// 性别修改界面
		case R.id.user_private_info_sex:
			String oldSex = sex_value.getText().toString();
			// newSex starts as the current text, so confirming without touching the radio group
			// sends the same value again.
			newSex = oldSex;
			serlectSexPop(oldSex);
			break;
		// 头像修改界面
		case R.id.user_private_info_avatar:
			// The popup is rebuilt on every click; later popup-button cases dismiss it through the
			// moreWindow field.
			initPopu();
			moreWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			break;
		// 学号修改界面
		case R.id.user_private_info_roll_number:
			//将学号传递到一个activity中，进行填写
			Intent intent = new Intent(mContext,AlertRollNumFinishActivity.class);
			//学号
			String roll_num = number_value.getText().toString();
			//实姓名
			String realname = realname_value.getText().toString();
			//用户信息
			intent.putExtra("rollNum", roll_num);
			intent.putExtra("realname", realname);
			// gender is null here unless the sex dialog was confirmed earlier in this activity's
			// life.
			intent.putExtra("gender", gender);
			startActivityForResult(intent, 1);
			break;
		// IC卡修改界面
		case R.id.user_private_info_time_card:
			// The rebind screen is opened in "card" mode with the current card number; its result
			// comes back as request 300.
			Intent intent1 = new Intent(this, RebindPhoneNumberActivity.class);
			intent1.putExtra("type", "card");
			intent1.putExtra("currentNumber", card_value.getText());
			intent1.putExtra("isFinished", false);
			startActivityForResult(intent1, 300);
			break;
		case R.id.user_private_info_qr_code:
			Intent intent2 = new Intent(this, QRCodeActivity.class);
			startActivity(intent2);
			break;
		// 取消按钮
		case R.id.newfolder_cancel_tv:
			dialog.cancel();
			break;
		// 确定按钮
		case R.id.newfolder_ok_tv:
			// 判断是否有网络
			if (!PublicUtils.isNetWork(mContext)) {
				PublicUtils.showToastId(mContext,R.string.isnetwork);
				break;
			}
			// 将性别的中文转换为int类型
			convertSex2Integer();
			// 提交服务器
			executeUpdate(null, gender);
			// 设置控件的值
			sex_value.setText(newSex);
			dialog.cancel();
			break;
		case R.id.personal:
			PublicUtils.showToast(getApplicationContext(), "AAAAAAAAAAAAAAAAAAAAAAAA");
			break;
		// Each popup action starts its activity first, then closes the popup.
		case R.id.btn_takephoto:
			doTakePhotoFromFile();
			moreWindow.dismiss();
			break;

		case R.id.btn_select_photo:
			openImg();
			moreWindow.dismiss();
			break;

		case R.id.tool_cancel:
			moreWindow.dismiss();
			break;
		}
	}

	// 选择性别的弹出框
	private void serlectSexPop(String oldSex) {
		// The dialog layout's buttons send their clicks to onClick, which reads newSex and the
		// dialog field.
		View rootView = View.inflate(mContext, R.layout.dialog_update_sex, null);

		TextView cancel = (TextView) rootView.findViewById(R.id.newfolder_cancel_tv);

		TextView finish = (TextView) rootView.findViewById(R.id.newfolder_ok_tv);

		// 改性别使用的RadioGroup
		RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.newfolder_name_et);
		// 上面的三个RadioButton
		final RadioButton man = (RadioButton) rootView.findViewById(R.id.newfolder_name_et_man);
		final RadioButton woman = (RadioButton) rootView.findViewById(R.id.newfolder_name_et_woman);
		final RadioButton privary = (RadioButton) rootView.findViewById(R.id.privary);
		// 选中现在所选的性别
		if (oldSex.equals(getString(R.string.sex_woman))) {// 如果是女，选中女
			woman.setChecked(true);
		} else if (oldSex.equals(getString(R.string.sex_man))) {// 如果是男，选中男
			man.setChecked(true);
			String text = (String) man.getText();
		} else if (oldSex.equals(getString(R.string.privary))) {// 如果是保密
			privary.setChecked(true);
		}
		// 获取现在所选中的性别
		int selectID = rg.getCheckedRadioButtonId();
		switch (selectID) {
		case R.id.privary:
			newSex = (String) privary.getText();
			break;
		case R.id.newfolder_name_et_man:
			newSex = (String) man.getText();
			break;
		case R.id.newfolder_name_et_woman:
			newSex = (String) woman.getText();
			break;
		}
		// Later user choices overwrite newSex with the chosen button's text.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// 选择保密
				case R.id.privary:
					newSex = (String) privary.getText();
					break;
				// 选择男
				case R.id.newfolder_name_et_man:
					newSex = (String) man.getText();
					break;
				// 选择女
				case R.id.newfolder_name_et_woman:
					newSex = (String) woman.getText();
					break;
				}
			}
		});
		cancel.setOnClickListener(this);
		finish.setOnClickListener(this);
		useDialog(rootView);

	}

	/** 初始化Dialog, 并显示Dialog **/
	private void useDialog(View view) {

		// The dialog is stored in a field so the cancel and confirm cases in onClick can close it.
		dialog = new Dialog(this, android.R.style.Theme_Dialog);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		// A transparent window background lets the inflated layout draw its own frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 将性别的中文对应成int类型
	 */
	private void convertSex2Integer() {
		// Woman maps to "2", man to "1" and the privacy choice to "0"; text matching none of these
		// leaves gender at its previous value, which may be null.
		if (newSex.equals(getString(R.string.sex_woman))) {// 如果是女，选中女
			gender = "2";// 女为2
		} else if (newSex.equals(getString(R.string.sex_man))) {// 如果是男，选中男
			gender = "1";// 男为1
		} else if (newSex.equals(getString(R.string.privary))) {// 如果是保密
			gender = "0";// 保密为0
		}
	}

	/** 执行更新用户信息的操作 **/
	private void executeUpdate(String avatar, String gender) {
		// Only the avatar and gender arguments carry values; the other fields are passed as null.
		// On the sex path the avatar is null. The outcome reaches handler from the worker thread.
		if (PublicUtils.isNetWork(this)) {
			new Thread(new UpdateUserInfoThread(handler, uid,null, avatar,
					gender, null,null)).start();
		} else {
			PublicUtils.showToastId(getApplicationContext(), R.string.isnetwork);
		}

	}
	
	//弹出popwindow方法
			private void initPopu() {
				// The popup covers the whole window and is created focusable so it takes input
				// while shown; its three buttons report to onClick.
				View moreLayout = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_header, null);
				moreWindow = new PopupWindow(moreLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,
						true);
				Button takePhoto = (Button) moreLayout.findViewById(R.id.btn_takephoto);
				Button selectPhoto = (Button) moreLayout.findViewById(R.id.btn_select_photo);
				Button cancelBtn = (Button) moreLayout.findViewById(R.id.tool_cancel);
				takePhoto.setOnClickListener(this);
				selectPhoto.setOnClickListener(this);
				cancelBtn.setOnClickListener(this);
			}
			/**
			 * 调用相机拍照
			 */
			private void doTakePhotoFromFile() {
				// 调用相机拍照
				File file = new File(SuperConstants.DOWNLOAD_IMAGE_PATH);
				if (!file.exists()) {
					file.mkdirs();
				}
				File fileTemp = new File(SuperConstants.DOWNLOAD_IMAGE_PATH + "super_head.png");
				Uri outputUri = Uri.fromFile(fileTemp);
				Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				cameraIntent.putExtra("orientation", 0);
				startActivityForResult(cameraIntent, SUCCESSCAMERA);
			}

			/*
			 * 从相册选择图片
			 */
			private void openImg() {

				Intent i = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, SUCCESSPHOTO);
			}

			/**
			 * 开始缩放图片
			 */
			private void startPhotoZoom(Uri uri) {
				// The crop asks for a 1:1 frame and a 128 by 128 output, returned inline as extras
				// "data" instead of a file.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				// outputX outputY 是裁剪图片宽高
				intent.putExtra("outputX", 128);
				intent.putExtra("outputY", 128);

				intent.putExtra("return-data", true);
				startActivityForResult(intent, PHOTO_ZOOM);
			}

			/**
			 * 上传用户头像
			 * @param data
			 */
			private void upLoadHeadImag(Intent data) {
				// Missing extras or a missing bitmap end the upload silently.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = extras.getParcelable("data");
					if (bitmap != null) {
						// The bitmap is reduced to 128 by 128, rounded with size 50 (the smaller
						// of 100 and 100, halved), encoded to a string, and uploaded with width
						// and height 100.
						Bitmap reBitmap = ImageUtils.reduce(bitmap, 128, 128, false);
						int width = 100;
						int height = 100;
						int imageSize = width < height ? width : height;
						imageSize = imageSize / 2;
						Bitmap rounedBitmap = PublicUtils.getCroppedRoundBitmap(
								reBitmap, imageSize);
					  String url = ImageUtils.bitmaptoString(rounedBitmap);
					  updateAvatar(url, width, height, rounedBitmap);
					}
				}
			}
			
			/**
			 * 更新头像
			 * 
			 * @param url
			 * @param width
			 * @param height
			 * @param rounedBitmap
			 */
			private void updateAvatar(final String url,
					final int width, final int height, final Bitmap rounedBitmap) {
				// The upload runs off the main thread; only a successful result posts a message,
				// so a failure changes nothing on screen.
				new Thread() {
					public void run() {
						JSONObject json = HttpDao.updateUserAvatar( uid,
												url, width, height);
						boolean returnResult = HttpRequest.returnResult(json);
						if (returnResult) {
							byte[] result = ImageUtils
									.getBitmapByte(rounedBitmap);
							// The rounded image's bytes are stored in the Session under "avatar",
							// and the new avatar address from the reply's "data" field goes into
							// the message.
							Session.getSession().put("avatar", result);
							HashMap<Boolean, String> results = HttpRequest
									.returnResultAndMsg(json);
							Message msg = handler.obtainMessage();
							Bundle data = new Bundle();
							data.putString("message", results.get(true));
							String avatar = json.optString("data"); 
							data.putString("avatar", avatar);
							msg.setData(data);
							msg.what = REQUSET_UPDATE_USERINFO_AVATAR_SUCCESS;
							handler.sendMessage(msg);
						}
					};
				}.start();
			}
			
			/**
			 * 获得个人信息
			 */
			private void userInfoTask() {
				if (PublicUtils.isNetWork(mContext)) {
					// THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead
					// of waiting in the default serial queue.
					new UserInfoAsyncTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					PublicUtils.showToastId(mContext, R.string.isnetwork);
				}
			}

			/**
			 * 个人信息网络请求
			 */
			class UserInfoAsyncTask extends
					AsyncTask<Void, Void, HashMap<String, String>> {
				/**
				 * Written in doInBackground and read in onPostExecute; AsyncTask hands values
				 * between these two steps across threads.
				 */
				private String avatar;
				protected void onPreExecute() {
				}

				@Override
				protected HashMap<String, String> doInBackground(Void... arg0) {

					HashMap<String, String> result = null;

					try {
						String child_uid = uspu.getUid();
						JSONObject json = HttpDao.getUserInfo(child_uid);
						if (json != null) {
							result = HttpRequest.returnNetResult(json);
							// If "data" is missing, the JSONException is caught after result was
							// already set, so onPostExecute can still see success while avatar is
							// null, and setAvatar then does nothing.
							JSONObject data = json.getJSONObject("data");
							avatar = data.optString("avatar");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return result;
				}

				protected void onPostExecute(HashMap<String, String> result) {

					if (result != null) {
						String success = result.get("success");
						String s = result.get("message");
						// Comparing from the literal handles a missing "success" entry; only the
						// avatar is redrawn, and the other fields returned are ignored.
						if ("true".equals(success)) {///更新成功
							setAvatar(avatar_value, avatar);
						}
					}
				}

			}



}
