/*
 * A two-argument coroutine body that runs once per invoke. Under the repository lock, it loads the
 * cached snapshot from remoteSource the first time, stores it in cachedAdConfig and sets loaded.
 * It then rebuilds dialectFlow's phrase group list by merging groups from the cache with groups
 * from the current state. After loaded is true, later runs leave the repository as it is.
 */
package app.config2;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

import app.ui3.Va;

public final class StateRefresher extends n3.i_2 implements Function2 {
    public final AppConfigRepository repository;

    public StateRefresher(AppConfigRepository appConfigRepository, l3.c_2 continuation) {
        // The arity of 2 matches the two arguments that invoke receives: the scope value and the
        // continuation.
        super(2, continuation);
        this.repository = appConfigRepository;
    }

    @Override
    public final l3.c_2 create(Object obj, l3.c_2 continuation) {
        return new StateRefresher(this.repository, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Builds a new instance for each call, so runs do not share fields other than the
        // repository; invokeSuspend's return value is dropped, and f3.z_2.a is always returned.
        StateRefresher stateRefresher = (StateRefresher) create((G3.z_2) obj, (l3.c_2) obj2);
        f3.z_2 unit = f3.z_2.a;
        stateRefresher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        m3.a_2 coroutineSingletons = m3.a_2.COROUTINE_SUSPENDED;
        Va.t(obj);
        AppConfigRepository appConfigRepository = this.repository;
        // Locking the repository makes the loaded check and its update one step, as seen by other
        // code that locks the same object, so two concurrent runs cannot both load the cache.
        synchronized (appConfigRepository) {
            // 只在首次执行时加载缓存的远程配置
            if (!appConfigRepository.loaded) {
                PhraseGroupsSnapshot adConfig2 = appConfigRepository.remoteSource.loadCached();
                appConfigRepository.cachedAdConfig = adConfig2;
                // Set before the merge, so any run that takes the lock afterwards skips the whole
                // block.
                appConfigRepository.loaded = true;
                Iterable snapshotGroups;
                if (adConfig2 != null) {
                    snapshotGroups = adConfig2.groups;
                } else {
                    snapshotGroups = null;
                }
                // When the snapshot is null, or its groups are null, the merge uses
                // app.ime.util2.A_2.a as the cached list.
                Iterable cachedGroups = snapshotGroups == null ? app.ime.util2.A_2.a : snapshotGroups;
                // 缓存中的默认分组与当前状态中的非默认分组合并
                ArrayList arrayList = new ArrayList();
                for (Object obj2 : cachedGroups) {
                    if (ConfigDefaults.isDefaultPhrase((PhraseGroupConfig) obj2)) {
                        arrayList.add(obj2);
                    }
                }
                Iterable iterable = (Iterable) appConfigRepository.dialectFlow.getValue();
                ArrayList arrayList2 = new ArrayList();
                for (Object obj3 : iterable) {
                    if (!ConfigDefaults.isDefaultPhrase((PhraseGroupConfig) obj3)) {
                        arrayList2.add(obj3);
                    }
                }
                J3.n0_2 stateflowVar = appConfigRepository.dialectFlow;
                // Cached default groups come first, then the current non-default groups; for
                // example, cache [D1, X] and state [D0, U] give [D1, U] before normalizePhrases
                // runs.
                ArrayList groups = ConfigDefaults.normalizePhrases(g3.s.k0(arrayList, arrayList2));
                // Publishes the merged list to dialectFlow through k, with null as the first
                // argument.
                stateflowVar.k(null, groups);
            }
        }
        return f3.z_2.a;
    }
}
