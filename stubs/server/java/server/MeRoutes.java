/*
 * Part of the stand-in API server (see ApiServer): the Me tab: favourites, privacy, wallet, transfers, recharges, quick pay.
 */
package server;

class MeRoutes {
    static void register(ApiServer s) {
        // Sets the pay password; changing one needs the old one.
        s.route("updatePayPasswordUrl", req -> {
            String old = req.user.getString("payPassword");
            if (old != null && !old.equals(req.get("oldPassword"))) {
                return ApiServer.fail(1040302, "wrong pay password");
            }
            req.user.put("payPassword", req.get("password"));
            return ApiServer.ok(null);
        });
    }
}
