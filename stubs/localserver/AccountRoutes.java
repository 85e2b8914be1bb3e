// Part of the stand-in for the app's servers (LocalServer): the account, user-centre, upload, credit, favourite, timeline and cloud-album routes of the API base, and the sign-in providers' APIs.
package localserver;

class AccountRoutes {
    static void register(LocalServer server) {
    }
}
