/*
 * Lets the user pick a grade name on one wheel and a class number digit by digit on numeric
 * wheels, then returns both to the caller. show passes the grade list and the highest allowed
 * class number. onCreate builds one wheel per decimal digit of that maximum and keeps them in
 * wheelViews, ordered from the units digit upward. OK multiplies each wheel's digit by its place
 * value; if the sum lies in 1..max it returns the number as the result code and the grade in the
 * "Grade" extra, while Cancel returns RESULT_CANCELED.
 */
package net.fenrezo.shisheng.Activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

import net.fenrezo.shisheng.Activity.BaseActivity;
import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.ui.wheel.widget.WheelView;
import net.fenrezo.shisheng.ui.wheel.widget.adapters.ArrayWheelAdapter;
import net.fenrezo.shisheng.ui.wheel.widget.adapters.NumericWheelAdapter;

public class SelectClassActivity extends BaseActivity {

	protected String[] grades;
	protected int max;
	protected Intent intent;
	
	protected WheelView grade;
	/**
	 * Digit wheels, units first; OK relies on this order when it assigns place values.
	 */
	protected LinkedList<WheelView> wheelViews;

	public static void show(Activity con,int requestCode,String[] grades,int max) {
		Intent intent = new Intent(con, SelectClassActivity.class);
		intent.putExtra("Grades",grades);
		intent.putExtra("Max",max);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		con.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_grade_class);
		intent = getIntent();
		grades = intent.getStringArrayExtra("Grades");
		max = intent.getIntExtra("Max", 0);
		grade = (WheelView) findViewById(R.id.grade);
		
		grade.setViewAdapter(new StringArrayAdapter(this,grades,grades.length));
		wheelViews = new LinkedList<WheelView>();
		LinearLayout wheels = (LinearLayout) findViewById(R.id.wheels);
		int index = max;
		// For a maximum from 100 to 999, the layout's existing children are reused. The first
		// child's wheel offers 0..max/100 (e.g. 0..3 for 350) and the rest offer 0..9. Each wheel
		// is inserted at the front of wheelViews, so the last child counts as units.
		if(max > 99 && max < 1000){
			for(int i = 0 ; i<wheels.getChildCount() ; i++){
				WheelView wheel = (WheelView) (wheels.getChildAt(i).findViewById(R.id.wheel));
				if(wheel!=null) {
					if(i == 0)
						wheel.setViewAdapter(new NumericAdapter(this,0,(int)(max/100),1));
					else 
						
						wheel.setViewAdapter(new NumericAdapter(this,0,9,1));
					wheelViews.add(0, wheel);
				}
			}
		}else{
			// Otherwise the layout is rebuilt, peeling off one digit per pass. For max 45, the
			// first pass adds a 0..9 units wheel, the second adds a 0..4 tens wheel to its left,
			// and index 0 ends the loop. A max of 0 creates no wheels.
			wheels.removeAllViews();
			while(index>0){
				View wheelview = LayoutInflater.from(this).inflate(R.layout.item_wheel,null);
				WheelView wheel = (WheelView) wheelview.findViewById(R.id.wheel);
				if(index>9) wheel.setViewAdapter(new NumericAdapter(this,0,9,1));
				else wheel.setViewAdapter(new NumericAdapter(this,0,index%10,1));
				wheels.addView(wheelview, 0);
				wheelViews.add(wheel);
				index /= 10;
			}
		}
	}

	public void Cancel(View view){
		setResult(RESULT_CANCELED);
		this.finish();
	}
	
	
	public void OK(View view){
		StringArrayAdapter grades = (StringArrayAdapter) (this.grade.getViewAdapter());
		String gradeStr = grades.getItem(this.grade.getCurrentItem());
		
		// Worked example: units 7 and tens 3 give 7*1 + 3*10 = 37.
		int index = 1;
		int clssnumber = 0;
		for (WheelView wheelView : wheelViews) {
			NumericAdapter item = (NumericAdapter) wheelView.getViewAdapter();
			clssnumber += item.getItem(wheelView.getCurrentItem())*index;
			index *= 10; 
		}
		// A number out of range, including 0, shows a toast giving the range 1..max and keeps the
		// screen open.
		if(clssnumber <=  max && clssnumber >0){
			intent.putExtra("Grade", gradeStr);
			// The class number itself is the result code, and the launching intent is reused as
			// the result data.
			setResult(clssnumber,intent);
			this.finish();
		}else Toast.makeText(this, "班级范围在1~"+max+"之间", Toast.LENGTH_SHORT).show();
	}
	
	
	
	/**
	 * Adapter for the grade wheel; getItem(int) returns the label text that OK sends back.
	 */
	private class StringArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;
		
		/**
		 * Constructor
		 */
		public StringArrayAdapter(Context context, String[] items,int currentValue) {
			super(context, items);
			this.currentValue = currentValue;
			setTextSize(16);
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Remembers the index being drawn so configureTextView can compare it with
			// currentValue.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
		
		public String getItem(int index) {
			return getItemText(index).toString();
		}

	}
	private class NumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;
		
		/**
		 * Constructor
		 */
		public NumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
		
		/**
		 * Parses the wheel's displayed label back to an int; this is the digit OK sums.
		 */
		public int getItem(int index) {
			return Integer.parseInt(getItemText(index).toString());
		}

	}
}
