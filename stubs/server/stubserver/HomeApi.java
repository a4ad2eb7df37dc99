// Stand-in for the app's backend: the endpoints of launch and home: the home feed (HappyHeartView) and the four tabs.
package stubserver;

class HomeApi {

	static void register(Backend b) {
	}
}
