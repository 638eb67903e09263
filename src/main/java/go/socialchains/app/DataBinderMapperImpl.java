/*
 * Maps layout resource ids and root-view tags to binding objects for sixteen layouts. A static
 * SparseIntArray turns each R.layout id into a local constant from 1 to 16. getDataBinder switches
 * on that constant, checks the view's tag string and constructs the matching binding. getLayoutId
 * goes the other way, from a tag string to an R.layout id, and convertBrIdToString turns property
 * ids 0 to 2 into names. Lookups that miss return 0 or null instead of throwing; only a registered
 * layout with a null or mismatched tag throws.
 */
package go.socialchains.app;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import go.socialchains.app.databinding.AapoonContactConnFragmentBindingImpl;
import go.socialchains.app.databinding.AapoonUserFragmentBindingImpl;
import go.socialchains.app.databinding.CallFragmentBindingImpl;
import go.socialchains.app.databinding.DirectFragmentBindingImpl;
import go.socialchains.app.databinding.DiscoverFragmentBindingImpl;
import go.socialchains.app.databinding.FavCircleMemberFragmentBindingImpl;
import go.socialchains.app.databinding.FavoriteMemberFragmentBindingImpl;
import go.socialchains.app.databinding.ImageFragmentBindingImpl;
import go.socialchains.app.databinding.ItemBuzzGalleryBindingImpl;
import go.socialchains.app.databinding.ItemGalleryBindingImpl;
import go.socialchains.app.databinding.ItemMenuBindingImpl;
import go.socialchains.app.databinding.LayoutCircleListNewBindingImpl;
import go.socialchains.app.databinding.NewCircleDetailActivityBindingImpl;
import go.socialchains.app.databinding.NewCircleMapActivityBindingImpl;
import go.socialchains.app.databinding.SignInWithPhonenumberBindingImpl;
import go.socialchains.app.databinding.UpdatePhoneLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1, not 0, because SparseIntArray.get returns 0 for a missing key, so in
   * getDataBinder 0 means the layout is not one of these sixteen.
   */
  private static final int LAYOUT_AAPOONCONTACTCONNFRAGMENT = 1;

  private static final int LAYOUT_AAPOONUSERFRAGMENT = 2;

  private static final int LAYOUT_CALLFRAGMENT = 3;

  private static final int LAYOUT_DIRECTFRAGMENT = 4;

  private static final int LAYOUT_DISCOVERFRAGMENT = 5;

  private static final int LAYOUT_FAVCIRCLEMEMBERFRAGMENT = 6;

  private static final int LAYOUT_FAVORITEMEMBERFRAGMENT = 7;

  private static final int LAYOUT_IMAGEFRAGMENT = 8;

  private static final int LAYOUT_ITEMBUZZGALLERY = 9;

  private static final int LAYOUT_ITEMGALLERY = 10;

  private static final int LAYOUT_ITEMMENU = 11;

  private static final int LAYOUT_LAYOUTCIRCLELISTNEW = 12;

  private static final int LAYOUT_NEWCIRCLEDETAILACTIVITY = 13;

  private static final int LAYOUT_NEWCIRCLEMAPACTIVITY = 14;

  private static final int LAYOUT_SIGNINWITHPHONENUMBER = 15;

  private static final int LAYOUT_UPDATEPHONELAYOUT = 16;

  /**
   * Keys are R.layout ids and values are the LAYOUT_ constants. The capacity of 16 matches the
   * sixteen entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Adding a layout needs an entry here, a new constant, a switch case and an
    // InnerLayoutIdLookup entry; without the entry here the layout falls through to null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aapoon_contact_conn_fragment, LAYOUT_AAPOONCONTACTCONNFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.aapoon_user_fragment, LAYOUT_AAPOONUSERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.call_fragment, LAYOUT_CALLFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.direct_fragment, LAYOUT_DIRECTFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.discover_fragment, LAYOUT_DISCOVERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fav_circle_member_fragment, LAYOUT_FAVCIRCLEMEMBERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.favorite_member_fragment, LAYOUT_FAVORITEMEMBERFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.image_fragment, LAYOUT_IMAGEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_buzz_gallery, LAYOUT_ITEMBUZZGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_gallery, LAYOUT_ITEMGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_menu, LAYOUT_ITEMMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_circle_list_new, LAYOUT_LAYOUTCIRCLELISTNEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_circle_detail_activity, LAYOUT_NEWCIRCLEDETAILACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_circle_map_activity, LAYOUT_NEWCIRCLEMAPACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.sign_in_with_phonenumber, LAYOUT_SIGNINWITHPHONENUMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.update_phone_layout, LAYOUT_UPDATEPHONELAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: an unregistered layoutId gives 0, skips the branch, and the method returns null;
    // R.layout.call_fragment gives 3 and selects the call_fragment case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read from the given view itself. A null tag throws before the switch is
      // reached, even for a registered layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_AAPOONCONTACTCONNFRAGMENT: {
          // The tag must be exactly "layout/<name>_0". Calling equals on the literal makes a tag
          // of any other type compare false, so such a tag reaches the IllegalArgumentException
          // instead of failing with a cast error.
          if("layout/aapoon_contact_conn_fragment_0".equals(tag)) {
            return new AapoonContactConnFragmentBindingImpl(component, view);
          }
          // Any other tag, such as the tag of a different layout, throws, and the message includes
          // the received value.
          throw new IllegalArgumentException("The tag for aapoon_contact_conn_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_AAPOONUSERFRAGMENT: {
          if("layout/aapoon_user_fragment_0".equals(tag)) {
            return new AapoonUserFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for aapoon_user_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_CALLFRAGMENT: {
          if("layout/call_fragment_0".equals(tag)) {
            return new CallFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for call_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DIRECTFRAGMENT: {
          if("layout/direct_fragment_0".equals(tag)) {
            return new DirectFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for direct_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DISCOVERFRAGMENT: {
          if("layout/discover_fragment_0".equals(tag)) {
            return new DiscoverFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for discover_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVCIRCLEMEMBERFRAGMENT: {
          if("layout/fav_circle_member_fragment_0".equals(tag)) {
            return new FavCircleMemberFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fav_circle_member_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_FAVORITEMEMBERFRAGMENT: {
          if("layout/favorite_member_fragment_0".equals(tag)) {
            return new FavoriteMemberFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for favorite_member_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_IMAGEFRAGMENT: {
          if("layout/image_fragment_0".equals(tag)) {
            return new ImageFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for image_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMBUZZGALLERY: {
          if("layout/item_buzz_gallery_0".equals(tag)) {
            return new ItemBuzzGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_buzz_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMGALLERY: {
          if("layout/item_gallery_0".equals(tag)) {
            return new ItemGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMENU: {
          if("layout/item_menu_0".equals(tag)) {
            return new ItemMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_menu is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTCIRCLELISTNEW: {
          if("layout/layout_circle_list_new_0".equals(tag)) {
            return new LayoutCircleListNewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_circle_list_new is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWCIRCLEDETAILACTIVITY: {
          if("layout/new_circle_detail_activity_0".equals(tag)) {
            return new NewCircleDetailActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_circle_detail_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWCIRCLEMAPACTIVITY: {
          if("layout/new_circle_map_activity_0".equals(tag)) {
            return new NewCircleMapActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for new_circle_map_activity is invalid. Received: " + tag);
        }
        case  LAYOUT_SIGNINWITHPHONENUMBER: {
          if("layout/sign_in_with_phonenumber_0".equals(tag)) {
            return new SignInWithPhonenumberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for sign_in_with_phonenumber is invalid. Received: " + tag);
        }
        case  LAYOUT_UPDATEPHONELAYOUT: {
          if("layout/update_phone_layout_0".equals(tag)) {
            return new UpdatePhoneLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for update_phone_layout is invalid. Received: " + tag);
        }
      }
    }
    // This line is reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, because
    // every registered case either returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below never goes out of
    // bounds.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and for a registered layout a null tag there throws.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same result as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // Example: "layout/item_menu_0" yields R.layout.item_menu. "layout/item_menu_1" has no entry,
    // so get returns null and the ternary yields 0 without unboxing null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for ids other than 0, 1 and 2, so callers get null for an
    // unknown property id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 fits the single dependency added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // A new instance is created on every call, and nothing here keeps it.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The table is built the first time InnerBrLookup is accessed, not when the outer class loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      // The keys and names must match the constants in BR: _all is 0, gallery is 1 and mediaType
      // is 2.
      sKeys.put(0, "_all");
      sKeys.put(1, "gallery");
      sKeys.put(2, "mediaType");
    }
  }

  /**
   * This table is the reverse of the switch in getDataBinder, so each tag here must equal the
   * literal checked there for the same layout. It is filled the first time getLayoutId uses it.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      // The keys are the full tag strings, including the "layout/" prefix and the "_0" suffix.
      sKeys.put("layout/aapoon_contact_conn_fragment_0", R.layout.aapoon_contact_conn_fragment);
      sKeys.put("layout/aapoon_user_fragment_0", R.layout.aapoon_user_fragment);
      sKeys.put("layout/call_fragment_0", R.layout.call_fragment);
      sKeys.put("layout/direct_fragment_0", R.layout.direct_fragment);
      sKeys.put("layout/discover_fragment_0", R.layout.discover_fragment);
      sKeys.put("layout/fav_circle_member_fragment_0", R.layout.fav_circle_member_fragment);
      sKeys.put("layout/favorite_member_fragment_0", R.layout.favorite_member_fragment);
      sKeys.put("layout/image_fragment_0", R.layout.image_fragment);
      sKeys.put("layout/item_buzz_gallery_0", R.layout.item_buzz_gallery);
      sKeys.put("layout/item_gallery_0", R.layout.item_gallery);
      sKeys.put("layout/item_menu_0", R.layout.item_menu);
      sKeys.put("layout/layout_circle_list_new_0", R.layout.layout_circle_list_new);
      sKeys.put("layout/new_circle_detail_activity_0", R.layout.new_circle_detail_activity);
      sKeys.put("layout/new_circle_map_activity_0", R.layout.new_circle_map_activity);
      sKeys.put("layout/sign_in_with_phonenumber_0", R.layout.sign_in_with_phonenumber);
      sKeys.put("layout/update_phone_layout_0", R.layout.update_phone_layout);
    }
  }
}
