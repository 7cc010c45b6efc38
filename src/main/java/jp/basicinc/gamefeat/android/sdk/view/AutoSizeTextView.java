/*
 * A TextView that, after each layout pass, lowers its font size one pixel at a time until the text
 * fits the view's width or reaches a 12 px floor.
 */
package jp.basicinc.gamefeat.android.sdk.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoSizeTextView extends TextView {
  // 最小フォントサイズ[px]
  private static final float MIN_TEXT_SIZE = 12;

  public AutoSizeTextView(Context context) {
    super(context);
  }

  public AutoSizeTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // TextViewの幅に収まるように、textSizeを調節する
  private void fitTextToWidth() {
    // テキスト幅を測るためのpaint
    Paint paint = new Paint();

    // TextViewの幅
    int viewWidth = this.getWidth();
    // フォントサイズ
    float textSize = this.getTextSize();
    // フォントサイズをpaintにセット
    paint.setTextSize(textSize);
    // TextViewに設定された文字列をpaintにセットして、その幅を調べる
    float textWidth = paint.measureText(this.getText().toString());

    // 1pixelづつフォントサイズを減らしていき、
    // 文字列幅がTextViewの幅以下になるか最小サイズに達したらループを抜ける
    while (viewWidth < textWidth) {
      // Example: at 20 px with text that first fits at 15 px, the loop stops at 15. If the text
      // overflows at a size already at or below 12, such as 10, the size is set to 12.
      if (MIN_TEXT_SIZE >= textSize) {
        textSize = MIN_TEXT_SIZE;
        break;
      }

      textSize--;
      paint.setTextSize(textSize);
      textWidth = paint.measureText(this.getText().toString());
    }

    // The new size becomes the start for later layouts, so text that later gets shorter is not
    // enlarged again.
    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }

  // Viewサイズ確定後に呼ばれるメソッド
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    this.fitTextToWidth();
  }
}
