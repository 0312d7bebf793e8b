/*
 * Fit test for FontFitTextView. It sets the view's paint to the candidate size, measures the text
 * into the view's textRect and checks it against the available box. Single-line views use font
 * spacing and measured width, while others are laid out with StaticLayout at the view's width
 * limit. The paint size and textRect stay at the last tested size.
 */
package com.taltetro.cloud.pos.util;

import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;

final class TextSizeFitter implements TextFitChecker {
	final FontFitTextView view;

	TextSizeFitter(final FontFitTextView view) {
		this.view = view;
	}

	@Override
	public final int fits(final int size, final RectF avail) {
		this.view.paint.setTextSize(size);
		final String text = this.view.getText().toString();
		final boolean singleline = this.view.getMaxLines() == 1;
		if (singleline) {
			this.view.textRect.bottom = this.view.paint.getFontSpacing();
			this.view.textRect.right = this.view.paint.measureText(text);
		} else {
			if (this.view.widthLimit <= 0)
				this.view.computeWidthLimit();
			final StaticLayout layout = new StaticLayout(text, this.view.paint,
					this.view.widthLimit, Layout.Alignment.ALIGN_NORMAL,
					this.view.spacingMult, this.view.spacingAdd, true);

			// More lines than getMaxLines fails at once; -1 means no line limit.
			if (this.view.getMaxLines() != -1
					&& layout.getLineCount() > this.view.getMaxLines())
				return 1;

			this.view.textRect.bottom = layout.getHeight();
			int maxWidth = -1;
			for (int i = 0; i < layout.getLineCount(); i++) {
				// Width is the widest laid-out line, truncated to int.
				if (maxWidth < layout.getLineWidth(i))
					maxWidth = (int) layout.getLineWidth(i);
			}

			this.view.textRect.right = maxWidth;
		}

		this.view.textRect.offsetTo(0.0F, 0.0F);
		return avail.contains(this.view.textRect) ? -1 : 1;
	}
}
