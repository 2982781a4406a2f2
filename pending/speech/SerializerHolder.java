/*
 * serializer() returns the shared request-parameters serializer singleton on every call.
 */
package speech;

public final class SerializerHolder {
	public final Q3.b serializer() {
		return speech.DoubaoRequestParamsSerializer.INSTANCE;
	}
}
