/*
 * Opens agreement pages through the OpenWebAction callback after looking up a document by a fixed
 * title in AgreementRepository. Kind 0 opens that document under its own title and URL. Any other
 * kind opens the same page at the third-party SDK list anchor under a fixed title. If no document
 * matches, nothing is opened and the action still returns normally.
 */
package app.ui3;

import kotlin.jvm.functions.Function0;

import app.config2.AgreementRepository;
import app.config2.Document;

public final class PrivacyLinkAction implements Function0 {
    public final int kind;
    public final OpenWebAction callback;

    public PrivacyLinkAction(OpenWebAction openWebAction, int kind) {
        this.kind = kind;
        this.callback = openWebAction;
    }

    @Override
    public final Object invoke() {
        Document privacyDocument;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        OpenWebAction $onOpenWeb = this.callback;
        switch (this.kind) {
            case 0:
                AgreementRepository agreementRepository = AgreementRepository.INSTANCE;
                privacyDocument = AgreementRepository.INSTANCE.findDocument("《隐私政策》");
                if (privacyDocument != null) {
                    WebRoutePayload webRoutePayload = WebRoutePayload.Companion.getEMPTY();
                    $onOpenWeb.invoke(LinkCardFactory.INSTANCE.create(privacyDocument.getTitle(), privacyDocument.getUrl()));
                }
                break;
            default:
                AgreementRepository agreementRepository2 = AgreementRepository.INSTANCE;
                privacyDocument = AgreementRepository.INSTANCE.findDocument("《隐私政策》");
                if (privacyDocument != null) {
                    // substringBefore keeps the part before the first '#', or the whole URL when
                    // there is none. For example, "page#top" and "page" both become
                    // "page#third-party-sdk-list".
                    String title2 = "个人信息清单";
                    // Same page as the privacy policy, anchored at the third-party SDK list
                    String str = kotlin.text.StringsKt.substringBefore(privacyDocument.getUrl(), '#', privacyDocument.getUrl()) + "#third-party-sdk-list";
                    WebRoutePayload webRoutePayload2 = WebRoutePayload.Companion.getEMPTY();
                    $onOpenWeb.invoke(LinkCardFactory.INSTANCE.create(title2, str));
                }
                break;
        }
        return unit;
    }
}
