// Server stand-in: the relation view (contacts scored from the user's calls and SMS) and the
// pass code that opens it, "sent" by writing it to the log.
package stubserver;

import static stubserver.StubServer.store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Relations {
	private static final String[] TYPES = { "TOTAL_SCORE", "VOICE", "NUM_OF_CALL", "SMS" };
	/** session token to the pass code made last for it, and the sessions that passed the check */
	private static final Map<String, String> codes = new HashMap<>();
	private static final Set<String> validated = new HashSet<>();
	private static final Random random = new Random();

	static void register() {
		StubServer.route("/api2/relationship.php", Relations::relationship);
		StubServer.route("/api/generatepasscode.html", Relations::generate);
		StubServer.route("/api/validatePasscode.html", Relations::validate);
	}

	static synchronized Object generate(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(call.p("session_token"), code);
		String text = call.p("lang").equals("zh_hk") ? "你的關係圖密碼: " : "Your Relation View pass code: ";
		System.out.println("[stub] SMS to " + store.user(call.uid).get("phone") + ": " + text + code);
		return Json.reply("0");
	}

	static synchronized Object validate(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		String token = call.p("session_token");
		if (!call.p("code").equals(codes.get(token)))
			return Json.reply("-1");
		validated.add(token);
		return Json.reply("0");
	}

	/**
	 * Per contact: talk time, number of calls and number of SMS, each scored 0..100 against the
	 * user's highest; the total weighs the three by the duration / frequency / sms percentages.
	 * For each score type the recordNum best contacts.
	 */
	static Object relationship(StubServer.Call call) {
		if (call.uid == null)
			return Json.reply("-100");
		synchronized (Relations.class) {
			if (!validated.contains(call.p("session_token")))
				return Json.reply("-1");
		}
		Map<String, double[]> contacts = new LinkedHashMap<>();	// seconds, calls, sms
		for (Map<String, String> c : store.where("call", "uid", call.uid)) {
			double[] t = contacts.computeIfAbsent(c.get("msisdn"), k -> new double[3]);
			t[0] += Double.parseDouble(c.get("seconds"));
			t[1]++;
		}
		for (Map<String, String> s : store.where("sms", "uid", call.uid))
			contacts.computeIfAbsent(s.get("msisdn"), k -> new double[3])[2] += Double.parseDouble(s.get("count"));
		double[] max = new double[3];
		for (double[] t : contacts.values())
			for (int i = 0; i < 3; i++)
				max[i] = Math.max(max[i], t[i]);
		double[] weight = { Double.parseDouble(call.p("duration")), Double.parseDouble(call.p("frequency")), Double.parseDouble(call.p("sms")) };
		double weights = weight[0] + weight[1] + weight[2];
		Map<String, double[]> scores = new LinkedHashMap<>();	// per contact, in the order of TYPES
		for (Map.Entry<String, double[]> e : contacts.entrySet()) {
			double[] score = new double[4];
			for (int i = 0; i < 3; i++) {
				score[i + 1] = max[i] == 0 ? 0 : 100 * e.getValue()[i] / max[i];
				score[0] += weights == 0 ? 0 : score[i + 1] * weight[i] / weights;
			}
			scores.put(e.getKey(), score);
		}
		int count = Integer.parseInt(call.p("recordNum"));
		List<Object> rows = new ArrayList<>();
		for (int type = 0; type < TYPES.length; type++) {
			List<String> best = new ArrayList<>(scores.keySet());
			final int t = type;
			best.sort((a, b) -> Double.compare(scores.get(b)[t], scores.get(a)[t]));
			for (String msisdn : best.subList(0, Math.min(count, best.size())))
				rows.add(Json.object("msisdn", msisdn, "score", String.valueOf(Math.round(scores.get(msisdn)[t])), "scoreType", TYPES[type]));
		}
		return Json.reply("0", "relationAnalysisDetail", rows);
	}
}
