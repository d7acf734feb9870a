/*
 * Builds a bottom pop-up menu from the bottom_more_layout resource, with up to three option
 * buttons and a cancel button. Every button click is forwarded to one registered MoreClickListener
 * as the clicked view's id. Callers display the tree returned by getView(), not this View itself,
 * and set labels, colours and disabled states after construction.
 */
package com.android.hht.superstudent.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.hht.superstudent.R;

public class BottomMoreView extends View implements android.view.View.OnClickListener{
	private View mView;
	private Button upBtn;
	private Button centerBtn;
	private Button downBtn;
	private Button cancelBtn;
	
	public View getView(){
		return mView;
	}
	
	public BottomMoreView(Context context) {
		super(context);
		// Inflated with no parent, so the caller must attach getView() to a container or dialog.
		mView=LayoutInflater.from(context).inflate(R.layout.bottom_more_layout, null);
		
		upBtn=(Button) mView.findViewById(R.id.more_up);
		centerBtn=(Button) mView.findViewById(R.id.more_centre);
		downBtn=(Button) mView.findViewById(R.id.more_down);
		cancelBtn=(Button) mView.findViewById(R.id.more_cancel);
		
		upBtn.setOnClickListener(this);
		centerBtn.setOnClickListener(this);
		downBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	/**
	 * A null label hides that button with GONE. A non-null label only sets text and does not make
	 * a hidden button visible again.
	 */
	public void setMoreText(String up,String center,String down){
		if (up==null) {
			upBtn.setVisibility(View.GONE);
		}else {
			upBtn.setText(up);
		}
		if (center==null) {
			centerBtn.setVisibility(View.GONE);
		}else {
			centerBtn.setText(center);
		}
		if (down==null) {
			downBtn.setVisibility(View.GONE);
		}else {
			downBtn.setText(down);
		}
	}
	
	/**
	 * Each true flag disables clicks on that button and greys its text. A false flag leaves the
	 * button as it is, so this never re-enables one.
	 */
	public void setMoreUnClick(boolean isNoUp,boolean isNoCentre,boolean isNoDown){
		if(isNoUp){
			upBtn.setClickable(false);
			upBtn.setTextColor(getResources().getColor(R.color.text_grey));
		}
		if (isNoCentre) {
			centerBtn.setClickable(false);
			centerBtn.setTextColor(getResources().getColor(R.color.text_grey));
		}
		if (isNoDown) {
			downBtn.setClickable(false);
			downBtn.setTextColor(getResources().getColor(R.color.text_grey));
		}
		
	}
	
	public void setMoreCenter(String text){
		centerBtn.setText(text);
		centerBtn.setBackgroundResource(R.drawable.more_cancel);
		downBtn.setVisibility(View.GONE);
		upBtn.setVisibility(View.GONE);
	}
	
	/**
	 * A value of 0 means keep the current colour.
	 */
	public void setMoreTextColor(int up,int center,int down){
		if (up!=0) {
			upBtn.setTextColor(up);
		}
		if(center!=0)
			centerBtn.setTextColor(center);
		if (down!=0)
			downBtn.setTextColor(down);
	}
	
	private MoreClickListener clickListener;
	
	public void setMoreClickListener(MoreClickListener listener){
		this.clickListener=listener;
	}
	
	
	@Override
	public void onClick(View v) {
		if(clickListener!=null)
			clickListener.moreClickListener(v.getId());
	}
	
	
	public interface MoreClickListener{
		
		public abstract void moreClickListener(int id);
	}
}
