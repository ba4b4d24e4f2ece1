package net.dornetro.vl.jfx.bridges;

import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;

import net.dornetro.vl.IIi;
import net.dornetro.vl.IiIiIi;
import net.dornetro.vl.IiiiI;
import net.dornetro.vl.VimeWorld;
import net.dornetro.vl.iII;
import net.dornetro.vl.iIIiIi;
import net.dornetro.vl.iIIii;
import net.dornetro.vl.iiIiii;

import netscape.javascript.JSObject;

public class UserBridge {
    public UserBridge(IiiiI bridge) {}
    
    /**
     * Sends the stored token to the logout endpoint and clears it locally. Does nothing when no
     * token is held, so calling it twice is harmless.
     */
    public void logout() {
        if (iIIiIi.____2 != null) {
            Map<String, String> headers = new HashMap<>();
            // The header is built now because ____2 is nulled below before the queued request
            // runs; the request still carries the old token.
            headers.put("Authorization", "Bearer " + iIIiIi.____2);
            iII.___4(() -> iIIii.___7("https://cp.vimeworld.com/api/logout", "", headers));
            iIIiIi.____2 = null;
            IiIiIi.__("Logged out from " + iIIiIi.___9);
            iIIiIi.___6();
        }
    }
    
    /**
     * Replies to the JS callback with "success", "2fa" or "fail:" plus a user-facing message. When
     * VimeWorld.___ is set it returns without ever calling the callback.
     */
    public void login(JSObject callback) {
        if (VimeWorld.___)
            return;
        // Revokes and drops any previous token so a failed login cannot leave the old account
        // active.
        logout();
        
        // JSObject members are read here on the calling thread, before the work moves to iII.___4.
        final String username = (String) callback.getMember("username");
        final String password = (String) callback.getMember("password");
        
        iII.___4(() -> {
            Map<String, String> headers;
            headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            
            iiIiii body = new iiIiii();
            body.___10("username", username);
            body.___10("password", password);
            
            String message = null;
            
            IIi result = iIIii.___7("https://cp.vimeworld.com/api/login", body.toString(), headers);
            // The ___6 check comes before ___3, so that outcome wins even if ___3 is also set.
            if (result.___6()) {
                message = "fail:Сервера VimeWorld временно недоступны, попробуйте позже";
            } else if (result.___3 != null) {
                message = "fail:Проверьте подключение к интернету";
            } else
                try {
                    iiIiii root = IIi.__(result.___2).__();
                    
                    if (root.___12("success") && root.___13("success").___6()) {
                        iiIiii response = root.___17("response");
                        iiIiii auth = response.___17("auth");
                        // Token and username are stored before the deleted check, so the logout
                        // below can revoke the token the server just issued.
                        iIIiIi.____2 = response.___13("token").___4();
                        iIIiIi.___9 = auth.___13("username").___4();
                        boolean deleted = auth.___13("account_deleted").___6();
                        String mfa = auth.___13("mfa").___4();
                        
                        if (deleted) {
                            logout();
                            message = "fail:Аккаунт в процессе удаления";
                        } else if ("needed".equals(mfa)) {
                            message = "2fa";
                            iIIiIi.___6();
                        } else {
                            message = "success";
                            iIIiIi.___6();
                        }
                    } else if (root.___12("error") && root.___13("error").___6()) {
                        iiIiii response = root.___17("response");
                        String type = response.___13("type").___4();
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
                    // An unparseable body is reported as rate limiting when result.___() holds;
                    // otherwise it is logged with the raw response.
                    if (result.___())
                        message = "fail:Слишком частые попытки авторизации, подождите немного";
                    else {
                        IiIiIi.___9(e, "Auth failed. Response: " + result.___2);
                        message = "fail:Некорректный ответ сервера";
                    }
                }
            
            // Copied into a variable assigned once, because message is reassigned and a lambda can
            // only capture effectively final values.
            String msg = message;
            // JSObject calls must run on the JavaFX application thread, not the worker thread.
            Platform.runLater(() -> callback.call("callback", msg));
        });
    }
    
    /**
     * On success no local state changes; the token from login stays in ____2.
     */
    public void login2fa(JSObject callback) {
        if (VimeWorld.___)
            return;
        if (iIIiIi.____2 == null)
            return;
        
        final String code = (String) callback.getMember("code");
        
        iII.___4(() -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + iIIiIi.____2);
            headers.put("Content-Type", "application/json");
    
            iiIiii body = new iiIiii();
            body.___10("code", code);
            
            String message;
            
            IIi result = iIIii.___7("https://cp.vimeworld.com/api/login/totp", body.toString(), headers);
            
            if (result.___6()) {
                message = "fail:Сервера VimeWorld временно недоступны, попробуйте позже";
            } else if (result.___3 != null) {
                message = "fail:Проверьте подключение к интернету";
            } else
                try {
                    iiIiii root = IIi.__(result.___2).__();
                    
                    if (root.___12("success") && root.___13("success").___6()) {
                        message = "success";
                    } else if (root.___12("error") && root.___13("error").___6()) {
                        iiIiii response = root.___17("response");
                        String type = response.___13("type").___4();
                        if ("invalid_code".equals(type))
                            message = "fail:Введен некорректный код";
                        else
                            message = "fail:Некорректный ответ сервера";
                    } else {
                        message = "fail:Некорректный ответ сервера";
                    }
                } catch (Exception e) {
                    if (result.___())
                        message = "fail:Слишком частые попытки авторизации, подождите немного";
                    else {
                        IiIiIi.___9(e, "Auth failed. Response: " + result.___2);
                        message = "fail:Некорректный ответ сервера";
                    }
                }
            
            String msg = message;
            Platform.runLater(() -> callback.call("callback", msg));
        });
    }
    
    /**
     * Exchanges the stored token for session data. Returns without a callback when VimeWorld.___
     * is set or no token is held.
     */
    public void auth(JSObject callback) {
        if (VimeWorld.___)
            return;
        if (iIIiIi.____2 == null) {
            return;
        }
        
        iII.___4(() -> {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Authorization", "Bearer " + iIIiIi.____2);
            
            // Sent with a null body; only the bearer header identifies the user.
            IIi result = iIIii.___7("https://sessionserver.vimeworld.com/launcher/auth", null, headers);
            String finalResponse = null;
            
            if (result.___6()) {
                finalResponse = "fail:Сервера VimeWorld временно недоступны, попробуйте позже";
            } else if (result.___3 != null) {
                finalResponse = "fail:Проверьте подключение к интернету";
            } else
                try {
                    iiIiii root = IIi.__(result.___2).__();
                    String state = root.___13("state").___4();
                    
                    switch (state) {
                        case "success":
                            iIIiIi._______ = root.___13("session").___4();
                            iIIiIi.___9 = root.___13("username").___4();
                            iIIiIi.________ = root.___13("uuid").___4();
                            System.setProperty("vimeworld.sess.uuid", iIIiIi.________);
                            IiIiIi.__("Logged in as " + iIIiIi.___9);
                            // When ___10 is false, logout revokes and clears the token after the
                            // session is obtained. The session fields set above are kept.
                            if (iIIiIi.___10)
                                iIIiIi.___6();
                            else
                                logout();
                            finalResponse = "success";
                            break;
                        case "2fa":
                            finalResponse = "2fa";
                            break;
                        case "fail":
                            finalResponse = "fail:" + root.___13("message").___4();
                            break;
                        case "account_deleted":
                            finalResponse = "account_deleted";
                            logout();
                            break;
                        case "invalid_token":
                            finalResponse = "invalid_token";
                            // Cleared without calling logout, since the server already rejected
                            // this token.
                            iIIiIi.____2 = null;
                            iIIiIi.___6();
                            break;
                        default:
                            // Any state not listed above falls through to this generic failure.
                            finalResponse = "fail:???";
                            break;
                    }
                } catch (Exception e) {
                    if (result.___())
                        finalResponse = "fail:Слишком частые попытки авторизации, подождите немного";
                    else {
                        IiIiIi.___9(e, "Auth failed. Response: " + result.___2);
                        finalResponse = "fail:Неверный ответ сервера";
                    }
                }
            
            String msg = finalResponse;
            Platform.runLater(() -> callback.call("callback", msg));
        });
    }
    
    public String getUsername() {
        return iIIiIi.___9;
    }
    
    /**
     * True only when ___10 is set and a token is still held.
     */
    public boolean canAutoAuth() {
        return iIIiIi.___10 && iIIiIi.____2 != null;
    }
}
