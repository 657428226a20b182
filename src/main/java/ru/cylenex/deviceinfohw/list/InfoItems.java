/*
 * Holds the immutable row model used by the lists (label, name, icon, vendor, key) and a helper
 * that appends one new item to a list. addItem takes the key first, while the constructor takes it
 * last.
 */
package ru.cylenex.deviceinfohw.list;

import android.graphics.drawable.Drawable;

import java.util.List;

public class InfoItems {

    public static class InfoItem {
        public final String label;
        public final String name;
        public final Drawable icon;
        public final String vendor;
        public final String key;

        public InfoItem(String label, String name, Drawable icon, String vendor, String key) {
            this.label = label;
            this.name = name;
            this.icon = icon;
            this.vendor = vendor;
            this.key = key;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Arguments are reordered here into the constructor's order: label, name, icon, vendor, key.
     */
    public static void addItem(List<InfoItem> items, String key, String label, String name, String vendor, Drawable icon) {
        items.add(new InfoItem(label, name, icon, vendor, key));
    }

}
