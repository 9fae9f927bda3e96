/*
 * Declares a package-private contract that blurs a bitmap by a given radius.
 */
package com.ray.antush.widgets.chat;

import android.graphics.Bitmap;

interface BlurProcess {
	public Bitmap blur(Bitmap bitmap, float radius);
}
