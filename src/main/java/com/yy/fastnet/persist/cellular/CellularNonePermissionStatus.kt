/*
 * Case of CellularStatus that carries no data. It is shared as a single object.
 */
package com.yy.fastnet.persist.cellular

object CellularNonePermissionStatus: CellularStatus()
