/*
 * Gives typed access to the nine views of the item_sound_preview layout and holds the Media shown
 * there. The static inflate and bind methods all end in the library call with that layout id,
 * defaulting the component to DataBindingUtil.getDefaultComponent(). The subclass implements
 * setItem and fills the views from mItem. Six of the view fields are rewritten on each bind, while
 * playControlLayout, downloadDeleteIV and playProgressPB are never set by the binding and are
 * reached only through these fields.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.elvibex.android.R;
import com.elvibex.android.data.model.Media;

public abstract class ItemSoundPreviewBinding extends ViewDataBinding {
    /**
     * Updated on each bind by MediaBinding.showImage from item.isLocalValidPath.
     */
    @NonNull
    public final ImageView deleteIV;

    /**
     * Updated on each bind by MediaBinding.bindProgress, which receives the whole Media, possibly
     * null.
     */
    @NonNull
    public final ProgressBar downProgressPB;

    @NonNull
    public final FrameLayout downloadDeleteIV;

    /**
     * Updated by MediaBinding.hideImage from both isLocalValidPath and the download state.
     */
    @NonNull
    public final ImageView downloadIV;

    /**
     * Updated by ImageBinding.imageFavorites from item.isFavorite.
     */
    @NonNull
    public final ImageView favoritesIV;

    @NonNull
    public final ConstraintLayout playControlLayout;

    /**
     * Updated by MediaBinding.isPlaying from item.isAudioPlaying.
     */
    @NonNull
    public final ImageView playIV;

    @NonNull
    public final ProgressBar playProgressPB;

    /**
     * Receives item.title as its text, or null when no item is set.
     */
    @NonNull
    public final TextView titleTV;

    /**
     * Null until setItem is called; until then every bound value falls back to false or null.
     */
    @Bindable
    protected Media mItem;

    /**
     * The subclass passes views taken from binding slots in this parameter order, so reordering
     * the parameters would put the wrong view into each field.
     */
    protected ItemSoundPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ImageView deleteIV, ProgressBar downProgressPB, FrameLayout downloadDeleteIV,
        ImageView downloadIV, ImageView favoritesIV, ConstraintLayout playControlLayout,
        ImageView playIV, ProgressBar playProgressPB, TextView titleTV) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteIV = deleteIV;
        this.downProgressPB = downProgressPB;
        this.downloadDeleteIV = downloadDeleteIV;
        this.downloadIV = downloadIV;
        this.favoritesIV = favoritesIV;
        this.playControlLayout = playControlLayout;
        this.playIV = playIV;
        this.playProgressPB = playProgressPB;
        this.titleTV = titleTV;
    }

    public abstract void setItem(@Nullable Media item);

    @Nullable
    public Media getItem() {
        return mItem;
    }

    @NonNull
    public static ItemSoundPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSoundPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<ItemSoundPreviewBinding>inflateInternal(inflater, R.layout.item_sound_preview, root, attachToRoot, component);
    }

    @NonNull
    public static ItemSoundPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSoundPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return ViewDataBinding.<ItemSoundPreviewBinding>inflateInternal(inflater, R.layout.item_sound_preview, null, false, component);
    }

    @NonNull
    public static ItemSoundPreviewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ItemSoundPreviewBinding bind(@NonNull View view, @Nullable Object component) {
        return (ItemSoundPreviewBinding)bind(component, view, R.layout.item_sound_preview);
    }
}
