package com.branelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells a listener of the keys it gets before the input method does (such as back).
 */
public class NotifyingEditText extends EditText
{
	public interface OnKeyPreImeListener
	{
		boolean onKeyPreIme(int keyCode, KeyEvent event);
	}

	private OnKeyPreImeListener onKeyPreImeListener;

	public NotifyingEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnKeyPreImeListener(OnKeyPreImeListener listener)
	{
		onKeyPreImeListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		if (onKeyPreImeListener != null && onKeyPreImeListener.onKeyPreIme(keyCode, event))
		{
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
