// Part of the stand-in for the app's servers (LocalServer): the mission hall's and wallet's routes (/services/...).
package localserver;

class MissionRoutes {
    static void register(LocalServer server) {
    }
}
