/*
 * Serves the app's bundled assets through a content provider, taking the URI path without its
 * leading slash as the asset name. The open methods return a descriptor from the AssetManager
 * captured in onCreate, turning any IOException into FileNotFoundException with a formatted
 * message. The query method reports one row of name, optional size, type and data for the same
 * asset. Every URI is typed as JPEG, and insert, update and delete change nothing.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

	/**
	 * Captured once in onCreate and shared by both open methods and query.
	 */
	private AssetManager assets;

	@Override
	public boolean onCreate() {
		assets = getContext().getAssets();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
	
	/**
	 * Formats a string resource with the URI, reached through the application singleton rather
	 * than this provider's context.
	 */
	private static String errorMessageFor(final Uri uri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Strips the leading slash, so a path of /img/a.jpg opens the asset img/a.jpg.
		String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(errorMessageFor(uri));
		}
		try {
			// AssetManager.openFd only works for assets stored uncompressed; a compressed one
			// throws IOException and surfaces as FileNotFoundException.
			return assets.openFd(fileName);
		} catch (IOException e) {
			throw new FileNotFoundException(errorMessageFor(uri));
		}
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		// Same lookup as openAssetFile; the MIME filter and options are not consulted.
		String fileName = uri.getPath().substring(1);
		if (fileName == null) {
			throw new FileNotFoundException(errorMessageFor(uri));
		}
		try {
			return assets.openFd(fileName);
		} catch (IOException e) {
			throw new FileNotFoundException(errorMessageFor(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String fileName = uri.getPath().substring(1);
		// Stays 0 when the asset cannot be opened, which also selects the shorter column set
		// below.
		long length = 0;
		if (fileName != null) {
			try {
				// Opened only to read its length and then closed; failures are swallowed so a row
				// is still returned.
				AssetFileDescriptor assetFileDescriptor = assets.openFd(fileName);
				if (assetFileDescriptor != null) {
					length = assetFileDescriptor.getLength();
					try {
						assetFileDescriptor.close();
					} catch (IOException ignored) {
					}
				}
			} catch (IOException ignore) {
			}
		}
		// The size column is only reported when the asset length is known
		String[] initialColumns;
		if (length == 0) {
			initialColumns = new String[] {OpenableColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA};
		} else {
			initialColumns = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DATA};
		}

		MatrixCursor cursor = new MatrixCursor(initialColumns);
		Object[] columnValues;
		if (length == 0) {
			// Display name and data both carry the last path segment, so /img/a.jpg yields a.jpg;
			// each value array matches its column array position by position.
			columnValues = new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()};
		} else {
			columnValues = new Object[] {uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()};
		}
		cursor.addRow(columnValues);
		return cursor;
	}


}
