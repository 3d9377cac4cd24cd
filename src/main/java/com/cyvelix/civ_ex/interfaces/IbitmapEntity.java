/*
 * Pairs an image's source URL with its loaded Bitmap, each of which can be read or replaced
 * through a getter and setter.
 */
package com.cyvelix.civ_ex.interfaces;

import android.graphics.Bitmap;

public interface IbitmapEntity {    

    public String getBitmapUrl(); 

    public void setBitmapUrl(String bitmapUrl);

    public Bitmap getBitmap();

    public void setBitmap(Bitmap bitmap);
}
