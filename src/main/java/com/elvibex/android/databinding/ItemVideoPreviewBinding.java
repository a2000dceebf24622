/*
 * Gives typed access to the eight views of the item_video_preview layout and holds the Media shown
 * there. The inflate and bind overloads all end in the library call with that layout id,
 * defaulting the component to DataBindingUtil.getDefaultComponent(), and the subclass implements
 * setItem. Five view fields are rewritten on each bind from mItem. downloadDeleteIV, imageIV and
 * playIV are never set by the binding and are reached only through these fields.
 */
package com.elvibex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elvibex.android.R;
import com.elvibex.android.data.model.Media;

public abstract class ItemVideoPreviewBinding extends ViewDataBinding {
    /**
     * Updated on each bind by MediaBinding.showImage from item.isLocalValidPath.
     */
    @NonNull
    public final ImageView deleteIV;

    /**
     * Updated by MediaBinding.bindProgress with the whole Media, possibly null.
     */
    @NonNull
    public final ProgressBar downProgressPB;

    @NonNull
    public final FrameLayout downloadDeleteIV;

    /**
     * Updated by MediaBinding.hideImage from isLocalValidPath and the download state together.
     */
    @NonNull
    public final ImageView downloadIV;

    /**
     * Updated by ImageBinding.imageFavorites from item.isFavorite.
     */
    @NonNull
    public final ImageView favoritesIV;

    @NonNull
    public final ImageView imageIV;

    /**
     * Receives item.title as its text, or null when no item is set.
     */
    @NonNull
    public final TextView nameTV;

    /**
     * Unlike playIV in the sound preview, this view gets no bound value; only the caller changes
     * it.
     */
    @NonNull
    public final ImageView playIV;

    /**
     * Null until setItem is called; getItem returns it unchanged.
     */
    @Bindable
    protected Media mItem;

    /**
     * The subclass passes views taken from binding slots in this parameter order, so the order
     * must stay in step with that call.
     */
    protected ItemVideoPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView deleteIV, ProgressBar downProgressPB, FrameLayout downloadDeleteIV,
        ImageView downloadIV, ImageView favoritesIV, ImageView imageIV, TextView nameTV,
        ImageView playIV) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteIV = deleteIV;
        this.downProgressPB = downProgressPB;
        this.downloadDeleteIV = downloadDeleteIV;
        this.downloadIV = downloadIV;
        this.favoritesIV = favoritesIV;
        this.imageIV = imageIV;
        this.nameTV = nameTV;
        this.playIV = playIV;
    }

    public abstract void setItem(@Nullable Media item);

    @Nullable
    public Media getItem() {
        return mItem;
    }

    @NonNull
    public static ItemVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemVideoPreviewBinding>inflateInternal(inflater, R.layout.item_video_preview, root, attachToRoot, component);
    }

    @NonNull
    public static ItemVideoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ItemVideoPreviewBinding>inflateInternal(inflater, R.layout.item_video_preview, null, false, component);
    }

    @NonNull
    public static ItemVideoPreviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemVideoPreviewBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemVideoPreviewBinding)bind(component, view, R.layout.item_video_preview);
    }
}
