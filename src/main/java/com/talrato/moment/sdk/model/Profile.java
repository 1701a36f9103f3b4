/*
 * Holds a user's profile: personal strings, a place, a latest post, business details, a business
 * collection, four subscription states and account flags. fromJSONObject fills it from a compact
 * JSON shape with single-letter keys and keeps the whole input in raw. toJSONObject writes a
 * different shape with long keys and only the editable strings. update merges those same fields
 * from another Profile. The nested objects start non-null, so the parsing, merging and emptiness
 * checks can call into them directly. The @Parcel annotation ties the class to the
 * Profile$$Parcelable wrappers.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.sdk.model.poi.LatestPost;
import com.talrato.moment.sdk.model.poi.Place;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Profile implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public String birthday;

    /**
     * Starts as "0" and is replaced by d's "h" value when parsed.
     */
    public String hType = "0";

    public String gender;

    public String about;

    public String raw;

    public String phone;

    public String countryCode;

    public String location;

    public String email;

    public String currency;

    /**
     * place, post, biz, bizCollection, userSubscribe and account are created eagerly, because
     * fromJSONObject, update, isEmpty and toJSONObject call into them without null checks.
     */
    public Place place = new Place();

    public LatestPost post = new LatestPost();

    public Biz biz = new Biz();

    public BizCollection bizCollection = new BizCollection();

    public UserSubscribe userSubscribe = new UserSubscribe();
    
    public AccountInfo account = new AccountInfo();
    
    public Profile() {
    }

    /**
     * Parses into a new Profile, so no defaults from an earlier instance carry over.
     */
    public static Profile deflate(JSONObject json) {
        return new Profile().fromJSONObject(json);
    }

    public Profile fromJSONObject(JSONObject json) {
        // raw keeps the whole input text, including parts not parsed here, and is carried through
        // parceling.
        raw = json.toString();

        // The objects "p" and "d" must both be present. optJSONObject returns null for a missing
        // key, and the next call would then throw a NullPointerException. optString returns "" for
        // an absent key, so missing strings become "" rather than null.
        JSONObject p = json.optJSONObject("p");
        email = p.optString("e");
        gender = p.optString("g");
        birthday = p.optString("b");
        currency = p.optString("c");
        // The account flags are read from the same "p" object.
        account.fromJSONObject(p);

        JSONObject d = json.optJSONObject("d");
        about = d.optString("a");
        location = d.optString("l");
        phone = d.optString("p");
        countryCode = d.optString("c");
        // Removes one leading plus sign, so "+86" is stored as "86"; toJSONObject adds it back.
        if (countryCode.startsWith("+")) countryCode = countryCode.substring(1);
        place.fromJSONArray(d.optJSONArray("i"));
        post.fromJSONArray(d.optJSONArray("t"));
        hType = d.optString("h");

        // biz and userSubscribe come from top-level keys, while bizCollection comes from inside
        // "d". Each nested fromJSONObject leaves its object unchanged when its key is absent.
        this.biz.fromJSONObject(json.optJSONObject("b"));

        bizCollection.fromJSONObject(d.optJSONObject("bc"));

        userSubscribe.fromJSONObject(json.optJSONObject("s"));

        return this;
    }

    /**
     * The keys here differ from the ones fromJSONObject reads, so the output cannot be parsed back
     * by it. Null fields are left out, but empty strings are written.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            if (about != null) json.put("about", about);
            if (location != null) json.put("location", location);
            if (email != null) json.put("email", email);
            if (phone != null) json.put("phone", phone);
            // Adds a plus sign only if one is missing: "86" becomes "+86", and "+86" is written as
            // is.
            if (countryCode != null) json.put("country_code", countryCode.startsWith("+") ? countryCode : "+" + countryCode);
            if (gender != null) json.put("gender", gender);
            if (birthday != null) json.put("birthday", birthday);
            if (biz.web != null) json.put("web", biz.web);
            if (biz.email != null) json.put("bEmail", biz.email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONArray toJSONArray() {
        throw new UnsupportedOperationException("Method not implemented.");
    }

    @Override
    public String toString() {
        // Includes only post and place.
        return MoreObjects.toStringHelper(this)
            .add("post", post)
            .add("place", place)
            .toString();
    }
    
    /**
     * Copies only the nine fields that toJSONObject exports, and only where newProfile's value is
     * not null. An empty string does overwrite. place, post, hType, raw, account and the
     * subscriptions are left unchanged, and newProfile.biz must not be null.
     */
    public void update(Profile newProfile) {
        if (newProfile.about != null) this.about = newProfile.about;
        if (newProfile.location != null) this.location = newProfile.location;
        if (newProfile.email != null) this.email = newProfile.email;
        if (newProfile.phone != null) this.phone = newProfile.phone;
        if (newProfile.countryCode != null) this.countryCode = newProfile.countryCode;
        if (newProfile.gender != null) this.gender = newProfile.gender;
        if (newProfile.birthday != null) this.birthday = newProfile.birthday;
        if (newProfile.biz.email != null) this.biz.email = newProfile.biz.email;
        if (newProfile.biz.web != null) this.biz.web = newProfile.biz.web;
    }
    
    /**
     * A Profile from the constructor or from createNew is empty. One filled by fromJSONObject
     * holds "" in these fields, and that counts as set.
     */
    public boolean isEmpty() {
        return this.about == null && 
               this.location == null && 
               this.email == null && 
               this.phone == null && 
               this.countryCode == null && 
               this.gender == null && 
               this.birthday == null && 
               this.biz.isEmpty();
    }
    
    @Override
    public Profile clone() {
        Profile result = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares biz, place, post and the
            // other nested objects with the original. Editing result.biz changes both. result
            // stays null only if super.clone throws.
            result = (Profile) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * for creating new user profile
     */
    public static Profile createNew() {
        // Besides the fields set to null, hType stays "0" and the nested objects keep their
        // defaults, so isEmpty returns true for the result.
        Profile profile = new Profile();
        profile.about = null;
        profile.location = null;
        profile.email = null;
        profile.phone = null;
        profile.countryCode = null;
        profile.gender = null;
        profile.birthday = null;
        profile.biz.email = null;
        profile.biz.web = null;
        return profile;
    }

    @Parcel
    public static class BizCollection implements Serializable {
            
        private static final long serialVersionUID = 1L;

        /**
         * count stays 0 and bizUser stays null until JSON with "bc" is parsed.
         */
        public int count = 0;
        public User bizUser;
        
        public BizCollection() {
        }

        /**
         * A null json keeps the current values. Otherwise a missing "c" reads as 0.
         */
        public BizCollection fromJSONObject(JSONObject json) {
            if (json != null) {
                count = json.optInt("c");
                bizUser = User.deflate(json.optJSONArray("u"));
            }
            return this;
        }
    }

    @Parcel
    public static class UserSubscribe implements Serializable {
        
        private static final long serialVersionUID = 1L;

        /**
         * Each slot starts as its own ServiceState with state 0, so isSubscribed is false until
         * parsed.
         */
        public ServiceState cover = new ServiceState();
        
        public ServiceState album = new ServiceState();

        public ServiceState contact = new ServiceState();

        public ServiceState promote = new ServiceState();

        public UserSubscribe() {
        }

        public UserSubscribe fromJSONObject(JSONObject json) {
            if (json != null) {
                // All four slots are replaced. A missing sub-object resets that slot to state 0
                // and expAt 0 rather than keeping its old values.
                cover = new ServiceState().fromJSONObject(json.optJSONObject("cover"));
                album = new ServiceState().fromJSONObject(json.optJSONObject("album"));
                contact = new ServiceState().fromJSONObject(json.optJSONObject("contact"));
                promote = new ServiceState().fromJSONObject(json.optJSONObject("promote"));
            }
            return this;
        }
    }

    @Parcel
    public static class ServiceState implements Serializable {

        private static final long serialVersionUID = 1L;

        public int state = 0;

        public int expAt = 0;

        public ServiceState() {
        }

        public ServiceState fromJSONObject(JSONObject json) {
            if (json != null) {
                // optInt gives 0 for an absent key, the same as the defaults.
                state = json.optInt("state");
                expAt = json.optInt("expAt");
            }
            return this;
        }

        public boolean isSubscribed() {
            // Only state 1 counts as subscribed; 0, 2 or any other value returns false.
            return state == 1;
        }
    }

    @Parcel
    public static class Biz implements Serializable {

        private static final long serialVersionUID = 1L;

        public String id;

        /**
         * The default "0" is one of the two cType values that isEmpty treats as unset.
         */
        public String cType = "0";
        
        public String web;

        public String email;

        public Biz() {
        }

        public Biz fromJSONObject(JSONObject json) {
            if (json != null) {
                // Absent keys become "". For example, a missing "c" sets cType to "", and isEmpty
                // then counts cType as set, because only null and "0" are treated as unset.
                id = json.optString("i");
                cType = json.optString("c");
                web = json.optString("w");
                email = json.optString("e");
            }
            return this;
        }

        /**
         * All four fields must be unset, with cType null or "0".
         */
        public boolean isEmpty() {
            return this.id == null && 
                   (this.cType == null || "0".equals(this.cType)) && 
                   this.web == null && 
                   this.email == null;
        }
    }
    
    @Parcel
    public static class AccountInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        public boolean uidModified;
        
        public boolean passwordModified;
        
        public boolean googleBinding;

        public boolean facebookBinding;

        public long latestCollectionTimestamp;
        
        public AccountInfo() {
        }

        public AccountInfo fromJSONObject(JSONObject json) {
            if (json != null) {
                // a zero status flag means the value has been modified
                uidModified = json.optInt("us") == 0;
                // optInt returns 0 for an absent key, so a missing "us" or "ps" reads as modified,
                // and a missing "fb" or "gp" reads as not bound.
                passwordModified = json.optInt("ps") == 0;
                facebookBinding = json.optInt("fb") != 0;
                googleBinding = json.optInt("gp") != 0;
                // Stays 0 when "t" is absent.
                latestCollectionTimestamp = json.optLong("t");
            }
            return this;
        }
        
        public boolean needSafegaurd() {
            // Returns true unless both uid and password are modified. For example, us=0 and ps=3
            // give uidModified true and passwordModified false, so the result is true.
            return !uidModified || !passwordModified;
        }
    }
}
