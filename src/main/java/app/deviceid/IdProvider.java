/*
 * Contract for anything that produces an identifier string from a Context.
 */
package app.deviceid;

import android.content.Context;

public interface IdProvider {

    public String getIdentifier(Context context);

}
