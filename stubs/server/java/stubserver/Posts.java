// Server stand-in: posts (table post: id|uid|datetime|message) and their comments
// (table post_comment: id|post_id|uid|datetime|message).
package stubserver;

import static stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Posts {
	static final int PAGE = 3;

	static void register() {
		StubServer.route("/api/postQuery.html", Posts::query);
		StubServer.route("/api/postDetails.html", Posts::details);
		StubServer.route("/api/writePost.html", Posts::write);
		StubServer.route("/api/replyPost.html", Posts::reply);
	}

	/** a page of posts, newest first: "friends" = the user's and the friends', "user" = request_id's, else everyone's */
	static Object query(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		List<String> authors = store.friendsOf(call.uid);
		authors.add(call.uid);
		List<Object> posts = new ArrayList<>();
		List<Map<String, String>> all = store.all("post");
		Collections.reverse(all);
		for (Map<String, String> post : all)
			if (call.p("type").equals("friends") ? authors.contains(post.get("uid"))
					: !call.p("type").equals("user") || post.get("uid").equals(call.p("request_id")))
				posts.add(post(call, post));
		int from = Math.min((Integer.parseInt(call.p("page")) - 1) * PAGE, posts.size());
		int to = Math.min(from + PAGE, posts.size());
		return Json.reply("0", "data", Json.object("hasMore", String.valueOf(to < posts.size()), "posts", posts.subList(from, to)));
	}

	static Map<String, Object> post(StubServer.Call call, Map<String, String> post) {
		Map<String, String> author = store.user(post.get("uid"));
		return Json.object("id", post.get("id"), "author_id", author.get("id"), "author_name", author.get("name"),
				"author_image", Accounts.image(call, author), "post_content", post.get("message"),
				"post_datetime", post.get("datetime"), "comments_count", store.where("post_comment", "post_id", post.get("id")).size());
	}

	/** the post with its comments, oldest comment first */
	static Object details(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		Map<String, String> post = store.find("post", "id", call.p("id"));
		if (post == null)
			return Json.reply("-404");
		List<Object> comments = new ArrayList<>();
		for (Map<String, String> c : store.where("post_comment", "post_id", post.get("id"))) {
			Map<String, String> author = store.user(c.get("uid"));
			comments.add(Json.object("author_id", author.get("id"), "author_name", author.get("name"),
					"author_image", Accounts.image(call, author), "comment", c.get("message"), "comment_datetime", c.get("datetime")));
		}
		return Json.reply("0", "data", Json.object("post", post(call, post), "comments", comments));
	}

	/** a new post by the session's user */
	static Object write(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		if (call.p("message").trim().isEmpty())
			return Json.reply("-400");
		store.insert("post", "uid", call.uid, "datetime", Store.now(), "message", call.p("message"));
		return Json.reply("0");
	}

	/** a comment by the session's user on a known post */
	static Object reply(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		if (store.find("post", "id", call.p("post_id")) == null || call.p("message").trim().isEmpty())
			return Json.reply("-400");
		store.insert("post_comment", "post_id", call.p("post_id"), "uid", call.uid, "datetime", Store.now(), "message", call.p("message"));
		return Json.reply("0");
	}
}
