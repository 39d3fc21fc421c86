/*
 * Shows the signed-in user's profile tab and routes its buttons to other pages. onCreateView gets
 * the user from PublicUtil.getUser, binds the views and creates the image loader. onResume and
 * onActivityResult call loadUserInformation, which asks the GetCustomerInfo method for the record
 * and fills the name, avatar and three counters in its callback. The record is kept in userJson so
 * a tap on the avatar can pass it as a string to PersionInformation.
 */
package com.example.fruitshoping;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.appleshoping.R;
import com.example.entity.MyTaskUtil;
import com.example.entity.User;
import com.example.entity.listener.OnMyTaskListener;
import com.example.fruitshoping.mysearch.TitleEntity;
import com.example.util.ImageLoader;
import com.example.util.PublicUtil;

import org.json.JSONObject;

@SuppressLint("NewApi")
/**
 * 个人中心页面类
 */
public class PersionContentFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "PersionContentFragment";
	private String webServiceMethod1 = "GetCustomerInfo";// 获取用户信息
	private String[] keys;
	private String[] values;
	private User user;
	/**
	 * Null until the first successful profile load; then the first element of the result array.
	 */
	private JSONObject userJson;
	private ImageView personContentImage;
	private TextView personContentUserName;
	private TextView personInformation;
	private TextView personInformationJf;
	private TextView personInformationYf;
	private TextView personAllGoods;
	private TextView personShopCarManager;
	private TextView personPasswordManager;
	private TextView personContentClearUser;
	private TextView shopAppleInformation;
	public ImageLoader imageLoader; // 图片缓存类

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before the views are built, because onResume needs user.isLogin() and the id sent
		// to the server.
		this.user = PublicUtil.getUser(getActivity(), this, true);
		View view = inflater.inflate(R.layout.person_content_activity, null);
		this.personContentImage = (ImageView) view
				.findViewById(R.id.personContentImage);
		this.personContentUserName = (TextView) view
				.findViewById(R.id.personContentUserName);
		this.personInformation = (TextView) view
				.findViewById(R.id.personInformation);
		this.personInformationJf = (TextView) view
				.findViewById(R.id.personInformationJf);
		this.personInformationYf = (TextView) view
				.findViewById(R.id.personInformationYf);
		this.personAllGoods = (TextView) view.findViewById(R.id.personAllGoods);
		this.personShopCarManager = (TextView) view
				.findViewById(R.id.personShopCarManager);
		this.personPasswordManager = (TextView) view
				.findViewById(R.id.personPasswordManager);
		this.personContentClearUser = (TextView) view
				.findViewById(R.id.personContentClearUser);
		this.shopAppleInformation = (TextView) view
				.findViewById(R.id.shopAppleInformation);

		// 注册事件监听
		this.personContentImage.setOnClickListener(this);
		this.personInformation.setOnClickListener(this);
		this.personInformationJf.setOnClickListener(this);
		this.personInformationYf.setOnClickListener(this);
		this.personAllGoods.setOnClickListener(this);
		this.personShopCarManager.setOnClickListener(this);
		this.personPasswordManager.setOnClickListener(this);
		this.personContentClearUser.setOnClickListener(this);
		this.shopAppleInformation.setOnClickListener(this);
		
		// 创建图片下载类的对象
		imageLoader = new ImageLoader(getActivity().getApplicationContext());
		new TitleEntity(getActivity(), view, false, true, false,
				R.string.bottom_buttom_text3);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 初始化数据
		if (this.user.isLogin()) {
			this.loadUserInformation();
		}
	}

	private void loadUserInformation() {
		// 加载用户信息
		this.keys = new String[] { "UserID" };// 参数
		// Appending "" turns the shop id into the text the string array needs, whatever its type.
		this.values = new String[] { this.user.getShopId() + "" };

		new MyTaskUtil(getActivity(), new OnMyTaskListener() {
			@SuppressLint("NewApi")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onMyTaskListener(JSONObject json) {
				try {
					// 取得JSON对象中key为result的列表的第一个对象
					userJson = json.getJSONArray("result").getJSONObject(0);
					personContentUserName.setText(userJson
							.getString("CustName"));
					// A non-empty userFace is loaded from the network; an empty one uses the
					// bundled person_content_ drawable, passed with its width to toRoundCorner.
					if (!("".equals(userJson.getString("userFace")))) {
						imageLoader.DisplayImage(userJson.getString(
								"userFace").replace("\\\\", ""), personContentImage, true);
					} else {
						Drawable mDrawables = getResources().getDrawable(
								R.drawable.person_content_);
						BitmapDrawable bd = (BitmapDrawable) mDrawables;
						Bitmap mBitmap = bd.getBitmap();
						personContentImage.setImageBitmap(PublicUtil
								.toRoundCorner(mBitmap, mBitmap.getWidth()));
					}
					// If any of these keys is missing, the fields set above keep their new values
					// while the catch shows the data-error toast.
					personInformation.setText(userJson.getString("Integral"));
					personInformationJf.setText(userJson.getString("gold"));
					personInformationYf.setText(userJson.getString("Post"));
				} catch (Exception e) {
					Toast.makeText(getActivity(), R.string.serviceDataError,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMyTaskListener(JSONObject json, boolean fly) {
			}
		}).execute(new String[][] { { webServiceMethod1 }, this.keys,
				this.values });
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Re-reads the user and reloads without the isLogin check that onResume applies.
		this.user = PublicUtil.getUser(getActivity(), this, true);
		this.loadUserInformation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personContentImage:
			// Before a load succeeds the tap does nothing, since there is no record to pass as the
			// data extra.
			if (userJson != null)// 用户信息加载后才能查看
				startActivity(new Intent().putExtra("data", userJson.toString())
						.setClass(getActivity(), PersionInformation.class));
			break;
		case R.id.personAllGoods:
			startActivity(new Intent().setClass(getActivity(),
					AllGoodsActivity.class));
			break;
		case R.id.personShopCarManager:
			startActivity(new Intent().setClass(getActivity(),
					ShopAddressActivity.class));
			break;
		case R.id.personPasswordManager:
			startActivity(new Intent().setClass(getActivity(),
					PasswordManager.class));
			break;
		case R.id.shopAppleInformation:
			startActivity(new Intent().setClass(getActivity(),
					FruitShopInformation.class));
			break;
		case R.id.personContentClearUser:
			// Clears the stored user before opening the login page; the activity holding this
			// fragment stays open.
			PublicUtil.clearUser(getActivity());
			// 切换去登陆页面
			startActivity(new Intent().setClass(getActivity(),
					UserLogin.class));
			break;
		default:

			break;
		}
	}
}
