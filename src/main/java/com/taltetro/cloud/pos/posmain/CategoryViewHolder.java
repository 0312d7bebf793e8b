package com.taltetro.cloud.pos.posmain;

import android.widget.TextView;

/**
 * Caches a category row's label view so recycled rows skip view lookups.
 */
final class CategoryViewHolder {
    TextView nameView;
    final CategoryAdapter adapter;
    
    CategoryViewHolder(CategoryAdapter adapter) {
        this.adapter = adapter;
    }
}
