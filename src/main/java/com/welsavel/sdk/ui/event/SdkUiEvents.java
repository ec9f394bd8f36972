/*
 * Defines plain event objects that carry UI context (fragment id and tag, extra data, an intent
 * Bundle, and for dialog events the DialogInterface) from a sender to whoever listens. Every
 * concrete class overrides getEventName to return its own static EVENT_NAME, which is computed
 * once when the class loads, so listeners can tell events apart by a string. The click and
 * fragment-message events share the fields of BaseUiClickEvent. The dialog events extend
 * BaseDialogUiEvent and also report a numeric type through getUiEventType.
 */
package com.welsavel.sdk.ui.event;

import android.content.DialogInterface;
import android.os.Bundle;

public abstract class SdkUiEvents
{
	/**
	 * Returns the simple name without the package, e.g. "LocalActivityEvent" for
	 * LocalActivityEvent.class; a null class gives an empty string instead of throwing.
	 */
	public static final String getClassName(Class<?> clazz)
	{
		return clazz != null ? clazz.getSimpleName() : "";
	}

	/**
	 * Each concrete subclass returns a value fixed per class, so two instances of the same class
	 * always report the same name.
	 */
	public abstract String getEventName();

	public static class LocalActivityEvent extends BaseUiClickEvent
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(LocalActivityEvent.class);
		/**
		 * Sender fields are public and filled in by whoever builds the event; the string fields
		 * start as empty strings, so a reader gets non-null tags unless a sender assigns null.
		 */
		public int	senderFragId;
		public String senderFragTag = "";


		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}
	}

	public static class InterFragmentMessageEvent extends BaseUiClickEvent
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(InterFragmentMessageEvent.class);
		public int senderFragId;
		public String senderFragTag = "";
		public int recipientFragId;
		public String recipientFragTag = "";


		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}
	}

	public static class FragmentMessageEvent extends BaseUiClickEvent
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(FragmentMessageEvent.class);
		public String senderActivity = "";
		public int recipientFragId;
		public String recipientFragTag = "";


		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}
	}

	public static abstract class BaseDialogUiEvent extends SdkUiEvents
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(BaseUiClickEvent.class);

		public DialogInterface	dialog;
		public String			fragmentTag;
		public int				fragmentId;
		public Object			miscData;
		public Bundle			intentArgs;

		public BaseDialogUiEvent()
		{
			super();
		}

		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}

		/**
		 * Each dialog subclass returns one of the UI_EVENT_TYPE constants below, so a listener can
		 * switch on a number instead of comparing names.
		 */
		public abstract int getUiEventType();

		/**
		 * The values are distinct powers of two (2, 4, 8, 16), so each one sets a different single
		 * bit.
		 */
		public static final int UI_EVENT_TYPE_SHOW = 2;
		public static final int UI_EVENT_TYPE_CANCEL = 4;
		public static final int UI_EVENT_TYPE_DISMISS = 8;
		public static final int UI_EVENT_TYPE_VIEW_CLICK = 16;
	}
	
	public static class DialogShowEvent extends BaseDialogUiEvent
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(DialogShowEvent.class);

		public DialogShowEvent()
		{
			super();
		}

		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}

		@Override
		public int getUiEventType()
		{
			return UI_EVENT_TYPE_SHOW;
		}
	}
	
	public static class DialogDismissEvent extends BaseDialogUiEvent
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(DialogDismissEvent.class);

		public DialogDismissEvent()
		{
			super();
		}

		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}

		@Override
		public int getUiEventType()
		{
			return UI_EVENT_TYPE_DISMISS;
		}
	}

	public static class DialogCancelEvent extends BaseDialogUiEvent
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(DialogCancelEvent.class);

		public DialogCancelEvent()
		{
			super();
		}

		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}

		@Override
		public int getUiEventType()
		{
			return UI_EVENT_TYPE_CANCEL;
		}
	}
	
	public static class DialogClickEvent extends BaseDialogUiEvent
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(DialogClickEvent.class);

		public int whichButton;

		public DialogClickEvent()
		{
			super();
		}

		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}

		@Override
		public int getUiEventType()
		{
			return UI_EVENT_TYPE_VIEW_CLICK;
		}
	}

	public static class BaseUiClickEvent extends SdkUiEvents
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(BaseUiClickEvent.class);

		/**
		 * Unlike the sender fields of the subclasses, these have no initial value, so fragmentTag
		 * stays null and fragmentId stays 0 unless the sender sets them.
		 */
		public String	fragmentTag;
		public int		fragmentId;
		public Object	miscData;
		public Bundle	intentArgs;

		public BaseUiClickEvent()
		{
			super();
		}

		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}
	}

	public static class ViewClickEvent extends BaseUiClickEvent
	{
		public static final String EVENT_NAME = SdkUiEvents.getClassName(ViewClickEvent.class);

		public int viewId;

		public ViewClickEvent()
		{
			super();
		}

		@Override
		public String getEventName()
		{
			return EVENT_NAME;
		}
	}
}
