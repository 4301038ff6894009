// Server stand-in: polls, their options, votes and comments.
package stubserver;

import static stubserver.StubServer.store;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Polls {
	/** polls per page of the poll feed (small, so that the seed fills more than one page) */
	static final int PAGE = 3;
	static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";

	static void register() {
		StubServer.route("/api/pollQuery.html", Polls::query);
		StubServer.route("/api/pollDetails.html", Polls::details);
		StubServer.route("/api/votePoll.html", Polls::vote);
		StubServer.route("/api/writePoll.html", Polls::write);
		StubServer.route("/api/commentPoll.html", Polls::comment);
	}

	/** a page of polls, newest first: "friends" (the user's and friends'), "user" (own), "hottest" (most voters first) or all */
	static Object query(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		String type = call.p("type");
		List<String> circle = store.friendsOf(call.uid);
		circle.add(call.uid);
		List<Map<String, String>> polls = store.all("poll");
		polls.removeIf(p -> type.equals("friends") && !circle.contains(p.get("uid")) || type.equals("user") && !p.get("uid").equals(call.uid));
		polls.sort(Comparator.comparing((Map<String, String> p) -> p.get("datetime")).reversed());
		if (type.equals("hottest"))
			polls.sort(Comparator.comparing((Map<String, String> p) -> voters(p).size()).reversed());
		int page = Integer.parseInt(call.p("page"));
		List<Object> items = new ArrayList<>();
		for (Map<String, String> poll : polls.subList(Math.min((page - 1) * PAGE, polls.size()), Math.min(page * PAGE, polls.size()))) {
			List<Object> options = new ArrayList<>();
			for (Map<String, String> option : store.where("poll_option", "poll_id", poll.get("id")))
				options.add(Json.object("title", option.get("title")));
			Map<String, String> author = store.user(poll.get("uid"));
			items.add(Json.object("poll_id", poll.get("id"), "subject", poll.get("subject"), "author_id", author.get("id"),
					"author_name", author.get("name"), "author_image", Accounts.image(call, author), "poll_datetime", poll.get("datetime"),
					"comments_count", store.where("poll_comment", "poll_id", poll.get("id")).size(),
					"votes_count", voters(poll).size(), "options", options));
		}
		return Json.reply("0", "data", Json.object("polls", items, "hasMore", String.valueOf(polls.size() > page * PAGE)));
	}

	/** a poll with its options (votes, whole percentage of the voters) and comments; "-1" for no such poll */
	static Object details(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		Map<String, String> poll = store.find("poll", "id", call.p("poll_id"));
		if (poll == null)
			return Json.reply("-1");
		Set<String> voters = voters(poll);
		List<Object> options = new ArrayList<>();
		for (Map<String, String> option : store.where("poll_option", "poll_id", poll.get("id"))) {
			int votes = store.where("poll_vote", "option_id", option.get("id")).size();
			options.add(Json.object("option_id", option.get("id"), "title", option.get("title"), "votes_count", votes,
					"percentage", voters.isEmpty() ? 0 : Math.round(100f * votes / voters.size())));
		}
		List<Object> comments = new ArrayList<>();
		for (Map<String, String> comment : store.where("poll_comment", "poll_id", poll.get("id"))) {
			Map<String, String> user = store.user(comment.get("uid"));
			comments.add(Json.object("comment_id", comment.get("id"), "author_id", user.get("id"), "author_name", user.get("name"),
					"author_image", Accounts.image(call, user), "comment", comment.get("message"), "comment_datetime", comment.get("datetime")));
		}
		Map<String, String> author = store.user(poll.get("uid"));
		return Json.reply("0", "data", Json.object("poll", Json.object("author_id", author.get("id"), "author_name", author.get("name"),
				"author_image", Accounts.image(call, author), "subject", poll.get("subject"), "votes_count", voters.size(),
				"poll_datetime", poll.get("datetime"), "expiration", poll.get("expiration"), "max_choice", poll.get("max_choice"),
				"is_vote_expired", expired(poll), "is_allow_to_vote", !voters.contains(call.uid), "options", options),
				"poll_comments", comments));
	}

	/** records the vote_info {"options":[ids]}; "-701" a second vote, "-601" more options than max_choice, "-602" expired, "-1" no such poll or option, or none */
	static Object vote(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		Map<String, String> poll = store.find("poll", "id", call.p("poll_id"));
		if (poll == null)
			return Json.reply("-1");
		Set<String> ids = new HashSet<>();
		Matcher m = Pattern.compile("\\d+").matcher(call.p("vote_info"));
		while (m.find())
			ids.add(m.group());
		if (ids.isEmpty())
			return Json.reply("-1");
		for (String id : ids) {
			Map<String, String> option = store.find("poll_option", "id", id);
			if (option == null || !option.get("poll_id").equals(poll.get("id")))
				return Json.reply("-1");
		}
		if (voters(poll).contains(call.uid))
			return Json.reply("-701");
		if (ids.size() > Integer.parseInt(poll.get("max_choice")))
			return Json.reply("-601");
		if (expired(poll))
			return Json.reply("-602");
		for (String id : ids)
			store.insert("poll_vote", "poll_id", poll.get("id"), "uid", call.uid, "option_id", id);
		return Json.reply("0");
	}

	/** stores the poll JSON (subject, options, max_choice, expiration y-M-d, comment_limitation, generate_feed); "-1" when a part is missing or out of range */
	static Object write(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		String json = call.p("poll");
		List<String> options = new ArrayList<>();
		Matcher array = Pattern.compile("\"options\":\\[((?:" + STRING + ",?)*)\\]").matcher(json);
		if (array.find())
			for (Matcher m = Pattern.compile(STRING).matcher(array.group(1)); m.find();)
				options.add(unescape(m.group(1)));
		String subject = field(json, "subject"), max = field(json, "max_choice");
		LocalDate expiration;
		try {
			expiration = LocalDate.parse(field(json, "expiration"), DateTimeFormatter.ofPattern("y-M-d"));
		} catch (RuntimeException e) {
			return Json.reply("-1");
		}
		if (subject.isBlank() || options.size() < 2 || options.stream().anyMatch(String::isBlank) || !max.matches("[1-9][0-9]*")
				|| Integer.parseInt(max) > options.size() || !expiration.isAfter(LocalDate.now()))
			return Json.reply("-1");
		Map<String, String> poll = store.insert("poll", "uid", call.uid, "datetime", Store.now(), "subject", subject,
				"expiration", expiration.toString(), "max_choice", max, "comment_limitation", field(json, "comment_limitation"),
				"generate_feed", field(json, "generate_feed"));
		for (String title : options)
			store.insert("poll_option", "poll_id", poll.get("id"), "title", title);
		return Json.reply("0");
	}

	/** adds the message to the poll; "-301" when the poll takes comments from its author's friends only and the user is not one */
	static Object comment(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		Map<String, String> poll = store.find("poll", "id", call.p("poll_id"));
		if (poll == null || call.p("message").isBlank())
			return Json.reply("-1");
		if (poll.get("comment_limitation").equals("1") && !poll.get("uid").equals(call.uid) && !store.friends(poll.get("uid"), call.uid))
			return Json.reply("-301");
		store.insert("poll_comment", "poll_id", poll.get("id"), "uid", call.uid, "datetime", Store.now(), "message", call.p("message"));
		return Json.reply("0");
	}

	static Set<String> voters(Map<String, String> poll) {
		Set<String> voters = new HashSet<>();
		for (Map<String, String> vote : store.where("poll_vote", "poll_id", poll.get("id")))
			voters.add(vote.get("uid"));
		return voters;
	}

	static boolean expired(Map<String, String> poll) {
		return LocalDate.parse(poll.get("expiration")).isBefore(LocalDate.now());
	}

	/** the text of a string field of the JSON object, or "" */
	static String field(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\":" + STRING).matcher(json);
		return m.find() ? unescape(m.group(1)) : "";
	}

	static String unescape(String s) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && s.charAt(++i) == 'u') {
				out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
				i += 4;
			} else if (c == '\\') {
				c = s.charAt(i);
				out.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c);
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}
}
