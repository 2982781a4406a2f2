/*
 * Gives access to the shared CustomerServiceFaqSerializer instance through serializer().
 */
package app.config2;

public final class CustomerServiceFaqCompanion {
    public final Q3.b serializer() {
        return CustomerServiceFaqSerializer.INSTANCE;
    }
}
