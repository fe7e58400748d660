package com.yy.dorlania.preview.rnpackage

import com.cydaria.stub.OrangeFilterEngine
import com.duowan.companion.reactnative.beautyformula.RnBeautyFormulaService
import com.duowan.companion.reactnative.beautyprern.RnBeautyPreRnService
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.yy.dorlania.beauty.IBeautyManager
import com.yy.dorlania.preview.GLCameraActivity
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.prepareCameraScreen
import tv.athena.live.beauty.startCameraPreview
import tv.athena.live.beauty.filterCatalogueServer
import tv.athena.live.beauty.filterPackageServer

/**
 * The formula page's bridges on the beauty camera screen, called as its JS calls them: the module that the RN overlay's
 * package (BeautyFormulaPackage) hands JS imports a formula (filter 71 at a strength), which the beauty service applies
 * (the engine stand-in draws the filter at that strength) and saves for the user; its export gives that formula back,
 * and the overlay's preview module (BeautyPreRnPackage) reports the filter drawn.
 */
@RunWith(RobolectricTestRunner::class)
class BeautyFormulaBridgeTest {

    private val files = filterPackageServer()

    private val catalogue = filterCatalogueServer(files)

    @After
    fun tearDown() {
        files.stop(0)
        catalogue.stop(0)
    }

    @Test
    fun importedFormulaIsDrawnSavedAndExported() {
        val app = RuntimeEnvironment.getApplication()
        prepareCameraScreen(catalogue)

        val screen = Robolectric.buildActivity(GLCameraActivity::class.java).setup()
        startCameraPreview(screen.get())
        val formulas = BeautyFormulaPackage().createNativeModules(ReactApplicationContext(screen.get()))
            .filterIsInstance<RnBeautyFormulaService>().single()
        assertEquals("BeautyFormulaService", formulas.name)

        /** A formula as the formula page hands it over: the catalogue's filter 71 at [strength]. */
        fun formula(strength: Double) = JSONObject().put("lastBeautyVersion", "2").put("yyData", JSONObject().put("data",
            JSONObject().put("kSkinBeautyConfigKey", JSONObject().put("kUserDefaultFilterID", "71")
                .put("kUserDefaultFilterIntensityValue", strength).put("kUserDefaultFilterType", "0")).toString())).toString()
        fun drawnAt(strength: Float) = OrangeFilterEngine.effects.values.any { it.resDir.contains("71") && it.params["0:Intensity"] == strength }
        fun strengthIn(config: JSONObject) =
            JSONObject(config.getString("data")).getJSONObject("kSkinBeautyConfigKey").getDouble("kUserDefaultFilterIntensityValue")

        // imported once the screen's beauty service has its effect data (the catalogue's filters) ready, then again
        awaitMain(1000) { Axis.getService(IBeautyManager::class.java)?.liveBeautyService?.effectConfigStatus?.value == true }
        formulas.updateUserConfig(formula(0.3), true)
        awaitMain(1000) { drawnAt(0.3f) }
        assertTrue(drawnAt(0.3f))
        formulas.updateUserConfig(formula(0.8), true)
        awaitMain(1000) { drawnAt(0.8f) }
        assertTrue(drawnAt(0.8f))

        // saved for the user, and the export gives it back
        val saved = File(app.cacheDir, "key_effect_user_config_data_42")
        awaitMain(1000) { saved.exists() && "0.8" in saved.readText() }
        assertEquals(0.8, strengthIn(JSONObject().put("data", JSONObject(saved.readText()).getString("yyData"))), 0.0)
        var exported: String? = null
        formulas.exportUserConfig(PromiseImpl(Callback { exported = it[0] as String? }, null))
        assertEquals(0.8, strengthIn(JSONObject(exported!!).getJSONObject("yyData")), 0.0)

        // the overlay's preview module reports the filter now drawn
        val preview = BeautyPreRnPackage().createNativeModules(ReactApplicationContext(screen.get()))
            .filterIsInstance<RnBeautyPreRnService>().single()
        var filter: String? = null
        preview.getCurrentFilterEffectState(PromiseImpl(Callback { filter = it[0] as String? }, null))
        assertEquals(71, JSONObject(filter!!).getInt("effectId"))
        assertEquals("Pink", JSONObject(filter!!).getString("name"))
        screen.pause().stop().destroy()
    }
}
