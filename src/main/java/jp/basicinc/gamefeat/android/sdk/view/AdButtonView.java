/*
 * Holds one wrap-content ImageView inside a LinearLayout as an ad button. Tapping the image asks
 * the shared session to start the button activity for the current btnId. The button URL is only
 * stored and returned through the getter and setter.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.basicinc.gamefeat.android.sdk.core.GameFeatSdk;

public class AdButtonView extends LinearLayout {
  Context context;
  GameFeatSdk session;
  /**
   * Null until setBtnId is called, so a tap before then passes null to startButtonActivity.
   */
  private String btnId;
  private String btnURL;
  private ImageView imageView;

  public AdButtonView(Context context) {
    super(context);
    this.context = context;
    this.session = GameFeatSdk.getInstance(context);

    this.imageView = new ImageView(context);
    this.imageView.setOnClickListener(new ImageClickListener(this));
    this.addView(this.imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public AdButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.session = GameFeatSdk.getInstance(context);

    this.imageView = new ImageView(context);
    // The XML constructor attaches ButtonClickListener and the code constructor attaches
    // ImageClickListener, but both make the same startButtonActivity call.
    this.imageView.setOnClickListener(new ButtonClickListener(this));
    this.addView(this.imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public String getBtnId() {
    return btnId;
  }

  public String getBtnURL() {
    return btnURL;
  }

  public ImageView getImageView() {
    return imageView;
  }

  public void setBtnId(String btnId) {
    this.btnId = btnId;
  }

  public void setBtnURL(String btnURL) {
    this.btnURL = btnURL;
  }
}
