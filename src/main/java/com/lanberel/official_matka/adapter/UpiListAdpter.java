/*
 * Holds a RecyclerViewClickListener given through setClickListener; nothing else is stored or done
 * here.
 */
package com.lanberel.official_matka.adapter;

public class UpiListAdpter {

    RecyclerViewClickListener clickListener;

    public void setClickListener(RecyclerViewClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
