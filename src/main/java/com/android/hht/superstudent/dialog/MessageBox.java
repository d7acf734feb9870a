/*
 * Shows a modal message dialog whose icon and button set come from bit flags in a theme value, and
 * returns the id of the pressed button. The constructor builds the view and wires each button to
 * endDialog. showDialog fills in the text, shows the dialog and then blocks in Looper.loop().
 * endDialog records the result and posts a message whose handler quits the main looper, so
 * showDialog resumes and returns that result.
 */
package com.android.hht.superstudent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.android.hht.superstudent.R;

public class MessageBox extends Dialog
{
	public static final int MB_OK = 1;// 确定按钮
	public static final int MB_OKCANCEL = 2;// 确定与取消按钮
	public static final int MB_YESNO = 4;// 是与否按钮
	public static final int MB_YESNOCANCEL = 8;// 是、否与取消按钮
	public static final int IDOK = 1;// 确定按钮Id
	public static final int IDCANCEL = 2;// 取消按钮Id
	public static final int IDABORT = 3;// 异常按钮Id
	public static final int IDRETRY = 4;// 重试按钮Id
	public static final int IDIGNORE = 5;// 忽略按钮Id
	public static final int IDYES = 6;// 是按钮Id
	public static final int IDNO = 7;// 否按钮Id
	public static final int IDCLOSE = 8;// 关闭按钮Id
	public static final int IDHELP = 9;// 帮助按钮Id
	public static final int MB_ICONWARNING = 16;// 警告图标
	public static final int MB_ICONEXCLAMATION = 16;// 警告图标
	public static final int MB_ICONINFORMATION = 32;// 信息图标
	public static final int MB_ICONASTERISK = 32;// 信息图标
	public static final int MB_ICONQUESTION = 64;// 问题图标
	public static final int MB_ICONERROR = 128;// 错误图标
	public static final int MB_ICONSTOP = 128;// 错误图标
	public static final int MB_ICONHAND = 128;// 错误图标
	/**
	 * Starts as 1, the value of IDOK and MB_OK, and is returned unchanged if the loop ends without
	 * a button press.
	 */
	private int iDialogResult = 1;// 默认是1
	private Handler mHandler = null;

	/**
	 * 构造器
	 * 
	 * @param parent
	 *            父Activity
	 * @param theme
	 *            图标与按钮类型标志组合
	 */
	public MessageBox(Activity parent, int theme)
	{
		// The theme argument is not the window theme; the style is fixed and theme is only read as
		// flags.
		super(parent, R.style.messagebox);
		iDialogResult = MB_OK;
		if (parent != null)
		{
			setOwnerActivity(parent);
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Calls the private overload, which takes the flag value, not the Activity lifecycle
		// onCreate.
		onCreate(theme);
	}

	/**
	 * 初始化MessageBox页面内容及相应事件处理
	 * 
	 * @param theme
	 */
	private void onCreate(int theme)
	{

		// 设置主显示内容
		setContentView(R.layout.dialog_messagebox);
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// 设置图标
		if ((theme & MB_ICONWARNING) == MB_ICONWARNING)
		{
			// Icons are tested in the order warning, information, question, error, and the first
			// match wins: theme 66 (64 | 2) fails the 16 and 32 tests and gets the question icon.
			findViewById(R.id.ivIcon).setBackgroundResource(
					R.drawable.messagebox_warning);
		} else if ((theme & MB_ICONINFORMATION) == MB_ICONINFORMATION)
		{
			findViewById(R.id.ivIcon).setBackgroundResource(
					R.drawable.messagebox_information);
		} else if ((theme & MB_ICONQUESTION) == MB_ICONQUESTION)
		{
			findViewById(R.id.ivIcon).setBackgroundResource(
					R.drawable.messagebox_question);
		} else if ((theme & MB_ICONERROR) == MB_ICONERROR)
		{
			findViewById(R.id.ivIcon).setBackgroundResource(
					R.drawable.messagebox_error);
		} else
		{
			// With no icon flag set, the icon view is removed from layout.
			findViewById(R.id.ivIcon).setVisibility(View.GONE);
		}

		// 展示相应按钮布局，并设置事件监听
		if ((theme & MB_OK) == MB_OK)
		{
			// Buttons are tested in the same way, first match first: theme 66 fails the 1 test and
			// passes the 2 test, giving the OK/Cancel layout; with none of bits 1, 2, 4 and 8 set,
			// this code shows no button row.
			findViewById(R.id.rlOk).setVisibility(View.VISIBLE);
			findViewById(R.id.btnOkOfRlOK).setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							endDialog(IDOK);
						}
					});
		} else if ((theme & MB_OKCANCEL) == MB_OKCANCEL)
		{
			findViewById(R.id.rlOkCancel).setVisibility(View.VISIBLE);
			findViewById(R.id.btnOkOfRlOkCancel).setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							endDialog(IDOK);
						}
					});

			findViewById(R.id.btnCancelOfRlOkCancel).setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							endDialog(IDCANCEL);
						}
					});
		} else if ((theme & MB_YESNO) == MB_YESNO)
		{
			findViewById(R.id.rlYesNo).setVisibility(View.VISIBLE);
			findViewById(R.id.btnYesOfRlYesNo).setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							endDialog(IDYES);
						}
					});

			findViewById(R.id.btnNoOfRlYesNo).setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							endDialog(IDNO);
						}
					});
		} else if ((theme & MB_YESNOCANCEL) == MB_YESNOCANCEL)
		{
			findViewById(R.id.rlYesNoCancel).setVisibility(View.VISIBLE);
			findViewById(R.id.btnYesOfRlYesNoCancel).setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							endDialog(IDYES);
						}
					});

			findViewById(R.id.btnNoOfRlYesNoCancel).setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							endDialog(IDNO);
						}
					});

			findViewById(R.id.btnCancelOfRlYesNoCancel).setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View v)
						{
							endDialog(IDCANCEL);
						}
					});
		}

	}

	/**
	 * 设置返回对话框结果
	 * 
	 * @param iResult
	 */
	private void setiDialogResult(int iResult)
	{
		this.iDialogResult = iResult;
	}

	/**
	 * 设置按钮状态对应的结果
	 * 
	 * @param iResult
	 */
	private void endDialog(int iResult)
	{
		// The result is stored before the message is sent, so it is in place when showDialog's
		// loop ends and returns it.
		dismiss();
		setiDialogResult(iResult);
		Message m = mHandler.obtainMessage();
		mHandler.sendMessage(m);
	}

	/**
	 * 显示对话框
	 * 
	 * @param Msg
	 *            显示内容
	 * @param Title
	 *            标题
	 * @return 按下按钮对应的Id
	 */
	public int showDialog(String Msg, String Title)
	{
		// 设置显示内容
		TextView TvErrorInfo = (TextView) this.findViewById(R.id.tvInfo);
		TvErrorInfo.setText(Msg);

		// 设置标题
		TextView TvTitle = (TextView) this.findViewById(R.id.tvTitle);
		TvTitle.setText(Title);

		// 显示对话框
		mHandler = new Handler()
		{
			public void handleMessage(Message mesg)
			{
				// Ending the main looper is what releases the Looper.loop() call in showDialog.
				Looper.getMainLooper().quit();
			}
		};
		// The handler is created before the dialog is shown, so it already exists when a button
		// calls endDialog.
		super.show();
		// 等待对话框关闭
		try
		{
			Looper.getMainLooper();
			// Runs a nested message loop on the calling thread, keeping the UI responsive while
			// this method waits; a RuntimeException thrown out of the loop is caught and ignored.
			Looper.loop();
		} catch (RuntimeException e)
		{
		}

		// Holds the id passed to endDialog, e.g. IDYES (6) for the Yes button.
		return iDialogResult;
	}
}
