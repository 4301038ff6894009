// Server stand-in: its state in memory, seeded from stubs/server/seed.txt at start.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Tables of records, each record a map of column to text. A seed line "@kind a|b|c" names the
 * columns of the records "kind|x|y|z" that follow; "#" starts a comment.
 */
public class Store {
	private final Map<String, List<String>> columns = new HashMap<>();
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	/** session token to user id */
	private final Map<String, String> sessions = new HashMap<>();
	/** uploaded pictures by file name */
	public final Map<String, byte[]> images = new HashMap<>();

	public Store(Path seed) throws IOException {
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			List<String> cells = Arrays.asList(line.split("\\|", -1));
			if (line.startsWith("@")) {
				String[] head = line.substring(1).split(" ", 2);
				columns.put(head[0], Arrays.asList(head[1].split("\\|")));
				tables.put(head[0], new ArrayList<>());
			} else {
				List<String> names = columns.get(cells.get(0));
				Map<String, String> record = new LinkedHashMap<>();
				for (int i = 0; i < names.size(); i++)
					record.put(names.get(i), i + 1 < cells.size() ? cells.get(i + 1) : "");
				tables.get(cells.get(0)).add(record);
			}
		}
	}

	public synchronized List<Map<String, String>> all(String kind) {
		return new ArrayList<>(tables.get(kind));
	}

	/** the records whose column holds the value */
	public synchronized List<Map<String, String>> where(String kind, String column, String value) {
		List<Map<String, String>> found = new ArrayList<>();
		for (Map<String, String> record : tables.get(kind))
			if (record.get(column).equals(value))
				found.add(record);
		return found;
	}

	/** the first record whose column holds the value, or null */
	public synchronized Map<String, String> find(String kind, String column, String value) {
		List<Map<String, String>> found = where(kind, column, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** adds a record from column, value pairs; an "id" column left out gets the next number */
	public synchronized Map<String, String> insert(String kind, String... pairs) {
		Map<String, String> record = new LinkedHashMap<>();
		for (String column : columns.get(kind))
			record.put(column, "");
		for (int i = 0; i < pairs.length; i += 2)
			record.put(pairs[i], pairs[i + 1]);
		if (record.containsKey("id") && record.get("id").isEmpty()) {
			int max = 0;
			for (Map<String, String> other : tables.get(kind))
				max = Math.max(max, Integer.parseInt(other.get("id")));
			record.put("id", String.valueOf(max + 1));
		}
		tables.get(kind).add(record);
		return record;
	}

	public synchronized void remove(String kind, Map<String, String> record) {
		tables.get(kind).remove(record);
	}

	public Map<String, String> user(String id) {
		return find("user", "id", id);
	}

	public synchronized boolean friends(String a, String b) {
		for (Map<String, String> f : tables.get("friend"))
			if (f.get("a").equals(a) && f.get("b").equals(b) || f.get("a").equals(b) && f.get("b").equals(a))
				return true;
		return false;
	}

	/** the ids of the user's friends */
	public synchronized List<String> friendsOf(String id) {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> f : tables.get("friend")) {
			if (f.get("a").equals(id))
				ids.add(f.get("b"));
			else if (f.get("b").equals(id))
				ids.add(f.get("a"));
		}
		return ids;
	}

	public synchronized String newSession(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, userId);
		return token;
	}

	/** the user id of a session token, or null */
	public synchronized String session(String token) {
		return sessions.get(token);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
