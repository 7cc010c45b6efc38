/*
 * Relays ad events to the owning controller's listeners. Each call is posted through the
 * controller's handler, so the app's listener runs on that handler's thread rather than on the
 * caller's. On errors it also updates the controller state and checks the remaining ads to decide
 * whether the error is final.
 */
package jp.jalnelin.interstitial;

import java.util.Iterator;

final class AdListenerBridge extends AdListener
{
	final AdController owner;


	AdListenerBridge( AdController controller )
	{
		super();
		owner = controller;
	}

	@Override
  	public final void onLoaded()
	{
		if( owner.listener != null )
		{
			owner.handler.post( new InvokeListenerTask( this ) );
		}
		
		if( owner.altListener != null )
		{
			owner.handler.post( new InvokeAltListenerTask( this ) );
		}
	}

	@Override
	public final void onError( AdErrorCode error )
	{
		// An authority error puts the whole controller into ERROR, not just one ad.
		if( error == AdErrorCode.AUTHORITY )
		{
			owner.setState( ControlState.ERROR );
		}

		Boolean isFinish = true;

		// The app listener hears an error only once no ad is still DISPLAYABLE or LODING; for
		// example, one failed ad and one loading ad mean no onError yet.
		for( Iterator i = owner.ads.iterator(); i.hasNext(); )
		{
			AdData ad = (AdData)i.next();

			if( ad.getState() == AdState.DISPLAYABLE ||
				ad.getState() == AdState.LODING )
			{
				isFinish = false;
			}
		}

		if( isFinish && owner.listener != null )
		{
			owner.handler.post( new InvokeListenerErrorTask( this, error ) );
		}
		// The alternate listener is told only about AD_NOT_READY, whatever the state of the other
		// ads.
		if( owner.altListener != null )
		{
			if( error == AdErrorCode.AD_NOT_READY )
			{
				owner.handler.post( new InvokeAltListenerAlternateTask( this ) );
			}
		}
	}

	@Override
	public final void onShow()
	{
		if( owner.listener != null )
		{
			owner.handler.post(
				new Runnable()
				{
					public final void run()
					{
						owner.listener.onShow();
					}
				}
			);
		}
	}

	@Override
	public final void onClose()
	{
		if( owner.listener != null )
		{
			owner.handler.post(
				new Runnable()
				{
					public final void run()
					{
						owner.listener.onClose();
					}
				}
			);
		}
	}

	@Override
	public final void onComplete()
	{
		if( owner.listener != null )
		{
			owner.handler.post(
				new Runnable()
				{
					public final void run()
					{
						owner.listener.onComplete();
					}
				}
			);
		}
	}
}
