/*
 * Opens one AdRepository when the class loads and keeps it in a static field. The string from
 * AgentConfig is used as the database name, and its getDatabasePath parent, with a trailing
 * separator added, becomes the directory handed to the cache context. AdRepository.appContext must
 * already be set.
 */
package app.deviceid;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public abstract class DatabaseHolder {
    public static final AdRepository database;

    static {
        Context context = AdRepository.appContext;
        String str = context.getDatabasePath(AgentConfig.userAgent).getParent() + File.separator;
        String str2 = AgentConfig.userAgent;
        Databases.CacheDatabaseContext cacheDatabaseContext = new Databases.CacheDatabaseContext(context);
        cacheDatabaseContext.cacheDir = str;
        TextUtils.isEmpty(str2);
        AdRepository adRepository = new AdRepository(cacheDatabaseContext, str2, null, 2);
        adRepository.open();
        database = adRepository;
    }
}
