/* Stand-in for Firebase Auth (not the real SDK): users made from the provider accounts of the
 * "auth" section of the stand-ins' data file ({"accounts": {"google"|"facebook"|"twitter":
 * {uid, id, token, ...} | null}, "signedIn": "<provider>"}). A credential signs in as the user
 * its account is linked to (at first the account's "uid"; an account with a null "uid" has never
 * signed in, so it has no user until it signs in or is linked). Task results and auth state changes
 * arrive on the main thread, after the call. */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import standin.StandInData;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final String[][] PROVIDERS = {
            {"google", GoogleAuthProvider.PROVIDER_ID},
            {"facebook", FacebookAuthProvider.PROVIDER_ID},
            {"twitter", TwitterAuthProvider.PROVIDER_ID}};
    private static final FirebaseAuth instance = new FirebaseAuth();

    static {
        StandInData.onReset(instance::reset);
    }

    private boolean loaded;
    private final List<ProviderAccount> accounts = new ArrayList<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final Map<ProviderAccount, FirebaseUser> owners = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return instance;
    }

    private synchronized void reset() {
        loaded = false;
        accounts.clear();
        users.clear();
        owners.clear();
        listeners.clear();
        currentUser = null;
    }

    private void load() {
        if (loaded) return;
        loaded = true;
        JsonObject auth = StandInData.section("auth");
        JsonElement data = auth.get("accounts");
        JsonElement signedIn = auth.get("signedIn");
        for (String[] provider : PROVIDERS) {
            JsonElement fields = data != null && data.isJsonObject() ? data.getAsJsonObject().get(provider[0]) : null;
            if (fields == null || !fields.isJsonObject()) continue;
            ProviderAccount account = new ProviderAccount(provider[1], fields.getAsJsonObject());
            accounts.add(account);
            if (account.firebaseUid == null) continue;
            FirebaseUser user = users.computeIfAbsent(account.firebaseUid, FirebaseUser::new);
            attach(user, account);
            if (signedIn != null && !signedIn.isJsonNull() && provider[0].equals(signedIn.getAsString())) currentUser = user;
        }
    }

    private void attach(FirebaseUser user, ProviderAccount account) {
        users.put(user.getUid(), user);
        user.link(account);
        owners.put(account, user);
    }

    private <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            try {
                synchronized (this) {
                    load();
                    source.setResult(work.call());
                }
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private ProviderAccount resolve(AuthCredential credential) throws FirebaseException {
        for (ProviderAccount account : accounts) {
            if (account.providerId.equals(credential.getProvider()) && credential.token != null
                    && credential.token.equals(account.token())) {
                return account;
            }
        }
        // Always a plain FirebaseException here, while the real SDK reports a bad credential as
        // FirebaseAuthInvalidCredentialsException, so app code that checks for that subclass never
        // matches.
        throw new FirebaseException("The supplied auth credential is malformed or has expired.");
    }

    private void setCurrentUser(FirebaseUser user) {
        if (user == currentUser) return;
        currentUser = user;
        for (AuthStateListener listener : listeners) notify(listener);
    }

    private void notify(AuthStateListener listener) {
        post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        load();
        return currentUser;
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        return later(() -> {
            ProviderAccount account = resolve(credential);
            FirebaseUser user = owners.get(account);
            if (user == null) {
                user = new FirebaseUser(account.firebaseUid == null || users.containsKey(account.firebaseUid) ? newUid() : account.firebaseUid);
                attach(user, account);
            }
            setCurrentUser(user);
            return result(user);
        });
    }

    public synchronized void signOut() {
        load();
        setCurrentUser(null);
    }

    /** Called soon with the current state, then on each sign-in and sign-out. */
    public synchronized void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public synchronized void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        return later(() -> {
            ProviderAccount account = resolve(credential);
            if (owners.containsKey(account)) {
                // A plain FirebaseException here, while the real SDK throws
                // FirebaseAuthUserCollisionException for a credential that already belongs to
                // another user.
                throw new FirebaseException("This credential is already associated with a user account.");
            }
            for (ProviderAccount linked : user.accounts) {
                if (linked.providerId.equals(account.providerId)) {
                    throw new FirebaseException("User has already been linked to the given provider.");
                }
            }
            attach(user, account);
            return result(user);
        });
    }

    Task<AuthResult> unlink(FirebaseUser user, String providerId) {
        return later(() -> {
            for (ProviderAccount account : user.accounts) {
                if (account.providerId.equals(providerId)) {
                    user.accounts.remove(account);
                    owners.remove(account);
                    return result(user);
                }
            }
            throw new FirebaseException("User was not linked to an account with the given provider.");
        });
    }

    Task<Void> delete(FirebaseUser user) {
        return later(() -> {
            for (ProviderAccount account : user.accounts) owners.remove(account);
            user.accounts.clear();
            users.remove(user.getUid());
            if (currentUser == user) setCurrentUser(null);
            return null;
        });
    }

    private static AuthResult result(FirebaseUser user) {
        return () -> user;
    }

    private static String newUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(random.nextInt(chars.length())));
        return uid.toString();
    }
}
