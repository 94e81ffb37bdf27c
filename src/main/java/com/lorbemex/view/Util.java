/*
 * Converts dp to whole pixels using the display density, rounding to nearest; 24 dp at density 2
 * gives 48.
 */
package com.lorbemex.view;

import android.content.Context;
import android.util.TypedValue;

public class Util {
	public static int dp2px(Context context, float dpValue) {
		// 把dp转为px
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
				context.getResources().getDisplayMetrics()));
	}
}
