/*
 * Holds the app's fixed address strings: most are pages under the community host's api path. The
 * password-retrieval page is on a separate support host, and the relationship view is under an
 * api2 PHP path. Two terms pages point into the app's packaged assets instead of the network, one
 * per language folder. Code that needs an address reads the constant rather than building the
 * string itself.
 */
package com.AlroBex.URLAddress;

/**
 * Interface fields are implicitly public static final, so these String constants are inlined into
 * every class that reads them, and changing a value means recompiling those classes.
 */
public interface URLAddress {
	//https
	public static final String LOGIN_URL = "https://community.example/api/login.html";
	public static final String USER_PROFILE_URL = "https://community.example/api/user.html";
	public static final String HOME_URL = "https://community.example/api/home.html";
	public static final String FRIEND_REQUEST_URL = "https://community.example/api/friendinvite.html";
	public static final String FRIEND_ADD_URL = "https://community.example/api/friendadd.html";
	public static final String POST_LIST_URL = "https://community.example/api/postQuery.html";
	public static final String POST_CREATE_URL = "https://community.example/api/writePost.html";
	public static final String POST_DETAIL_URL = "https://community.example/api/postDetails.html";
	public static final String POST_REPLY_URL = "https://community.example/api/replyPost.html";
	public static final String POLL_LIST_URL = "https://community.example/api/pollQuery.html";
	public static final String POLL_DETAIL_URL = "https://community.example/api/pollDetails.html";
	public static final String POLL_WRITE_URL = "https://community.example/api/writePoll.html";
	public static final String POLL_COMMENT_URL = "https://community.example/api/commentPoll.html";
	public static final String POLL_VOTE_URL = "https://community.example/api/votePoll.html";
	public static final String FRIEND_PAGE_URL = "https://community.example/api/friendquery.html";
	public static final String ALBUMS_LIST_URL = "https://community.example/api/albumquery.html";
	public static final String BLOG_QUERY_URL = "https://community.example/api/blogquery.html";
	/**
	 * Unlike the others, this goes to the support host and a .php page rather than an api .html
	 * page.
	 */
	public static final String FORGETPASSWORD_URL = "https://support.example/csapp/retrievepassword.php";
	/**
	 * The relationship page itself is under api2 as PHP, while the passcode generate and validate
	 * steps that follow stay on the api path.
	 */
	public static final String RELATION_VIEW_URL = "https://community.example/api2/relationship.php";
	public static final String RELATION_VIEW_GENERATE_PASSCODE_URL = "https://community.example/api/generatepasscode.html";
	public static final String RELATION_VIEW_VALIDATE_PASSCODE_URL = "https://community.example/api/validatePasscode.html";
	
	public static final String TERMS_CH_URL = "file:///android_asset/ch/Terms/terms.html";
	public static final String TERMS_EN_URL = "file:///android_asset/en/Terms/terms.html";
}
