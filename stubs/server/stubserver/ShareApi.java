// Stand-in for the app's backend: the endpoints of shares and shows: share feed and detail, video shares, show contest, events and features.
package stubserver;

class ShareApi {

	static void register(Backend b) {
	}
}
