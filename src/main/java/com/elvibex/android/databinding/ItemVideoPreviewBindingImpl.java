/*
 * Binds a Media to the item_video_preview views. setItem and invalidateAll set bits in mDirtyFlags
 * under the instance lock and request a rebind. executeBindings takes and clears the bits and, if
 * bit 0 or bit 1 is set, reads four properties of the item once and writes them, along with the
 * item itself, into five views through the MediaBinding, ImageBinding and TextViewBindingAdapter
 * helpers. Construction ends with invalidateAll, so the first pass always binds.
 */
package com.elvibex.android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.elvibex.android.BR;
import com.elvibex.android.R;

public class ItemVideoPreviewBindingImpl extends ItemVideoPreviewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // imageIV, playIV and downloadDeleteIV have no binding expressions, so they are found by
        // id into slots 6 to 8; the root and the other five views come from their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageIV, 6);
        sViewsWithIds.put(R.id.playIV, 7);
        sViewsWithIds.put(R.id.downloadDeleteIV, 8);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ItemVideoPreviewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the length of the bindings array, slots 0 to 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ItemVideoPreviewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each slot is cast in the parameter order of the super constructor, for example nameTV
        // from slot 1 and imageIV from slot 6; a view of another type at a slot throws
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[7]
            );
        // Clears the binding tags after mapBindings has used them; the views found by id are not
        // touched.
        this.deleteIV.setTag(null);
        this.downProgressPB.setTag(null);
        this.downloadIV.setTag(null);
        this.favoritesIV.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameTV.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags with 0x2, and bit 1 alone passes the 0x3 test, so the next
                // pass rewrites every bound view.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.item is accepted; other ids return false. A non-Media value for it
        // throws ClassCastException.
        if (BR.item == variableId) {
            setItem((com.elvibex.android.data.model.Media) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.elvibex.android.data.model.Media Item) {
        this.mItem = Item;
        synchronized(this) {
            // OR keeps a pending invalidateAll bit while marking the item as changed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.item);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields are registered, so changes inside the Media appear only after setItem
        // or invalidateAll.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing the flags in one locked step lets a concurrent setItem set bits for
        // the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean ItemIsFavorite = false;
        com.elvibex.android.data.model.Media item = mItem;
        java.lang.String ItemTitle = null;
        boolean ItemIsLocalValidPath = false;
        com.elvibex.android.data.model.DownloadState ItemDownloadState = null;

        // Example: after setItem the flags are 0x1, 0x1 & 0x3 = 1, so all four properties are read
        // again and all five bound views rewritten.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null item the defaults stand: false for both booleans, null for title and
                // download state.
                if (item != null) {
                    // read item.isFavorite
                    ItemIsFavorite = item.isFavorite();
                    // read item.isLocalValidPath
                    ItemIsLocalValidPath = item.isLocalValidPath();
                    // read item.title
                    ItemTitle = item.getTitle();
                    // read item.downloadState
                    ItemDownloadState = item.getDownloadState();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            com.elvibex.android.utils.MediaBinding.showImage(this.deleteIV, ItemIsLocalValidPath);
            // bindProgress gets the item itself, so it also receives null when no item is set.
            com.elvibex.android.utils.MediaBinding.bindProgress(this.downProgressPB, item);
            com.elvibex.android.utils.MediaBinding.hideImage(this.downloadIV, ItemIsLocalValidPath, ItemDownloadState);
            com.elvibex.android.utils.ImageBinding.imageFavorites(this.favoritesIV, ItemIsFavorite);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameTV, ItemTitle);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
