/*
 * Begins a new handwriting stroke for an input session and returns its token. It first runs the
 * DragHelper bookkeeping, clears the started holder and unpacks the touch offset. In the shared
 * StrokeSession it then deselects the previous stroke's buffer and issues a token from the session
 * owner, the write epoch and a bumped counter. Finally it opens a new point list, seeded with the
 * start point, in the buffer for that epoch.
 */
package app.keyboard.ui;

import androidx.compose.runtime.MutableIntState;

import app.dispatch.ChoiceBuffer;
import app.dispatch.HandwritingInputBoundary;
import app.dispatch.InkPoint2;
import app.dispatch.StrokeSession;
import app.dispatch.StrokeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;

public final class StrokeStarter implements Function1 {
    public final StartedHolder $started;
    public final StrokeSession $state;
    public final long $offset;
    public final LinkedHashMap $strokeMap;
    public final MutableIntState $strokeOrdinalByToken;

    public StrokeStarter(StartedHolder started, StrokeSession strokeSession, long j, LinkedHashMap linkedHashMap, MutableIntState mutableIntState) {
        $started = started;
        $state = strokeSession;
        $offset = j;
        $strokeMap = linkedHashMap;
        $strokeOrdinalByToken = mutableIntState;
    }

    @Override
    public final Object invoke(Object obj) {
        HandwritingInputBoundary inputSession = (HandwritingInputBoundary) obj;
        DragHelper.incrementIfPresent($state, $strokeMap, $strokeOrdinalByToken, inputSession);
        $started.started = null;
        // The offset packs x in the high and y in the low 32 bits.
        float x = Float.intBitsToFloat((int) ($offset >> 32));
        float y = Float.intBitsToFloat((int) ($offset & 0xFFFFFFFFL));
        StrokeSession sS = $state;
        sS.upsertStroke(inputSession);
        StrokeToken old = sS.activeToken;
        LinkedHashMap baseLineMap = sS.strokesByToken;
        // The previous token's buffer loses its selection, so only the stroke started here ends up
        // selected.
        if (old != null) {
            ChoiceBuffer value2 = (ChoiceBuffer) baseLineMap.get(old.base);
            if (value2 != null) {
                value2.selected = null;
            }
        }
        HandwritingInputBoundary snapshot = sS.snapshot;
        long owner2 = snapshot.owner;
        // Pre-increment: a counter at 0 gives the new token 1, and each call moves it on by one.
        long startTime2 = sS.startTime += 1L;
        long baseLine2 = snapshot.writeEpoch;
        StrokeToken token2 = new StrokeToken(owner2, baseLine2, startTime2);
        Long key = baseLine2;
        // There is one ChoiceBuffer per write epoch, created on first use. Later strokes with the
        // same epoch add to the same buffer.
        Object result2 = baseLineMap.get(key);
        if (result2 == null) {
            result2 = new ChoiceBuffer();
            baseLineMap.put(key, result2);
        }
        ChoiceBuffer choiceBuffer = (ChoiceBuffer) result2;
        choiceBuffer.selected = null;
        ArrayList points = new ArrayList<>();
        // The new list is added to the buffer's strokes and also becomes its selected list, seeded
        // with the start point.
        choiceBuffer.strokes.add(points);
        choiceBuffer.selected = points;
        points.add(new InkPoint2(x, y));
        sS.activeToken = token2;
        // Bumped once for each stroke started.
        sS.revision += 1L;
        return token2;
    }
}
