// Stand-in for the app's backend: the endpoints of teachers, classes and news: teacher home, messages, gifts, courses, schools, study tours, news.
package stubserver;

class TeacherApi {

	static void register(Backend b) {
	}
}
