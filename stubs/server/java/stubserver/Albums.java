// Server stand-in: the albums, their pictures, comments and feedbacks (albumquery.html by "type").
package stubserver;

import static stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Albums {
	static final int PAGE = 4;
	/** the feedback kinds 1..6 of pic_feedback as the app sends and counts them */
	static final List<String> KINDS = Arrays.asList("17", "19", "6", "8", "9", "10");

	static void register() {
		StubServer.route("/api/albumquery.html", Albums::query);
	}

	@SuppressWarnings("unchecked")
	static Object query(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		Map<String, String> pic = store.find("picture", "id", call.p("id"));
		switch (call.p("type")) {
		case "listall":
			return page(call, store.all("album"));
		case "friends": // the friends' albums and one's own
			List<Map<String, String>> albums = store.where("album", "uid", call.uid);
			for (String friend : store.friendsOf(call.uid))
				albums.addAll(store.where("album", "uid", friend));
			return page(call, albums);
		case "user":
			return page(call, store.where("album", "uid", call.p("id")));
		case "detail":
			List<Object> pictures = new ArrayList<>();
			for (Map<String, String> p : store.where("picture", "album_id", call.p("id")))
				pictures.add(Json.object("id", p.get("id"), "title", p.get("title"), "image", image(call, p), "datetime", p.get("datetime")));
			return Json.reply("0", "data", Json.object("pictures", pictures));
		case "picdetails":
			List<Object> comments = new ArrayList<>(), feedbacks = new ArrayList<>();
			for (Map<String, String> c : store.where("pic_comment", "pic_id", call.p("id"))) {
				Map<String, String> u = store.user(c.get("uid"));
				comments.add(Json.object("id", c.get("id"), "author_id", u.get("id"), "author_name", u.get("name"), "author_image", Accounts.image(call, u),
						"comment", c.get("message").replaceAll("\\[em:\\d+:\\]", "<img src=\"" + call.url("/img/fbc02d.png") + "\" width=\"20\"/>"),
						"datetime", c.get("datetime")));
			}
			for (Map<String, String> f : store.where("pic_feedback", "pic_id", call.p("id")))
				feedbacks.add(Json.object("id", f.get("uid"), "title", KINDS.get(Integer.parseInt(f.get("kind")) - 1), "author_image", Accounts.image(call, store.user(f.get("uid")))));
			return Json.reply("0", "data", Json.object("comment", comments, "feedback", feedbacks));
		case "feedback": // one feedback a user on a picture
			int kind = KINDS.indexOf(call.p("feedback")) + 1;
			if (pic == null || kind == 0)
				return Json.reply("-1");
			for (Map<String, String> f : store.where("pic_feedback", "pic_id", pic.get("id")))
				if (f.get("uid").equals(call.uid))
					return Json.reply("-701");
			store.insert("pic_feedback", "pic_id", pic.get("id"), "uid", call.uid, "kind", String.valueOf(kind));
			return Json.reply("0");
		case "comment":
			if (pic == null || call.p("comment").isEmpty())
				return Json.reply("-1");
			store.insert("pic_comment", "pic_id", pic.get("id"), "uid", call.uid, "datetime", Store.now(), "message", call.p("comment"));
			return Json.reply("0");
		case "upload": // a new album ("0") or one's own; 1 to 5 photos
			Map<String, Object> upload = (Map<String, Object>) parse(call.p("album"), new int[1]);
			List<Object> photos = (List<Object>) upload.get("photos");
			String id = (String) upload.getOrDefault("album_id", "0");
			Map<String, String> album = store.find("album", "id", id);
			if (photos.isEmpty() || photos.size() > 5 || album == null && !id.equals("0"))
				return Json.reply("-1");
			if (album == null)
				album = store.insert("album", "uid", call.uid, "datetime", Store.now(), "title", (String) upload.get("album_name"));
			else if (!album.get("uid").equals(call.uid))
				return Json.reply("-303");
			for (Object item : photos) {
				Map<String, Object> photo = (Map<String, Object>) item;
				Map<String, String> added = store.insert("picture", "album_id", album.get("id"), "uid", call.uid, "datetime", Store.now(), "title", (String) photo.get("title"));
				store.images.put("p" + added.get("id") + ".png", Base64.getMimeDecoder().decode((String) photo.get("data")));
				added.put("image", "p" + added.get("id") + ".png");
			}
			return Json.reply("0", "album_id", album.get("id"));
		}
		return Json.reply("-1");
	}

	/** the URL of a picture: its image column is a colour (RRGGBB) or the file name of an upload */
	public static String image(StubServer.Call call, Map<String, String> picture) {
		String image = picture.get("image");
		return call.url("/img/" + (image.contains(".") ? image : image + ".png"));
	}

	/** a page of albums, newest first */
	static Object page(StubServer.Call call, List<Map<String, String>> albums) {
		albums.sort(Comparator.comparing((Map<String, String> a) -> a.get("datetime")).reversed());
		int from = Math.min((Integer.parseInt(call.p("page")) - 1) * PAGE, albums.size());
		List<Object> data = new ArrayList<>();
		for (Map<String, String> a : albums.subList(from, Math.min(from + PAGE, albums.size()))) {
			Map<String, String> u = store.user(a.get("uid"));
			List<Map<String, String>> pictures = store.where("picture", "album_id", a.get("id"));
			int comments = 0;
			for (Map<String, String> p : pictures)
				comments += store.where("pic_comment", "pic_id", p.get("id")).size();
			data.add(Json.object("id", a.get("id"), "author_id", u.get("id"), "author_name", u.get("name"), "author_image", Accounts.image(call, u),
					"thumbnail", pictures.isEmpty() ? call.url("/img/eceff1.png") : image(call, pictures.get(0)),
					"datetime", a.get("datetime"), "title", a.get("title"), "comments", comments));
		}
		return Json.reply("0", "hasMore", String.valueOf(from + PAGE < albums.size()), "data", data);
	}

	/** reads the JSON value at at[0]: objects as maps, arrays as lists, anything else as text */
	static Object parse(String s, int[] at) {
		while (Character.isWhitespace(s.charAt(at[0])))
			at[0]++;
		char c = s.charAt(at[0]++);
		if (c == '{' || c == '[') {
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			while (true) {
				while (Character.isWhitespace(s.charAt(at[0])) || s.charAt(at[0]) == ',')
					at[0]++;
				if (s.charAt(at[0]) == '}' || s.charAt(at[0]) == ']') {
					at[0]++;
					return c == '{' ? map : list;
				}
				if (c == '[')
					list.add(parse(s, at));
				else {
					String key = (String) parse(s, at);
					at[0] = s.indexOf(':', at[0]) + 1;
					map.put(key, parse(s, at));
				}
			}
		}
		StringBuilder text = new StringBuilder();
		if (c != '"') { // a number, true, false or null
			at[0]--;
			while (at[0] < s.length() && ",}] \n".indexOf(s.charAt(at[0])) < 0)
				text.append(s.charAt(at[0]++));
			return text.toString();
		}
		for (char d; (d = s.charAt(at[0]++)) != '"';) {
			if (d == '\\') {
				d = s.charAt(at[0]++);
				int i = "bfnrt".indexOf(d);
				if (d == 'u') {
					d = (char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16);
					at[0] += 4;
				} else if (i >= 0)
					d = "\b\f\n\r\t".charAt(i);
			}
			text.append(d);
		}
		return text.toString();
	}
}
