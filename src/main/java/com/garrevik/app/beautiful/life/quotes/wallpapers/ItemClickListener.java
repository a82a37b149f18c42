/*
 * Callback that receives the position of a clicked item.
 */
package com.garrevik.app.beautiful.life.quotes.wallpapers;

public interface ItemClickListener {
    void onItemClick(int position);
}
