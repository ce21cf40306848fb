package xyz.calretra.common

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.Stubs
import xyz.calretra.common.analyse2.base.model.biz.AnalyseAdCommon
import xyz.calretra.common.analyse2.base.model.biz.AnalyseAdEventLog
import xyz.calretra.common.analyse2.base.model.biz.AnalyseSimpleLog
import xyz.calretra.common.analyse2.base.model.init.AnalyseEventModel
import xyz.calretra.common.analyse2.db.AnalyseEventDBModel
import xyz.calretra.common.v2.persistent.db.IBaseDBOperator

@RunWith(RobolectricTestRunner::class)
class AnalyseUploadTaskTest {
    @Test
    fun batchedLogsAreKeptWhileOfflineAndSentEncryptedLater() {
        Stubs.start()
        val context = RuntimeEnvironment.getApplication()
        val db = IBaseDBOperator(AnalyseDbHelper(context, "test"))
        val sender = EncryptedRequestSender(context).apply { fillHeaders("YOUR_APP_ID") }
        val batches = mutableListOf<List<AnalyseSimpleLog>>()
        val router = AnalyseLogRouter("YOUR_APP_ID", "AMPS", "roll",
            mutableListOf(AnalyseEventModel(2, listOf("click"), 1.0, "60000"))) { logs, _, _, _ -> batches.add(logs) }
        router.route(AnalyseAdEventLog("click", "first", AnalyseAdCommon("ad-1")))
        router.route(AnalyseSimpleLog("show", "not sampled"))
        router.route(AnalyseSimpleLog("click", "second"))
        assertEquals(listOf("first", "second"), batches.single().map { it.content })

        fun upload(configure: AnalyseUploadTask.() -> Unit) =
            AnalyseUploadTask(context, db, sender, "AMPS").apply { setConfig("YOUR_APP_ID", "mediation", listOf("t"), "sign") }
                .apply(configure).run()

        val host = System.getProperty("stub.host")
        System.setProperty("stub.host", "127.0.0.2") // nothing listens there: offline
        upload { setAnalyseLogs(batches.single()) }
        System.setProperty("stub.host", host)
        val stored = db.queryAll(AnalyseEventDBModel::class.java)
        assertEquals(1, stored.size)

        upload { setDbModels(stored) } // the stand-in decodes the chain, answers 200 and the record goes
        assertEquals(0, db.queryAll(AnalyseEventDBModel::class.java).size)
    }
}
