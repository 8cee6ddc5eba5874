/*
 * Stand-in for the Umeng push SDK: registration and aliases kept on this device (no Umeng
 * server); aliases are kept per type and each call is answered from them.
 */
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;
    private final Map<String, Set<String>> aliases = new HashMap<>();
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setPushIntentServiceClass(Class<? extends UmengMessageService> serviceClass) {
        pushIntentServiceClass = serviceClass;
    }

    /** The service that gets each message. */
    public Class<? extends UmengMessageService> getPushIntentServiceClass() {
        return pushIntentServiceClass;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onSuccess(UUID.randomUUID().toString());
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        synchronized (aliases) {
            if (!aliases.containsKey(type)) {
                aliases.put(type, new HashSet<>());
            }
            aliases.get(type).add(alias);
        }
        callBack.onMessage(true, "alias set: " + alias);
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean removed;
        synchronized (aliases) {
            Set<String> ofType = aliases.get(type);
            removed = ofType != null && ofType.remove(alias);
        }
        callBack.onMessage(removed, removed ? "alias deleted: " + alias : "no such alias: " + alias);
    }

    /** The aliases kept under a type. */
    public Set<String> getAliases(String type) {
        Set<String> ofType = aliases.get(type);
        return ofType == null ? new HashSet<>() : new HashSet<>(ofType);
    }
}
