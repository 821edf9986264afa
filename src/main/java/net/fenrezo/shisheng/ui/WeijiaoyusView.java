/*
 * Groups items under a date header and picks a tile style by how many items it holds. The first
 * item becomes a full WeijiaoyuOneView and sets the header date. The second item replaces that
 * tile with a WeijiaoyuFirstView built from the first item, plus a WeijiaoyuOtherView for itself.
 * Later items append more WeijiaoyuOtherViews. Each tile reports clicks to this view, which
 * forwards them to its own listener.
 */
package net.fenrezo.shisheng.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import net.fenrezo.shisheng.R;
import net.fenrezo.shisheng.model.GetWeiJiaoYu;
import net.fenrezo.shisheng.utils.DateUtils;

public class WeijiaoyusView extends LinearLayout implements WeijiaoyuView.OnWeijiaoyuClickListener {

	public WeijiaoyuView.OnWeijiaoyuClickListener onWeijiaoyuClickListener = null;

	private LinkedList<WeijiaoyuView> weijiaoyuViews = null;
	private LinearLayout items = null;
	private TextView date = null;

	public WeijiaoyusView(Context context) {
		this(context,null);
	}

	public WeijiaoyusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WeijiaoyusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Called from the constructors and again on every add, since the child views may not exist yet
	 * when a constructor runs. The list is created only once.
	 */
	private void init(){

		items = (LinearLayout) findViewById(R.id.weijiaoyus);
		date = (TextView) findViewById(R.id.date);
		if(weijiaoyuViews == null){
			weijiaoyuViews  = new LinkedList<>();
		}
	}

	public void addWeijiaoyu(GetWeiJiaoYu getWeiJiaoYU){

		init();

		// For example, adding A, B and C gives One(A), then First(A) and Other(B), then First(A),
		// Other(B) and Other(C).
		if(weijiaoyuViews.size() == 0){
			WeijiaoyuOneView oneView = (WeijiaoyuOneView) LayoutInflater.from(getContext()).inflate(R.layout.item_weijiaoyu_one,null);
			oneView.setDate(getWeiJiaoYU);
			items.addView(oneView);
			weijiaoyuViews.add(oneView);
			oneView.setOnWeijiaoyuClickListener(this);

			// Only the first item sets the header date.
			date.setText(DateUtils.FormateDate(getWeiJiaoYU.getTime()));

		}else if(weijiaoyuViews.size() == 1){

			WeijiaoyuFirstView firstView  = (WeijiaoyuFirstView) LayoutInflater.from(getContext()).inflate(R.layout.item_weijiaoyu_first,null);
			// The first item is read back from its existing tile before the list and the layout
			// are cleared.
			firstView.setDate(weijiaoyuViews.get(0).getWeiJiaoYu());

			weijiaoyuViews.clear();
			items.removeAllViews();

			items.addView(firstView);
			weijiaoyuViews.add(firstView);
			firstView.setOnWeijiaoyuClickListener(this);



			WeijiaoyuOtherView otherView = (WeijiaoyuOtherView) LayoutInflater.from(getContext()).inflate(R.layout.item_weijiaoyu_other,null);
			otherView.setDate(getWeiJiaoYU);
			items.addView(otherView);
			weijiaoyuViews.add(otherView);
			otherView.setOnWeijiaoyuClickListener(this);


		}else{

			WeijiaoyuOtherView otherView = (WeijiaoyuOtherView) LayoutInflater.from(getContext()).inflate(R.layout.item_weijiaoyu_other,null);
			otherView.setDate(getWeiJiaoYU);
			items.addView(otherView);
			weijiaoyuViews.add(otherView);
			otherView.setOnWeijiaoyuClickListener(this);
		}
	}

	public void setOnWeijiaoyuClickListener(WeijiaoyuView.OnWeijiaoyuClickListener onWeijiaoyuClickListener) {
		this.onWeijiaoyuClickListener = onWeijiaoyuClickListener;
	}

	@Override
	public void OnWeijiaoyuClick(WeijiaoyuView view) {
		if(onWeijiaoyuClickListener!=null){
			// Tile clicks are dropped when no outer listener is set.
			onWeijiaoyuClickListener.OnWeijiaoyuClick(view);
		}
	}
}
