/*
 * Modal ad popup with a banner, a download button, a close button, an optional exit and cancel
 * pair, and four icon slots. The caller passes data in through setPopupData; onCreate then scales
 * the layout constants by scaledDensity, builds the views and starts the banner load.
 * PopupIconCallback attaches the banner later. The click listeners call back into this dialog and
 * its PopupCallback, and every dismissal reaches the callback's onDismiss through
 * PopupDismissListener.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import jp.basicinc.gamefeat.android.sdk.core.BannerLoader;
import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;
import jp.basicinc.gamefeat.android.sdk.util.AssetImageLoader;
import jp.basicinc.gamefeat.android.sdk.view.callback.PopupCallback;

import org.json.JSONArray;

public class PopupDialog extends Dialog {
	public static final String KEY_BANNER_IMAGE = "banner_image";
	public static final String KEY_LINK_TYPE = "link_type";
	public static final String KEY_REDIRECT_URL = "redirect_url";
	public static final String KEY_DISPLAY_MODE = "display_mode";
	public static final String EMPTY = "";
	public static final String KEY_PACKAGE_NAME = "package_name";
	public static final String KEY_POPUP_ICON_ARRAY = "popup_icon_array";
	public static final String KEY_AD_ID = "ad_id";
	public static final String KEY_EXIT_MODE = "exit_mode";
	/**
	 * Values for the mode argument of setPopupData; any mode above MODE_NORMAL switches onCreate
	 * to the landscape exit layout.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_EXIT = 1;

	/**
	 * scaledDensity of the default display, read in onCreate; every layout constant here and in
	 * PopupIconCallback is multiplied by it.
	 */
	float scaledDensity;

	private JSONArray iconArray;
	private int exitMode;
	private RelativeLayout rootLayout = null;
	RelativeLayout popupLayout = null;
	private GameFeatSdk session;
	private String redirectUrl = null;
	private String linkType = null;
	private String packageName = null;
	private String adId = null;
	private String bannerImageUrl = null;
	ImageView closeButton;
	private ImageView downloadButton;
	ImageView bannerView;
	private ImageView backgroundView;
	private ImageView exitButton;
	/**
	 * Layout sizes and offsets start as unscaled portrait values. onCreate overrides some of them
	 * for exit mode and then multiplies them by scaledDensity, so afterwards they hold pixels; at
	 * 2.0, popupWidth 300 becomes 600.
	 */
	private int popupWidth = 300;
	private int popupHeight = 485;
	/**
	 * bannerWidth and bannerHeight stay unscaled after onCreate; layoutPopup and PopupIconCallback
	 * multiply them each time they use them.
	 */
	int bannerWidth = 290;
	int bannerHeight = 240;
	private int bannerMarginX = 5;
	private int bannerMarginY = 40;
	private int closeWidth = 33;
	private int closeHeight = 33;
	private int exitWidth = 111;
	private int exitHeight = 31;
	private int downloadWidth = 264;
	private int downloadHeight = 42;
	private int downloadX = 15;
	private int downloadY = 300;
	private int iconWidth = 70;
	private int iconHeight = 70;
	private int iconBaseX = 10;
	private int iconBaseY = 380;
	private int iconStepX = 70;
	private int iconStepY = 0;
	/**
	 * Pixel positions of the four icon slots, computed in onCreate; they are zero until then.
	 */
	private int icon1X = 0;
	private int icon2X = 0;
	private int icon3X = 0;
	private int icon4X = 0;
	private int icon1Y = 0;
	private int icon2Y = 0;
	private int icon3Y = 0;
	private int icon4Y = 0;
	private Boolean showExit = false;
	private Activity activity;
	PopupCallback listener;

	/**
	 * Cleared in onCreate for exit mode; PopupIconCallback reads it to choose the banner margins.
	 */
	boolean portrait = true;

	/**
	 * The translucent, title-less theme lets the dimmed root layout show over the activity.
	 */
	public PopupDialog(Activity activity, PopupCallback callback) {
		super(activity, android.R.style.Theme_Translucent_NoTitleBar);
		this.activity = activity;
		this.listener = callback;
		setOnDismissListener(new PopupDismissListener(this));
	}

	/**
	 * Called after setContentView, once the popup sizes are already in pixels. It replaces the
	 * bmp-based size that onCreate gave popupLayout with popupWidth x popupHeight.
	 */
	private void layoutPopup() {
		int w = (int) (scaledDensity * bannerWidth);
		int h = (int) (scaledDensity * bannerHeight);
		int left = (int) (scaledDensity * bannerMarginX);
		int top = (int) (scaledDensity * bannerMarginY);

		LayoutParams bannerParams = new LayoutParams(w, h);
		bannerParams.setMargins(left, top, 0, 0);
		bannerView.setLayoutParams(bannerParams);

		LayoutParams params = new LayoutParams(popupWidth, popupHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		popupLayout.setLayoutParams(params);
		popupLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * For link type gfbrowser or gamefeat, it records the entry with the ad_popup_ prefix and
	 * opens redirectUrl. In every case the dialog is then dismissed, which fires onDismiss.
	 */
	final void handleLinkClick() {
		if (redirectUrl != null) {
			if (linkType.compareTo("gfbrowser") == 0) {
				session.saveCpiEntry(packageName, adId, "ad_popup_");
				session.openUri(activity, redirectUrl);
			} else if (linkType.compareTo("gamefeat") == 0) {
				session.saveCpiEntry(packageName, adId, "ad_popup_");
				session.openUri(activity, redirectUrl);
			}
		}

		dismiss();
	}

	/**
	 * Must be called before the dialog is shown, because onCreate reads all of these fields. Any
	 * non-null showExit string, even "0", turns the exit button on.
	 */
	public void setPopupData(int mode, String redirectUrl, String linkType,
			String packageName, String adId, String bannerImageUrl,
			JSONArray iconArray, String showExit) {
		this.exitMode = mode;
		this.redirectUrl = redirectUrl;
		this.linkType = linkType;
		this.packageName = packageName;
		this.adId = adId;
		this.bannerImageUrl = bannerImageUrl;
		this.showExit = showExit != null;
		this.iconArray = iconArray;
	}

	protected void loadBannerImage(String url) {
		// The load result arrives in PopupIconCallback, which attaches bannerView to the popup.
		new BannerLoader(new PopupIconCallback(this)).load(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int margin = (int) Math.ceil(activity.getResources()
				.getDisplayMetrics().density * 25);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		scaledDensity = metrics.scaledDensity;
		// The exit layout is landscape: it uses a wider, shorter popup, puts the banner on the
		// right, and places the icons in a two-by-two grid on the left.
		if (exitMode > MODE_NORMAL) {
			portrait = false;
			popupWidth = 404;
			popupHeight = 282;
			bannerWidth = 271;
			bannerHeight = 226;
			bannerMarginX = 124;
			bannerMarginY = 11;
			closeWidth = 30;
			closeHeight = 30;
			downloadWidth = 270;
			downloadHeight = 31;
			downloadX = 123;
			downloadY = 244;
			iconWidth = 55;
			iconHeight = 60;
			icon1X = (int) (scaledDensity * 4);
			// With the exit button shown, the grid sits 35 units higher, at 110 instead of 145.
			icon1Y = showExit ? (int) (scaledDensity * 110)
					: (int) (scaledDensity * 145);
			icon2X = (int) (scaledDensity * 59);
			icon2Y = showExit ? (int) (scaledDensity * 110)
					: (int) (scaledDensity * 145);
			icon3X = (int) (scaledDensity * 4);
			icon3Y = showExit ? (int) (scaledDensity * 175)
					: (int) (scaledDensity * 210);
			icon4X = (int) (scaledDensity * 59);
			icon4Y = showExit ? (int) (scaledDensity * 175)
					: (int) (scaledDensity * 210);
		} else {
			// The step is scaled first and then added to the scaled base; at 2.0 the X positions
			// are 20, 160, 300 and 440, and all four Y positions are 760 because the Y step is 0.
			iconStepX = (int) (scaledDensity * iconStepX);
			iconStepY = (int) (scaledDensity * iconStepY);
			icon1X = (int) (scaledDensity * iconBaseX);
			icon1Y = (int) (scaledDensity * iconBaseY);
			icon2X = (int) (scaledDensity * iconBaseX + (iconStepX * 1));
			icon2Y = (int) (scaledDensity * iconBaseY + (iconStepY * 1));
			icon3X = (int) (scaledDensity * iconBaseX + (iconStepX * 2));
			icon3Y = (int) (scaledDensity * iconBaseY + (iconStepY * 2));
			icon4X = (int) (scaledDensity * iconBaseX + (iconStepX * 3));
			icon4Y = (int) (scaledDensity * iconBaseY + (iconStepY * 3));
		}
		// This common scaling runs after the mode block, so the exit-mode values are scaled
		// exactly once. The icon positions are already in pixels and are left out of it.
		popupWidth = (int) (scaledDensity * popupWidth);
		popupHeight = (int) (scaledDensity * popupHeight);
		closeWidth = (int) (scaledDensity * closeWidth);
		closeHeight = (int) (scaledDensity * closeHeight);
		exitWidth = (int) (scaledDensity * exitWidth);
		exitHeight = (int) (scaledDensity * exitHeight);
		downloadWidth = (int) (scaledDensity * downloadWidth);
		downloadHeight = (int) (scaledDensity * downloadHeight);
		iconWidth = (int) (scaledDensity * iconWidth);
		iconHeight = (int) (scaledDensity * iconHeight);

		rootLayout = new RelativeLayout(activity);
		// An alpha of 150 dims the activity behind the popup.
		rootLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		rootLayout.setLayoutParams(new LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		popupLayout = new RelativeLayout(activity);
		backgroundView = new ImageView(activity);

		String bgName =  portrait ? "gamefeat_popup_bg.png"
				: showExit ? "gamefeat_popup_bg_land_exit.png"
						: "gamefeat_popup_bg_land.png";
		Bitmap bmp = AssetImageLoader.load(activity, bgName);
		backgroundView.setImageBitmap(bmp);

		LayoutParams backgroundViewParams = new LayoutParams(popupWidth,
				popupHeight);
		backgroundViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		popupLayout.addView(backgroundView, backgroundViewParams);

		bannerView = new ImageView(activity);

		loadBannerImage(bannerImageUrl);
		// This first size, the background bitmap plus 200 px of height, is replaced when
		// layoutPopup runs.
		LayoutParams aparams = new LayoutParams(bmp.getWidth(),
				bmp.getHeight() + 200);
		aparams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(popupLayout, aparams);

		closeButton = new ImageView(activity);
		Bitmap closeBtnBmp = AssetImageLoader.load(activity,
				portrait ? "gamefeat_popup_close.png"
						: "gamefeat_popup_close_land.png");
		closeButton.setImageBitmap(closeBtnBmp);
		LayoutParams closeParams = new LayoutParams(closeWidth, closeHeight);
		// The close button sits at the top-right corner of the popup, over the background.
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		popupLayout.addView(closeButton, closeParams);
		closeButton.setOnClickListener(new PopupCloseListener(this));

		if (showExit) {
			exitButton = new ImageView(activity);
			Bitmap exitBtnBmp = AssetImageLoader.load(activity, portrait ? "gamefeat_popup_exit.png"
					: "gamefeat_popup_exit_land.png");
			exitButton.setImageBitmap(exitBtnBmp);

			LayoutParams exitParams = new LayoutParams(exitWidth, exitHeight);

			// The offsets are in unscaled units: 10,458 in portrait and 5,245 in landscape.
			int exitX = portrait ? 10 : 5;
			int exitY = portrait ? 458 : 245;
			exitParams.setMargins((int) (exitX * scaledDensity),
					(int) (exitY * scaledDensity), 0, 0);
			popupLayout.addView(exitButton, exitParams);
			exitButton.setOnClickListener(new PopupExitClickListener(this));
			exitButton.bringToFront();

			// The cancel button exists only in the portrait layout, at 180,458 and the same size
			// as the exit button.
			if (portrait) {
				ImageView cancelButton = new ImageView(activity);
				Bitmap cancelBtnBmp = AssetImageLoader.load(
						activity, "gamefeat_popup_cancel.png");
				cancelButton.setImageBitmap(cancelBtnBmp);

				LayoutParams cancelParams = new LayoutParams(exitWidth,
						exitHeight);
				cancelParams.setMargins((int) (180 * scaledDensity),
						(int) (458 * scaledDensity), 0, 0);
				popupLayout.addView(cancelButton, cancelParams);
				cancelButton.setOnClickListener(new PopupCancelClickListener(
						this));
			}

			// bringToFront moves the view to the end of the child order, so calling it again lifts
			// the exit button above the cancel button added since the first call.
			exitButton.bringToFront();
		}

		downloadButton = new ImageView(activity);
		Bitmap downloadBtnBmp = AssetImageLoader.load(activity,
				portrait ? "gamefeat_popup_dl.png"
						: "gamefeat_popup_dl_land.png");
		downloadButton.setImageBitmap(downloadBtnBmp);
		LayoutParams downloadParams = new LayoutParams(downloadWidth,
				downloadHeight);
		downloadParams.setMargins((int) (scaledDensity * downloadX),
				(int) (scaledDensity * downloadY), 0, 0);
		popupLayout.addView(downloadButton, downloadParams);
		downloadButton.setOnClickListener(new PopupDownloadListener(this));

		// A separate GameFeatSdk instance feeds the four icon slots from iconArray;
		// setActive(false) is applied before any view attaches.
		session = new GameFeatSdk();
		session.updateSiteVersion(activity);
		session.setIconArray(iconArray);
		session.setActive(false);

		// The four slots are identical except for their margins; each one is attached to the
		// shared session.
		AdItemView itemView1 = new AdItemView(activity);
		itemView1.setTextPadding(0, 3, 0, 0);
		itemView1.setFromPopup(true);
		itemView1.attachSession(session);

		LayoutParams params1 = new LayoutParams(iconWidth, iconHeight);
		params1.setMargins(icon1X, icon1Y, 0, 0);
		popupLayout.addView(itemView1, params1);

		AdItemView itemView2 = new AdItemView(activity);
		itemView2.setTextPadding(0, 3, 0, 0);
		itemView2.setFromPopup(true);
		itemView2.attachSession(session);
		LayoutParams params2 = new LayoutParams(iconWidth, iconHeight);
		params2.setMargins(icon2X, icon2Y, 0, 0);
		popupLayout.addView(itemView2, params2);

		AdItemView itemView3 = new AdItemView(activity);
		itemView3.setTextPadding(0, 3, 0, 0);
		itemView3.setFromPopup(true);
		itemView3.attachSession(session);
		LayoutParams params3 = new LayoutParams(iconWidth, iconHeight);
		params3.setMargins(icon3X, icon3Y, 0, 0);
		popupLayout.addView(itemView3, params3);

		AdItemView itemView4 = new AdItemView(activity);
		itemView4.setTextPadding(0, 3, 0, 0);
		itemView4.setFromPopup(true);
		itemView4.attachSession(session);
		LayoutParams params4 = new LayoutParams(iconWidth, iconHeight);
		params4.setMargins(icon4X, icon4Y, 0, 0);
		popupLayout.addView(itemView4, params4);

		// Icon views are bound only after all four have been attached to the session.
		JSONArray array = session.getIconArrayUrl();
		session.bindIconViews(array);

		setContentView(rootLayout, new LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT));

		layoutPopup();

		WindowManager windowManager = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		// The popup fades from 0.1 to full opacity and grows from 20% to full size around the
		// display centre in pixels, over 200 ms.
		AnimationSet animationset = new AnimationSet(true);
		AlphaAnimation alphaanimation = new AlphaAnimation(0.1F, 1.0F);
		animationset.addAnimation(alphaanimation);
		Display display = windowManager.getDefaultDisplay();
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		ScaleAnimation scaleanimation = new ScaleAnimation(0.2F, 1.0F, 0.2F,
				1.0F, displayWidth / 2, displayHeight / 2);
		animationset.addAnimation(scaleanimation);
		animationset.setDuration(200L);
		rootLayout.setAnimation(animationset);

		// onShow fires at the end of onCreate, after the layout and animation are set up.
		listener.onShow();
	}

}
