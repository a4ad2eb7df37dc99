// Stand-in for the app's backend: the endpoints of radio: programmes, labels, comments, collections, my programmes.
package stubserver;

class RadioApi {

	static void register(Backend b) {
	}
}
