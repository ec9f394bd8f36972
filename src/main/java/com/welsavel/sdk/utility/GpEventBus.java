/*
 * Broadcasts an event value plus an argument array to every registered subscriber. Subscribers are
 * held only through weak references, so one not kept alive elsewhere can be collected and is then
 * pruned during the next update, add or remove. Delivery is asynchronous: each call is wrapped in
 * a Runnable and sent either to the UI thread or to the SDK executor, as chosen once by the
 * constructor flag.
 */
package com.welsavel.sdk.utility;

import com.welsavel.sdk.WelsavelSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpEventBus<E>
{
	public interface Subscriber<T>
	{
		void onEvent(T eventId, Object[] args);
	}
	
	private final List<WeakReference<Subscriber<E>>> subscribers = new ArrayList<>();
	
	private final boolean postToUi;
	
	public GpEventBus(boolean postToUi)
	{
		this.postToUi = postToUi;
	}
	
	public void updateAll(final E event, final Object arg)
	{
		// Wraps the single argument in a one-element array; a null arg still gives an array of
		// length one.
		updateAll(event, new Object[]{arg});
	}
	
	public void updateAll(final E event, final Object[] args)
	{
		synchronized (subscribers)
		{
			for(Iterator<WeakReference<Subscriber<E>>> it = subscribers.iterator(); it.hasNext();)
			{
				WeakReference<Subscriber<E>> ref = it.next();
				final Subscriber<E> subscriber = ref.get();
				if(subscriber == null)
				{
					it.remove();
				}
				else
				{
					dispatch(subscriber, event, args);
				}
			}
		}
	}

	private void dispatch(final Subscriber<E> subscriber, final E event, final Object[] args)
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				subscriber.onEvent(event, args);
			}
		};
		
		if(postToUi)
		{
			// UI delivery waits 10 ms; until it runs, the Runnable holds a strong reference to the
			// subscriber.
			UiThreadUtil.postDelayed(runnable, 10);
		}
		else
		{
			WelsavelSdk.execute(runnable);
		}
	}
	
	public void addObserver(Subscriber<E> subscriber)
	{
		if(subscriber == null)
		{
			return;
		}
		
		synchronized (subscribers)
		{
			// Registering replaces any live subscriber of the same runtime class, so at most one
			// instance per class is kept; removeObserver instead matches by identity.
			for(Iterator<WeakReference<Subscriber<E>>> it = subscribers.iterator(); it.hasNext();)
			{
				WeakReference<Subscriber<E>> ref = it.next();
				Subscriber<E> current = ref.get();
				if(current == null)
				{
					it.remove();
				}
				else if(current.getClass() == subscriber.getClass())
				{
					it.remove();
				}
			}
			subscribers.add(new WeakReference<>(subscriber));
		}
	}

	public void removeObserver(Subscriber subscriber)
	{
		if(subscriber == null)
		{
			return;
		}
		
		synchronized (subscribers)
		{
			for(Iterator<WeakReference<Subscriber<E>>> it = subscribers.iterator(); it.hasNext();)
			{
				WeakReference<Subscriber<E>> ref = it.next();
				Subscriber current = ref.get();
				if(current == null)
				{
					it.remove();
				}
				else if(current == subscriber)
				{
					it.remove();
				}
			}
		}
	}
}
