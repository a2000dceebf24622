/*
 * Declares the typed binding of the category row. Every inflate and bind factory ends in
 * ViewDataBinding.inflateInternal or bind with R.layout.item_media_category, so the data binding
 * library builds the concrete subclass (such as ItemMediaCategoryBindingImpl) and casts it to this
 * type. The row's Category is kept in mItem. The subclass's setItem writes it and getItem reads
 * it, and the views follow only after the next binding pass.
 */
package com.elvibex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elvibex.android.R;
import com.elvibex.android.data.model.Category;

/**
 * Typed handle on the item_media_category layout: its two views plus the Category shown in it.
 * Subclasses push the item into the views.
 */
public abstract class ItemMediaCategoryBinding extends ViewDataBinding {
    @NonNull
    public final TextView nameTV;

    @NonNull
    public final ImageView rightArrowIV;

    @Bindable
    protected Category mItem;

    protected ItemMediaCategoryBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView nameTV, ImageView rightArrowIV) {
        super(_bindingComponent, _root, _localFieldCount);
        this.nameTV = nameTV;
        this.rightArrowIV = rightArrowIV;
    }

    /**
     * In ItemMediaCategoryBindingImpl this stores the item and schedules a rebind; nameTV changes
     * only when the bindings next execute.
     */
    public abstract void setItem(@Nullable Category item);

    /**
     * Null until an item is set, or after setItem(null).
     */
    @Nullable
    public Category getItem() {
        return mItem;
    }

    @NonNull
    public static ItemMediaCategoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The deprecated overloads take the binding component explicitly; the others pass
     * DataBindingUtil.getDefaultComponent().
     */
    @NonNull
    @Deprecated
    public static ItemMediaCategoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot,
            @Nullable Object component) {
        return ViewDataBinding.<ItemMediaCategoryBinding>inflateInternal(inflater, R.layout.item_media_category, root, attachToRoot, component);
    }

    @NonNull
    public static ItemMediaCategoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemMediaCategoryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and attachToRoot false, so the caller must add the root view
        // itself.
        return ViewDataBinding.<ItemMediaCategoryBinding>inflateInternal(inflater, R.layout.item_media_category, null, false, component);
    }

    @NonNull
    public static ItemMediaCategoryBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemMediaCategoryBinding bind(@NonNull View view, @Nullable Object component) {
        // view must be the root of an item_media_category layout, or the cast fails.
        return (ItemMediaCategoryBinding)bind(component, view, R.layout.item_media_category);
    }
}
