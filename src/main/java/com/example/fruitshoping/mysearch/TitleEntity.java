/*
 * Sets up a title bar with an optional back image, an optional search button and a centred title.
 * The first constructor looks the views up inside a given view through initView; the other two
 * search the activity's own layout through init. Flags decide which views are found, shown and
 * wired. Unless a back listener is passed, both buttons use onClick, where search opens
 * SearchEntity and back finishes the activity. The setters act on whatever views were found during
 * construction.
 */
package com.example.fruitshoping.mysearch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.appleshoping.R;

public class TitleEntity implements View.OnClickListener {

	private ImageView mySearceBack;
	private TextView headshopTitleBackBtn, headcentershoptext;
	private Activity activity;
	/**
	 * isBack shows the back image, isSearch shows the search button, and search makes the search
	 * button wait for a result.
	 */
	private boolean isBack = false, isSearch = true, search = false;
	private int searchImg = 0, titleName = 0;
	private View view;
	/**
	 * Only the third constructor sets backClick; init then uses it in place of this for the back
	 * image.
	 */
	private View.OnClickListener backClick,searchClick;

	/**
	 * Views are looked up inside view, which must be non-null and contain the title bar. No back
	 * listener can be passed, so back finishes the activity.
	 */
	public TitleEntity(Activity activity, View view, boolean isBack,
			boolean isSearch, boolean search, int titleName) {
		this.activity = activity;
		this.view = view;
		this.isBack = isBack;
		this.isSearch = isSearch;
		this.search = search;
		this.titleName = titleName;
		initView();
	}

	/**
	 * Views are looked up in the activity's content, so this must run after setContentView.
	 * Otherwise findViewById returns null and setVisibility throws.
	 */
	public TitleEntity(Activity activity, boolean isBack, boolean isSearch,
			boolean search, int titleName) {
		this.activity = activity;
		this.isBack = isBack;
		this.isSearch = isSearch;
		this.search = search;
		this.titleName = titleName;
		init();
	}
	
	public TitleEntity(Activity activity, boolean isBack, boolean isSearch,
			boolean search, int titleName,View.OnClickListener backClick) {
		this.activity = activity;
		this.isBack = isBack;
		this.isSearch = isSearch;
		this.search = search;
		this.titleName = titleName;
		this.backClick = backClick;
		init();
	}

	private void initView() {
		// When the flag is false, the view is neither looked up nor shown, and its field stays
		// null.
		if (isBack) {
			mySearceBack = (ImageView) view.findViewById(R.id.mySearceBack);
			mySearceBack.setVisibility(View.VISIBLE);
			mySearceBack.setOnClickListener(this);
		}

		if (isSearch) {
			headshopTitleBackBtn = (TextView) view.findViewById(R.id.head_shop_TitleBackBtn);
			headshopTitleBackBtn.setVisibility(View.VISIBLE);
			if (searchImg != 0) {
				headshopTitleBackBtn.setBackgroundResource(searchImg);
			}
			if(searchClick!= null)
				headshopTitleBackBtn.setOnClickListener(searchClick);
			else
				headshopTitleBackBtn.setOnClickListener(this);
		}

		// A titleName of 0 means no resource, so the title text is left as is; the view is still
		// found for setTitleName.
		headcentershoptext = (TextView) view.findViewById(R.id.head_center_shop_text);
		if (titleName != 0) {
			headcentershoptext.setText(titleName);
		}
	}

	private void init() {
		if (isBack) {
			mySearceBack = (ImageView) activity.findViewById(R.id.mySearceBack);
			mySearceBack.setVisibility(View.VISIBLE);
			if(backClick != null)
				mySearceBack.setOnClickListener(backClick);
			else
				mySearceBack.setOnClickListener(this);
		}

		if (isSearch) {
			headshopTitleBackBtn = (TextView) activity.findViewById(R.id.head_shop_TitleBackBtn);
			headshopTitleBackBtn.setVisibility(View.VISIBLE);
			if (searchImg != 0) {
				headshopTitleBackBtn.setBackgroundResource(searchImg);
			}
			if(searchClick!= null)
				headshopTitleBackBtn.setOnClickListener(searchClick);
			else
				headshopTitleBackBtn.setOnClickListener(this);
		}

		headcentershoptext = (TextView) activity.findViewById(R.id.head_center_shop_text);
		if (titleName != 0) {
			headcentershoptext.setText(titleName);
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons can share this listener, so it dispatches on view id.
		switch (v.getId()) {
		case R.id.head_shop_TitleBackBtn:
			Intent in = new Intent();
			in.setClass(activity, SearchEntity.class);
			// With search set, SearchEntity starts with request code 1 and no extras, so any
			// result reaches the host under that code. Otherwise isBack false is passed
			// explicitly.
			if (search) {
				activity.startActivityForResult(in, 1);
			} else {
				in.putExtra("isBack", false);
				activity.startActivity(in);
			}
			break;
		case R.id.mySearceBack:
			activity.finish();
			break;
		}
	}

	/**
	 * The title view is always found; the other setters assume the matching view was found, which
	 * happens only when its flag was set in the constructor.
	 */
	public void setTitleName(String name) {
		headcentershoptext.setText(name);
	}

	/**
	 * Replaces the back image's content, while setSearchImg replaces the search button's
	 * background.
	 */
	public void setBackImg(int id) {
		mySearceBack.setImageResource(id);
	}
	
	/**
	 * Overrides the listener set during construction, as setSearchClickListener does for the
	 * search button.
	 */
	public void setBackClickListener(View.OnClickListener l){
		mySearceBack.setOnClickListener(l);
	}

	public void setSearchImg(int id) {
		headshopTitleBackBtn.setBackgroundResource(id);
	}
	
	public void setSearchClickListener(View.OnClickListener l){
		headshopTitleBackBtn.setOnClickListener(l);
	}
}
