// Stand-in for the chat server's stand-alone login (userchat/search_friends.php, key ACTION), called by
// QuateRiaLoginSys through SecurityUtils: QUATERIA_REQUEST_PUBLICKEY, QUATERIA_USER_LOGIN, QUATERIA_VCODE_SEND,
// QUATERIA_VCODE_LOGIN and QUATERIA_USER_REGIST. It works on StandInServer's accounts, RSA key pairs and SMS codes,
// so an account registered here (which also gets its chat queue on the broker) logs in to the app and the other
// way round. A login or registration answers a JSON array holding the user; anything refused answers IsEmpty.
package com.mitenia.standin;

import com.mitenia.standin.StandInServer.Reply;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;

final class ChatLoginRoutes {

	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Reply EMPTY = new Reply(200, "text/html; charset=UTF-8", "IsEmpty".getBytes(StandardCharsets.UTF_8));

	private ChatLoginRoutes() {
	}

	static void install(final StandInServer s) {
		s.route("search_friends.php", "QUATERIA_REQUEST_PUBLICKEY", r -> {
			RsaKeys.Entry key = s.keys.create("C", null);
			return Reply.json(new JSONArray().put(StandInServer.obj("public_key", key.publicKey, "keyid", key.id)));
		});
		// LoginName = RSA(login name or phone), LoginUserPwd = RSA(md5(password))
		s.route("search_friends.php", "QUATERIA_USER_LOGIN", r -> {
			String keyId = r.trimmed("KeyId");
			Map<String, String> u;
			String md5;
			try {
				u = s.userByLogin(s.keys.decrypt(keyId, r.param("LoginName")).trim());
				md5 = s.keys.decrypt(keyId, r.param("LoginUserPwd")).trim();
			} catch (GeneralSecurityException e) {
				return EMPTY;
			}
			return u == null || !u.get("pwd_md5").equalsIgnoreCase(md5) ? EMPTY : user(s, u);
		});
		// LoginMobilePhone = RSA(phone); the code serves a code login or a registration, VCKeyID names its key
		s.route("search_friends.php", "QUATERIA_VCODE_SEND", r -> {
			String phone;
			try {
				phone = s.keys.decrypt(r.trimmed("KeyId"), r.param("LoginMobilePhone")).trim();
			} catch (GeneralSecurityException e) {
				return EMPTY;
			}
			if (!PHONE.matcher(phone).matches()) {
				return EMPTY;
			}
			s.sendSms("chat|" + phone, phone);
			return Reply.json(new JSONArray().put(StandInServer.obj("VCKeyID", r.trimmed("KeyId"))));
		});
		// PHONENO = RSA(phone), VCODE = RSA(code)
		s.route("search_friends.php", "QUATERIA_VCODE_LOGIN", r -> {
			String keyId = r.trimmed("KeyId");
			String phone;
			String code;
			try {
				phone = s.keys.decrypt(keyId, r.param("PHONENO")).trim();
				code = s.keys.decrypt(keyId, r.param("VCODE")).trim();
			} catch (GeneralSecurityException e) {
				return EMPTY;
			}
			Map<String, String> u = s.userByLogin(phone);
			return u == null || !s.useSms("chat|" + phone, code) ? EMPTY : user(s, u);
		});
		// UserRegisterInfos = RSA(md5(password);phone;name;code;sex), the name may itself hold ';'
		s.route("search_friends.php", "QUATERIA_USER_REGIST", r -> {
			String[] f;
			try {
				f = s.keys.decrypt(r.trimmed("KeyId"), r.param("UserRegisterInfos")).split(";", -1);
			} catch (GeneralSecurityException e) {
				return EMPTY;
			}
			int n = f.length;
			if (n < 5) {
				return EMPTY;
			}
			String md5 = f[0].trim().toLowerCase(Locale.ROOT);
			String phone = f[1].trim();
			String name = String.join(";", Arrays.copyOfRange(f, 2, n - 2)).trim();
			String sex = f[n - 1].trim();
			if (md5.isEmpty() || name.isEmpty() || !PHONE.matcher(phone).matches() || !(sex.equals("1") || sex.equals("2"))
					|| s.userByLogin(phone) != null || s.userByName(name) != null || !s.useSms("chat|" + phone, f[n - 2].trim())) {
				return EMPTY;
			}
			Map<String, String> u = s.createUser(phone, md5, name, "1");
			u.put("sex", sex);
			s.broker.buildQueue("QUATERIA-" + u.get("uid"));                        // the account's chat queue
			return user(s, u);
		});
	}

	/** [the user as both chat logins read it], with the user's own key pair (made on the first login). */
	private static Reply user(StandInServer s, Map<String, String> u) {
		s.ensureKeyAndToken(u);
		String rpuk = s.keys.get(u.get("rsaid")).publicKey;
		return Reply.json(new JSONArray().put(StandInServer.obj("uid", u.get("uid"), "Name", u.get("Name"),
				"image", u.get("image"), "sex", u.get("sex"), "LoginName", u.get("LoginName"), "utype", u.get("utype"),
				"real_name", u.get("real_name"), "born", u.get("born"), "PhoneNo", u.get("PhoneNo"), "RPUK", rpuk,
				"RsaPubKey", rpuk, "RsaKeyVersion", u.get("RsaKeyVersion"), "rsaid", u.get("rsaid"),
				"introduction", u.get("introduction"), "status", u.get("status"), "RegDt", u.get("RegDt"))));
	}
}
