/*
 * serializer() returns one shared serializer singleton, typed as Q3.b.
 */
package speech;

public final class PlayerSerializerHolder {
	public final Q3.b serializer() {
		return speech.DoubaoUserSerializer.INSTANCE;
	}
}
