/*
 * Adapts a bitmap loader callback to ImageRequest: the request, context, view and key captured at
 * construction are handed back to ImageRequest.load together with whatever bitmap arrives.
 */
package com.elravo.game.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.elravo.game.store.BitmapCache;

/**
 * Passes a loader result on to ImageRequest.load. url is always null here, and success and source
 * are ignored.
 */
public final class ImageLoadCallback implements BitmapCache.Callback2 {
   final ImageRequest request;
   final Context context;
   final String url;
   final View view;
   final String key;

   public ImageLoadCallback(ImageRequest request, Context context, View view, String key) {
      this.request = request;
      this.context = context;
      this.url = null;
      this.view = view;
      this.key = key;
   }

   @Override
   public final void onResult(boolean success, String source, Bitmap bitmap) {
      // The bitmap is forwarded exactly as received, whatever success says, so load alone decides
      // how to treat it.
      this.request.load(this.context, this.url, this.view, this.key, bitmap);
   }
}
