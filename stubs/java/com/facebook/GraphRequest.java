/*
 * Stand-in for the Facebook SDK's GraphRequest (see FacebookSdkStandIn). Facebook's Graph API
 * can't be reached here, so the stand-in answers from what this device knows: "me" is the token's
 * account (its id, the account's name as name and, when it is an address, as email, of the fields
 * asked for); "my friends" is an empty list, as no friend is known. Answers come on the main thread.
 */
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final Runnable answer;
    private Bundle parameters = new Bundle();

    private GraphRequest(Runnable answer) {
        this.answer = answer;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        GraphRequest[] self = new GraphRequest[1];
        self[0] = new GraphRequest(() -> {
            JSONObject me = token == null ? null : self[0].me(token);
            callback.onCompleted(me, new GraphResponse(me));
        });
        return self[0];
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, GraphJSONArrayCallback callback) {
        return new GraphRequest(() -> callback.onCompleted(new JSONArray(), new GraphResponse(new JSONObject())));
    }

    private JSONObject me(AccessToken token) {
        Profile profile = Profile.getCurrentProfile();
        String name = profile != null && token.getUserId().equals(profile.getId()) ? profile.getName() : null;
        String fields = parameters.getString("fields", "id,name");
        Set<String> wanted = new HashSet<>();
        for (String f : Arrays.asList(fields.split(","))) wanted.add(f.trim().split("[.{]")[0]);
        try {
            JSONObject me = new JSONObject().put("id", token.getUserId());
            if (name != null && wanted.contains("name")) me.put("name", name);
            if (name != null && name.contains("@") && wanted.contains("email")) me.put("email", name);
            return me;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        FacebookSdkStandIn.MAIN.post(answer);
    }
}
