package app.ui3

import android.os.Trace
import app.dispatch.InputAction
import app.dispatch.OpenAppEvent
import app.dispatch.OpenDestination
import app.dispatch.OpenPanel
import app.dispatch.PanelType
import app.remote.ClientSession
import com.valmetia.newime.app.ComposeImeService

/**
 * Each instance handles one actionType. invoke casts p to the type that action expects, so a
 * mismatched argument throws ClassCastException. Only actions 8 and 9 return an engine result; all
 * others return Unit.
 * Actions 0-5, 7 and 10-13 and the default are split out to pending/app/ui3/ComposeImeHandlerActions.kt.
 */
class ComposeImeHandler(val service: ComposeImeService, val actionType: Int):(Any)->Any {
    override fun invoke(p: Any): Any {
        with(service){ when(actionType){
            6 ->  with(p as Boolean){
                val session = sessionStorage.getSession()
                val now = System.currentTimeMillis()/1000
                // Passing true skips the membership check. The check uses the current time in
                // whole seconds.
                val needsMembership = !this && !ClientSession.isAllowedAt(session, 1, now)
                handleCommand(
                    if(needsMembership)  OpenPanel(PanelType.Member)
                    else OpenAppEvent(OpenDestination.PhotoRead, null),
                    null
                )
            }
            8 -> with(p as InputAction){
                // The finally block ends the trace section even if the engine throws.
                Trace.beginSection("IME.EngineInput")
                try {
                    return engine.handleAction(this)
                } finally {
                    Trace.endSection()
                }
            }
            9 -> with(p as List<InputAction>) {
                Trace.beginSection("IME.EngineInputCodes")
                try {
                    return engine.handleActionBatch(this)
                } finally {
                    Trace.endSection()
                }
            }
        }
        }
        return Unit
    }
}
