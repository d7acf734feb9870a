/*
 * Lets the user type or edit a plain-text note and save it as a .txt file under
 * Constant.PPT_CACHE_DIR, then returns the file's path to the caller. initView loads an existing
 * file named by the "path" extra only if it lies inside that directory, and keeps a character
 * counter in step with the edit box. Confirm calls saveFile, which writes the text to the loaded
 * path or a new timestamped name and finishes with RESULT_OK and the path. The back button, the
 * hardware back key and dialogConfrim finish with RESULT_CANCELED.
 */
package com.android.hht.superstudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.hht.superstudent.dialog.SuperDialog;
import com.android.hht.superproject.util.FileUtils;
import com.android.hht.superstudent.im.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeWorkTxtActivity extends RootActivity implements View.OnClickListener, SuperDialog.DialogCallBack {
    /**
     * In this class it only appears as the denominator of the counter text, such as "12/500".
     */
    private static final int MAX_INPUT_LENGTH = 500;
	EditText descEdit = null;
    /**
     * Null means the next save creates a new timestamped file. Otherwise the save overwrites this
     * path.
     */
    private String fullpath = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homework_title_back:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.tvRight:
			String desc = descEdit.getText().toString();
			// Empty text is refused with a toast, and the activity stays open.
			if (TextUtils.isEmpty(desc)) {
				Toast.makeText(this, getString(R.string.input_content_hint),
						Toast.LENGTH_SHORT).show();
				return;
			}
			saveFile(desc);
			break;
		default:
			break;
		}
	}

	private void initView() {
		Button bt = (Button) findViewById(R.id.homework_title_back);
        TextView tvConfirm = (TextView) findViewById(R.id.tvRight);
		TextView title = (TextView) findViewById(R.id.tvTitle);
        title.setText(R.string.text_editor_title_text);
        tvConfirm.setText(R.string.confirm_txt);
        tvConfirm.setVisibility(View.VISIBLE);
		bt.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
		descEdit = (EditText) findViewById(R.id.paper_description_edit);
		final TextView numTipsText = (TextView) findViewById(R.id.input_num_tips_text);
        fullpath = getIntent().getStringExtra("path");
        // A path outside the cache directory is dropped, so the editor neither reads it nor later
        // writes to it.
        if(!TextUtils.isEmpty(fullpath) && !isInCacheDir(fullpath)){
            fullpath = null;
        }
        if(!TextUtils.isEmpty(fullpath)){
            String txt = FileUtils.readTextFile(fullpath);
            // An empty or unreadable file leaves the edit box and counter untouched.
            if(!TextUtils.isEmpty(txt)){
                descEdit.setText(txt);
                descEdit.setSelection(txt.length());
                descEdit.requestFocus();
                numTipsText.setText(""+txt.length()+"/"+MAX_INPUT_LENGTH);
                numTipsText.setVisibility(View.VISIBLE);
            }
        }

        descEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String desc = descEdit.getText().toString();
				// The counter hides when the box becomes empty and otherwise shows the current
				// length.
				if (TextUtils.isEmpty(desc) || desc.length() == 0) {
					numTipsText.setText("");
					numTipsText.setVisibility(View.GONE);
				} else {
					numTipsText.setText(desc.length()+"/"+MAX_INPUT_LENGTH);
					numTipsText.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * Canonical paths resolve ".." segments and links before the prefix test. Any IOException
	 * counts as outside.
	 */
	private static boolean isInCacheDir(String path) {
		try {
			String base = new File(Constant.PPT_CACHE_DIR).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// The trailing separator stops a sibling such as "cacheX" from matching "cache", and
			// it rejects the base directory itself. For example, "cache/../x.txt" resolves outside
			// the base and is rejected.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void saveFile(String content)
	{
		try {
            // Only a new note creates the directory and builds a name from the default-name string
            // plus the yyyy-MM-dd-HH-mm-ss time.
            if(fullpath == null){
                File dir = new File(Constant.PPT_CACHE_DIR);
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
                String filename = HomeWorkTxtActivity.this.getString(R.string.text_file_default_name) + "-" + sdf.format(new Date());
                fullpath = Constant.PPT_CACHE_DIR + filename + ".txt";
            }

            File file = new File(fullpath);
			// createNewFile does nothing if the file exists, and the stream then truncates and
			// overwrites the file.
			file.createNewFile();
			try (FileOutputStream fo = new FileOutputStream(file)) {
				// getBytes encodes the text with the platform default charset.
				fo.write(content.getBytes());
			}
            FileUtils.hideSoftInput(this);
			Intent data = new Intent();
            data.putExtra("path", fullpath);
            setResult(Activity.RESULT_OK, data);
			this.finish();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the key-down of BACK is consumed and routed through the back button, so the key
        // finishes with RESULT_CANCELED.
        if( (event.getKeyCode() == KeyEvent.KEYCODE_BACK ) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            ((Button) findViewById(R.id.homework_title_back)).performClick();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homework_paper);
		initView();
	}

    @Override
    public void dialogConfrim() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }
}
