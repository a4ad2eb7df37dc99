// Stand-in for the app's backend: the endpoints of account and Mine: login, register, passwords, profile, album, my posts, follows, collections, grade.
package stubserver;

class AccountApi {

	static void register(Backend b) {
	}
}
