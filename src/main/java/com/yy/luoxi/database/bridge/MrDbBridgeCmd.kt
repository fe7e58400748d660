package com.yy.luoxi.database.bridge

/**
 * MrDbBridgeCmd
 *
 * Description: cmd， 将操作在异步执行，以便在执行完毕后返回结果
 */
interface MrDbBridgeCmd {
     /**
      * Called on the bridge's handler thread, which ignores the returned result.
      */
     fun invoke(): MrDbBridgeResult
}
