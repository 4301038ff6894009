// Server stand-in: the news feed (home.html), a user's profile (user.html) and friend requests
// (friendadd.html).
package stubserver;

import static stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Feed {
	static final int PAGE = 5;
	/** the records that make news: table, idtype, comment table and its column, icon colour, action (en, tc) */
	static final String[][] KINDS = {
			{ "post", "doid", "post_comment", "post_id", "9e9e9e", ": ", ": " },
			{ "poll", "pid", "poll_comment", "poll_id", "ffb300", " started a poll", " 發起了投票" },
			{ "blog", "blogid", "blog_comment", "blog_id", "43a047", " wrote a blog", " 發表了日誌" },
			{ "picture", "picid", "pic_comment", "pic_id", "1e88e5", " uploaded a photo", " 上傳了照片" } };

	static void register() {
		StubServer.route("/api/home.html", Feed::home);
		StubServer.route("/api/user.html", Feed::user);
		StubServer.route("/api/friendadd.html", Feed::friendAdd);
	}

	/** a page of news, newest first: "we" of the viewer's friends, "me" of request_id, "all"; "hot" most commented first */
	static Object home(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		String type = call.p("type");
		List<String> friends = store.friendsOf(call.uid);
		List<Map<String, Object>> items = new ArrayList<>();
		for (String[] kind : KINDS)
			for (Map<String, String> record : store.all(kind[0])) {
				String uid = record.get("uid");
				if (type.equals("we") && !friends.contains(uid) || type.equals("me") && !uid.equals(call.p("request_id")))
					continue;
				items.add(item(call, kind, record));
			}
		Comparator<Map<String, Object>> order = Comparator.comparing(item -> (String) item.get("dateline"));
		if (type.equals("hot"))
			order = Comparator.<Map<String, Object>>comparingInt(item -> Integer.parseInt((String) item.get("hot"))).thenComparing(order);
		items.sort(order.reversed());
		int page = Integer.parseInt(call.p("page"));
		int from = Math.min((page - 1) * PAGE, items.size()), to = Math.min(page * PAGE, items.size());
		return Json.reply("0", "data", Json.object("hot", List.of(), "feed", items.subList(from, to), "hasMore", String.valueOf(to < items.size())));
	}

	/** a news item; a picture's item carries its album's id, which the album screen asks for */
	static Map<String, Object> item(StubServer.Call call, String[] kind, Map<String, String> record) {
		Map<String, String> user = store.user(record.get("uid"));
		String title = "<a href=\"space.html?uid=" + user.get("id") + "\">" + html(user.get("name")).replace(" ", "&nbsp;") + "</a>"
				+ kind[call.p("lang").equals("tc") ? 6 : 5];
		String id = record.get("id"), body = "", image = "";
		switch (kind[1]) {
		case "doid":
			title += html(record.get("message"));
			break;
		case "pid":
			body = html(record.get("subject"));
			break;
		case "blogid":
			body = "<b>" + html(record.get("title")) + "</b><br/>" + record.get("content");
			break;
		case "picid":
			id = record.get("album_id");
			body = html(record.get("title"));
			image = "<img src=\"" + Albums.image(call, record) + "\"/>";
		}
		return Json.object("id", id, "uid", user.get("id"), "icon_image", call.url("/img/" + kind[4] + ".png"),
				"userimage", Accounts.image(call, user), "username", user.get("name"), "title_template", title,
				"body_template", body, "dateline", record.get("datetime"),
				"hot", String.valueOf(store.where(kind[2], kind[3], record.get("id")).size()), "idtype", kind[1], "image_1", image);
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** the text of HTML, its tags left out */
	static String plain(String html) {
		return html.replaceAll("<[^>]*>", "");
	}

	/** oneself or a friend: the "user" object; anyone else: "-301" with the "data" object */
	static Object user(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		Map<String, String> user = store.user(call.p("id"));
		String id = user.get("id");
		if (!id.equals(call.uid) && !store.friends(call.uid, id))
			return Json.reply("-301", "data", Json.object("id", id, "name", user.get("name"), "image", Accounts.image(call, user)));
		return Json.reply("0", "user", Json.object("id", id, "name", user.get("name"), "image", Accounts.image(call, user),
				"member_since", user.get("member_since"), "last_login", user.get("last_login"), "visits", user.get("visits"),
				"exp", user.get("exp"), "group", user.get("group"), "desc", user.get("desc"), "space", ""));
	}

	/** records a friend request from the viewer to request_id; "-701" when one is waiting already */
	static Object friendAdd(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		String to = call.p("request_id");
		for (Map<String, String> request : store.where("request", "from", call.uid))
			if (request.get("to").equals(to))
				return Json.reply("-701");
		store.insert("request", "from", call.uid, "to", to, "message", "", "datetime", Store.now());
		return Json.reply("0");
	}
}
