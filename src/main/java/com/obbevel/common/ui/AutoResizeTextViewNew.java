package com.obbevel.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text shrinks until it fits the view.
 */
public class AutoResizeTextViewNew extends TextView
{
	public AutoResizeTextViewNew(Context context)
	{
		super(context);
	}

	/**
	 * singleLine keeps the text on one line while it shrinks.
	 */
	public AutoResizeTextViewNew(Context context, boolean singleLine)
	{
		super(context);
		setSingleLine(singleLine);
	}

	public AutoResizeTextViewNew(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
		if(width <= 0 || height <= 0 || getText().length() == 0)
			return;
		float size = getTextSize();
		while(size > 1 && !fits(size, width, height))
			size -= 1;
		if(size != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	/**
	 * A text set on a view of fixed size asks for no new layout by itself; this asks for one, so
	 * that onLayout fits the new text too.
	 */
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		requestLayout();
	}

	/**
	 * Measures with the view's own line breaking and spacing, so that it sees the lines that the
	 * view draws.
	 */
	private boolean fits(float size, int width, int height)
	{
		android.text.TextPaint paint = new android.text.TextPaint(getPaint());
		paint.setTextSize(size);
		android.text.StaticLayout layout = android.text.StaticLayout.Builder
				.obtain(getText(), 0, getText().length(), paint, isSingleLine() ? Integer.MAX_VALUE / 2 : width)
				.setBreakStrategy(getBreakStrategy()).setHyphenationFrequency(getHyphenationFrequency())
				.setIncludePad(getIncludeFontPadding()).setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier()).build();
		float textWidth = 0;
		for(int i = 0; i < layout.getLineCount(); i++)
			textWidth = Math.max(textWidth, layout.getLineWidth(i));
		return textWidth <= width && layout.getHeight() <= height;
	}
}
