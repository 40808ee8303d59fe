// Umeng push stand-in: enable registers this device under a new random id; one alias is kept a type.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();
    public final Map<String, String> aliases = new HashMap<>();
    private String registrationId = "";

    public static PushAgent getInstance(Context context) { return INSTANCE; }
    /**
     * Does nothing in this stub, unlike Umeng push, which records the app start.
     */
    public void onAppStart() { }
    public String getRegistrationId() { return registrationId; }

    public void enable(IUmengRegisterCallback callback) {
        registrationId = UUID.randomUUID().toString();
        callback.onRegistered(registrationId);
    }

    public void setAlias(String alias, String type) { aliases.put(type, alias); }
    public void deleteAlias(String alias, String type) { aliases.remove(type, alias); }
}
