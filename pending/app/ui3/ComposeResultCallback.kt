/*
 * Hands an asynchronous engine or speech-start result back to the ComposeImeService, with id
 * choosing how the result is read and runId tying it to one run.
 */
package app.ui3

import com.valmetia.newime.app.ComposeImeService
import app.dispatch.ImeEngineResult
import app.speech.SpeechVoiceResult
import app.speech.FailedResult

class ComposeResultCallback(val runId: Long,val client: ComposeImeService,val id: Int):(Any)->Any {
    constructor(runId: Long, client: ComposeImeService) : this(runId, client, 2)

    override fun invoke(result: Any): Any {
        with(client){
            when(id){
                0-> with(result as ImeEngineResult){
                    // Results from an older recording run are dropped; id 0 also clears
                    // isToggleRecording before emitting the output.
                    if(runId==recordingJobId.longValue){
                        isToggleRecording =false
                        emitEngineResult(this.output)
                    }
                }
                1->with(result as ImeEngineResult){
                    if(runId==recordingJobId.longValue){
                        emitEngineResult(this.output)
                    }
                }
                else->{
                    @Suppress("UNCHECKED_CAST")
                    val startResult = (result as Result<SpeechVoiceResult>).getOrElse { FailedResult("语音识别暂时无法启动，请稍后重新按住说话。") }
                    applySpeechStartResult(runId, startResult)
                }
            }
        }
        return Unit
    }
}
