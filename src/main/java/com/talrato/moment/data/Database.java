package com.talrato.moment.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.db.Database2;
import com.talrato.moment.db.ProductRow;
import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.model.resource.AccessoryItem;
import com.talrato.moment.model.resource.Animation;
import com.talrato.moment.model.resource.AnimationCategory;
import com.talrato.moment.model.resource.StarResource;
import com.talrato.moment.util.BundleFormatter;
import com.talrato.moment.util.CountryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The older app's local database ("local.db", which Talrato.initialize installs from the assets
 * when they ship one): the inbox's mails and store products (Database2), and the older studio's
 * product catalog, each product type in its table (ProductType.getTable), with the user's own
 * products in user_products (type_id, item_id). A catalog that no asset brings starts empty.
 */
public class Database extends Database2 {
  public Database(Context context) {
    super(context, "local.db");
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    super.onCreate(db);
    db.execSQL("create table if not exists user_products (type_id integer, item_id integer, primary key (type_id, item_id))");
    db.execSQL("create table if not exists avatar_iteminfo (id integer primary key, icon_name text, category_id integer, sex integer, is_active integer, show_order integer, is_new integer, discount integer, coin integer)");
    db.execSQL("create table if not exists animation_icon (id integer primary key, icon_name text, character_id integer, type integer, keywords text, description text, is_new integer, discount integer, coin integer)");
    db.execSQL("create table if not exists animation_categories (id integer primary key, description text, animation_ids text)");
    db.execSQL("create table if not exists scenes (id integer primary key, prefab_name text, icon text, is_new integer)");
    db.execSQL("create table if not exists face_collections (id integer primary key, icon_name text, picture text, is_active integer, is_new integer, discount integer, coin integer)");
    db.execSQL("create table if not exists face_collections_localization (id integer, country text, name text)");
    db.execSQL("create table if not exists background_music (id integer primary key, name text)");
    db.execSQL("create table if not exists music_categories (id integer primary key, description text, music_ids text)");
  }

  /** The dialling code of the country (its ISO code), e.g. "886"; "" when it is not listed. */
  public String getCountryCode(String isoCode) {
    return CountryUtils.getCountryCode(ApplicationLoader.appContext, isoCode);
  }

  public String getDialingCode(String isoCode) {
    return getCountryCode(isoCode);
  }

  /** The product ids of the type that the user has. */
  Set<Integer> getOwnedIds(ProductType type) {
    Set<Integer> ids = new HashSet<>();
    for (ProductRow row : query("select item_id from user_products where type_id = ?", String.valueOf(type.getId()))) ids.add(row.getInt("item_id"));
    return ids;
  }

  /** The user has these products of the type from now on (the studio's tabs list them). */
  public void addProducts(ProductType type, Collection<Integer> ids) {
    for (Integer id : ids) {
      prepare("insert or ignore into user_products (type_id, item_id) values (?, ?)").bind(1, type.getId()).bind(2, id).execute();
    }
  }

  public void addItems(ProductType type, Collection<Integer> ids) {
    addProducts(type, ids);
  }

  /** The user's animations for the gender, by category, whose keywords hold every keyword given. */
  public List<AnimationCategory> findAnimations(int sexId, String[] keywords) {
    return animationCategories(sexId, keywords, true);
  }

  /** Every animation for the gender (the store's), by category, each marked bought or not. */
  public List<AnimationCategory> getAnimationCategories(int sexId, String[] keywords) {
    return animationCategories(sexId, keywords, false);
  }

  private List<AnimationCategory> animationCategories(int sexId, String[] keywords, boolean ownedOnly) {
    Set<Integer> owned = getOwnedIds(ProductType.ANIMATION);
    List<String> args = new ArrayList<>();
    Map<Integer, ProductRow> animations = new HashMap<>();
    for (ProductRow row : query("select * from animation_icon where " + likeAll("keywords", keywords, args), args.toArray(new String[0]))) {
      animations.put(row.getInt("id"), row);
    }
    List<AnimationCategory> categories = new ArrayList<>();
    for (ProductRow row : query("select * from animation_categories order by id")) {
      AnimationCategory category = AnimationCategory.fromRecord(row, sexId);
      for (int id : category.animationIds) {
        ProductRow animation = animations.get(id);
        if (animation != null && (!ownedOnly || owned.contains(id))) category.add(new Animation(animation, owned.contains(id)));
      }
      categories.add(category);
    }
    return categories;
  }

  /** The animation's description ("" when it has none). */
  public String getAnimationDescription(int id) {
    for (ProductRow row : query("select description from animation_icon where id = ?", String.valueOf(id))) {
      String description = row.getString("description");
      return description != null ? description : "";
    }
    return "";
  }

  /** The store's active accessories for the gender, in their order, each marked bought or not. */
  public List<AccessoryItem> getAccessories(FaceCharacter.Gender gender) {
    Set<Integer> owned = getOwnedIds(ProductType.ACCESSORY);
    List<AccessoryItem> items = new ArrayList<>();
    for (ProductRow row : query("select * from avatar_iteminfo where is_active = 1 and sex = ? order by show_order", String.valueOf(gender.ordinal()))) {
      items.add(new AccessoryItem(row, owned.contains(row.getInt("id"))));
    }
    return items;
  }

  /**
   * The store's active stars whose names (in the device's country, else in English) hold every
   * keyword, each marked bought or not.
   */
  public List<StarResource> findTalratoStars(String keywords) {
    String country = BundleFormatter.getCountry();
    if (query("select id from face_collections_localization where country = ?", country).isEmpty()) country = "en";
    List<String> args = new ArrayList<>();
    args.add(country);
    String names = likeAll("c.name", keywords.trim().split("\\s+"), args);
    Set<Integer> owned = getOwnedIds(ProductType.FACE);
    List<StarResource> stars = new ArrayList<>();
    for (ProductRow row : query("select a.*, c.name from face_collections a inner join face_collections_localization c on a.id = c.id where a.is_active = 1 and c.country = ? and " + names + " order by a.id", args.toArray(new String[0]))) {
      stars.add(new StarResource(row, owned.contains(row.getInt("id"))));
    }
    return stars;
  }

  /** A condition that the column holds every non-empty keyword; their values go to args. */
  private static String likeAll(String column, String[] keywords, List<String> args) {
    StringBuilder where = new StringBuilder("1");
    for (String keyword : keywords) {
      if (keyword.isEmpty()) continue;
      where.append(" and ").append(column).append(" like ?");
      args.add("%" + keyword + "%");
    }
    return where.toString();
  }
}
