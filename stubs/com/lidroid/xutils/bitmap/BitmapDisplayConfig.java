// Stand-in for xUtils 2 (com.lidroid.xutils), written from this project's calls.
package com.lidroid.xutils.bitmap;

/** How a bitmap was shown (no settings here). */
public class BitmapDisplayConfig {
}
