/*
 * Shows one ad icon as a vertical stack, with an image over a one-line bold, shadowed title.
 * loadAd records the redirect URL, link type, package and ad ID that AdItemClickListener reads on
 * a tap, then has the session load the banner URL with a BannerLoadCallback that carries the
 * title. reset clears those values again. attachSession must run before loadAd, because session
 * starts null and loadAd calls it.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.basicinc.gamefeat.android.sdk.core.AdItemListener;
import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;

public class AdItemView extends LinearLayout implements AdItemListener {
  String packageName;
  String adId;
  Context context;
  GameFeatSdk session;
  Bitmap bitmap = null;
  ImageView imageView;
  String linkType;
  String redirectUrl;
  TextView titleView;
  /**
   * When true, AdItemClickListener appends "&from_popup=1" to the redirect URL before opening it.
   */
  Boolean fromPopup = false;

  private int textSize = 10;
  Boolean displayText = true;

  public AdItemView(Context context) {
    super(context);
    this.context = context;
    initViews();
  }

  public AdItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initViews();
  }

  /**
   * 画像を指定サイズに描画し、角を丸めたBitmapを返す
   */
  public static Bitmap roundCorners(
    Bitmap bitmap,
    int newWidth,
    int newHeight,
    float radiusX,
    float radiusY) {
    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    RectF rectF = new RectF(0, 0, newWidth, newHeight);
    Bitmap roundBitmap = null;

    try {
      // ARGB_8888 keeps an alpha channel, so the corners outside the rounded shape can stay
      // transparent.
      roundBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(roundBitmap);
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setFilterBitmap(true);
      // Clears the canvas to fully transparent before the mask is drawn.
      canvas.drawARGB(0, 0, 0, 0);
      paint.setColor(Color.WHITE);
      // The white rounded rectangle is the mask; only its alpha matters to the SRC_IN step below.
      canvas.drawRoundRect(rectF, radiusX, radiusY, paint);
      // With SRC_IN, the source is kept only where the mask is opaque, and the whole source rect
      // is scaled to newWidth by newHeight.
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rectF, paint);
    } catch (Exception e) {

    }

    // If creating or drawing throws, this returns null or a partly drawn bitmap.
    return roundBitmap;
  }

  public void initViews() {
    imageView = new ImageView(context);
    titleView = new TextView(context);
    // The listener sits on the whole layout, so a tap on either the image or the title opens the
    // ad.
    setOnClickListener(new AdItemClickListener(this));
    this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    this.setOrientation(LinearLayout.VERTICAL);
    this.setGravity(Gravity.CENTER_HORIZONTAL);
    this.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    titleView.setLines(1);
    // textSize is in dip, 10 unless changed.
    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    titleView.setShadowLayer(2, 0, 1, Color.BLACK);
    titleView.setTypeface(null, Typeface.BOLD);
    titleView.setGravity(Gravity.CENTER);
    titleView.setPadding(0, 0, 0, 0);
    this.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public void setTextPadding(
    int left,
    int top,
    int right,
    int bottom) {
    titleView.setPadding(left, top, right, bottom);
  }

  /**
   * 広告の読み込みを行う
   */
  public void loadAd(
    String bannerUrl,
    String redirectUrl,
    String linkType,
    String title,
    String packageName,
    String adId) {
    // These values stay on the view until reset, and AdItemClickListener reads them on each tap.
    this.redirectUrl = redirectUrl;
    this.linkType = linkType;
    this.packageName = packageName;
    this.adId = adId;
    this.session.loadBannerUrl(new BannerLoadCallback(this, title), bannerUrl);
  }

  public void attachSession(GameFeatSdk session) {
    this.session = session;
    // Registers this view with the session through addIconView.
    this.session.addIconView(this);
  }

  public void reset() {
    // With redirectUrl null, AdItemClickListener ignores taps.
    this.redirectUrl = null;
    this.linkType = null;
    this.packageName = null;
    this.adId = null;
    if (this.bitmap != null) {
      // The drawable is cleared before recycling so that the ImageView never draws a recycled
      // bitmap.
      imageView.setImageDrawable(null);
      this.bitmap.recycle();
    }
    this.titleView.setText("");
  }

  public void setDisplayText(Boolean displayText) {
    this.displayText = displayText;
  }

  public void setFromPopup(Boolean fromPopup) {
    this.fromPopup = fromPopup;
  }
}
