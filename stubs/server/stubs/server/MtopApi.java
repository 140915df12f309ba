/*
 * Part of the replacement server: the mtop gateway (/rest/api3.do on any host, answered by its api
 * parameter), a stand-in for the sign-in service and the other mtop services, which cannot be had.
 * Envelope: {"api":..,"v":..,"ret":["SUCCESS::调用成功"],"data":{..}}, a failure "CODE::text" in ret.
 * Sign-in: getAppToken hands out an app token and the public key of an RSA key pair made at start; login
 * takes the password as the hex of its RSA/ECB/PKCS1Padding ciphertext, decrypts and checks it, and
 * answers a session (sid, ecode, nick, userId, topSession) with an auto-login token; after three wrong
 * passwords in a row it asks for a captcha (ERROR_NEED_CHECK_CODE with checkCodeUrl and checkCodeId);
 * autologin takes that token and answers a new session. Request signatures are not checked.
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import stubs.server.ReplacementServer.Request;
import stubs.server.ReplacementServer.Response;
import stubs.server.ShopData.Device;
import stubs.server.ShopData.PushMessage;
import stubs.server.ShopData.Session;
import stubs.server.ShopData.User;

final class MtopApi {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int FAILURES_BEFORE_CAPTCHA = 3;

    private final ShopData d;
    private final KeyPair keys;

    MtopApi(ShopData data) {
        this.d = data;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            keys = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String random(String prefix) {
        return prefix + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    Response handle(Request r) {
        String api = r.param("api") == null ? "" : r.param("api");
        // the config requests put "&type=tms&v=*" into the api value itself
        if (api.indexOf('&') > 0) {
            api = api.substring(0, api.indexOf('&'));
        }
        JSONObject in = data(r);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        String ret = "SUCCESS::调用成功";
        switch (api) {
            case "com.taobao.client.sys.getAppToken":
                String token = random("at");
                d.appTokens.put(token, in.getString("key") == null ? "" : in.getString("key"));
                out.put("token", token);
                out.put("pubKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
                break;
            case "com.taobao.client.sys.login":
                ret = login(r, in, out);
                break;
            case "com.taobao.client.sys.autologin":
                Long userId = d.loginTokens.get(in.getString("token"));
                if (userId == null) {
                    ret = "ERR_AUTO_LOGIN::自动登录失败，请重新登录";
                } else {
                    session(d.user(userId), out);
                }
                break;
            case "com.taobao.client.getTms":
                return tms(api, r, in);
            case "mtop.common.getTimestamp":
                out.put("t", Long.toString(System.currentTimeMillis()));
                break;
            case "mtop.common.uploadResourceConfig":
                Map<String, Object> upload = new LinkedHashMap<String, Object>();
                upload.put("params", new LinkedHashMap<String, String>(r.params));
                upload.put("files", new LinkedHashMap<String, byte[]>(r.files));
                d.statisticsUploads.add(upload);
                break;
            case "mtop.sys.createDeviceId":
                out.put("device_id", deviceId(r, in));
                break;
            case "mtop.push.device.register":
                Device registered = d.device(need(in, "deviceId"));
                if (registered.pushKey == null) {
                    registered.pushKey = random("pk");
                }
                registered.clientVersion = in.getString("appVersion");
                out.put("push_key", registered.pushKey);
                break;
            case "mtop.push.device.update":
                Device updated = d.device(need(in, "deviceId"));
                Session s = d.session(r.param("sid"));
                if (s != null) {
                    updated.userId = s.userId;
                }
                updated.clientVersion = in.getString("appVersion");
                break;
            case "mtop.push.msg.new":
            case "mtop.push.msg.get":
                out.put("messageList", pushMessages(api.endsWith("new"), r, in));
                break;
            default:
                ret = "FAIL_API_NOT_FOUND::没有这个API";
        }
        return Response.json(envelope(api, r.param("v"), ret, out));
    }

    private static Map<String, Object> envelope(String api, String v, String ret, Map<String, Object> data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("api", api);
        m.put("v", v == null ? "*" : v);
        List<String> rets = new ArrayList<String>();
        rets.add(ret);
        m.put("ret", rets);
        m.put("data", data);
        return m;
    }

    /** The data parameter: the JSON object of the request's own fields. */
    private static JSONObject data(Request r) {
        String data = r.param("data");
        try {
            JSONObject o = data == null || data.isEmpty() ? null : JSON.parseObject(data);
            return o == null ? new JSONObject() : o;
        } catch (RuntimeException e) {
            return new JSONObject();
        }
    }

    private static String need(JSONObject in, String key) {
        String v = in.getString(key);
        return v == null ? "" : v;
    }

    private String login(Request r, JSONObject in, Map<String, Object> out) {
        String name = need(in, "username");
        String appToken = in.getString("token");
        if (appToken == null || !name.equals(d.appTokens.remove(appToken))) {
            return "ERR_APP_TOKEN::登录已过期，请重试";
        }
        int failures = d.loginFailures.getOrDefault(name, 0);
        if (failures >= FAILURES_BEFORE_CAPTCHA) {
            String code = d.captchas.remove(need(in, "checkCodeId"));
            if (code == null || !code.equals(in.getString("checkCode"))) {
                return captcha(r, out, code == null ? "请输入验证码" : "验证码错误");
            }
        }
        User u = d.userByNick(name);
        String password = decrypt(in.getString("password"));
        if (u == null || u.password == null || password == null || !u.password.equals(password)) {
            d.loginFailures.put(name, ++failures);
            return failures >= FAILURES_BEFORE_CAPTCHA ? captcha(r, out, "用户名或密码错误，请输入验证码")
                    : "ERR_LOGIN_FAILED::用户名或密码错误";
        }
        d.loginFailures.remove(name);
        session(u, out);
        String loginToken = random("lt");
        d.loginTokens.put(loginToken, u.id);
        out.put("token", loginToken);
        out.put("time", Long.toString(System.currentTimeMillis() / 1000));
        return "SUCCESS::登录成功";
    }

    private String captcha(Request r, Map<String, Object> out, String message) {
        String id = random("cc");
        d.captchas.put(id, String.format("%04d", RANDOM.nextInt(10000)));
        out.put("checkCodeUrl", "http://" + r.host + "/checkcode.png?id=" + id);
        out.put("checkCodeId", id);
        return "ERROR_NEED_CHECK_CODE::" + message;
    }

    private void session(User u, Map<String, Object> out) {
        Session s = d.signIn(u.id);
        out.put("sid", s.sid);
        out.put("ecode", s.ecode);
        out.put("topSession", s.topSession);
        out.put("nick", u.nick);
        out.put("userId", Long.toString(u.id));
    }

    /** The password: hex of the RSA/ECB/PKCS1Padding ciphertext made with the public key handed out. */
    private String decrypt(String hex) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0) {
            return null;
        }
        try {
            byte[] cipherText = new byte[hex.length() / 2];
            for (int i = 0; i < cipherText.length; i++) {
                cipherText[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The client configuration (route ...twc-android-config) or the component URLs (...urlconfig), unwrapped. */
    private Response tms(String api, Request r, JSONObject in) {
        String route = need(in, "route");
        Map<String, Object> answer = envelope(api, r.param("v"), "SUCCESS::调用成功", new LinkedHashMap<String, Object>());
        if (route.endsWith("urlconfig")) {
            Map<String, Object> login = new LinkedHashMap<String, Object>();
            login.put("api3_base_url", "http://api.m.store.example/rest/api3.do");
            answer.put("toplogin", login);
        } else {
            answer.put("payflow", "0");
            answer.put("recommend", "0");
            answer.put("tbs_interval", "600");
            answer.put("tbs_switcher", "1");
            answer.put("tbs_upsize", "30");
        }
        return Response.json(answer);
    }

    /** The same device (IMEI and Android id) keeps its id; new_devices=false keeps the id it names. */
    private String deviceId(Request r, JSONObject in) {
        String fingerprint = need(in, "c2") + "|" + need(in, "c6");
        String id = r.param("device_id");
        if (!"false".equals(r.param("new_devices")) || id == null || id.isEmpty()) {
            id = d.deviceIds.get(fingerprint);
            if (id == null) {
                id = random("dev");
            }
        }
        d.deviceIds.put(fingerprint, id);
        return id;
    }

    /** msg.new: the digests of the device's pending messages; msg.get: the messages named, then acknowledged. */
    private List<Object> pushMessages(boolean digests, Request r, JSONObject in) {
        String device = need(in, "deviceId");
        Session s = d.session(r.param("sid"));
        List<Object> list = new ArrayList<Object>();
        List<String> wanted = java.util.Arrays.asList(need(in, "messageIds").split(","));
        int max = in.getIntValue("num") > 0 ? in.getIntValue("num") : Integer.MAX_VALUE;
        for (PushMessage m : d.pendingPush(device, s == null ? null : s.userId)) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("messageId", m.id);
            row.put("type", String.valueOf(m.content.get("target")));
            if (digests && list.size() < max) {
                row.put("digest", m.content.get("msg"));
                list.add(row);
            } else if (!digests && wanted.contains(m.id)) {
                row.put("content", JSON.toJSONString(m.content));
                list.add(row);
            }
        }
        if (!digests) {
            d.ackPush(device, need(in, "messageIds"));
        }
        return list;
    }
}
