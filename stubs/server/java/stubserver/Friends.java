// Server stand-in: friends, user search, friend requests and recommendations.
package stubserver;

import static stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Friends {
	static void register() {
		StubServer.route("/api/friendquery.html", Friends::query);
		StubServer.route("/api/friendinvite.html", Friends::invite);
	}

	/** op=list: request_id's friends; search: users by name; request: requests to me; recommend: friends of friends */
	static Object query(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		List<Object> found = new ArrayList<>();
		switch (call.p("op")) {
		case "list":
			for (String id : store.friendsOf(call.p("request_id")))
				found.add(user(call, store.user(id)));
			break;
		case "search":
			for (Map<String, String> user : store.all("user"))
				if (user.get("name").toLowerCase().contains(call.p("username").toLowerCase()))
					found.add(user(call, user));
			break;
		case "request":
			for (Map<String, String> request : store.where("request", "to", call.uid)) {
				Map<String, String> from = store.user(request.get("from"));
				List<Object> mutual = new ArrayList<>();
				for (String id : store.friendsOf(from.get("id")))
					if (store.friends(id, call.uid)) {
						Map<String, String> friend = store.user(id);
						mutual.add(Json.object("mutual_friend_id", id, "mutual_friend_name", friend.get("name"),
								"mutual_friend_image", Accounts.image(call, friend)));
					}
				found.add(Json.object("id", from.get("id"), "name", from.get("name"), "image", Accounts.image(call, from),
						"message", request.get("message"), "mutual_friends", mutual));
			}
			break;
		case "recommend":
			Set<String> ids = new LinkedHashSet<>();
			for (String friend : store.friendsOf(call.uid))
				ids.addAll(store.friendsOf(friend));
			for (String id : ids)
				if (!id.equals(call.uid) && !store.friends(id, call.uid)) {
					// the app shows a recommendation's desc as it comes: its text without markup
					Map<String, String> user = store.user(id);
					Map<String, Object> recommended = user(call, user);
					recommended.put("desc", Feed.plain(user.get("desc")));
					found.add(recommended);
				}
			break;
		}
		return Json.reply("0", "data", Json.object("friends", found));
	}

	static Map<String, Object> user(StubServer.Call call, Map<String, String> user) {
		return Json.object("id", user.get("id"), "name", user.get("name"), "image", Accounts.image(call, user), "desc", user.get("desc"));
	}

	/** op=approve makes the requester (request_id) a friend, approve and ignore remove the request */
	static Object invite(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		Map<String, String> request = null;
		for (Map<String, String> r : store.where("request", "to", call.uid))
			if (r.get("from").equals(call.p("request_id")))
				request = r;
		if (request == null)
			return Json.reply("-1", "data", Json.object());
		if (call.p("op").equals("approve") && !store.friends(call.uid, request.get("from")))
			store.insert("friend", "a", call.uid, "b", request.get("from"));
		store.remove("request", request);
		return Json.reply("0", "data", Json.object());
	}
}
