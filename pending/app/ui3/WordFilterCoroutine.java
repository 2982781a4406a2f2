/*
 * Suspend block that prepares a word list and hands it to two worker coroutines. invokeSuspend
 * trims each word, drops empty ones, passes the rest through ListUtils.distinctItems and removes
 * any word in the excluded set. It then launches two LockedSetFiller jobs in the stored scope,
 * which share one iterator, one SimpleMutex, the excluded set and the callback. It returns Unit
 * right after launching and does not wait for the workers.
 */
package app.ui3;

import app.action.StringUtils;
import app.coroutines.scope.CoroutineBuilders;
import app.coroutines.scope.CoroutineScope;
import app.ime.util2.CollectionUtils;
import app.ime.util2.ListUtils;

import async.SuspendContinuation;
import base.UnitValue;
import continuations.SuspendBlock;
import intrinsics.SuspendMarker;
import locks.SimpleMutex;

import kotlin.jvm.functions.Function2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class WordFilterCoroutine extends SuspendBlock implements Function2 {
    public Object scope;
    public final List words;
    public final Set excluded;
    public final ComposableLabel callback;

    public WordFilterCoroutine(List words, Set excluded, ComposableLabel callback, SuspendContinuation completion) {
        super(2, completion);
        this.words = words;
        this.excluded = excluded;
        this.callback = callback;
    }

    /**
     * Copies words, excluded and callback into a new block and stores the scope argument, which
     * invokeSuspend later casts to CoroutineScope.
     */
    @Override
    public final SuspendContinuation create(Object value, SuspendContinuation completion)
    {
        Set excludedWords = this.excluded;
        ComposableLabel label = this.callback;
        WordFilterCoroutine coroutine = new WordFilterCoroutine(this.words, excludedWords, label, completion);
        coroutine.scope = value;
        return coroutine;
    }

    @Override
    public final Object invoke(Object scopeArg, Object completion) {
        WordFilterCoroutine coroutine = (WordFilterCoroutine)this.create((CoroutineScope)scopeArg, (SuspendContinuation)completion);
        UnitValue unit = UnitValue.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result)
    {
        CoroutineScope coroutineScope = (CoroutineScope)this.scope;
        SuspendMarker suspended = SuspendMarker.COROUTINE_SUSPENDED;
        ResultUtils.throwIfFailure(result);
        Iterable source = this.words;
        int capacity = CollectionUtils.sizeOrDefault(source, 10);
        ArrayList trimmed = new ArrayList(capacity);
        // Every element must be a String, or the cast throws ClassCastException.
        for (String word : (Iterable<String>) source) {
            trimmed.add(StringUtils.trim(word).toString());
        }

        ArrayList nonEmpty = new ArrayList();
        int size = trimmed.size();
        int launched = 0;
        int index = 0;
        while (index < size) {
            Object item = trimmed.get(index);
            index++;
            if (((String) item).length() > 0) {
                nonEmpty.add(item);
            }
        }

        // Example: words " a", "" and "b " with excluded {"b"} give trimmed "a", "", "b", then
        // non-empty "a", "b", and finally remaining holds only "a".
        Iterable distinctWords = ListUtils.distinctItems(nonEmpty);
        ArrayList remaining = new ArrayList();
        for (Object item : distinctWords) {
            String word = (String) item;
            if (!this.excluded.contains(word)) {
                remaining.add(item);
            }
        }

        // Two workers share the iterator and take the next word under the mutex.
        Iterator iterator = remaining.iterator();
        SimpleMutex mutex = new SimpleMutex();
        // launched counts the workers; the loop stops at two, and each launch receives the same
        // mutex and iterator objects.
        for (; launched < 2; launched++) {
            ComposableLabel label = this.callback;
            Set excludedWords = this.excluded;
            CoroutineBuilders.launch(coroutineScope, null, null, new LockedSetFiller(mutex, excludedWords, iterator, label, null), 3);
        }

        return UnitValue.INSTANCE;
    }
}
