/*
 * Picasso request handler that serves images for one fixed host, with a disk cache in front of the
 * network. canHandleRequest claims requests whose URI host equals the stored host. load decodes a
 * cache hit directly. Otherwise it builds a server URL, downloads and decodes the image with
 * OkHttp, and stores it back under the request URI. It reports DISK or NETWORK as the source.
 */
package imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.image.DiskImageCache;
import app.image.NetworkHelper;

import com.tallevan.core.model.InAppsCache;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import okhttp3.OkHttpClient;

import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CacheRequestHandler extends RequestHandler {

  private final OkHttpClient httpClient;
  private final DiskImageCache cache;
  private final String host = "media.example";

  public CacheRequestHandler(OkHttpClient httpClient, DiskImageCache cache) {
    Intrinsics.checkNotNullParameter(httpClient, "httpClient");
    Intrinsics.checkNotNullParameter(cache, "cache");
    this.httpClient = httpClient;
    this.cache = cache;
  }

  @Override
  public boolean canHandleRequest(Request request) {
    // A null request or null URI fails the not-null check with an exception rather than returning
    // false.
    Uri uri = request != null ? request.uri : null;
    Intrinsics.checkNotNull(uri);
    return Intrinsics.areEqual(uri.getHost(), host);
  }

  @Override
  public RequestHandler.Result load(Request request, int networkPolicy) throws IOException {
    // The cache is checked before any network call, so a cached URI never triggers a request.
    if (cache.contains(request.uri)) {
      // try-with-resources closes the cache stream even when decoding throws.
      try (InputStream stream = cache.get(request.uri)) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.DISK);
      }
    }
    // The fetch URL comes from NetworkHelper, given the app context from InAppsCache and the
    // request URI as a string; the request URI itself is not fetched directly.
    okhttp3.Request okRequest = new okhttp3.Request.Builder().get().url(NetworkHelper.instance.serverUrl(InAppsCache.getAppContext(), request.uri.toString())).build();
    Bitmap bitmap;
    // The response is closed once decoded; its bytes are written to the cache as a re-encoded
    // PNG, not as received.
    try (okhttp3.Response response = httpClient.newCall(okRequest).execute()) {
      bitmap = BitmapFactory.decodeStream(response.body().byteStream());
    }
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // Quality 100 is passed; the PNG format is lossless and does not use this value.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    // The cache key stays the original request URI, so the next load for that URI takes the disk
    // branch.
    cache.put(request.uri, new ByteArrayInputStream(os.toByteArray()));
    return new RequestHandler.Result(bitmap, Picasso.LoadedFrom.NETWORK);
  }

}
