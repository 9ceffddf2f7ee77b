// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils.bitmap.callback;

/** Where a bitmap came from: decoded from its uri. */
public enum BitmapLoadFrom {
	URI
}
