package yo.lib.mp.model.server

import java.util.UUID

/** Where the app's servers are and how the app names itself to them. */
object YoServer {
    /** The scheme of the ML server's URL, whose host is "ml." + YoModel.rootDomain. */
    var ML_URL_SCHEME = "https://"

    /** This app's id, sent with server requests. */
    var clientId: String = UUID.randomUUID().toString()
}
