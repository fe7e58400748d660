package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.cydaria.stub.OrangeFilterEngine
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.live.beauty.allFragments
import tv.athena.live.beauty.awaitMain
import tv.athena.live.beauty.catalogueHttp
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.filterPackageServer
import tv.athena.live.beauty.showBeautyPanel
import tv.athena.live.beauty.tapRow

/**
 * Intelligent face shaping as the face page starts it: tapping the catalogue's intelligent-shape row opens the
 * first step; choosing an option and starting opens the calculation, whose calculation package reaches the engine.
 */
@RunWith(RobolectricTestRunner::class)
class IntelligentShapeFlowTest {

    /** The catalogue's file host: every package is one effect with an Opacity parameter. */
    private val files = filterPackageServer(filterType = "beauty", param = "Opacity")

    private val base get() = "http://127.0.0.1:${files.address.port}"

    /** The "flat" catalogue: the intellect_flat group holds the drawn item (with thumbs) and the calculation item. */
    private val http by lazy {
        catalogueHttp(
            """[{"id":6,"bid":"intellect_flat","name":"Intelligent","typeName":"flat","emoticons":[
                {"id":61,"orderNo":1,"url":"$base/61.zip","name":"Shape","md5":"m61","operationType":0,
                 "normalThumb":"$base/61n.png","selectedThumb":"$base/61s.png"},
                {"id":62,"orderNo":2,"url":"$base/62.zip","name":"Calculate","md5":"m62","operationType":0}]}]""",
            type = "flat",
        )
    }

    @After
    fun tearDown() = files.stop(0)

    @Test
    fun tappingTheIntelligentRowStartsTheShapingFlow() {
        val (service, activity) = showBeautyPanel(IBeautyComponentApi::class.java, http) { showPanel(it) }

        // the face page lists the intelligent-shape item; its row is bound as on screen and tapped
        fun list() = allFragments(activity).filterIsInstance<FaceAdjustEffectFragment>().firstOrNull()?.view as? RecyclerView
        fun items() = (list()?.adapter as? FaceAdjustListAdapter)?.getItems().orEmpty()
        awaitMain(1000) { items().any { it is IFaceItem.IntelligentShapeEffectItem } }
        val position = items().indexOfFirst { it is IFaceItem.IntelligentShapeEffectItem }
        assertTrue(items().toString(), position >= 0)
        tapRow(list()!!, position)

        // the first step opens: an option is chosen and the calculation started
        fun prepare() = allFragments(activity).filterIsInstance<IntelligentShapePrepareFragment>().firstOrNull()?.view
        awaitMain(1000) { prepare() != null }
        val step = prepare()!!
        step.findViewById<FrameLayout>(R.id.S2).performClick()
        step.findViewById<Button>(R.id.d5).performClick()

        // the calculation opens and the engine runs the calculation package
        awaitMain(1000) {
            allFragments(activity).any { it is IntelligentShapeCalculateFragment } &&
                OrangeFilterEngine.effects.values.any { it.resDir.contains("62") }
        }
        assertTrue(allFragments(activity).any { it is IntelligentShapeCalculateFragment })
        assertTrue(OrangeFilterEngine.effects.values.map { it.resDir }.toString(),
            OrangeFilterEngine.effects.values.any { it.resDir.contains("62") })
        service.destroy()
    }
}
