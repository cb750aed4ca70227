package stubs.smilestand;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for the SmileStand app, the sign-in app on the device, which can't be had here. It takes
 * the smilestand://auth intent that the SDK starts, signs in the given member of
 * stubs/smilestand/members.properties, and answers with the VIEW of
 * redirect_uri?authorization_code=(that member's code) that the app would start.
 */
public class SmileStandApp {
	public static final String PACKAGE = "stubs.smilestand";

	public static Intent signIn(Intent authIntent, String member) throws IOException {
		Uri auth = authIntent.getData();
		if (!"smilestand".equals(auth.getScheme()) || !"auth".equals(auth.getHost())) {
			throw new IllegalArgumentException("not a sign-in request: " + auth);
		}
		String code = ApiServer.members().getProperty("member." + member + ".code");
		if (code == null) {
			throw new IllegalArgumentException("no such member: " + member);
		}
		Uri answer = Uri.parse(auth.getQueryParameter("redirect_uri") + "?authorization_code=" + code);
		return new Intent(Intent.ACTION_VIEW, answer).addCategory(Intent.CATEGORY_BROWSABLE);
	}
}
