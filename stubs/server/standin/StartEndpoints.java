/*
 * Part of the stand-in company server (see StandInServer): the endpoints of one area of the app.
 */
package standin;

class StartEndpoints {
    static void register(StandInServer server) {
    }
}
