/*
 * Turns layout resource ids into binding objects for four item layouts. getDataBinder maps the
 * resource id to a small local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks that the root
 * view's tag is the expected "layout/<name>_0" string, and builds the matching Impl. getLayoutId
 * goes the other way, from tag to resource id, and convertBrIdToString maps BR ids to names. The
 * lookup tables are static and filled once, and collectDependencies adds the base adapters'
 * mapper.
 */
package com.elvibex.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.elvibex.android.databinding.ItemMediaCategoryBindingImpl;
import com.elvibex.android.databinding.ItemSoundCategoryBindingImpl;
import com.elvibex.android.databinding.ItemSoundPreviewBindingImpl;
import com.elvibex.android.databinding.ItemVideoPreviewBindingImpl;
import java.lang.IllegalArgumentException;
import java.lang.Integer;
import java.lang.Object;
import java.lang.Override;
import java.lang.RuntimeException;
import java.lang.String;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMMEDIACATEGORY = 1;

  private static final int LAYOUT_ITEMSOUNDCATEGORY = 2;

  private static final int LAYOUT_ITEMSOUNDPREVIEW = 3;

  private static final int LAYOUT_ITEMVIDEOPREVIEW = 4;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local constants start at 1 and 0 means
   * the layout is not one of these four.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elvibex.android.R.layout.item_media_category, LAYOUT_ITEMMEDIACATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elvibex.android.R.layout.item_sound_category, LAYOUT_ITEMSOUNDCATEGORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elvibex.android.R.layout.item_sound_preview, LAYOUT_ITEMSOUNDPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.elvibex.android.R.layout.item_video_preview, LAYOUT_ITEMVIDEOPREVIEW);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId gives 0, which skips the block and ends at return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout is identified only by its root's tag, so an untagged view cannot be matched
      // and throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMMEDIACATEGORY: {
          // The tag must match exactly. A view from item_media_category must carry
          // "layout/item_media_category_0"; any other tag throws IllegalArgumentException rather
          // than returning null.
          if ("layout/item_media_category_0".equals(tag)) {
            return new ItemMediaCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_media_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSOUNDCATEGORY: {
          if ("layout/item_sound_category_0".equals(tag)) {
            return new ItemSoundCategoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sound_category is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSOUNDPREVIEW: {
          if ("layout/item_sound_preview_0".equals(tag)) {
            return new ItemSoundPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_sound_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVIDEOPREVIEW: {
          if ("layout/item_video_preview_0".equals(tag)) {
            return new ItemVideoPreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_video_preview is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup or tag check.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read and checked for null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // None of the four layouts has a case here, so after the tag check this path returns null
      // for them too.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same answer as an unknown tag.
    if (tag == null) {
      return 0;
    }
    // A missing key gives null, which is turned into 0 rather than unboxed.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Unknown ids give null. For example, 1 gives "item" and 2 gives null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lists the base adapters' mapper as the one dependency.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The nested holder classes are initialised on first use, so each table is built only when its
   * lookup is first called.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys must stay identical to the tag strings compared in getDataBinder, or getLayoutId
     * and getDataBinder disagree on a layout.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/item_media_category_0", com.elvibex.android.R.layout.item_media_category);
      sKeys.put("layout/item_sound_category_0", com.elvibex.android.R.layout.item_sound_category);
      sKeys.put("layout/item_sound_preview_0", com.elvibex.android.R.layout.item_sound_preview);
      sKeys.put("layout/item_video_preview_0", com.elvibex.android.R.layout.item_video_preview);
    }
  }
}
