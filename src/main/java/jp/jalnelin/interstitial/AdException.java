/*
 * Checked exception carrying the AdErrorCode that explains an ad failure.
 */
package jp.jalnelin.interstitial;

class AdException extends Exception
{
	private AdErrorCode error;


	AdException( AdErrorCode error )
	{
		this.error = error;
	}


	final AdErrorCode getError()
	{
		return error;
	}
}
