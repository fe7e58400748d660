package tv.athena.live.beauty.ui.business.effect.kind

import com.google.gson.Gson
import org.json.JSONArray
import tv.athena.live.beauty.ui.business.effect.data.GestureEffect
import tv.athena.live.beauty.utils.LogWrapper

private const val TAG ="GestureEffectRepository"

private fun List<GestureEffect>.toConfig(): String{
   return try {
        Gson().toJson(this)
    }catch (e:Exception){
        LogWrapper.b(TAG,"[toConfig] parse gestureList to config error")
        e.printStackTrace()
        ""
    }
}

fun String.toGestureList():List<GestureEffect>{
    val gestureArray =  mutableListOf<GestureEffect>()
    // Any parse failure is caught, so this never throws: invalid input gives an empty list, and a
    // failure partway through keeps the entries already added.
    try {
        val array = JSONArray(this)
        LogWrapper.e(TAG,"length="+array.length())
        for(i in 0 until array.length()){
            val last =  Gson().fromJson<GestureEffect>(array.optString(i),GestureEffect::class.java)
            LogWrapper.e(TAG,"last gesture="+last)
            // Only entries with all required fields are kept
            if(last.nameValue!=null && last.effectConfigFileValue!=null && last.localDirValue!=null && last.gestureTipValue!=null){
                // Stamped with the parse time, so every call gives each kept entry a fresh value.
                last.timestamp = System.currentTimeMillis().toString()
                gestureArray.add(last)
            }
        }
    }catch (e:Exception){
        LogWrapper.b(TAG,"[toGestureList] parse gestureList error")
        e.printStackTrace()
    }
    return gestureArray
}
