/*
 * AbstractTimer set up at construction to tick at a one-second interval.
 */
package com.lenovo.livestorage.player;

import android.content.Context;

public class SingleSecondTimer extends AbstractTimer {

	public SingleSecondTimer(Context context) {
		super(context);

		setTimeInterval(1000);
	}

}
