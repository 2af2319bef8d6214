/*
 * Wraps a DiskLruCache that holds one compressed image per key. get first tries lee, which decodes
 * the stored stream, and on a miss decodes the resource through Multimedia and hands the result to
 * guarda, which writes it through an editor. mDiskCache stays null when opening fails; both
 * helpers then do nothing, so get still returns a freshly decoded bitmap.
 */
package pe.gob.galrarel.movil.varios;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Decoded drawables kept in a disk LRU cache, in the folder uniqueName of the app's cache. Each
 * get hands a new Bitmap, so the caller may recycle it.
 */
public class DiskLruImageCache {

	private static final String TAG = DiskLruImageCache.class.getSimpleName();
	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;

	private DiskLruCache mDiskCache;
	private final Bitmap.CompressFormat mCompressFormat;
	private final int mCompressQuality;

	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize, Bitmap.CompressFormat compressFormat, int quality) {
		this.mCompressFormat = compressFormat;
		this.mCompressQuality = quality;
		try {
			// DiskLruCache discards entries written under a different APP_VERSION; with
			// VALUE_COUNT 1 each key holds a single stream, read and written at index 0.
			this.mDiskCache = DiskLruCache.open(new File(context.getCacheDir(), uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize);
		} catch (IOException e) {
			// Without the cache every get decodes the resource.
			Log.e(TAG, "cache no disponible", e);
		}
	}

	/**
	 * The bitmap stored under key; on a miss the resource is decoded at about size x size, stored
	 * and returned.
	 */
	public Bitmap get(String key, Multimedia multimedia, Resources resources, int resId, int size) {
		// Any IOException while reading counts as a miss, so a damaged entry is decoded again and
		// overwritten.
		Bitmap bitmap = lee(key);
		if (bitmap == null) {
			bitmap = multimedia.decodeSampledBitmapFromResource(resources, resId, size, size);
			guarda(key, bitmap);
		}
		return bitmap;
	}

	private Bitmap lee(String key) {
		if (this.mDiskCache == null) {
			return null;
		}
		try {
			DiskLruCache.Snapshot snapshot = this.mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			try {
				return BitmapFactory.decodeStream(new BufferedInputStream(snapshot.getInputStream(0)));
			} finally {
				// The snapshot is closed in finally, so the entry's stream is released even when
				// decodeStream throws or returns null.
				snapshot.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private void guarda(String key, Bitmap bitmap) {
		if (this.mDiskCache == null || bitmap == null) {
			return;
		}
		try {
			DiskLruCache.Editor editor = this.mDiskCache.edit(key);
			if (editor == null) {
				// edit returns null while another editor is open on the same key; the bitmap is
				// then returned without being stored.
				return;
			}
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0));
			boolean escrito;
			try {
				escrito = bitmap.compress(this.mCompressFormat, this.mCompressQuality, out);
			} finally {
				// The stream is closed before commit or abort, so the buffered bytes reach the
				// entry file first.
				out.close();
			}
			if (escrito) {
				// Only a successful compress is committed; abort drops the partial entry, so a
				// later lee never sees half-written data.
				editor.commit();
				this.mDiskCache.flush();
			} else {
				editor.abort();
			}
		} catch (IOException e) {
			Log.e(TAG, "no se pudo guardar " + key, e);
		}
	}

}
