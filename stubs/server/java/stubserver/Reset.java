// Server stand-in: retrieving a forgotten password, answered in XML.
package stubserver;

import static stubserver.StubServer.store;

import java.util.Map;
import java.util.Random;

public class Reset {
	static void register() {
		StubServer.route("/csapp/retrievepassword.php", Reset::retrieve);
	}

	/**
	 * step 0: the phone's document type, handling type (3 with an e-mail, else 1) and e-mail;
	 * step 1: on a matching id number and birthday a new password, sent by SMS or e-mail (the log)
	 */
	static Object retrieve(StubServer.Call call) {
		Map<String, String> user = store.find("user", "phone", call.p("phone"));
		if (user == null)
			return reply("-1", "returnDesc", "UnknownPhone");
		String email = user.get("email");
		if (call.p("step").equals("0"))
			return reply("0", "idDocType", user.get("doc_type"), "handlingType", email.isEmpty() ? "1" : "3", "customerEmail", email);
		if (!user.get("doc_no").equalsIgnoreCase(call.p("hkid")) || !user.get("birthday").equals(call.p("birthDate")))
			return reply("-2", "returnDesc", "DataMismatch");
		String password = String.format("%06d", new Random().nextInt(1000000));
		synchronized (store) {
			user.put("password", password);
		}
		boolean byEmail = call.p("type").equals("email") && !email.isEmpty();
		System.out.println("[stub] " + (byEmail ? "e-mail to " + email : "SMS to " + user.get("phone")) + ": new password " + password);
		return reply("0", "returnDesc", byEmail ? "SentByEmail" : "SentBySMS");
	}

	/** one <ForgetPassword> holding returnCode and the given tag, value pairs */
	private static String reply(String code, String... pairs) {
		StringBuilder xml = new StringBuilder("<ForgetPassword><returnCode>" + code + "</returnCode>");
		for (int i = 0; i < pairs.length; i += 2)
			xml.append('<').append(pairs[i]).append('>').append(pairs[i + 1]).append("</").append(pairs[i]).append('>');
		return xml.append("</ForgetPassword>").toString();
	}
}
