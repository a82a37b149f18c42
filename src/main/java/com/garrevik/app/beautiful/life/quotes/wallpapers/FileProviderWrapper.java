/*
 * An empty subclass of the support library FileProvider, inheriting all its behavior.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {
}
