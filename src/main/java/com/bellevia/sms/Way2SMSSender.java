/*
 * Logs in to an SMS web site through its login form, scrapes a hidden "Action" value from its
 * instant-SMS page, and posts the recipient and text back with that value to send one message. One
 * HttpClient carries the session cookies across the three requests, so the login has to run before
 * the page fetch and the page fetch before the submit. main reads the credentials, the number, the
 * text and an optional proxy from the command line, then calls send.
 */
package com.bellevia.sms;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

public class Way2SMSSender {

	public void send(String authNumber, String password, String toNumber,
			String message, String proxyIP, int proxyPort) throws IOException {

		String address = "";

		HttpClient client = new HttpClient();

		// The compatibility policy keeps the cookies set by the login response and sends them
		// again on the later GET and POST.
		client.getParams().setCookiePolicy("compatibility");
		// A null or blank proxy address means the client connects directly, and proxyPort is then
		// ignored.
		if (proxyIP != null && proxyIP.trim().length() != 0) {
			client.getHostConfiguration().setProxy(proxyIP.trim(), proxyPort);
		}

		// *********************Authentication******************************

		address = "http://wwwo.way2sms.com/auth.cl";
		PostMethod authpost = new PostMethod(address);

		NameValuePair userNamePair = new NameValuePair("username", authNumber);
		NameValuePair passwordPair = new NameValuePair("password", password);
		NameValuePair loginPair = new NameValuePair("login", "Login");
		NameValuePair submitPair = new NameValuePair("Submit", "Sign in");

		authpost.setRequestBody(new NameValuePair[] { userNamePair,
				passwordPair, loginPair, submitPair });

		client.executeMethod(authpost);
		// HttpClient does not follow redirects for POST requests, so the login outcome is read
		// from the Location header of this response.
		String location = authpost.getResponseHeader("Location").getValue();

		// a redirect back to the entry page means the login was rejected
		String wrong_login = "http://wwwd.way2sms.com/./entry.jsp";
		if (wrong_login.equalsIgnoreCase(location)) {
			authpost.releaseConnection();
			throw new IOException("Login Falied!");
		}

		// keep the part of the cookie between '~' and ';'
		String sessionCookie = authpost.getResponseHeader("Set-Cookie")
				.getValue();
		// This keeps the text between the first '~' and the first ';'. For example,
		// "ID=A~xyz;path=/" gives "xyz".
		sessionCookie = sessionCookie.substring(sessionCookie.indexOf("~") + 1,
				sessionCookie.indexOf(";"));
		authpost.releaseConnection();

		// **********click InstantSms************************************//

		String sendSMSLocation = "";

		sendSMSLocation = "http://wwwo.way2sms.com/./jsp/InstantSMS.jsp";

		GetMethod b4post = new GetMethod(sendSMSLocation);
		client.executeMethod(b4post);
		String b4InstantSms_html = b4post.getResponseBodyAsString();

		// scrape the value of the hidden "Action" field from the page
		String actionPattern = "name=\"Action\" id=\"Action\" value=\"";
		int actionpoint = b4InstantSms_html.indexOf(actionPattern);
		// valueStart points just past the opening quote of the value attribute, and valueEnd is
		// the next quote after it.
		int valueStart = actionpoint + actionPattern.length();
		int valueEnd = b4InstantSms_html.indexOf("\"", valueStart);
		String actionID = "";
		// If the marker is missing from the page, actionID stays empty and an empty Action field
		// is posted.
		if (actionpoint != -1 && valueEnd != -1) {
			actionID = b4InstantSms_html.substring(valueStart, valueEnd);
		}
		System.out.println("actionValue:" + actionID);

		b4post.releaseConnection();

		// *************Submit the SMS Content to send************************

		String submitSMSPageUrl = "http://wwwo.way2sms.com/FirstServletsms";

		PostMethod submitContentPost = new PostMethod(submitSMSPageUrl);

		System.out.println("Number: " + toNumber + " \nMessage: " + message);

		NameValuePair actionNameValuePair = new NameValuePair("Action",
				actionID);
		NameValuePair custidNameValuePair = new NameValuePair("custid", "");
		NameValuePair hiddenActionNameValuePair = new NameValuePair(
				"HiddenAction", "instantsms");
		NameValuePair loginNameValuePair = new NameValuePair("login", "");
		NameValuePair recipientNumberValuePair = new NameValuePair("MobNo",
				toNumber);
		NameValuePair passNameValuePair = new NameValuePair("pass", "");
		NameValuePair contentNameValuePair = new NameValuePair("textArea",
				message);

		NameValuePair[] smsData = { actionNameValuePair, custidNameValuePair,
				hiddenActionNameValuePair, loginNameValuePair,
				recipientNumberValuePair, passNameValuePair,
				contentNameValuePair };

		// The pairs are sent as a form-urlencoded body.
		submitContentPost.setRequestBody(smsData);

		client.executeMethod(submitContentPost);

		// The submit response is not read, so send returns normally whatever the site replies.
		submitContentPost.releaseConnection();

	}

	public static void main(String[] args) throws Exception {

		// With fewer than four arguments, main prints a message and returns without sending.
		if (args.length < 4) {
			System.err.println("Please provide the parameters to execute the code.");
			return;
		}

		String authNumber = args[0];
		String password = args[1];
		String toNumber = args[2];
		String message = args[3];
		String proxyIP = "";
		int proxyPort = 0;
		// The proxy is used only when both a host and a port are given. A lone fifth argument is
		// ignored, and a port that is not numeric makes parseInt throw NumberFormatException.
		if (args.length >= 6) {
			proxyIP = args[4];
			proxyPort = Integer.parseInt(args[5].trim());
		}
		Way2SMSSender sender = new Way2SMSSender();
		sender.send(authNumber, password, toNumber, message, proxyIP, proxyPort);
	}

}
