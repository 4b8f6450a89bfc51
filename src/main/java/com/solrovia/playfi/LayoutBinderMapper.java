/*
 * Maps the app's five data-bound layouts to their generated binding classes. A layout resource id
 * is first translated through a lookup table to a small internal index. The view's tag, which
 * names the layout file and its resource variant, then selects the binding class. getLayoutId runs
 * the reverse, from tag to resource id. Layouts not in the table give null or 0, and
 * collectDependencies adds the base adapters mapper for everything else.
 */
package com.solrovia.playfi;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.library.baseAdapters.DataBinderMapperImpl;

import com.philips.playfi.R;
import com.solrovia.playfi.databinding.GenericTextCardBinding;
import com.solrovia.playfi.databinding.LineInMusicTvAudioDialogLayoutBinding;
import com.solrovia.playfi.databinding.LineInSetupProgressLayoutBinding;
import com.solrovia.playfi.databinding.RearChannelEditIntroHeaderLayoutBinding;
import com.solrovia.playfi.databinding.SurroundSetupItemBinding;

import java.util.ArrayList;
import java.util.List;

public class LayoutBinderMapper extends DataBinderMapper {
  /**
   * Internal indices start at 1 because SparseIntArray.get returns 0 for an unknown key, so 0
   * means the layout is not one of this mapper's.
   */
  final static int LAYOUT_GENERICTEXTCARDCARDLAYOUT = 1;

  final static int LAYOUT_LINEINMUSICTVAUDIODIALOGLAYOUT = 2;

  final static int LAYOUT_LINEINSETUPPROGRESSLAYOUT = 3;

  final static int LAYOUT_REARCHANNELEDITINTROHEADERLAYOUT = 4;

  final static int LAYOUT_REARCHANNELSURROUNDSETUPINFOLAYOUT = 5;

  /**
   * Capacity 5 matches the five entries put in the static block below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.generic_text_card_card_layout, LAYOUT_GENERICTEXTCARDCARDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.line_in_music_tv_audio_dialog_layout, LAYOUT_LINEINMUSICTVAUDIODIALOGLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.line_in_setup_progress_layout, LAYOUT_LINEINSETUPPROGRESSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rearchannel_edit_intro_header_layout, LAYOUT_REARCHANNELEDITINTROHEADERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rearchannel_surround_setup_info_layout, LAYOUT_REARCHANNELSURROUNDSETUPINFOLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: an id outside the table reads back as 0, so the block is skipped and the method
    // returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A layout the table knows must come from an inflated view carrying its generated tag; an
      // untagged view throws instead of returning null.
      if(tag == null) {
        throw new java.lang.RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_GENERICTEXTCARDCARDLAYOUT: {
          // The tag must match the exact generated name, including the trailing _0 index; a
          // mismatch throws instead of falling back.
          if("layout/generic_text_card_card_layout_0".equals(tag)) {
            return new GenericTextCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for generic_text_card_card_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LINEINMUSICTVAUDIODIALOGLAYOUT: {
          if("layout/line_in_music_tv_audio_dialog_layout_0".equals(tag)) {
            return new LineInMusicTvAudioDialogLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for line_in_music_tv_audio_dialog_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LINEINSETUPPROGRESSLAYOUT: {
          if("layout/line_in_setup_progress_layout_0".equals(tag)) {
            return new LineInSetupProgressLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for line_in_setup_progress_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_REARCHANNELEDITINTROHEADERLAYOUT: {
          if("layout/rearchannel_edit_intro_header_layout_0".equals(tag)) {
            return new RearChannelEditIntroHeaderLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rearchannel_edit_intro_header_layout is invalid. Received: " + tag);
        }
        // This layout has three resource variants (default, landscape, and landscape at smallest
        // width 600dp), and each of their tags builds the same SurroundSetupItemBinding class.
        case  LAYOUT_REARCHANNELSURROUNDSETUPINFOLAYOUT: {
          if("layout/rearchannel_surround_setup_info_layout_0".equals(tag)) {
            return new SurroundSetupItemBinding(component, view);
          }
          if("layout-sw600dp-land/rearchannel_surround_setup_info_layout_0".equals(tag)) {
            return new SurroundSetupItemBinding(component, view);
          }
          if("layout-land/rearchannel_surround_setup_info_layout_0".equals(tag)) {
            return new SurroundSetupItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for rearchannel_surround_setup_info_layout is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
        return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked; no binding is built from multiple
    // root views, so the result is null in every case.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new java.lang.RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same as an unknown tag.
    if(tag == null) {
      return 0;
    }
    switch(tag) {
      case "layout/generic_text_card_card_layout_0":
        return R.layout.generic_text_card_card_layout;
      case "layout/line_in_music_tv_audio_dialog_layout_0":
        return R.layout.line_in_music_tv_audio_dialog_layout;
      case "layout/line_in_setup_progress_layout_0":
        return R.layout.line_in_setup_progress_layout;
      case "layout/rearchannel_edit_intro_header_layout_0":
        return R.layout.rearchannel_edit_intro_header_layout;
      // All three variant tags resolve to the one layout id, mirroring the variant checks in
      // getDataBinder.
      case "layout/rearchannel_surround_setup_info_layout_0":
      case "layout-sw600dp-land/rearchannel_surround_setup_info_layout_0":
      case "layout-land/rearchannel_surround_setup_info_layout_0":
        return R.layout.rearchannel_surround_setup_info_layout;
    }
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No binding ids are named here; the dependency mappers resolve them.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The single entry is the library's base adapters mapper, so the data binding framework can
    // resolve the layouts and ids this mapper does not.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new DataBinderMapperImpl());
    return result;
  }
}
