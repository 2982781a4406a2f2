package app.ui3;

import com.valmetia.newime.app.ComposeImeService;

import kotlin.Unit;

/**
 * ImeQueryCallback's queries split out of app/ui3/ImeQueryCallback.java: they rest on service members
 * that exist nowhere (timestampState, previewText, the composition state, requestRefresh,
 * restoreComposition, the editor settings' feature state, showMessage, setPendingRequest) and on
 * CommonUtils.queryService.
 */
final class ImeQueryCallbackQueries {
    static Object invoke(ComposeImeService service, int index) {
        CharSequence selection = "";
        switch (index) {
            case 0:
                return service.timestampState.getLongValue();
            case 2:
                return service.getUiState().previewText;
            case 3:
                // Composing text is returned only while a composition is active. Otherwise the
                // result is the empty string.
                return service.getCompositionState().active ? service.getUiState().composingText : selection;
            case 4:
                return CommonUtils.queryService(service);
            case 5:
                service.requestRefresh(true);
                return Unit.INSTANCE;
            case 7:
                service.restoreComposition(service.getCompositionState().snapshot());
                return Unit.INSTANCE;
            case 8:
                return service.getEditorSettings().featureState.value;
            case 9:
                service.showMessage(com.ggdfwl.imezmsrf.R.string.ai_trial_status_unavailable);
                return Unit.INSTANCE;
            case 10:
                service.setPendingRequest(null);
                return Unit.INSTANCE;
            default:
                return service.isFeatureAvailable() && service.getEditorSettings().featureState.enabled;
        }
    }
}
