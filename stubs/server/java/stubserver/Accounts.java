// Server stand-in: logging in.
package stubserver;

import static stubserver.StubServer.store;

import java.util.Map;

public class Accounts {
	static void register() {
		StubServer.route("/api/login.html", Accounts::login);
	}

	/** a known phone with its password gets a new session; "-203" for an unknown phone */
	static Object login(StubServer.Call call) {
		Map<String, String> user = store.find("user", "phone", call.p("username"));
		if (user == null)
			return Json.reply("-203");
		if (!user.get("password").equals(call.p("password")))
			return Json.reply("-201");
		return Json.reply("0", "user_info", Json.object(
				"session_token", store.newSession(user.get("id")),
				"sns_user_id", user.get("id"),
				"user_id", user.get("id"),
				"user_name", user.get("name"),
				"user_type", user.get("type")));
	}

	/** the URL of a user's picture */
	public static String image(StubServer.Call call, Map<String, String> user) {
		return call.url("/img/" + user.get("image") + ".png");
	}
}
