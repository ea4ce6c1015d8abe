/*
 * Builds the home tab: a banner carousel filled from a server list or, failing that, from two
 * bundled drawables; four shortcut icons whose target activity depends on login state and user
 * type; and an app version check that can raise an update dialog. onCreateView inflates and wires
 * the layout only once per instance and caches it, but calls checkVersion on every call. Banner
 * data flows from setPic through ServiceUtil.post and its callback into initViewPager, which hands
 * the pages to MyImgScroll.start. Shortcut taps and both dialog buttons share onClick; shortcuts
 * reach click, which reads a Class kept in the view's tag, and the dialog's yes button opens the
 * url stored by the version callback.
 */
package fragment;

import activity.LoginActivity;
import activity.home.BannerWebViewActivity;
import activity.home.MyAppoinmentActivity;
import activity.home.MyConsultationExpertActivity;
import activity.home.MyConsultationUserActivity;
import activity.home.MyCouponsActivity;
import activity.home.MyMessageActivity;
import activity.services.OnLineActivity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import application.BaseApplication;

import com.example.doemo.R;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

import util.Callback;
import util.ServiceUtil;
import util.Utils;

import view.MyImgScroll;

public class FragmentHome extends Fragment implements View.OnClickListener {
	private MyImgScroll my_viewpage;
	private LinearLayout layout;
	private View view;
	private int[] images = new int[] { R.drawable.banner1, R.drawable.banner2 };
	private ArrayList<View> listViews;
	private BaseApplication application;
	private ImageView my_message, my_appointment, my_consultation, my_coupons;
	private FrameLayout banner;

	private Dialog dialog;
	private String url = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in a field, so when the fragment is shown again init and
		// initDialog are skipped and the same widgets are reused.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_home, null);
			application = (BaseApplication) getActivity()
					.getApplicationContext();
			init(view);
			initDialog();
		}
		// Sits outside the null check, so the server is queried each time the view is created;
		// isFirstCheckVersion keeps the dialog from appearing more than once.
		checkVersion();
		// The cached view may still be attached to the container it was returned to before, and
		// returning a view that already has a parent throws IllegalStateException, so it is
		// detached first.
		ViewGroup group = (ViewGroup) view.getParent();
		if (group != null) {
			group.removeView(view);
		}
		return view;
	}

	private void init(View v) {

		banner = (FrameLayout) v.findViewById(R.id.banner);
		banner.setLayoutParams(Utils.getLinearParams(getActivity(),
				R.drawable.banner1));
		my_viewpage = (MyImgScroll) v.findViewById(R.id.my_viewpage);
		layout = (LinearLayout) v.findViewById(R.id.my_radius);
		my_message = (ImageView) v.findViewById(R.id.my_message);

		my_appointment = (ImageView) v.findViewById(R.id.my_appointment);

		my_consultation = (ImageView) v.findViewById(R.id.my_consultation);

		my_coupons = (ImageView) v.findViewById(R.id.my_coupons);
		initLinsener();
		setPic();
	}

	/**
	 * True until the first version-check callback runs; that callback clears it, and its current
	 * value is also passed as the last argument of ServiceUtil.post.
	 */
	private boolean isFirstCheckVersion = true;

	private void setPic() {
		AjaxParams params = new AjaxParams();
		ServiceUtil.post("productinf!advertisemenList?", params,
				getActivity(), new Callback() {
					@Override
					public void done(Object obj) {
						// The reply can arrive after the fragment has left its activity;
						// getActivity() is then null and creating ImageViews with it would fail,
						// so the reply is dropped.
						if(getActivity()!=null){
						JSONObject object = (JSONObject) obj;
						// Only a "0000" code uses the server's lists; any other code falls back to
						// the bundled images.
						if (object.optString("code").equals("0000")) {
							initViewPager(
									object.optString("productResource"),
									object.optString("shopingURL"));
						} else {
							initViewPager(null, null);
						}
						}
					}
				}, false);
	}

	private void initViewPager(String imageUrls, String shopUrls) {
		// A null or empty argument selects the local images array. Those views get no click
		// listener, so tapping them never opens a page.
		if (imageUrls == null || imageUrls.equals("")) {

			listViews = new ArrayList<View>(images.length);

			for (int i = 0; i < images.length; i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setImageResource(images[i]);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				listViews.add(imageView);
			}

		} else {
			String[] img = null;
			String[] urls = null;
			if (imageUrls != null || !imageUrls.equals("")) {
				// Both server fields are comma-separated and matched by index: "a.jpg,b.jpg" with
				// "u1" gives two pages, the first tagged u1 and the second tagged null.
				img = imageUrls.split(",");
				if (shopUrls != null && !shopUrls.equals("")) {
					urls = shopUrls.split(",");
				}
			}
			listViews = new ArrayList<View>(img.length);
			for (int i = 0; i < img.length; i++) {
				ImageView imageView = new ImageView(getActivity());
				BaseApplication.finalBitmap.display(imageView, img[i]);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// 没有对应的链接时不设置跳转地址
				imageView.setTag(urls != null && i < urls.length ? urls[i] : null);
				imageView.setOnClickListener(bannerClick);
				listViews.add(imageView);
			}
		}
		// The dot container is emptied before it is handed to MyImgScroll.start together with the
		// dot item layout and the on/off drawables.
		layout.removeAllViews();
		my_viewpage.start(getActivity(), listViews, 4 * 1000, layout,
				R.layout.home_index_aditem, R.id.ad_item_v,
				R.drawable.dot_mainpage_switch_on,
				R.drawable.dot_mainpage_switch_off);
	}

	/**
	 * Reads the link stored in the tag by initViewPager; a null tag or the value "N" opens
	 * nothing, and any other value is passed to BannerWebViewActivity as the "url" extra.
	 */
	private View.OnClickListener bannerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				if (!v.getTag().toString().equals("N")) {
					Intent intent = new Intent(getActivity(),
							BannerWebViewActivity.class);
					intent.putExtra("url", v.getTag().toString());
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * my_consultation gets no tag here, because its target depends on the login state and user
	 * type at tap time and onClick sets it then.
	 */
	private void initLinsener() {
		my_message.setOnClickListener(this);
		my_message.setTag(MyMessageActivity.class);
		my_appointment.setOnClickListener(this);
		my_appointment.setTag(MyAppoinmentActivity.class);
		my_consultation.setOnClickListener(this);
		my_coupons.setOnClickListener(this);
		my_coupons.setTag(MyCouponsActivity.class);

	}

	@Override
	public void onClick(View v) {
		// Also receives the dialog buttons, since initDialog registers this fragment as their
		// listener.
		switch (v.getId()) {
		case R.id.my_message:
			click(v);
			break;
		case R.id.my_appointment:
			click(v);
			break;

		case R.id.my_consultation:
			// Example: no user sets LoginActivity, userType 2 sets the expert activity, and any
			// other type, say 3, sets MyConsultationUserActivity.
			if (application.getUser_2() == null) {
				my_consultation.setTag(LoginActivity.class);
			} else if (application.getUser_2().getUserType() == 2) {
				my_consultation.setTag(MyConsultationExpertActivity.class);
			} else {
				my_consultation.setTag(MyConsultationUserActivity.class);
			}
			click(v);
			break;
		case R.id.my_coupons:
			click(v);
			break;
		case R.id.dialog_no:
			dialog.dismiss();
			// hasNewV stays true after dismissal, so FragmentMore still shows its new-version
			// marker.
			BaseApplication.hasNewV = true;
			break;
		case R.id.dialog_yes:
			// Opens the url saved by the last version reply with a browsable VIEW intent; the
			// dialog is not dismissed here.
			Intent intent1 = new Intent();
			intent1.setAction("android.intent.action.VIEW");
			intent1.addCategory(Intent.CATEGORY_DEFAULT);
			intent1.addCategory(Intent.CATEGORY_BROWSABLE);
			intent1.setData(Uri.parse(url));
			startActivity(intent1);
			break;
		default:
			break;

		}
	}

	/**
	 * A null tag does nothing. A logged-out user always goes to LoginActivity whatever the tag
	 * holds. The user-consultation tag opens OnLineActivity with "free" set to "0" instead of the
	 * tagged class; any other tag, apart from the expert one, is started directly with the user id
	 * as a string "uid" extra.
	 */
	@SuppressWarnings("rawtypes")
	private void click(View v) {
		if (v.getTag() != null) {
			if (application.getUser_2() == null) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			} else {
				if (v.getTag() == MyConsultationExpertActivity.class) {
					Intent intent = new Intent(getActivity(),
							MyConsultationExpertActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				} else if (v.getTag() == MyConsultationUserActivity.class) {
					Intent intent = new Intent(getActivity(),
							OnLineActivity.class);
					intent.putExtra("free", "0");
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				} else {
					Intent intent = new Intent(getActivity(),
							(Class) v.getTag());
					intent.putExtra("uid", application.getUser_2().getUserId()
							+ "");
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
			}
		}
	}

	/**
	 * Built once and set non-cancelable, so the back key cannot close it; only its own buttons,
	 * routed through onClick, act on it.
	 */
	private void initDialog() {
		dialog = new Dialog(getActivity(), R.style.MyDialog);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.my_dialog);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_content);
		title.setText(getResources().getString(R.string.new_version));
		TextView no = (TextView) dialog.findViewById(R.id.dialog_no);
		TextView yes = (TextView) dialog.findViewById(R.id.dialog_yes);
		yes.setText(getResources().getString(R.string.ok));
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	private void checkVersion() {
		try {
			PackageManager manager = getActivity().getPackageManager();
			PackageInfo info = manager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			String version = info.versionName;
			AjaxParams params = new AjaxParams();
			params.put("version", version);
			ServiceUtil.post("appinf!checkVersion?", params, getActivity(),
					new Callback() {
						@Override
						public void done(Object obj) {
							// The flag is read before it is cleared, so only the first reply can
							// show the dialog; later replies still update hasNewV and url.
							boolean isFirst = isFirstCheckVersion;
							isFirstCheckVersion = false;
							JSONObject json = (JSONObject) obj;
							// A "1001" code sets hasNewV and stores the download url; any other
							// code clears hasNewV.
							if (json.optString("code").equals("1001")) {
								BaseApplication.hasNewV = true;
								url = json.optString("url");
								/** 只在第一次检查更新时弹出更新对话框 */
								if (isFirst && getActivity() != null && !getActivity().isFinishing()) {
									dialog.show();
								}
							} else {
								BaseApplication.hasNewV = false;
							}
						}
					}, isFirstCheckVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 with result code 200 produces the toast; every other result is
		// ignored after the superclass call.
		if (requestCode == 100 && resultCode == 200) {
			Toast.makeText(getActivity(), "Fragment1从activity中返回，并得到数据",
					3000).show();
		}
	}

	/** 转圈动画 */
	private Animation setRotateAnimation() {
		// R.anim.tip is run with a linear interpolator, so the spin keeps a constant speed.
		Animation rotateAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.tip);
		LinearInterpolator linearInterpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(linearInterpolator);
		return rotateAnimation;
	}

	/** 转一圈后停止转动并且执行下一个动画动画 */
	private Animation setRotateaAnimation(final View v) {
		// Loads R.anim.tip_to_activity with an accelerating interpolator; when it ends, the
		// listener clears it from the view and starts setRotateAnimation on the same view, so the
		// two play in sequence.
		Animation animation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.tip_to_activity);
		AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
		animation.setInterpolator(accelerateInterpolator);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				v.clearAnimation();
				v.startAnimation(setRotateAnimation());
			}
		});
		return animation;
	}

}
