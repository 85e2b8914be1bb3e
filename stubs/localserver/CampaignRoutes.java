// Part of the stand-in for the app's servers (LocalServer): the campaign, share and topic routes.
package localserver;

class CampaignRoutes {
    static void register(LocalServer server) {
    }
}
