/*
 * Empty abstract subclass of MediationAdSlot that SigmobNativeLoader extends.
 */
package adapter.sigmob;

import app.ad.mediation.MediationAdSlot;

public abstract class SigmobNativeAdBase extends MediationAdSlot {
}
