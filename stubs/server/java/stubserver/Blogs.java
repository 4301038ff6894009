// Server stand-in: blogs, their comments and feedbacks (/api/blogquery.html, told apart by type).
package stubserver;

import static stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Blogs {
	static final int PAGE = 5;
	/** the emotion kinds the like panels send */
	static final Set<String> KINDS = Set.of("16", "20", "21", "2", "4", "5", "3", "1", "6");

	static void register() {
		StubServer.route("/api/blogquery.html", Blogs::query);
	}

	static Object query(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		switch (call.p("type")) {
		case "friends": case "all": case "user": return feed(call);
		case "details": return details(call);
		case "feedback": return feedback(call);
		case "createblog": return create(call);
		case "comment": return comment(call);
		}
		return Json.reply("-1");
	}

	/** a page of the friends' (and own), all or one user's blogs, newest first */
	static Object feed(StubServer.Call call) {
		List<Map<String, String>> blogs = new ArrayList<>();
		for (Map<String, String> blog : store.all("blog")) {
			String uid = blog.get("uid");
			if (call.p("type").equals("all") || call.p("type").equals("user") && uid.equals(call.p("request_id"))
					|| call.p("type").equals("friends") && (uid.equals(call.uid) || store.friends(uid, call.uid)))
				blogs.add(blog);
		}
		blogs.sort(Comparator.comparing((Map<String, String> b) -> b.get("datetime")).reversed());
		int from = (Integer.parseInt(call.p("page")) - 1) * PAGE;
		List<Object> data = new ArrayList<>();
		for (Map<String, String> blog : blogs.subList(Math.min(from, blogs.size()), Math.min(from + PAGE, blogs.size()))) {
			Map<String, String> author = store.user(blog.get("uid"));
			int comments = store.where("blog_comment", "blog_id", blog.get("id")).size();
			data.add(Json.object("id", blog.get("id"), "title", blog.get("title"), "author_id", author.get("id"),
					"author", author.get("name"), "author_image", Accounts.image(call, author),
					"brief_content", Feed.plain(blog.get("content")), "datetime", blog.get("datetime"),
					"comments", comments, "views", blog.get("views"), "heat_rate", comments + likes(blog.get("id")).size()));
		}
		return Json.reply("0", "hasMore", from + PAGE < blogs.size(), "data", data);
	}

	static List<Map<String, String>> likes(String blogId) {
		List<Map<String, String>> likes = new ArrayList<>();
		for (Map<String, String> feedback : store.where("blog_feedback", "blog_id", blogId))
			if (!feedback.get("kind").isEmpty())
				likes.add(feedback);
		return likes;
	}

	/** a blog with its comments and likes; counts a view */
	static Object details(StubServer.Call call) {
		Map<String, String> blog = store.find("blog", "id", call.p("id"));
		if (blog == null)
			return Json.reply("-1");
		blog.put("views", String.valueOf(Integer.parseInt(blog.get("views")) + 1));
		List<Object> comments = new ArrayList<>();
		for (Map<String, String> comment : store.where("blog_comment", "blog_id", blog.get("id"))) {
			Map<String, String> user = store.user(comment.get("uid"));
			comments.add(Json.object("author_id", user.get("id"), "author_name", user.get("name"), "author_image", Accounts.image(call, user),
					"comment", comment.get("message"), "comment_datetime", comment.get("datetime")));
		}
		List<Object> feedbacks = new ArrayList<>();
		for (Map<String, String> like : likes(blog.get("id")))
			feedbacks.add(Json.object("id", like.get("kind"), "title", like.get("kind"), "author_image", Accounts.image(call, store.user(like.get("uid")))));
		Map<String, String> author = store.user(blog.get("uid"));
		return Json.reply("0", "data", Json.object("id", blog.get("id"), "datetime", blog.get("datetime"), "author", author.get("name"),
				"author_image", Accounts.image(call, author), "full_content", blog.get("content"), "views", blog.get("views"),
				"comments", comments, "feedbacks", feedbacks));
	}

	/** a like of one emotion kind ("-701" when given before), or else a text feedback */
	static Object feedback(StubServer.Call call) {
		String id = call.p("blogid"), text = call.p("feedback");
		if (store.find("blog", "id", id) == null || text.isEmpty())
			return Json.reply("-1");
		if (!KINDS.contains(text)) {
			store.insert("blog_feedback", "blog_id", id, "uid", call.uid, "text", text);
			return Json.reply("0");
		}
		for (Map<String, String> like : likes(id))
			if (like.get("uid").equals(call.uid) && like.get("kind").equals(text))
				return Json.reply("-701");
		store.insert("blog_feedback", "blog_id", id, "uid", call.uid, "kind", text);
		return Json.reply("0");
	}

	static Object create(StubServer.Call call) {
		String title = field(call.p("blog"), "title");
		if (title.isEmpty())
			return Json.reply("-1");
		store.insert("blog", "uid", call.uid, "datetime", Store.now(), "title", title, "content", field(call.p("blog"), "content"), "views", "0");
		return Json.reply("0");
	}

	static Object comment(StubServer.Call call) {
		if (store.find("blog", "id", call.p("blogid")) == null || call.p("comment").isEmpty())
			return Json.reply("-1");
		store.insert("blog_comment", "blog_id", call.p("blogid"), "uid", call.uid, "datetime", Store.now(), "message", call.p("comment"));
		return Json.reply("0");
	}

	/** a string field of a flat JSON object, unescaped ("" when absent) */
	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		if (!m.find())
			return "";
		Matcher escape = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(m.group(1));
		StringBuilder text = new StringBuilder();
		while (escape.find()) {
			String e = escape.group(1);
			String c = e.length() > 1 ? String.valueOf((char) Integer.parseInt(e.substring(1), 16)) : e.equals("n") ? "\n" : e.equals("t") ? "\t" : e;
			escape.appendReplacement(text, Matcher.quoteReplacement(c));
		}
		escape.appendTail(text);
		return text.toString();
	}
}
