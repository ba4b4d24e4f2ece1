/*
 * Connects account actions from a JavaFX web page to HTTP calls. login posts credentials, login2fa
 * posts a one-time code under the stored bearer token, auth trades that token for session data,
 * and logout revokes it. Each request runs on a daemon thread started by JvmUtils.startDaemon. The
 * result string goes back through Platform.runLater, which calls the JS object's "callback"
 * function on the JavaFX application thread. All shared state lives in static Settings fields:
 * login writes the token, login2fa and auth read it, and logout clears it. The expected order is
 * login, then login2fa when "2fa" comes back, then auth.
 */
package net.dornetro.vl.jfx.bridges;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;

import net.dornetro.vl.Response;
import net.dornetro.vl.Log;
import net.dornetro.vl.MainFrame;
import net.dornetro.vl.VimeWorld;
import net.dornetro.vl.JvmUtils;
import net.dornetro.vl.Settings;
import net.dornetro.vl.Net;
import com.google.gson.JsonObject;

import netscape.javascript.JSObject;

public class UserBridge {
    /**
     * Keeps nothing per instance, so every bridge object works on the same static Settings state.
     */
    public UserBridge(MainFrame bridge) {}
    
    /**
     * Does nothing when no token is held, so calling it twice in a row, or before any login, is
     * harmless.
     */
    public void logout() {
        if (Settings.token != null) {
            Map<String, String> headers = new HashMap<>();
            // The header is built now because Settings.token is nulled below before the queued request
            // runs; the request still carries the old token.
            headers.put("Authorization", "Bearer " + Settings.token);
            // The revoke call is fire-and-forget and its Response is dropped, so the local token
            // is cleared whatever the server replies.
            JvmUtils.startDaemon(() -> Net.post("https://cp.vimeworld.com/api/logout", "", headers));
            Settings.token = null;
            // Settings.username is not cleared here, so getUsername still returns the last name
            // after logout.
            Log.info("Logged out from " + Settings.username);
            Settings.save();
        }
    }
    
    /**
     * Replies to the JS callback with "success", "2fa" or "fail:" plus a user-facing message. When
     * VimeWorld.launcherUpdateFound is set it returns without ever calling the callback.
     */
    public void login(JSObject callback) {
        if (VimeWorld.launcherUpdateFound)
            return;
        // Any earlier token is revoked and cleared before the new attempt, so a login that fails
        // leaves the launcher with no token at all.
        logout();
        
        // JSObject members are read here on the calling thread, before the work moves to JvmUtils.startDaemon.
        final String username = (String) callback.getMember("username");
        final String password = (String) callback.getMember("password");
        
        // Every branch below assigns message exactly once, so the callback fires once per attempt
        // that gets past the guard.
        JvmUtils.startDaemon(() -> {
            Map<String, String> headers;
            headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            
            JsonObject body = new JsonObject();
            body.addProperty("username", username);
            body.addProperty("password", password);
            
            String message = null;
            
            Response result = Net.post("https://cp.vimeworld.com/api/login", body.toString(), headers);
            // The isCloudflareBlocked check comes before error, so that outcome wins even if error is also set.
            if (result.isCloudflareBlocked()) {
                message = "fail:Сервера VimeWorld временно недоступны, попробуйте позже";
            } else if (result.error != null) {
                message = "fail:Проверьте подключение к интернету";
            } else
                try {
                    // A body that is not a JSON object throws here, and so does a missing field
                    // below when its get returns null; both land in the catch.
                    JsonObject root = Response.parse(result.body).getAsJsonObject();
                    
                    if (root.has("success") && root.get("success").getAsBoolean()) {
                        JsonObject response = root.getAsJsonObject("response");
                        JsonObject auth = response.getAsJsonObject("auth");
                        // The token and username are stored before the deleted check. For a
                        // deleted account, logout then revokes and clears this new token, and the
                        // account_deleted value is read before that check.
                        Settings.token = response.get("token").getAsString();
                        Settings.username = auth.get("username").getAsString();
                        boolean deleted = auth.get("account_deleted").getAsBoolean();
                        String mfa = auth.get("mfa").getAsString();
                        
                        if (deleted) {
                            logout();
                            message = "fail:Аккаунт в процессе удаления";
                        } else if ("needed".equals(mfa)) {
                            // The token is saved even though the second factor is still pending,
                            // because login2fa sends it as the bearer.
                            message = "2fa";
                            Settings.save();
                        } else {
                            message = "success";
                            Settings.save();
                        }
                    } else if (root.has("error") && root.get("error").getAsBoolean()) {
                        // A missing "response" object or "type" field makes a call below throw,
                        // which gives the generic server-response message from the catch.
                        JsonObject response = root.getAsJsonObject("response");
                        String type = response.get("type").getAsString();
                        if ("invalid_credentials".equals(type))
                            message = "fail:Некорректный логин или пароль";
                        else if ("throttle".equals(type))
                            message = "fail:Слишком много попыток, попробуйте позже";
                        else
                            message = "fail:Некорректный ответ сервера";
                    } else {
                        message = "fail:Некорректный ответ сервера";
                    }
                } catch (Exception e) {
                    // An unparseable body is reported as rate limiting when result.isRateLimited() holds;
                    // otherwise it is logged with the raw response.
                    if (result.isRateLimited())
                        message = "fail:Слишком частые попытки авторизации, подождите немного";
                    else {
                        Log.severe(e, "Auth failed. Response: " + result.body);
                        message = "fail:Некорректный ответ сервера";
                    }
                }
            
            // This copy is effectively final, so the runLater lambda can capture it; message
            // itself is assigned in several branches.
            String msg = message;
            // The JS callback is called from the FX thread, not from the daemon thread that did
            // the request.
            Platform.runLater(() -> callback.call("callback", msg));
        });
    }
    
    /**
     * On success no local state changes; the token from login stays in Settings.token.
     */
    public void login2fa(JSObject callback) {
        if (VimeWorld.launcherUpdateFound)
            return;
        // The method needs the token stored by a login that answered "2fa". Without one it returns
        // and never calls the callback.
        if (Settings.token == null)
            return;
        
        final String code = (String) callback.getMember("code");
        
        JvmUtils.startDaemon(() -> {
            Map<String, String> headers = new HashMap<>();
            // Settings.token is read when the daemon runs, not when login2fa is called.
            headers.put("Authorization", "Bearer " + Settings.token);
            headers.put("Content-Type", "application/json");
    
            JsonObject body = new JsonObject();
            body.addProperty("code", code);
            
            String message;
            
            Response result = Net.post("https://cp.vimeworld.com/api/login/totp", body.toString(), headers);
            
            if (result.isCloudflareBlocked()) {
                message = "fail:Сервера VimeWorld временно недоступны, попробуйте позже";
            } else if (result.error != null) {
                message = "fail:Проверьте подключение к интернету";
            } else
                try {
                    JsonObject root = Response.parse(result.body).getAsJsonObject();
                    
                    if (root.has("success") && root.get("success").getAsBoolean()) {
                        // Only "success" is reported. Any session data comes from a later auth
                        // call.
                        message = "success";
                    } else if (root.has("error") && root.get("error").getAsBoolean()) {
                        JsonObject response = root.getAsJsonObject("response");
                        String type = response.get("type").getAsString();
                        if ("invalid_code".equals(type))
                            message = "fail:Введен некорректный код";
                        else
                            message = "fail:Некорректный ответ сервера";
                    } else {
                        message = "fail:Некорректный ответ сервера";
                    }
                } catch (Exception e) {
                    if (result.isRateLimited())
                        message = "fail:Слишком частые попытки авторизации, подождите немного";
                    else {
                        Log.severe(e, "Auth failed. Response: " + result.body);
                        message = "fail:Некорректный ответ сервера";
                    }
                }
            
            String msg = message;
            Platform.runLater(() -> callback.call("callback", msg));
        });
    }
    
    /**
     * Exchanges the stored token for session data. Returns without a callback when VimeWorld.launcherUpdateFound
     * is set or no token is held.
     */
    public void auth(JSObject callback) {
        if (VimeWorld.launcherUpdateFound)
            return;
        if (Settings.token == null) {
            return;
        }
        
        JvmUtils.startDaemon(() -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + Settings.token);
            
            // The POST has a null body; the bearer token alone identifies the user.
            Response result = Net.post("https://sessionserver.vimeworld.com/launcher/auth", null, headers);
            String finalResponse = null;
            
            if (result.isCloudflareBlocked()) {
                finalResponse = "fail:Сервера VimeWorld временно недоступны, попробуйте позже";
            } else if (result.error != null) {
                finalResponse = "fail:Проверьте подключение к интернету";
            } else
                try {
                    JsonObject root = Response.parse(result.body).getAsJsonObject();
                    // A reply without "state" throws here and, unless result.isRateLimited()
                    // holds, ends as the generic server-response failure.
                    String state = root.get("state").getAsString();
                    
                    switch (state) {
                        case "success":
                            Settings.session = root.get("session").getAsString();
                            Settings.username = root.get("username").getAsString();
                            Settings.playerUuid = root.get("uuid").getAsString();
                            // The UUID is published as a JVM-wide system property, so it can be
                            // read anywhere through System.getProperty.
                            System.setProperty("vimeworld.sess.uuid", Settings.playerUuid);
                            Log.info("Logged in as " + Settings.username);
                            // When Settings.savePass is false, logout revokes and clears the token after the
                            // session is obtained. The session fields set above are kept.
                            if (Settings.savePass)
                                Settings.save();
                            else
                                logout();
                            finalResponse = "success";
                            break;
                        case "2fa":
                            // The token is kept, so login2fa can run next with the same bearer.
                            finalResponse = "2fa";
                            break;
                        case "fail":
                            // The server's own message is passed through after the "fail:" prefix,
                            // so the page gets the same form as the local failures.
                            finalResponse = "fail:" + root.get("message").getAsString();
                            break;
                        case "account_deleted":
                            // Unlike the other failures, this result has no "fail:" prefix. logout
                            // then revokes the token and clears it.
                            finalResponse = "account_deleted";
                            logout();
                            break;
                        case "invalid_token":
                            finalResponse = "invalid_token";
                            // The token is dropped locally without the revoke request that logout
                            // would send. The change is then saved.
                            Settings.token = null;
                            Settings.save();
                            break;
                        default:
                            // Any state not listed above, such as an empty string, ends up here.
                            finalResponse = "fail:???";
                            break;
                    }
                } catch (Exception e) {
                    if (result.isRateLimited())
                        finalResponse = "fail:Слишком частые попытки авторизации, подождите немного";
                    else {
                        Log.severe(e, "Auth failed. Response: " + result.body);
                        finalResponse = "fail:Неверный ответ сервера";
                    }
                }
            
            String msg = finalResponse;
            Platform.runLater(() -> callback.call("callback", msg));
        });
    }
    
    public String getUsername() {
        // Returns null until a login or auth has set a name, and keeps the old name after logout.
        return Settings.username;
    }
    
    /**
     * True only when Settings.savePass is set and a token is still held.
     */
    public boolean canAutoAuth() {
        // With savePass false, a successful auth calls logout, so this returns false right after
        // that auth even though the session is valid.
        return Settings.savePass && Settings.token != null;
    }
}
