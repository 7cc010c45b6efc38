package jp.jalnelin.interstitial;

/**
 * 広告の読み込み、及び表示時のコールバックを受け取るメソッドが定義されたクラスです。
 */
public class AdListener
{
	/**
	 * 広告データの読み込みが完了した場合に呼び出されます。
	 */
	public void onLoaded()
	{
	}


	/**
	 * 広告の読み込み、表示でエラーが発生した場合にコールバックされます。
	 * 
	 * @param error エラーの種類を表す {@link AdErrorCode} 定数
	 */
	public void onError( AdErrorCode error )
	{
	}


	/**
	 * 広告の表示が開始されたときにコールバックされます。
	 */
	public void onShow()
	{
	}


	/**
	 * 広告が閉じられた場合にコールバックされます。
	 */
	public void onClose()
	{
	}


	/**
	 * 広告の表示が完了した場合にコールバックされます。
	 */
	public void onComplete()
	{
	}
}
