package com.duowan.appupdatelib.exception

import java.io.IOException

/** The server answered with a status that is not a success. */
class ServerError(message: String) : IOException(message)
