// Stand-in for the app's backend: the endpoints of questions and diaries: mind-asks, their comments and replies, diaries.
package stubserver;

class QuestionApi {

	static void register(Backend b) {
	}
}
